package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Used to store a unique definition.
 * <p>
 */

// Used to store unique definition
public class FBJUniqueDefinition extends FBJConstraintDefinition
{
  public FBJUniqueDefinition (FBJPList aList)
	{
		super (aList);
	} // constructor

	// Constructs a vector of unique definitions sorted by name
	public static Vector getUniques (FBJPList aList)
	{
  	Vector defs = new Vector();
  	// Each element of aList is itself a list describing one unique constraint.
  	for (int ii = 0; ii < aList.size(); ii++)
  	{
    	FBJPList pl = aList.valueAtIndex (ii);
    	defs.add (new FBJUniqueDefinition (pl));
  	}
  	Collections.sort(defs, columnCompare);
  	return defs;
	} // getUniques

	// Sort by constraint name, ignoring case
	public static Comparator columnCompare = new Comparator() {
  public int compare(Object a1, Object a2) {
    // Cast arguments to FBJUniqueDefinition
    FBJUniqueDefinition arg1 = (FBJUniqueDefinition) a1;
    FBJUniqueDefinition arg2 = (FBJUniqueDefinition) a2;
		int retVal = 0;
		// Names differing only in case compare equal. Since Collections.sort is stable, those keep
		// their input order.
		retVal = (arg1.name().compareToIgnoreCase (arg2.name()));
    return retVal;
  	}
	};

} // FBJUniqueDefinition
