/*
 * Describes the SQL data types the manager can offer: which modifiers each type accepts, its
 * default width, precision and scale, and a numeric category. The catalogue is built once from the
 * FBJDataTypes resource bundle, where each value is a property-list string. It is kept in two
 * static collections: a table keyed by name for lookup and a vector sorted by name for listing.
 * aggregateDataTypeStringForSizeProvider renders a type name with the sizes a provider supplies.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class FBJDataType
{
    /**
     * Category codes set by the constructor from the plist's category text. -1 marks text that
     * matches none of the display strings below.
     */
    public final static int UnknownDataTypeCategory = -1;
    public final static int IntegerDataTypeCategory = 0;
    public final static int FloatingPointDataTypeCategory = 1;
    public final static int CharacterStringDataTypeCategory = 2;
    public final static int BitStringDataTypeCategory = 3;
    public final static int DateTimeDataTypeCategory = 4;
    public final static int IntervalDataTypeCategory = 5;
    public final static int LargeObjectDataTypeCategory = 6;
    public final static int BooleanDataTypeCategory = 7;
    
    /**
	 * The default display Unknown data type category string.
	 */
	static final String UnknownDataTypeCategoryString = "Unknown";
    
    /**
	 * The default display Integer data type category string.
	 */
	static final String IntegerDataTypeCategoryString = "Integer";
	
	/**
	 * The default display Floating Point data type category string.
	 */
	static final String FloatingPointDataTypeCategoryString = "Floating Point";
	
	/**
	 * The default display CHAR data type category string.
	 */
	static final String CharacterStringDataTypeCategoryString = "Character String";

	/**
	 * The default display Bit String data type category string.
	 */
	static final String BitStringDataTypeCategoryString = "Bit String";

	/**
	 * The default display Date/Time data type category string.
	 */
	static final String DateTimeDataTypeCategoryString = "Date/Time";

	/**
	 * The default display Interval data type category string.
	 */
	static final String IntervalDataTypeCategoryString = "Interval";
	
	/**
	 * The default display LOB data type category string.
	 */
	static final String LargeObjectDataTypeCategoryString = "Large OBject";

    /**
	 * The default display Boolean data type category string.
	 */
	static final String BooleanDataTypeCategoryString = "Boolean";

	/**
	 * Shared static catalogue filled by loadDataTypeDictionary. Both static accessors test only
	 * datatypeDictionary for null before they load it.
	 */
	private static Vector datataypes;
    private static Hashtable datatypeDictionary;
    private String name;
    private boolean supportsWidth;
    private boolean supportsPrecision;
    private boolean supportsScale;
    private boolean supportsDefault;
    private boolean supportsNormalization;
    private boolean supportsCollation;
    private int defaultWidth;
    private int defaultPrecision;
    private int defaultScale;
    private int category;

    /**
     * Builds a type from a plist that must hold a name, the six supports keys and a category key.
     * Each flag is true only for the exact text YES.
     */
    public FBJDataType(FBJPList pList)
    {
        super();
        name = pList.valueForKey("name").toString();
        supportsWidth = pList.valueForKey("supportsWidth").toString().equals("YES");
        supportsPrecision = pList.valueForKey("supportsPrecision").toString().equals("YES");
        supportsScale = pList.valueForKey("supportsScale").toString().equals("YES");
        supportsDefault = pList.valueForKey("supportsDefault").toString().equals("YES");
        supportsNormalization = pList.valueForKey("supportsNormalization").toString().equals("YES");
        supportsCollation = pList.valueForKey("supportsCollation").toString().equals("YES");
		// A default is read only when its modifier is supported; otherwise it is set to -1, the
		// same value that aggregateDataTypeStringForSizeProvider treats as absent in provider
		// sizes.
		if (supportsWidth)
		    defaultWidth = FBJCommon.getIntOrUndefined(pList.valueForKey("defaultWidth").toString());
		else
			defaultWidth = -1;

		if (supportsPrecision)
		    defaultPrecision = FBJCommon.getIntOrUndefined(pList.valueForKey("defaultPrecision").toString());
		else
			defaultPrecision = -1;

        if (supportsScale)
		    defaultScale = FBJCommon.getIntOrUndefined(pList.valueForKey("defaultScale").toString());
		else
			defaultScale = -1;
		
        String _category;
        
        _category = pList.valueForKey("category").toString();
		// Matching against the display strings is exact and case-sensitive, so, for example,
		// "integer" falls through to UnknownDataTypeCategory.
		if (_category.equals(IntegerDataTypeCategoryString))
		    category = IntegerDataTypeCategory;
		else if (_category.equals(FloatingPointDataTypeCategoryString))
		    category = FloatingPointDataTypeCategory;
		else if (_category.equals(CharacterStringDataTypeCategoryString))
		    category = CharacterStringDataTypeCategory;
		else if (_category.equals(BitStringDataTypeCategoryString))
		    category = BitStringDataTypeCategory;
		else if (_category.equals(DateTimeDataTypeCategoryString))
		    category = DateTimeDataTypeCategory;
		else if (_category.equals(IntervalDataTypeCategoryString))
		    category = IntervalDataTypeCategory;
		else if (_category.equals(LargeObjectDataTypeCategoryString))
		    category = LargeObjectDataTypeCategory;
        else if (_category.equals(BooleanDataTypeCategoryString))
            category = BooleanDataTypeCategory;
		else
		    category = UnknownDataTypeCategory;
    }

    
    /**
     * Loads the catalogue on first use, then looks up the lower-cased name. "VARCHAR" and
     * "varchar" both find an entry only if it was stored under the lower-case name. A null name
     * returns null.
     */
    public static FBJDataType dataTypeWithName(String name)
    {
        if (datatypeDictionary == null)
        {
        	loadDataTypeDictionary();
        }
        
        if (name != null)
        {
            return (FBJDataType) datatypeDictionary.get(name.toLowerCase());
        }
        
        return null;
    }

    public String name()
    {
        return name;
    }

    public boolean supportsWidth()
    {
        return supportsWidth;
    }

    public boolean supportsPrecision()
    {
        return supportsPrecision;
    }

    public boolean supportsScale()
    {
        return supportsScale;
    }

    public boolean supportsDefault()
    {
        return supportsDefault;
    }

    public boolean supportsNormalization()
    {
        return supportsNormalization;
    }

    public boolean supportsCollation()
    {
        return supportsCollation;
    }

    public int defaultWidth()
    {
        return defaultWidth;
    }

    public int defaultPrecision()
    {
        return defaultPrecision;
    }

    public int defaultScale()
    {
        return defaultScale;
    }

    public int category()
    {
        return category;
    }
    

    /**
     * Returns the shared sorted vector itself, so any change a caller makes to it is seen by every
     * later caller.
     */
    public static Vector dataTypes()
    {
    	if (datatypeDictionary == null)
    	{
    		loadDataTypeDictionary();
    	}
    	
        return datataypes;
    }

	/**
	 * Replaces both collections with fresh ones, so a repeat call rebuilds the catalogue. Bundle
	 * keys are used only to fetch values, and the table is keyed by each plist's name. If two
	 * values carry the same name, the table keeps the later one while the vector holds both.
	 */
	public static void loadDataTypeDictionary()
	{
		ResourceBundle bundle = ResourceBundle.getBundle("FBJDataTypes", Locale.getDefault());
		
        Enumeration keys = bundle.getKeys();
        
        datatypeDictionary = new Hashtable();
        datataypes = new Vector();
        
        while (keys.hasMoreElements())
        {
        	FBJDataType dataType;
            FBJPList pList = new FBJPList(bundle.getString((String)keys.nextElement()));
            dataType = new FBJDataType(pList);
            datatypeDictionary.put(dataType.name(), dataType);
            datataypes.add(dataType);
        }
        
        // The bundle's key order is not defined, so sorting here gives dataTypes a fixed name
        // order that ignores case.
        Collections.sort(datataypes, dataTypeCompare);
	}
	
	public static Comparator dataTypeCompare = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			return ((FBJDataType)o1).name().compareToIgnoreCase(((FBJDataType)o2).name());
		}
	};


    /**
     * Appends at most one parenthesised size list to the name. The branch is chosen by the type's
     * flags in this order: width, then precision with scale, then precision alone. A provider
     * value of -1 means not set. For example, char with width 10 gives char(10), and with width -1
     * gives plain char.
     */
    public String aggregateDataTypeStringForSizeProvider(FBJSizeProvider sp)
    {
        StringBuffer aggregateDataTypeString = new StringBuffer();
        aggregateDataTypeString.append(name);
        if (supportsWidth)
        {
        	int width = sp.width();
        	if (width != -1)
        	{ 
        		aggregateDataTypeString.append("(" + width + ")");
        	}
        }
        else if (supportsPrecision && supportsScale)
        {
            boolean precision, scale;
            int _precision = sp.precision(), _scale = sp.scale();

            precision = (_precision != -1);
            scale = (_scale != -1);
            
            // Precision 10 and scale 2 give (10,2). Precision 10 and scale -1 give (10). Precision
            // -1 and scale 2 use the type's defaultPrecision instead, so a default of 18 gives
            // (18,2). When both are -1, nothing is appended.
            if (precision && scale)
            {
                aggregateDataTypeString.append("(" + _precision + "," + _scale + ")");
            }
            else if (precision && !scale)
            {
                aggregateDataTypeString.append("(" + _precision + ")");
            }
            else if (!precision && scale)
            {
                // Scale without precision is illegal in SQL, so if scale is satisfied but precision is not, assume the default
                aggregateDataTypeString.append("(" + defaultPrecision + "," + _scale + ")");
            }
        }
        else if (supportsPrecision)
        {
        	// Reached only for types that support neither width nor scale. A type that supports
        	// scale but not precision gets nothing appended.
        	int precision = sp.precision();
        	if  (precision != -1)
        	{
        		aggregateDataTypeString.append("(" + precision + ")");
        	}
        }
        
        return aggregateDataTypeString.toString();
    }

}
