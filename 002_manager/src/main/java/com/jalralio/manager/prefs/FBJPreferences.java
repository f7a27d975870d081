/*
 * Keeps the manager's settings in the per-user java.util.prefs tree under one fixed node. Three
 * static Preferences handles are shared by every instance: the main node and its two child nodes
 * for monitored databases and registered host names. Each monitored database is a child node named
 * by its database name followed by its host name, and it has its own user-name subnode. Getters
 * fall back to fixed defaults, and setters put the value and flush at once. Backing-store
 * exceptions are caught and printed to standard error, not thrown; only setHighlightSQL notifies
 * Observable observers.
 */
package com.jalralio.manager.prefs;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJCommon;

import java.util.Collections;
import java.util.Observable;
import java.util.Vector;
import java.util.prefs.Preferences;

public class FBJPreferences extends Observable implements FBJConstants {

    /**
     * Absolute path from the user root, so every instance and every run of the program shares the
     * same settings node.
     */
    static String mainPrefsNodeName = "/com/FrontBase/FrontBaseJManager";
    static String monitoredDatabasesNodeName = "monitoredDatabases";
    static String registeredHostNamesNodeName = "registeredHostNames";
    static String userNamesNodeName = "userNames";

    /**
     * Static, so a change made through one instance, including clear(), is seen by all the others.
     * If the static initializer fails, these stay null; each method's catch block then absorbs the
     * NullPointerException and the getters return their defaults.
     */
    static Preferences mainPrefs;
    static Preferences monitoredDatabases;
    static Preferences registeredHostNames;

    static {
        // Order matters here: mainPrefs must exist before its two child nodes can be opened from
        // it. node() creates any node that is missing.
        try {
            mainPrefs            = Preferences.userRoot().node(mainPrefsNodeName);
            monitoredDatabases   = mainPrefs.node(monitoredDatabasesNodeName);
            registeredHostNames  = mainPrefs.node(registeredHostNamesNodeName);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Monitored Databases
    public String[][] getMonitoredDatabases() {
        // Starts as a zero-length array, so a caller gets an empty result, not null, when no
        // databases are stored or the read fails.
        String[][] monitoredDatabasesArray = new String[0][];

        try {
            String[] nodeNames = monitoredDatabases.childrenNames();
            int resultCount = nodeNames.length;

            if (resultCount > 0) {
                // Each row is {databaseName, hostName}, in the order that childrenNames() returns
                // the nodes.
                monitoredDatabasesArray = new String[nodeNames.length][2];
            }

            for (int i = 0; i < resultCount; i++) {
                Preferences databaseNode = monitoredDatabases.node(nodeNames[i]);

                // A node that lacks either key reports "Unknown" for it instead of null.
                monitoredDatabasesArray[i][0] = databaseNode.get("databaseName", "Unknown");
                monitoredDatabasesArray[i][1] = databaseNode.get("hostName",     "Unknown");
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return monitoredDatabasesArray;
    }

    public void addMonitoredDatabase(String databaseName, String hostName) {
        try {
            // The node name is the plain concatenation of the two arguments; for example
            // ("sales","db1") gives node "salesdb1". Calling this again for the same pair
            // overwrites the node's two values, and it keeps any stored user names.
            Preferences node = monitoredDatabases.node(databaseName+hostName);

            node.put("databaseName", databaseName);
            node.put("hostName",     hostName);

            // flush pushes the change to the backing store at once, so it lasts even if the
            // program ends without shutting down cleanly.
            node.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public boolean deleteMonitoredDatabase(String databaseName, String hostName) {
        boolean result = false;
        try {
            // Checking nodeExists first stops node() from creating an empty node only to delete
            // it.
            if (monitoredDatabases.nodeExists(databaseName+hostName)) {
                
                Preferences node = monitoredDatabases.node(databaseName+hostName);
        
                node.removeNode();
                // Flushing a removed node is allowed and writes the removal to the backing store.
                node.flush();
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return result;
    }

// User Names
    public Vector getUserNames(String databaseName, String hostName) {
        Vector userNamesVector = new Vector();

        try {
            // For a database that was never added, this returns a one-item list with the default
            // user and does not create any nodes.
            if (!monitoredDatabases.nodeExists(databaseName+hostName)) {
                userNamesVector.add("_SYSTEM");

                return userNamesVector;
            }
    
            // The user names are keys in the "userNames" subnode under the database node. Each
            // value is the same as its key, so only the keys matter.
            Preferences node = monitoredDatabases.node(databaseName+hostName).node(userNamesNodeName);

            String[] keys = node.keys();

            // On the first read for a known database, "_SYSTEM" is written to storage and the keys
            // are read again, so the list for a known database is not empty afterwards.
            if (keys.length == 0) {
                node.put("_SYSTEM", "_SYSTEM");

                node.flush();

                keys = node.keys();
            }

            for (int i = 0; i < keys.length; i++) {
                userNamesVector.add(keys[i]);
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return userNamesVector;
    }

    /**
     * Linear, case-sensitive match with equals, called on each stored key. A null userName never
     * matches, so it returns false.
     */
    public boolean keyExists(String[] keys, String userName) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(userName))
                 return true;
        }

        return false;
    }

    public void addUserName(String databaseName, String hostName, String userName) {

        try {
            // Adding a user to a database that was never added is ignored. This method never
            // creates the database node itself.
            if (!monitoredDatabases.nodeExists(databaseName+hostName)) {
                return;
            }
            
            Preferences node = monitoredDatabases.node(databaseName+hostName).node(userNamesNodeName);

            String[] keys = node.keys();
            boolean match = keyExists(keys, userName);

            // Skips the write when the name is already stored, so duplicates never reach the store
            // and no flush is done.
            if (!match) {
                node.put(userName, userName);

                node.flush();
            }

        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    /**
     * Two fallbacks: "_SYSTEM" when the database is unknown, but "Unknown" when the database
     * exists and no last user name was ever set.
     */
    public String getLastUserName(String databaseName, String hostName) {
        String userName = "_SYSTEM";

        try {
            if (!monitoredDatabases.nodeExists(databaseName+hostName)) {
                return userName;
            }

            userName = monitoredDatabases.node(databaseName+hostName).get("lastUserName", "Unknown");
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return userName;
    }

    public void setLastUserName(String databaseName, String hostName, String userName) {
        try {
            // Like addUserName, this only writes for a database that addMonitoredDatabase has
            // already created.
            if (!monitoredDatabases.nodeExists(databaseName+hostName)) {
                return;
            }
            
            Preferences node = monitoredDatabases.node(databaseName+hostName);

            node.put("lastUserName", userName);

            node.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Host Names
    public Vector getRegisteredHostNames() {
        // The result always starts with "localhost", followed by the stored names other than
        // localhost, sorted with FBJCommon.caseInsensitiveCompare.
        Vector registeredHostNamesVector = new Vector();

        int resultCount = 0;

        try {
            String[] nodeNames = registeredHostNames.childrenNames();

            resultCount = nodeNames.length;

            for (int i = 0; i < resultCount; i++) {
                Preferences hostNameNode = registeredHostNames.node(nodeNames[i]);

                registeredHostNamesVector.add(hostNameNode.get("hostName", "Unknown"));
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        if (resultCount == 0) {
            addRegisteredHostName("localhost");
        }

        // "localhost" is removed before sorting and put back at index 0, which pins it first. For
        // example, stored {"db2","localhost","Alpha"} becomes "localhost" followed by "db2" and
        // "Alpha" in comparator order.
        registeredHostNamesVector.removeElement("localhost");
        Collections.sort(registeredHostNamesVector, FBJCommon.caseInsensitiveCompare);
        registeredHostNamesVector.add(0, "localhost");

        return registeredHostNamesVector;
    }

    public void addRegisteredHostName(String hostName) {
        try {
            // The host name is used directly as the node name. Registering the same host again
            // only rewrites the same node.
            Preferences node = registeredHostNames.node(hostName);

             node.put("hostName", hostName);

            node.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

    public boolean deleteRegisteredHostName(String hostName) {
        boolean result = false;
        try {
            // Same guard as deleteMonitoredDatabase: it avoids creating a node only to remove it.
            if (registeredHostNames.nodeExists(hostName)) {

                Preferences node = registeredHostNames.node(hostName);
    
                node.removeNode();
    
                node.flush();
            }
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return result;
    }

// Isolation Level
    public String getIsolationLevel() {
        // The default is also set before the try, so it is what is returned if the get throws.
        String isolationLevel = "Repeatable Read";

        try {
            // Stored as free text: whatever string the setter received is returned unchanged, with
            // no check against a list of allowed levels.
            isolationLevel = mainPrefs.get("isolationLevel", "Repeatable Read");
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return isolationLevel;
    }

    public void setIsolationLevel(String isolationLevel) {
        try {
            mainPrefs.put("isolationLevel", isolationLevel);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Locking Discipline
    public String getLockingDiscipline() {
        String lockingDiscipline = "Deferred";

        try {
            // Same pattern as the isolation level: a text value with the default "Deferred" when
            // it is unset or unreadable.
            lockingDiscipline = mainPrefs.get("lockingDiscipline", "Deferred");
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return lockingDiscipline;
    }

    public void setLockingDiscipline(String lockingDiscipline) {
        try {
            mainPrefs.put("lockingDiscipline", lockingDiscipline);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Updatability
    public String getUpdatability() {
        String updatability = "Read Write";

        try {
            // Default "Read Write" applies when the key is missing and also when reading throws.
            updatability = mainPrefs.get("updatability", "Read Write");
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return updatability;
    }

    public void setUpdatability(String updatability) {
        try {
            mainPrefs.put("updatability", updatability);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Commit Mode
    public String getCommitMode() {
        String commitMode = "Auto Commit";

        try {
            // Default "Auto Commit"; any string passed to setCommitMode is kept as is.
            commitMode = mainPrefs.get("commitMode", "Auto Commit");
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return commitMode;
    }

    public void setCommitMode(String commitMode) {
        try {
            mainPrefs.put("commitMode", commitMode);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Fetch Limit
    public int getFetchLimit() {
        int fetchLimit = 1000;

        try {
            // getInt returns the default 1000 when the key is missing and also when the stored
            // text does not parse as an int.
            fetchLimit = mainPrefs.getInt("fetchLimit", 1000);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return fetchLimit;
    }

    /**
     * The value is not range-checked; zero or a negative number is stored just like any other int.
     */
    public void setFetchLimit(int fetchLimit) {
        try {
            mainPrefs.putInt("fetchLimit", fetchLimit);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Fetch Continuation
    public int getFetchContinuation() {
        int fetchContinuation = 0;

        try {
            // Defaults to 0 when unset or when the stored text is not an int.
            fetchContinuation = mainPrefs.getInt("fetchContinuation", 0);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return fetchContinuation;
    }

    public void setFetchContinuation(int fetchContinuation) {
        try {
            mainPrefs.putInt("fetchContinuation", fetchContinuation);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Append Result
    public boolean getAppendResult() {
        boolean appendResult = true;

        try {
            // getBoolean accepts only "true" or "false" (case-insensitive) as stored text and
            // returns the default true for anything else.
            appendResult = mainPrefs.getBoolean("appendResult", true);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return appendResult;
    }

    public void setAppendResult(boolean appendResult) {
        try {
            mainPrefs.putBoolean("appendResult", appendResult);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Log Drawer
    public boolean getLogDrawer() {
        boolean logDrawer = true;

        try {
            // Defaults to true when unset or not a valid boolean string.
            logDrawer = mainPrefs.getBoolean("logDrawer", true);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return logDrawer;
    }

    public void setLogDrawer(boolean logDrawer) {
        try {
            mainPrefs.putBoolean("logDrawer", logDrawer);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Modal Sheet
    public boolean getModalSheet() {
        boolean modalSheet = true;

        try {
            // Defaults to true when unset or not a valid boolean string.
            modalSheet = mainPrefs.getBoolean("modalSheet", true);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return modalSheet;
    }

    public void setModalSheet(boolean modalSheet) {
        try {
            mainPrefs.putBoolean("modalSheet", modalSheet);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Highlight SQL
    public boolean getHighlightSQL() {
        boolean highlightSQL = true;

        try {
            highlightSQL = mainPrefs.getBoolean("highlightSQL", true);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return highlightSQL;
    }

    public void setHighlightSQL(boolean highlightSQL) {
        try {
            mainPrefs.putBoolean("highlightSQL", highlightSQL);

            mainPrefs.flush();

            // setChanged must come before notifyObservers, or Observable sends no notification.
            // Both run only after the put and flush succeed; if either throws, observers are not
            // told.
            setChanged();

            notifyObservers();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Unique SQL History
    public boolean getUniqueSQLHistory() {
        boolean uniqueSQLHistory = true;

        try {
            // Defaults to true when unset or not a valid boolean string.
            uniqueSQLHistory = mainPrefs.getBoolean("uniqueSQLHistory", true);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return uniqueSQLHistory;
    }

    public void setUniqueSQLHistory(boolean uniqueSQLHistory) {
        try {
            mainPrefs.putBoolean("uniqueSQLHistory", uniqueSQLHistory);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Display First Line
    public boolean getDisplayFirstLine() {
        boolean displayFirstLine = true;

        try {
            // Defaults to true when unset or not a valid boolean string.
            displayFirstLine = mainPrefs.getBoolean("displayFirstLine", true);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return displayFirstLine;
    }

    public void setDisplayFirstLine(boolean displayFirstLine) {
        try {
            mainPrefs.putBoolean("displayFirstLine", displayFirstLine);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Double Click Action
    public int getDoubleClickAction() {
        int doubleClickAction = 1;

        try {
            // An int setting that defaults to 1. Any int is stored without checking it against a
            // range.
            doubleClickAction = mainPrefs.getInt("doubleClickAction", 1);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return doubleClickAction;
    }

    public void setDoubleClickAction(int doubleClickAction) {
        try {
            mainPrefs.putInt("doubleClickAction", doubleClickAction);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Use Backup Expiry Limit
    public boolean getUseBackupExpiryLimit() {
        boolean useBackupExpiryLimit = false;

        try {
            // Defaults to false, unlike most of the boolean settings here, when unset or not a
            // valid boolean string.
            useBackupExpiryLimit = mainPrefs.getBoolean("useBackupExpiryLimit", false);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return useBackupExpiryLimit;
    }

    public void setUseBackupExpiryLimit(boolean useBackupExpiryLimit) {
        try {
            mainPrefs.putBoolean("useBackupExpiryLimit", useBackupExpiryLimit);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Backup Expiry Limit
    public int getBackupExpiryLimit() {
        int backupExpiryLimit = 25;

        try {
            // Defaults to 25 when unset or when the stored text is not an int. The setter stores
            // any int without checking it.
            backupExpiryLimit = mainPrefs.getInt("backupExpiryLimit", 25);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return backupExpiryLimit;
    }

    public void setBackupExpiryLimit(int backupExpiryLimit) {
        try {
            mainPrefs.putInt("backupExpiryLimit", backupExpiryLimit);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Use Backup Expiry Date
    public boolean getUseBackupExpiryDate() {
        boolean useBackupExpiryDate = false;

        try {
            // Defaults to false when unset or not a valid boolean string.
            useBackupExpiryDate = mainPrefs.getBoolean("useBackupExpiryDate", false);
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return useBackupExpiryDate;
    }

    public void setUseBackupExpiryDate(boolean useBackupExpiryDate) {
        try {
            mainPrefs.putBoolean("useBackupExpiryDate", useBackupExpiryDate);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Backup Expiry Date
    public String getBackupExpiryDate() {
        // Kept and returned as an opaque string. Nothing here parses or checks its format, so the
        // setter stores whatever text it receives.
        String backupExpiryDate = "200001010000";

        try {
            backupExpiryDate = mainPrefs.get("backupExpiryDate",
              "200001010000");
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }

        return backupExpiryDate;
    }

    public void setBackupExpiryDate(String date) {
        try {
            mainPrefs.put("backupExpiryDate", date);

            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }

// Clear
    public void clear() {
        try {
            // Removing the main node removes the whole subtree, including every monitored
            // database, user list and host. That makes all three static handles invalid, so each
            // one is reopened below, which creates new empty nodes.
            mainPrefs.removeNode();

            mainPrefs = Preferences.userRoot().node(mainPrefsNodeName);

            monitoredDatabases = mainPrefs.node(monitoredDatabasesNodeName);

            registeredHostNames = mainPrefs.node(registeredHostNamesNodeName);

            // Flushing the new main node writes both the removal and the new empty nodes to the
            // backing store.
            mainPrefs.flush();
        } catch (Exception e) {
            System.err.print(e.getMessage());
        }
    }
}
