/*
 * Holds the fields shared by table constraints, read from a property list: name, check time,
 * deferrability and an optional column list. Subclasses such as the check definition pass their
 * list here first.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;

import java.util.Vector;

public class FBJConstraintDefinition
{
	static final String CONSTRAINT_DEFINITION_NAME_KEY = "NAME";
	static final String CONSTRAINT_DEFINITION_CHECK_TIME_KEY = "CHECK TIME";
	static final String CONSTRAINT_DEFINITION_DEFERRABLE_KEY = "DEFERRABLE";
	static final String CONSTRAINT_DEFINITION_COLUMNS_KEY = "COLUMNS";

	private String name;
	private String checkTime;
	private boolean deferrable = false;
	private boolean deferred = false;
	private String columns;
	private int colCount = 0;
	protected Vector columnNames = null;

	public FBJConstraintDefinition(FBJPList pList)
	{
		super();
		name = pList.valueForKey(CONSTRAINT_DEFINITION_NAME_KEY).toString();
		checkTime = pList.valueForKey(CONSTRAINT_DEFINITION_CHECK_TIME_KEY).toString();
		deferrable = FBJCommon.getBoolean(pList.valueForKey(CONSTRAINT_DEFINITION_DEFERRABLE_KEY).toString());
		// A constraint counts as deferred only when it is deferrable and its check time is exactly
		// "INITIALLY DEFERRED"; otherwise deferred stays false.
		if ( deferrable )
			deferred = checkTime.equals( "INITIALLY DEFERRED" );
		// Without a COLUMNS entry, columns and columnNames stay null and colCount stays 0.
		FBJPList ndx = pList.valueForKey(CONSTRAINT_DEFINITION_COLUMNS_KEY);
		if (ndx != null)
		{
			setColumns(ndx);
		}
	}

	private void setColumns(FBJPList ndx)
	{
		// Builds a comma-separated string and a vector, both in list order; names A and B give
		// columns "A, B" and colCount 2.
		columns = "";
		colCount = ndx.size();
		
		columnNames = new Vector(colCount);
		for (int i = 0; i < colCount; i++)
		{
			if (i > 0)
			{
				columns += ", ";
			}
			String name = ndx.valueAtIndex(i).toString();
			columns += name;
			columnNames.add(name);
		}
	}

	public String name()
	{
		return name;
	}
	public String checkTime()
	{
		return checkTime;
	}
	public boolean deferrable()
	{
		return deferrable;
	}
	public boolean deferred()
	{
		return deferred;
	}
	public String columns()
	{
		return columns;
	}
	public Vector columnNames()
	{
		return columnNames;
	}
	public int colCount()
	{
		return colCount;
	}
}
