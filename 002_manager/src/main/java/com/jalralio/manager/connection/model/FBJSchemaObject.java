package com.jalralio.manager.connection.model;

/**
 * The base of the definitions of objects that live in a schema (tables, views,
 * domains, collations, routines): their schema name and name.
 */
public class FBJSchemaObject
{
	private String schemaName;
	private String name;

	public String schemaName()
	{
		return schemaName;
	}

	public void setSchemaName(String aSchemaName)
	{
		schemaName = aSchemaName;
	}

	public String name()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	/** "schema"."name", delimited so that any name is taken as written */
	public String qualifiedName()
	{
		return "\"" + String.valueOf(schemaName).replace("\"", "\"\"") + "\".\""
			+ String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
}
