/*
 * Tracks one database on a host and reports its name, JDBC URL, port and run state to observers.
 * The constructor stores host and database in a Properties object, builds an exec handler for the
 * host, records the first status string and starts a daemon polling thread. Every five seconds
 * that thread calls checkStatusUpdate, which compares the current status text with the stored one
 * and notifies observers only when it differs. Starting and stopping wait up to a second after the
 * command and then run the same check, so listeners need not wait for the next poll.
 */
package com.jalralio.manager.util;

import com.jalralio.jdbc.FBJConnection;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;

import java.sql.DriverManager;
import java.util.Observable;
import java.util.Properties;

import javax.swing.ImageIcon;

public class FBJDatabaseEntry extends Observable implements FBJConstants {

    /**
     * Holds host, database and the last published status text; the "status" key is what
     * checkStatusUpdate compares against.
     */
    private Properties info;
    private FBJExecHandler exec;
    /**
     * Indexed by status code: 0 stopped, 1 starting, 2 running, 3 stopping, and 4 for any other
     * value.
     */
    private ImageIcon[] smallIcon;
    private Thread statusThread;
    private boolean usingPort;
    /**
     * Used only to locate icon resources; it is filled on first use by classForName and reused
     * after that.
     */
    static Class imageLocatorClass;

    public FBJDatabaseEntry(String host, String database, boolean usingPort) {
        this.usingPort = usingPort;
        info = new Properties();
        info.setProperty("host", host);
        info.setProperty("database", database);

        smallIcon = new ImageIcon[5];
        // A missing locator class surfaces here as NoClassDefFoundError from classForName, not as
        // a checked exception.
        smallIcon[0] = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("stopped_16.png"));
        smallIcon[1] = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("starting_16.png"));
        smallIcon[2] = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("running_16.png"));
        smallIcon[3] = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("stopping_16.png"));
        smallIcon[4] = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = classForName("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("unknown_16.png"));
        try {
            // If this throws, exec stays null, so later handler calls throw NullPointerException,
            // which their catch blocks turn into status -1 ("Unknown") or port 0.
            exec = new FBJExecHandler(info.getProperty("host"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Seeds the stored status, so the first poll notifies only if the state has changed since
        // construction.
        info.setProperty("status", getStatusString());
        statusThread = new Test(this);
        // As a daemon, the endless polling thread does not keep the JVM running.
        statusThread.setDaemon(true);
        statusThread.start();
    }

    public String getDatabase() {
        return info.getProperty("database");
    }

    public String getHost() {
        return info.getProperty("host");
    }

    public String getURL() {
    	if (usingPort) {
    		return "jdbc:frontbase://" + getHost() + ":" + getDatabase();
    	} else {
    		return "jdbc:frontbase://" + getHost() + "/" + getDatabase();
    	}
    }

    public String getURLWithDbPassword(String password) {
        return getURL() + "/dbpasswd=" + password;
    }

    public synchronized int getStatus() {
        // Stays -1 when the handler call throws.
        int status = -1;
        try {
            status = exec.statusForDatabaseNamed(info.getProperty("database"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    public synchronized String getStatusString() {
        int status = -1;
        try {
            status = exec.statusForDatabaseNamed(info.getProperty("database"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Codes 0 to 3 map to names; -1 from a failed call and any other code fall through to
        // "Unknown".
        switch (status) {
            case 0:
                return "Stopped";
            case 1:
                return "Starting";
            case 2:
                return "Running";
            case 3:
                return "Stopping";
            default:
                return "Unknown";
        }
    }

    public int getPort() {
        int port = 0;
        try {
            port = exec.portNumberForDatabaseNamed(info.getProperty("database"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return port;
    }
    
    public boolean usingPort() {
        return usingPort;
    }

    public String getPortString() {
        int port = 0;
        try {
            // The port is looked up only while the status is 2 (running); otherwise, or on failure
            // or a port of 0, the text is "None".
            if (getStatus() == 2) {
                port = exec.portNumberForDatabaseNamed(info.getProperty("database"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (port == 0 ? "None" : String.valueOf(port));
    }

    public ImageIcon getSmallIcon() {
        switch (getStatus()) {
            case 0:
                return smallIcon[0];
            case 1:
                return smallIcon[1];
            case 2:
                return smallIcon[2];
            case 3:
                return smallIcon[3];
            default:
                return smallIcon[4];
        }
    }

    public synchronized void startDatabase() {
        try {
            exec.startDatabaseNamed(info.getProperty("database"));
            // wait releases this object's monitor for up to one second, so other synchronized
            // calls can run before the status is checked again.
            wait(1000);
            checkStatusUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The exports text is passed unchanged as creation options; failures are printed and rethrown,
     * and no status check follows.
     */
    public synchronized void createDatabase(String exports) throws Exception {
        try {
            exec.createDatabaseNamedWithOptions(info.getProperty("database"), exports);
            wait(1000);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public synchronized void createDatabase() throws Exception {
        try {
            exec.createDatabaseNamed(info.getProperty("database"));
            wait(1000);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public void setAutoStartInfo() {
    }

    /**
     * Unlike the other commands it holds no lock, does not wait and does not notify observers.
     */
    public void deleteDatabase() throws Exception {
        try {
            exec.deleteDatabaseNamed(info.getProperty("database"));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public synchronized void stopDatabase() throws Exception {
        Class.forName("com.jalralio.jdbc.FBJDriver");
        // Connects as _SYSTEM with an empty password; a failure to load the driver or to connect
        // propagates to the caller because it is outside the try.
        FBJConnection connection = (FBJConnection) DriverManager.getConnection(getURL(), "_SYSTEM", "");
        try {
            connection.stopDatabase();
        } catch (Exception e) {
            //exception is fine!
        }
        wait(1000);
        checkStatusUpdate();
    }


    public synchronized void stopDatabase(char[] password, char[] dbPassword) throws Exception {
        Object useTimeout = null;
        String dbpass = new String(dbPassword);
        String url;
        
        // A non-empty database password is added to the URL as /dbpasswd=...; the password
        // argument becomes the _SYSTEM login password.
        if (dbpass != null && !dbpass.equals("")) {
             //Add /dbpasswd=password to URL
            url = getURLWithDbPassword(dbpass);
        } else {
            url = getURL();
        }

        Class.forName("com.jalralio.jdbc.FBJDriver");
        FBJConnection connection = (FBJConnection) DriverManager.getConnection(url, "_SYSTEM", new String(password));
        try {
            connection.stopDatabase();
        } catch (Exception e) {
            //exception is fine!
        }
        wait(1000);
        checkStatusUpdate();
    }

    /**
     * Observable ignores notifyObservers unless setChanged was called first, and nothing is sent
     * when the text is unchanged.
     */
    public void checkStatusUpdate() {
        String statusString = getStatusString();
        if (!statusString.equals(info.getProperty("status"))) {
            info.setProperty("status", statusString);
            setChanged();
            notifyObservers();
        }
    }

    public static class Test extends Thread {

        private final FBJDatabaseEntry entry;

        public Test(FBJDatabaseEntry entry) {
            this.entry = entry;
        }

        public void run() {
            try {
                while (true) {
                    // Sleeps 5000 ms between checks; any exception, including interruption, ends
                    // the loop and the thread.
                    sleep(5000);
                    entry.checkStatusUpdate();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked error so the lookup can sit
     * inside the constructor's icon expressions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
