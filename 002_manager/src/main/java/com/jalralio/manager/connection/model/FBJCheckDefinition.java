/*
 * Wraps one check constraint read from a property list. The base class reads the shared constraint
 * fields, and this subclass adds the condition text. getConditions turns a list of such entries
 * into check definitions sorted by name, ignoring case.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJCheckDefinition extends FBJConstraintDefinition
{
	static final String CHECK_DEFINITION_COND_KEY = "COND";
	private String condition;
	

	public FBJCheckDefinition(FBJPList pList)
	{
		super(pList);
		// unescape \" into "
		condition = pList.valueForKey(CHECK_DEFINITION_COND_KEY).toString().replaceAll("\\\\\"", "\"");
	}
	
	public String condition()
	{
		return condition;
	}
	
	public static Vector getConditions(FBJPList pList)
	{
		Vector conditionArray = new Vector();
		for (int i = 0; i < pList.size(); i++)
		{
			FBJPList temp = pList.valueAtIndex(i);
			FBJCheckDefinition checkDefinition = new FBJCheckDefinition(temp);
			conditionArray.add(checkDefinition);
		}
		// Sorting uses columnCompare, so "chk_a" comes before "CHK_B".
		Collections.sort(conditionArray, columnCompare);
		return conditionArray;
	}
	
	public static Comparator columnCompare = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return ((FBJCheckDefinition)o1).name().compareToIgnoreCase(((FBJCheckDefinition)o2).name());
		}
	};
}
