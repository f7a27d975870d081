package com.jalralio.manager.connection.model;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Used to store a user entry read from a result set.
 * <p>
 */

// Use to store user entry 
public class FBJUserEntry
{
	private String password;
  private String userName;
  private String defaultSchema;
  
  public FBJUserEntry (ResultSet aResultSet)
  {
		try
		{
      password = aResultSet.getString(1);	
      userName = aResultSet.getString(2);
      defaultSchema = aResultSet.getString(3);
		}
		catch (Exception e)
		{
		}
  } // constructor

  public String userName()
  {
    return userName;
  } // userName
 
  public String password()
  {
    return password;
  } // password
 
  public String defaultSchema()
  {
    return defaultSchema;
  } // defaultSchema
 
  public static Vector getUsers (ResultSet aResultSet)
	{
		Vector results = new Vector();
		try
		{
			while (aResultSet.next())
			{
        results.add(new FBJUserEntry (aResultSet));
      }
		}
		catch (Exception e)
		{
		}
		Collections.sort(results, userCompare);
    return results;
	} // getUsers

	// Sort by user name, ignoring case
	public static Comparator userCompare = new Comparator() {
  public int compare(Object a1, Object a2) {
    // Cast argument to FBJUserEntry
    FBJUserEntry arg1 = (FBJUserEntry) a1;
    FBJUserEntry arg2 = (FBJUserEntry) a2;
    int retVal = 0;
		retVal = arg1.userName().compareToIgnoreCase (arg2.userName());
    return retVal;
  	}
	};

} // FBJUserEntry
