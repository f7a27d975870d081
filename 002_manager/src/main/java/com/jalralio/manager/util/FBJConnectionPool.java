/*
 * Each call builds a new FBJSharedConnection from the entry, host and credentials, and any
 * exception from its constructor goes to the caller.
 */
package com.jalralio.manager.util;

public class FBJConnectionPool
{

	  public static FBJSharedConnection getConnection(FBJDatabaseEntry dbobject, String host, String user, String pass)
		throws Exception
	  {
		return new FBJSharedConnection(dbobject, host, user, pass);
	  }


}
