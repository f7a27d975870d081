/*
 * Loads a domain's type details by running an extract domain statement over the shared connection
 * and parsing the reply message as a property list. The width, precision and scale are resolved
 * from what the resolved data type supports, in the same way as for a column.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

public class FBJDomainDefinition extends FBJSchemaObject implements FBJSizeProvider
{
	static final String DOMAIN_DEFINITION_DATA_TYPE_KEY = "DATATYPE";
	static final String DOMAIN_DEFINITION_WIDTH_KEY = "WIDTH";
	static final String DOMAIN_DEFINITION_SCALE_KEY = "SCALE";

	private String	sql;
	private FBJDataType dataType;
	private int width;
	private int precision;
	private int scale;

	private FBJSharedConnection connection;

	public FBJDomainDefinition(String schema_Name, String domain_Name, FBJSharedConnection connection)
	{
		super();
		setSchemaName(schema_Name);
		setName(domain_Name);
		this.connection = connection;
		// The statement is built from qualifiedName, so the schema and name must be set before
		// this line.
		sql = "extract domain " + qualifiedName() + ";";

		FBJPList pList = null;
		try
		{
			connection.executeQuery(sql);
			pList = new FBJPList(connection.getStatement().getMessage());
		} 
		catch (Exception e)
		{
			// On failure the exception is passed to the connection for formatting and pList stays
			// null, which leaves dataType null and the sizes at 0.
			connection.formatSQLException(e);
		}
		
		if (pList != null)
		{
			int _width;

			dataType = FBJDataType.dataTypeWithName(pList.valueForKey(DOMAIN_DEFINITION_DATA_TYPE_KEY).toString());
			
			FBJPList resultPList = pList.valueForKey(DOMAIN_DEFINITION_WIDTH_KEY);
			if (resultPList != null)
				_width = FBJCommon.getIntOrUndefined(resultPList.toString());
			else
				_width = -1;

			if (dataType.supportsWidth())
			{
				width = _width;
				precision = -1;
			}
			else if (dataType.supportsPrecision())
			{
				// Here precision types leave width at -1, so WIDTH 15 gives width -1 and precision
				// 15.
				width = -1;
				precision = _width;
			}
			else
			{
				width = precision = -1;
			}

			resultPList = pList.valueForKey(DOMAIN_DEFINITION_SCALE_KEY);
			if (resultPList != null && dataType.supportsScale())
				scale = FBJCommon.getIntOrUndefined(resultPList.toString());
			else
				scale = -1;
		}
		else
		{
			dataType = null;
		}
	}
	

	public FBJDataType dataType()
	{
		return dataType;
	}
	public int width()
	{
		return width;
	}
	public int precision()
	{
		return precision;
	}
	public int scale()
	{
		return scale;
	}
	
	
	public String aggregateDataTypeString()
	{		
		return dataType.aggregateDataTypeStringForSizeProvider(this);
	}
}
