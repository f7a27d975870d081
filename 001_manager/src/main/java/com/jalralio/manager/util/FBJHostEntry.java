/*
 * Holds one host from the host list and lazily loads, then caches, the names of the databases it
 * offers through an exec handler.
 */
package com.jalralio.manager.util;

import com.jalralio.jdbc.FBJExecHandler;

import java.util.Vector;

/**
 * This class represents one entry in the host list
 */

public class FBJHostEntry {
    
    private FBJExecHandler exec;
    private String host;
    private Vector databases;
   
    public FBJHostEntry(String host) { this.host = host; }
    
    /**
     * Equal only to a String with the same host name, so an entry can be found by name; another
     * FBJHostEntry is never equal.
     */
    public boolean equals(Object obj) {   
        if (obj instanceof String) { return this.host.equals((String)obj); } else { return false; }
    }
    
    public String getHost() { return this.host; }
    
    private void setExecHandler() {
    
        try {
        
            this.exec = new FBJExecHandler(host);
        
        } catch (Exception e) { e.printStackTrace(); }
        
    }
    
    public Vector getAvailableDatabases() {
        
        if (exec == null) setExecHandler();
        
        try {
            
            // The list is kept once loaded. If the handler could not be created, the call fails,
            // the error is printed and null is returned, so the next call tries again.
            if (databases == null) databases = this.exec.availableDatabases();
            
        } catch (Exception e) { e.printStackTrace(); }
        
        return databases;   
        
    }
    
    public FBJDatabaseEntry getDabaseEntry(int index) { return new FBJDatabaseEntry(host,(String)this.getAvailableDatabases().get(index),false); }
    
}
