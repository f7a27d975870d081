/*
 * Parses a text property list into a tree of nodes, where each node is a string, an array or a
 * dictionary. In the text, braces hold "key = value;" pairs, parentheses hold comma-separated
 * items, and strings are bare or double-quoted. Parsing is recursive descent over one shared byte
 * array: each child is built at the parent's current offset, and the parent resumes from the
 * child's final offset. After a dictionary is parsed its keys are sorted and its values reordered
 * to match. Accessors read the finished tree, toResultString renders it as indented text, and dump
 * prints a compact form to standard output.
 */
package com.jalralio.manager.util;

import java.util.Collections;
import java.util.Vector;

public final class FBJPList
{
	/**
	 * Kind tags stored in nodeType and compared by the is... methods and the renderers.
	 */
	static int FBJPL_String		= 0;
	static int FBJPL_Array		= 1;
	static int FBJPL_Dictionary	= 2;

	String   string		= null;
	Vector   keys	= null;
	Vector   values	= null;
	/**
	 * The whole input, shared by every node of one tree; offset is the next unread byte and, once
	 * a node is built, points just past that node.
	 */
	byte     plist[];
	int      offset;
	int      nodeType;

	final static String pad = "    ";



	public FBJPList
	(	String s
	)
{

		offset = 0;
		// Bytes use the platform default charset; the first byte picks the node kind, so leading
		// whitespace makes the input parse as a bare string.
		plist  = s.getBytes();
		
		if(plist[0] == '{')
			parseDictionary();
		else if(plist[0] == '(')
			parseArray();
		else
			parseString();
	}
		

	FBJPList
	(	byte p[], 
		int  o
	)
{
		// Used by the parsers for nested values; the parent reads the child's offset afterwards to
		// continue.
		offset = o;
		plist  = p;
		
		if(plist[offset] == '{')
			parseDictionary();
		else if(plist[offset] == '(')
			parseArray();
		else
			parseString();

	}
	
	


	/**
	 * Drops this node's data and recursively closes every child value.
	 */
	public void close
	(
	)
	{

		string = null;
		keys   = null;
		
		if (values != null)
			for (int i=0; i<values.size(); i++)
				((FBJPList)values.elementAt(i)).close();
		
		values = null;

	}

		
	/**
	 * For "(a, b)": skip '(', parse "a" which stops at ',', skip the comma and spaces, parse "b"
	 * which stops at ')', then step past ')'. Input with no closing ')' runs off the array and
	 * throws.
	 */
	void parseArray()
	{

		nodeType = FBJPL_Array;
		offset++;
		// plist[offset] - start of Item
		skipSpaces();
		
		values = new Vector();

		for ( ; ; )
		{
			
			if (plist[offset] == ')')
				break;
			
			FBJPList item = new FBJPList(plist, offset);
			offset = item.offset;
			values.addElement(item);
			
			if (plist[offset] == ',')
				offset++;
			
			skipSpaces();
			
		}

		offset++;

	}


	/**
	 * Reads everything up to '=', trims it, and strips the first and last characters when it
	 * starts with a quote, so "\"name\" = x" yields name; afterwards offset is at the value.
	 */
	String parseKey
	(
	)
	{

		int start = offset;
		
		while (plist[offset] != '=')
			offset++;
		
		String ret = new String(plist, start, offset - start).trim();

		if(ret.charAt(0) == '"')
			ret = ret.substring(1, ret.length()-1);

		offset++;
		skipSpaces();
		
		return ret;

	}


	void parseDictionary()
	{

		nodeType = FBJPL_Dictionary;
		offset++;
		skipSpaces();

		keys	= new Vector();
		values	= new Vector();

		for ( ; ; )
		{
			if (plist[offset] == '}') break;
			
			String key = parseKey();
			
			FBJPList value = new FBJPList(plist, offset);
			offset = value.offset;

			keys.addElement(key);
			values.addElement(value);

			if(plist[offset] == ';')
				offset++;
			
			skipSpaces();

		}

		offset++;

		// Copies are taken before sorting so each sorted key can find its original value; keys b,
		// a with values 1, 2 become a, b with 2, 1. A duplicated key matches its first occurrence,
		// so both copies get the first value.
		Vector keys2 = (Vector)keys.clone();
		Vector values2 = (Vector)values.clone();

		Collections.sort(keys);

		// reorder values to match the sorted keys
		for(int i=0;i<keys.size();i++)
		{
			String key = (String)keys.get(i);

			for(int j=0;j<keys2.size();j++)
				if(key.equals((String)keys2.get(j)))
				{
					values.set(i, values2.get(j));

					break;
				}
		}

	}


	void parseString()
	{

		int start = offset, max = plist.length;
		
		nodeType = FBJPL_String;

		
		// Quoted strings keep backslash escapes as written; a backslash only makes the next byte
		// unable to end the string.
		if (plist[offset] == '"')
		{

			offset++;
			start = offset;
			
			while (plist[offset] != '"')
			{

				if (plist[offset] == '\\')
					offset++;

				offset++;

			}

		}
		else
		{

			// Bare strings end at a space, ';', ',', ')', '}' or the end of input, but not at a
			// tab or newline.
			while ((offset < max)
				   && (plist[offset] != ' ')
				   && (plist[offset] != ';')
				   && (plist[offset] != ',')
				   && (plist[offset] != ')')
				   && (plist[offset] != '}'))
						offset++;

		}

		string = new String(plist, start, offset - start);
		
		// Steps past the closing quote so the parent sees the separator next.
		if (offset < max && plist[offset] == '"')
			offset++;
		
		skipSpaces();

	}

		
	
	void skipSpaces()
	{
		int l = plist.length;

		while((offset < l) && (plist[offset] == ' ' || plist[offset] == '\t'
			|| plist[offset] == '\n' || plist[offset] == '\r'))
			offset++;

	}


	public boolean isArray
	(
	)
	{

		return (nodeType == FBJPL_Array);

	}


	public boolean isDictionary
	(
	)
	{

		return (nodeType == FBJPL_Dictionary);

	}


	public boolean isString
	(
	)
	{

		return (nodeType == FBJPL_String);

	}


	public FBJPList valueForKey
	(
		String key
	)
	{

		if (nodeType != FBJPL_Dictionary || values == null)
			return (null);

		for (int i=0; i<keys.size(); i++)
		{
			if (key.equals((String)keys.elementAt(i)))
				return ((FBJPList)values.elementAt(i));
		}

		return (null);

	}


	public int size
	(
	)
	{

		// String nodes report zero; arrays and dictionaries report their value count.
		if (nodeType == FBJPL_String)
			return (0);

		return (values.size());

	}


	public String keyAtIndex
	(
		int i
	)
	{

		// Arrays have no keys, so they also return null here; a negative index still throws.
		if (nodeType == FBJPL_String || keys == null)
			return (null);

		if (i >= keys.size())
			return (null);

		return ((String)keys.elementAt(i));

	}


	public FBJPList valueAtIndex
	(
		int idx
	)
	{

		if (nodeType == FBJPL_String || values == null)
			return (null);

		if (idx >= values.size())
			return (null);
		
		return ((FBJPList)values.elementAt(idx));

	}


	public String toString
	(
	)
	{

		if (nodeType != FBJPL_String)
			return (null);
		
		return (string);

	}


	/**
	 * Overloads, not overrides, Object.equals; it is true only for a string node whose text
	 * matches.
	 */
	public boolean equals
	(
		String s
	)
	{
	
		if (nodeType != FBJPL_String)
				return (false);
		
		return (string.equals(s));

	}


	public String toResultString
	(
	)
	{

		// Passing dictionary as the parent type keeps a top-level dictionary from starting with a
		// newline.
		return (toDisplayString("",FBJPL_Dictionary));

	}

	
	/**
	 *
	 * Returns a String of this object with every item preceded by a specified 
	 * number of spaces.
	 *
	 */
	private String toDisplayString
	(		
		String                      padding, 
		int                         parentType
	)
{
		
		String result = "";
		String itemPadding;
		
		itemPadding = new StringBuffer().append(padding).append(pad).toString();

		if(nodeType == FBJPL_String)
		{

			result = string;
		}
		else if(nodeType == FBJPL_Array)
		{

			boolean firstItem = true;
			boolean multiline = false;

			result += "(";

			if(values.size() > 0 && ((FBJPList)values.elementAt(0)).nodeType == FBJPL_String)
			{
				int length = 0;

				for(int i=0; i<values.size(); i++)
					if(((FBJPList)values.elementAt(i)).nodeType == FBJPL_String)
						length += ((FBJPList)values.elementAt(i)).string.length();

				if(length > 50)
					multiline = true;

			}

			int i;
			
			for(i=0; i<values.size(); i++)
			{
				if(!firstItem)
					result += ",";

				if(multiline)
					result += "\n" + itemPadding;

				firstItem = false;
				result += (((FBJPList)values.elementAt(i)).toDisplayString(padding, nodeType));

			}

			if(i > 0 && ((FBJPList)values.elementAt(i-1)).nodeType != FBJPL_String)
				multiline = true;

			if(multiline)
				result += "\n" + padding;

			result += ")";

		}
		else
		{

			// A dictionary inside an array is indented one extra level and starts on a new line;
			// inside a dictionary it follows "key = " directly.
			if(parentType == FBJPL_Array)
			{
				padding	= new StringBuffer().append(padding).append(pad).toString();
				itemPadding	= new StringBuffer().append(itemPadding).append(pad).toString();

			}
			
			if(parentType != FBJPL_Dictionary)
			{
				result		+= new StringBuffer().append("\n").toString();
				result		+= new StringBuffer().append(padding).toString();;
				
			}

			result	+= new StringBuffer().append("{\n").toString();

			
			for(int i=0; i<values.size(); i++)
			{
				result	+= new StringBuffer().append(itemPadding).append((String)keys.elementAt(i)).append(" = ").toString();

				result	+= (((FBJPList)values.elementAt(i)).toDisplayString(itemPadding,nodeType));

				result	+= new StringBuffer().append(";\n").toString();;
				
			}

			result	+= new StringBuffer().append(padding).append("}").toString();

		}

		return (result);

	}




	
	/**
	 * Strings and keys are wrapped in quotes without escaping; only a dictionary's closing brace
	 * ends a line.
	 */
	public void	dump
	(
	)
{

		if(nodeType == FBJPL_String)
		{

			System.out.print(new StringBuffer().append("\"").append(string).append("\"").toString());
		}
		else if(nodeType == FBJPL_Array)
		{

			boolean firstItem = true;

			System.out.print("( ");

			for(int i = 0; i < values.size(); i++)
			{
				if(!firstItem)
					System.out.print(", ");

				firstItem = false;

				((FBJPList)values.elementAt(i)).dump();
				

			}

			System.out.print(")");

		}
		else
		{

			System.out.print(new StringBuffer().append("{ ").toString());

			for(int i = 0; i < values.size(); i++)
			{
				System.out.print(new StringBuffer().append("\"").append((String)keys.elementAt(i)).append("\" = ").toString());

				((FBJPList)values.elementAt(i)).dump();

				
				System.out.print( new StringBuffer().append("; ").toString());
				
			}

			System.out.println(new StringBuffer().append("}").toString());

		}

	}



}
