/*
 * Describes the column data types the manager knows, each loaded from an entry of the FBJDataTypes
 * resource bundle. loadDataTypeDictionary parses every bundle value into a property list and
 * builds one FBJDataType from it. It stores each type both in a name-keyed table and in a vector
 * sorted by name. dataTypes and dataTypeWithName trigger that load on first use, so both share the
 * same static state. aggregateDataTypeStringForSizeProvider then renders a type name with the size
 * details that a column or domain supplies.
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

public class FBJDataType {
// ===========================================================================
//	Public data type categories
// ===========================================================================
public static final int	UnknownDataTypeCategory = -1;
public static final int	IntegerDataTypeCategory = 0;
public static final int	FloatingPointDataTypeCategory = 1;
public static final int	CharacterStringDataTypeCategory = 2;
public static final int	BitStringDataTypeCategory = 3;
public static final int	DateTimeDataTypeCategory = 4;
public static final int	IntervalDataTypeCategory = 5;
public static final int	LargeObjectDataTypeCategory = 6;
public static final int	BooleanDataTypeCategory = 7;

/**
 * Category text as it must appear in the bundle; the constructor matches it exactly and
 * case-sensitively.
 */
static final String		UnknownDataTypeCategoryString = "Unknown";
static final String		IntegerDataTypeCategoryString = "Integer";
static final String		FloatingPointDataTypeCategoryString = "Floating Point";
static final String		CharacterStringDataTypeCategoryString = "Character String";
static final String		BitStringDataTypeCategoryString = "Bit String";
static final String		DateTimeDataTypeCategoryString = "Date/Time";
static final String		IntervalDataTypeCategoryString = "Interval";
static final String		LargeObjectDataTypeCategoryString = "Large OBject";
static final String		BooleanDataTypeCategoryString = "Boolean";

// ===========================================================================
//	Private static ivars
// ===========================================================================
private static Vector	dataTypes = null;
private static Hashtable	dataTypeDictionary = null;

// ===========================================================================
//	Private ivars
// ===========================================================================
private String			name;
private boolean			supportsWidth;
private boolean			supportsPrecision;
private boolean			supportsScale;
private boolean			supportsDefault;
private boolean			supportsNormalization;
private boolean			supportsCollation;
/**
 * A value of -1 for width, precision or scale means the type does not support that size.
 */
private int				defaultWidth;
private int				defaultPrecision;
private int				defaultScale;
private int				category;

// ===========================================================================
//	FBJDataType constructor
//
//	Pre:
//		The argument is a property list describing the data type.
// ===========================================================================
public FBJDataType(FBJPList plist) {
	this.name = plist.valueForKey("name").toString();
	// A supports flag is set only by the exact text YES; any other value reads as unsupported.
	this.supportsWidth = plist.valueForKey("supportsWidth").toString().equals("YES");
	this.supportsPrecision = plist.valueForKey("supportsPrecision").toString().equals("YES");
	this.supportsScale = plist.valueForKey("supportsScale").toString().equals("YES");
	this.supportsDefault = plist.valueForKey("supportsDefault").toString().equals("YES");
	this.supportsNormalization = plist.valueForKey("supportsNormalization").toString().equals("YES");
	this.supportsCollation = plist.valueForKey("supportsCollation").toString().equals("YES");
	// A default size key is read only when the matching flag is set, so a type without width
	// support needs no defaultWidth entry.
	if (this.supportsWidth) {
		this.defaultWidth = FBJCommon.getIntOrUndefined(plist.valueForKey("defaultWidth").toString());
	}
	else {
		this.defaultWidth = -1;
	}
	if (this.supportsPrecision) {
		this.defaultPrecision = FBJCommon.getIntOrUndefined(plist.valueForKey("defaultPrecision").toString());
	}
	else {
		this.defaultPrecision = -1;
	}
	if (this.supportsScale) {
		this.defaultScale = FBJCommon.getIntOrUndefined(plist.valueForKey("defaultScale").toString());
	}
	else {
		this.defaultScale = -1;
	}
	String string = new String(plist.valueForKey("category").toString());
	// Maps the category text to its code; an unlisted or differently cased text falls through to
	// UnknownDataTypeCategory.
	if (string.equals(IntegerDataTypeCategoryString)) {
		this.category = IntegerDataTypeCategory;
	}
	else if (string.equals(FloatingPointDataTypeCategoryString)) {
		this.category = FloatingPointDataTypeCategory;
	}
	else if (string.equals(CharacterStringDataTypeCategoryString)) {
		this.category = CharacterStringDataTypeCategory;
	}
	else if (string.equals(BitStringDataTypeCategoryString)) {
		this.category = BitStringDataTypeCategory;
	}
	else if (string.equals(DateTimeDataTypeCategoryString)) {
		this.category = DateTimeDataTypeCategory;
	}
	else if (string.equals(IntervalDataTypeCategoryString)) {
		this.category = IntervalDataTypeCategory;
	}
	else if (string.equals(LargeObjectDataTypeCategoryString)) {
		this.category = LargeObjectDataTypeCategory;
	}
	else if (string.equals(BooleanDataTypeCategoryString)) {
		this.category = BooleanDataTypeCategory;
	}
	else {
		this.category = UnknownDataTypeCategory;
	}

}


// ===========================================================================
//	dataTypeWithName method
// ===========================================================================
public static FBJDataType dataTypeWithName(String name) {
	if (dataTypeDictionary == null) {
		loadDataTypeDictionary();
	}

	if (name != null) {
		// The argument is lowercased, but the table is keyed by name exactly as the bundle gives
		// it. Only types whose stored name is lowercase can be found, and an unknown name returns
		// null.
		return (FBJDataType)(dataTypeDictionary.get(name.toLowerCase()));
	}
	else {
		return null;
	}
}

public String name() {
	return name;
}

public boolean supportsWidth() {
	return supportsWidth;
}

public boolean supportsPrecision() {
	return supportsPrecision;
}

public boolean supportsScale() {
	return supportsScale;
}

public boolean supportsDefault() {
	return supportsDefault;
}

public boolean supportsNormalization() {
	return supportsNormalization;
}

public boolean supportsCollation() {
	return supportsCollation;
}

public int defaultWidth() {
	return defaultWidth;
}

public int defaultPrecision() {
	return defaultPrecision;
}

public int defaultScale() {
	return defaultScale;
}

public int category() {
	return category;
}

/**
 * Loads on the first call even if dataTypeWithName has never run.
 */
public static Vector dataTypes() {
	if (dataTypeDictionary == null) {
		loadDataTypeDictionary();
	}
	return dataTypes;
}

// ===========================================================================
//	loadDataTypeDictionary method
// ===========================================================================
public static void loadDataTypeDictionary() {
	// The bundle is looked up for the default locale, so a locale-specific bundle can supply a
	// different set of types.
	ResourceBundle bundle = ResourceBundle.getBundle("FBJDataTypes", Locale.getDefault());
	Enumeration en = bundle.getKeys();
	dataTypeDictionary = new Hashtable();
	dataTypes = new Vector();
	String key;
	// A type name that appears twice replaces the earlier entry in the table but stays twice in
	// the vector.
	while (en.hasMoreElements()) {
		key = (String)(en.nextElement());
		FBJPList plist = new FBJPList(bundle.getString(key));
		FBJDataType dataType = new FBJDataType(plist);
		dataTypeDictionary.put(dataType.name(), dataType);
		dataTypes.add(dataType);
	}
	// Sorted by name, ignoring case, so dataTypes returns them alphabetically whatever order the
	// bundle returned its keys in.
	Collections.sort(dataTypes, dataTypeCompare);
}
/**
 * Orders data types by name, ignoring case; the vector above is sorted with it.
 */
public static Comparator dataTypeCompare = new Comparator() {
	public int compare (Object o1, Object o2)
	{
		FBJDataType d1 = (FBJDataType)o1;
		FBJDataType d2 = (FBJDataType)o2;
		String s1 = d1.name();
		String s2 = d2.name(); 
		return (s1.compareToIgnoreCase(s2));
	}
};
// ===========================================================================
//	aggregateDataTypeStringForSizeProvider
//
//	Pre:
//		String buffer may conform to the following grammar:
//
//		<data type>:
//			<type name>
//			| <type name><left paren><length><right paren>
//			| <type name><left paren><precision><comma><scale><right paren>
//
//	Post:
//		Returns an aggregate encoded data type name string based on the
//		size information provided by the receiver.
// ===========================================================================
public String aggregateDataTypeStringForSizeProvider(FBJSizeProvider sizeProvider) {
	StringBuffer buf = new StringBuffer();
	buf.append(name);
	// Width takes priority: a type that supports width never shows precision or scale here. For a
	// type named varchar, width 20 gives varchar(20) and width -1 gives just varchar.
	if (this.supportsWidth) {
		int width = sizeProvider.width();
		if (width != -1) {
			buf.append("(" + width + ")");
		}
	}
	else if (this.supportsPrecision && this.supportsScale) {
		int precision = sizeProvider.precision();
		int scale = sizeProvider.scale();
		boolean isValidPrecision = (precision != -1);
		boolean isValidScale = (scale != -1);
		// For a type named numeric, precision 10 with scale 2 gives numeric(10,2) and precision 10
		// alone gives numeric(10). Scale 2 alone fills in defaultPrecision, and both at -1 leave
		// just numeric.
		if (isValidPrecision && isValidScale) {
			buf.append("(" + precision + "," + scale + ")");
		}
		else if (isValidPrecision && !isValidScale) {
			buf.append("(" + precision +")");
		}
		else if (!isValidPrecision && isValidScale) {
			buf.append("(" + defaultPrecision + "," + scale +")");
		}
	}
	else if (this.supportsPrecision) {
		int precision = sizeProvider.precision();
		if (precision != -1) {
			buf.append("(" + precision +")");
		}
	}
	// The bare name is returned when the type supports no size at all.
	return buf.toString();
}
}
