/*
 * Parses a text property list of nested dictionaries `{k = v;}`, arrays `(a, b)` and strings into
 * a tree of FBJPList nodes, then answers lookups and renders the tree back as text. Each
 * constructor dispatches on the byte at the cursor. The container parsers build each child with
 * the package constructor over the same byte array, then resume from the child's finished offset.
 * Dictionary keys are sorted after parsing, so index access follows key order rather than input
 * order. toResultString and dump write the tree back out, and close releases it recursively.
 */
package com.jalralio.manager.util;

import java.util.Collections;
import java.util.Vector;

/**
 * In-memory instantation of the contents of a .plist file.<br>
 * Custom resources: non
 * 
 */
public final class FBJPList {

	/**
	 * Node-type codes stored in nodeType; every node is exactly one of these three kinds.
	 */
	static int FBJPL_String = 0, FBJPL_Array = 1, FBJPL_Dictionary = 2;

	static final String pad = "    ";

	byte plist[];
	String text = null;
	Vector keys = null, values = null;
	int nodeType;
	/**
	 * Parse cursor into plist; once the constructor returns it points just past this node, which
	 * is how the parent continues reading.
	 */
	int offset;

	/**
	 * Child constructor used during recursive parsing; it shares the parent's buffer and starts at
	 * the parent's current offset.
	 */
	FBJPList(byte[] buf, int o) {
		offset = o;
		plist = buf;
		if (plist[offset] == '{')
			parseDictionary();
		else if (plist[offset] == '(')
			parseArray();
		else
			parseString();
	}

	public FBJPList(String p) {
		offset = 0;
		try {
			// The string is encoded as UTF-8 and falls back to the platform charset; an empty
			// string gives a zero-length array, so reading plist[0] then throws.
			this.plist = p.getBytes("UTF-8");
		} catch (Exception e) {
			System.out.println(e.getMessage());
			this.plist = p.getBytes();
		}
		if (plist[0] == '{')
			parseDictionary();
		else if (plist[0] == '(')
			parseArray();
		else
			parseString();
	}

	public void close() {
		text = null;
		keys = null;
		if (values != null) {
			// Walks every child so the whole subtree is cleared; string children only drop their
			// text.
			for (int i = 0; i < values.size(); i++)
				((FBJPList) values.elementAt(i)).close();
		}
		values = null;
	}

	void parseArray() {
		FBJPList element;

		nodeType = FBJPL_Array;
		offset++;
		skipSpaces();
		values = new Vector();
		// There is no end-of-buffer check here, so the input must contain the closing ')'. Commas
		// are optional separators, for example `(a b)` still yields two elements.
		while (plist[offset] != ')') {
			element = new FBJPList(plist, offset);
			offset = element.offset;
			values.addElement(element);
			if (plist[offset] == ',')
				offset++;
			skipSpaces();
		}
		offset++;
	}

	String parseKey() {
		String ret;
		int start;

		start = offset;
		// Everything up to '=' is taken as the key, so a key containing '=' cannot be parsed.
		while (plist[offset] != '=')
			offset++;
		ret = new String(plist, start, offset - start).trim();
		// A leading quote is assumed to pair with a trailing one, so the first and last characters
		// are dropped; for `"x y" =` the key becomes `x y`.
		if (ret.charAt(0) == '"')
			ret = ret.substring(1, ret.length() - 1);
		offset++;
		skipSpaces();
		return ret;
	}

	void parseDictionary() {
		String key;
		FBJPList value;

		nodeType = FBJPL_Dictionary;
		offset++;
		skipSpaces();
		keys = new Vector();
		values = new Vector();
		while (plist[offset] != '}') {
			key = parseKey();
			value = new FBJPList(plist, offset);
			offset = value.offset;
			keys.addElement(key);
			values.addElement(value);
			if (plist[offset] == ';')
				offset++;
			skipSpaces();
		}
		offset++;

		// sort the keys and reorder the values to match
		Vector origKeys = (Vector) keys.clone();
		Vector origVals = (Vector) values.clone();
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String next = (String) keys.get(i);
			for (int j = 0; j < origKeys.size(); j++) {
				// With duplicate keys, each sorted slot takes the value of the first matching
				// original key.
				if (next.equals((String) origKeys.get(j))) {
					values.set(i, origVals.get(j));
					break;
				}
			}
		}
	}

	void parseString() {
		int size = plist.length;
		int start;

		nodeType = FBJPL_String;

		if (plist[offset] == '"') {
			offset++;
			start = offset;
			while (plist[offset] != '"') {
				// A backslash skips the byte after it, so an escaped quote does not end the
				// string; the backslash itself stays in text.
				if (plist[offset] == '\\')
					offset++;
				offset++;
			}
		} else {
			start = offset;
			while (offset < size) {
				// An unquoted token ends at a space, ';', ',', ')', '}' or the end of the buffer.
				// For `abc;` the text is `abc` and offset is left on ';'.
				if (plist[offset] == ' ' || plist[offset] == ';' || plist[offset] == ',' || plist[offset] == ')' || plist[offset] == '}')
					break;
				offset++;
			}
		}

		try {
			text = new String(plist, start, offset - start, new String("UTF-8"));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			text = new String(plist, start, offset - start);
		}

		// This steps past the closing quote, but only for quoted strings, because unquoted tokens
		// never stop on a quote.
		if (offset < size && plist[offset] == '"')
			offset++;
		skipSpaces();
	}

	void skipSpaces() {
		int size = plist.length;

		while (offset < size) {
			if (plist[offset] != ' ' && plist[offset] != '\t' && plist[offset] != '\n' && plist[offset] != '\r')
				break;
			offset++;
		}
	}

	public boolean isArray() {
		return (nodeType == FBJPL_Array) ? true : false;
	}

	public boolean isDictionary() {
		return (nodeType == FBJPL_Dictionary) ? true : false;
	}

	public boolean isString() {
		return (nodeType == FBJPL_String) ? true : false;
	}

	public FBJPList valueForKey(String key) {
		if (nodeType != FBJPL_Dictionary || values == null)
			return null;

		for (int i = 0; i < keys.size(); i++) {
			if (key.equals((String) keys.elementAt(i)))
				return (FBJPList) values.elementAt(i);
		}
		return null;
	}

	public int size() {
		// Returns 0 for strings; for arrays and dictionaries it is the child count, and it needs
		// values to be non-null.
		return (nodeType == FBJPL_String) ? 0 : values.size();
	}

	public String keyAtIndex(int i) {
		if (nodeType == FBJPL_String || keys == null)
			return null;

		return (i >= keys.size()) ? null : (String) keys.elementAt(i);
	}

	public FBJPList valueAtIndex(int i) {
		if (nodeType == FBJPL_String || values == null || i >= values.size())
			return null;
		return (FBJPList) values.elementAt(i);
	}

	public String toString() {
		return (nodeType != FBJPL_String) ? null : text;
	}

	public boolean equals(String str) {
		return (nodeType != FBJPL_String) ? false : (text.equals(str)) ? true : false;
	}

	public String toResultString() {
		// Passing the dictionary type as the parent keeps a top-level dictionary from starting
		// with a newline.
		return toDisplayString("", FBJPL_Dictionary);
	}

	private String toDisplayString(String pre, int type) {
		String ret = "";
		String inPre = pre + pad;

		if (nodeType == FBJPL_String)
			ret = text;
		else if (nodeType == FBJPL_Array) {
			int len = 0;
			boolean newLine = false, firstElement = true;
			ret = "(";

			if (values.size() > 0)
				if (((FBJPList) values.elementAt(0)).nodeType == FBJPL_String) {
					for (int i = 0; i < values.size(); i++) {
						if (((FBJPList) values.elementAt(i)).nodeType == FBJPL_String)
							len += ((FBJPList) values.elementAt(i)).text.length();
					}
					// Arrays whose first element is a string go on one line unless their string
					// lengths add up to more than 50. For example `(a,b)` prints as one line.
					if (len > 50)
						newLine = true;
				}

			int i;
			for (i = 0; i < values.size(); i++) {
				if (!firstElement) {
					ret += ",";
				}
				if (newLine) {
					ret += "\n" + inPre;
				}
				firstElement = false;

				ret += ((FBJPList) values.elementAt(i)).toDisplayString(pre, nodeType);
			}
			// If the last element is not a string, the closing ')' goes on its own line.
			if (i > 0 && ((FBJPList) values.elementAt(i - 1)).nodeType != FBJPL_String) {
				newLine = true;
			}
			if (newLine) {
				ret += "\n" + pre;
			}
			ret += ")";
		} else {
			// A dictionary inside an array is indented one more level and, like any dictionary
			// whose parent is not a dictionary, starts on a new line.
			if (type == FBJPL_Array) {
				pre += pad;
				inPre += pad;
			}
			if (type != FBJPL_Dictionary) {
				ret += "\n";
				ret += pre;
			}
			ret += "{\n";
			for (int i = 0; i < values.size(); i++) {
				ret += inPre + ((String) keys.elementAt(i)) + " = ";
				ret += ((FBJPList) values.elementAt(i)).toDisplayString(inPre, nodeType);
				ret += ";\n";
			}
			ret += pre + "}";
		}

		return ret;
	}

	public void dump() {
		// dump writes a compact single-line form in which strings and keys are quoted, and each
		// dictionary ends with a newline.
		if (nodeType == FBJPL_String)
			System.out.print("\"" + text + "\"");
		else if (nodeType == FBJPL_Array) {
			boolean firstElement = true;

			System.out.print("( ");
			for (int i = 0; i < values.size(); i++) {
				if (!firstElement)
					System.out.print(", ");
				firstElement = false;

				((FBJPList) values.elementAt(i)).dump();
			}
			System.out.print(")");
		} else {
			System.out.print("{ ");
			for (int i = 0; i < values.size(); i++) {
				System.out.print("\"" + ((String) keys.elementAt(i)) + "\" = ");
				((FBJPList) values.elementAt(i)).dump();
				System.out.print("; ");
			}
			System.out.println("}");

		}
	}
}
