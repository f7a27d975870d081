/*
 * Turns one usage element, a property list holding a nested "tinfo" transaction list, into string
 * fields for display. The constructor reads values from both lists, takes user, busy, autocommit
 * and calls from different sources depending on whether the session is a null one, and then packs
 * six flags into a short state code. getUsageEntries builds one entry for each element of a larger
 * list. Each entry closes both lists after its last read.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;

import java.util.Vector;

/**
 * Used to store a usage entry.
 * <p>
 */

// Use to store usage entry 
public class FBJUsageEntry
{
	private String user;
	private String state;
	private String session;
	private String systemUser;
	private String userName;
	private String aTime;
	private String tTime;
	private String schema;
	private String hast;
	private String calls;
	private String tCount;
	private String acid;
	private String isAutoCommitEnabled;
	private String isolationLevel;
	private String isBusy;
	private String lockingDiscipline;
	private String updatability;
  
  /**
   * If any read in the first try block throws, the fields not yet set stay null; tTime is read
   * separately so its fallback applies either way.
   */
  public FBJUsageEntry (FBJPList aList)
  {
  	// First, get the transaction info
		FBJPList tinfo = aList.valueForKey("tinfo");
		try
		{
  		schema = tinfo.valueForKey("SCHEMA").toString();
  		// In a null session the outer list's BUSY, AUTOC, CALLS, SESSION and SYSTEM_USER are not
  		// read, so session and systemUser stay null.
  		boolean isNullSession = schema.equals("<NULL session>");
  		hast = aList.valueForKey("HAST").toString();
  		if (isNullSession)
  		{
    		isBusy = "NO";
    		isAutoCommitEnabled = "NO";
    		user = tinfo.valueForKey("USER").toString() + "@" +
					aList.valueForKey("HOST").toString();
    		calls = "0"; 
  		}
  		else
  		{
    		isBusy = aList.valueForKey("BUSY").toString();
    		isAutoCommitEnabled = aList.valueForKey("AUTOC").toString();
    		user = aList.valueForKey("USER").toString() + "@" +
					aList.valueForKey("HOST").toString();
    		calls = aList.valueForKey("CALLS").toString();
    		session = aList.valueForKey("SESSION").toString();
    		systemUser = aList.valueForKey("SYSTEM_USER").toString();
  		}
  		isolationLevel = tinfo.valueForKey("ISOLATION").toString();
  		updatability = tinfo.valueForKey("ACCESS").toString();
  		lockingDiscipline = tinfo.valueForKey("LOCKING").toString();
  		// Six one-character slots, each a space when off: t for HAST YES, b for busy, a for
  		// autocommit, the isolation level's lowercased first letter, w or r for access, and
  		// locking's lowercased first letter. For example, HAST YES, BUSY NO, AUTOC YES,
  		// SERIALIZABLE, READ WRITE and a locking value starting with P give "t aswp".
  		state = "" +
    		(hast.equals("YES") ? "t" : " ") +
    		(isBusy.equals("YES") ? "b" : " ") +
    		(isAutoCommitEnabled.equals("YES") ? "a" : " ") +
    		(isolationLevel != null ? isolationLevel.substring(0,1).toLowerCase() : " ") +
    		(updatability.equals("READ WRITE") ? "w" : "r") +
    		(lockingDiscipline != null ? lockingDiscipline.substring(0,1).toLowerCase() : " ");
  		aTime = aList.valueForKey("ATIME").toString();
  		tCount = aList.valueForKey("TCOUNT").toString();
  		acid = aList.valueForKey("ACID").toString();
			userName = tinfo.valueForKey("USER").toString();
		}
		catch (Exception e)
		{
		}
		// TTIME may be missing; fall back to "NONE"
		try
		{
			tTime = aList.valueForKey("TTIME").toString();
		}
		catch (Exception e)
		{
			tTime = "NONE";
		}

		// Closed only after every read, including the TTIME fallback.
		aList.close();
		tinfo.close();
  } // constructor

  public String user()
  {
    return user;
  } // user
 
  public String aTime()
  {
    return aTime;
  } // aTime
 
  public String state()
  {
    return state;
  } // state
 
  public String tCount()
  {
    return tCount;
  } // tCount
 
  public String calls()
  {
    return calls;
  } // calls
 
  public String session()
  {
    return session;
  } // session
 
  public String systemUser()
  {
    return systemUser;
  } // systemUser
 
  public String schema()
  {
    return schema;
  } // schema
 
  public String isAutoCommitEnabled()
  {
    return isAutoCommitEnabled;
  } // isAutoCommitEnabled
 
  public String isolationLevel()
  {
    return isolationLevel;
  } // isolationLevel
 
  public String isBusy()
  {
    return isBusy;
  } // isBusy
 
  public String lockingDiscipline()
  {
    return lockingDiscipline;
  } // lockingDiscipline
 
  public String updatability()
  {
    return updatability;
  } // updatability
 
  public String hast()
  {
    return hast;
  } // hast

  public String tTime()
  {
    return tTime;
  } // tTime

  public String acid()
  {
    return acid;
  } // acid

  public String userName()
  {
    return userName;
  } // userName

  public static Vector getUsageEntries (FBJPList aList)
	{
		Vector results = new Vector();
		try
		{
      // An exception stops the loop and returns the entries built so far, in list order and
      // unsorted.
      for (int ii = 0; ii < aList.size(); ii++)
      {
        FBJUsageEntry aUsageEntry = new FBJUsageEntry
					(aList.valueAtIndex(ii));
        results.add(aUsageEntry);
      }
		}
		catch (Exception e)
		{
		}
    return results;
	} // getUsageEntries

} // FBJUsageEntry
