/*
 * Holds a host name and fetches, through an FBJExecHandler made on first use, the databases
 * available on that host, caching the list and building FBJDatabaseEntry objects by index.
 */
package com.jalralio.manager.util;

import com.jalralio.jdbc.FBJExecHandler;

import java.util.Vector;

@SuppressWarnings("unchecked")
public class FBJHostEntry {
  private FBJExecHandler exec;
  private String host;
  private Vector databases;
   
  public FBJHostEntry(String host) {
    this.host = host;
  }

  /**
   * Compares only against String values, so an entry equals its plain host name but never another
   * FBJHostEntry.
   */
  public boolean equals(Object obj) {
    if (obj instanceof String)
      return host.equals((String)obj);
    return false;
  }
 
  public String getHost() {
    return host;
  }
  
  private void setExecHandler() {
    try {
      exec = new FBJExecHandler(host);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public Vector getAvailableDatabases() {
    if (exec == null)
      setExecHandler();
    try {
      // The list is fetched once and cached; if the fetch throws, the trace is printed and the
      // cache stays null, so a later call tries again.
      if (databases == null)
        databases = exec.availableDatabases();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return databases;
  }
   
  public FBJDatabaseEntry getDabaseEntry(int index) {
    return new FBJDatabaseEntry(host, (String)getAvailableDatabases().get(index), false);
  }  
}
