/*
 * Builds a column description from a property list of string values keyed by NAME, DATATYPE and
 * others. A column tied to a domain keeps the raw type name, leaves the data type null and sets
 * its sizes to -1. Other columns resolve the type and keep only the width, precision, scale,
 * normalization, collation and default that the type supports. getColumns builds a vector of
 * these, optionally sorted by name, and getDisplayValueForColumn feeds a two-column view of the
 * name and then the type text.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class FBJColumnDefinition implements FBJSizeProvider, FBJConstants
{
	static final String COLUMN_DEFINITION_COLUMN_NAME_KEY = "NAME";
	static final String COLUMN_DEFINITION_DATA_TYPE_KEY = "DATATYPE";
	static final String COLUMN_DEFINITION_CODE_KEY = "CODE";
	static final String COLUMN_DEFINITION_WIDTH_KEY = "WIDTH";
	static final String COLUMN_DEFINITION_SCALE_KEY = "SCALE";
	static final String COLUMN_DEFINITION_DOMAIN_SCHEMA_KEY = "DOMAIN_SCHEMA";
	static final String COLUMN_DEFINITION_DEFAULT_KEY = "DEFAULT";
	static final String COLUMN_DEFINITION_NORMALIZE_KEY = "NORMALIZE";
	static final String COLUMN_DEFINITION_COLLATION_KEY = "COLLATION";

	/**
	 * Column indices accepted by getDisplayValueForColumn; any other index falls back to the data
	 * type text.
	 */
	static final int COLUMN_COLUMN_NAME = 0;
	static final int COLUMN_DATA_TYPE = 1;

	private String name;
	/**
	 * Stays null for domain-based columns, and aggregateDataTypeString checks for that.
	 */
	private FBJDataType dataType = null;
	private int code;
	private int width;
	private int precision;
	private int scale;
	private boolean normalized = false;
	private String colDefault;
	private String collation;
	private String domain;
	private String dataTypeName;

	public FBJColumnDefinition(FBJPList pList)
	{
		super();
		FBJPList resultPList;
		
		name = pList.valueForKey(COLUMN_DEFINITION_COLUMN_NAME_KEY).toString();
		dataTypeName = pList.valueForKey(COLUMN_DEFINITION_DATA_TYPE_KEY).toString();

		// A DOMAIN_SCHEMA entry marks a column typed by a domain. The size fields are set to -1,
		// and only normalize, collation and default are read, with no check against a data type.
		resultPList = pList.valueForKey(COLUMN_DEFINITION_DOMAIN_SCHEMA_KEY);
		if (resultPList != null)
		{
			domain = resultPList.toString();
			width = precision = scale = -1;
			
			resultPList = pList.valueForKey(COLUMN_DEFINITION_NORMALIZE_KEY);
			if (resultPList != null)
			{
				normalized = FBJCommon.getBoolean(resultPList.toString());
			}				

			resultPList = pList.valueForKey(COLUMN_DEFINITION_COLLATION_KEY);
			if (resultPList != null)
			{
				collation = resultPList.toString();
			}

			resultPList = pList.valueForKey(COLUMN_DEFINITION_DEFAULT_KEY);
			if (resultPList != null)
			{
				colDefault = resultPList.toString();
			}				
		}
		else
		{
			int _width;
			
			// dataTypeName is then replaced by the resolved type's own name, so it holds that
			// rather than the raw DATATYPE text.
			dataType = FBJDataType.dataTypeWithName(dataTypeName);
			dataTypeName = dataType.name();
			code = FBJCommon.getIntOrUndefined(pList.valueForKey(COLUMN_DEFINITION_CODE_KEY).toString());

			// WIDTH holds one number that becomes either the width or the precision, depending on
			// the type; a missing entry gives -1.
			resultPList = pList.valueForKey(COLUMN_DEFINITION_WIDTH_KEY);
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
				// For precision types the width is fixed at 1 and the WIDTH value goes to
				// precision, so WIDTH 15 gives width 1 and precision 15.
				width = 1;
				precision = _width;
			}
			else
			{
				width = precision = -1;
			}

			resultPList = pList.valueForKey(COLUMN_DEFINITION_SCALE_KEY);
			// SCALE is ignored for types without scale, which leaves it at -1.
			if (resultPList != null && dataType.supportsScale())
				scale = FBJCommon.getIntOrUndefined(resultPList.toString());
			else
				scale = -1;
	
			if (dataType.supportsNormalization()) 
			{
				resultPList = pList.valueForKey(COLUMN_DEFINITION_NORMALIZE_KEY);
				if (resultPList != null)
				{
					normalized = FBJCommon.getBoolean(resultPList.toString());
				}
			}
			
			if (dataType.supportsCollation())
			{
				resultPList = pList.valueForKey(COLUMN_DEFINITION_COLLATION_KEY);
				if (resultPList != null)
				{
					collation = resultPList.toString();
				}
			}
			
			if (dataType.supportsDefault())
			{
				resultPList = pList.valueForKey(COLUMN_DEFINITION_DEFAULT_KEY);
				if (resultPList != null)
				{
					colDefault = resultPList.toString();
				}
			}
		}
	}

	public String name()
	{
		return name;
	}
	public String domainSchema()
	{
		return domain;
	}
	public FBJDataType dataType()
	{
		return dataType;
	}
	public int code()
	{
		return code;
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
	public String colDefault()
	{
		return colDefault;
	}
	public boolean normalized()
	{
		return normalized;
	}
	public String collation()
	{
		return collation;
	}

	public String dataTypeName()
	{
		return dataTypeName;
	}
	
	/**
	 * Returns "Unknown" for domain columns, where dataType is null; otherwise the type formats the
	 * text from this object's sizes.
	 */
	public String aggregateDataTypeString()
	{
		if (dataType == null)
		{
			return "Unknown";
		}
		return dataType.aggregateDataTypeStringForSizeProvider(this);
	}

	public static Vector getColumns(FBJPList columns, boolean sort)
	{
		Vector conditionArray = new Vector();
		for (int i = 0; i < columns.size(); i++)
		{
			FBJPList temp = columns.valueAtIndex(i);
			FBJColumnDefinition cd = new FBJColumnDefinition(temp);
			conditionArray.add(cd);
		}
		// When sort is false, the vector keeps the list's order.
		if ( sort )
			Collections.sort(conditionArray, columnCompare);
		return conditionArray;
	}

	public static Comparator columnCompare = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return ((FBJColumnDefinition) o1).name().compareToIgnoreCase(((FBJColumnDefinition) o2).name());
		}
	};
	
	public String getDisplayValueForColumn(int column)
	{
		switch (column)
		{
			case FBJColumnDefinition.COLUMN_COLUMN_NAME:
				return name;
				
			default:
			case FBJColumnDefinition.COLUMN_DATA_TYPE:
				return aggregateDataTypeString();
		}
	}
}
