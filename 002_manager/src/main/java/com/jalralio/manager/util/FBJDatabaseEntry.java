/*
 * Tracks one database on one host and publishes its status to observers. The constructor stores
 * the host and database names in a Properties map, creates the exec handler, polls once, and
 * starts a daemon thread that polls again every five seconds. checkStatusUpdate turns the numeric
 * status into text and a port string, caches both, and notifies observers only when either one
 * changes. The start and stop methods hold the entry's monitor, wait up to a second and then poll
 * at once; the create methods wait without polling.
 */
package com.jalralio.manager.util;

import com.jalralio.jdbc.FBJAutoStartInfo;
import com.jalralio.jdbc.FBJConnection;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;

import java.sql.DriverManager;
import java.util.Observable;
import java.util.Properties;

import javax.swing.ImageIcon;

public class FBJDatabaseEntry extends Observable implements FBJConstants
{
    /**
     * Holds host, database and the cached status and port text; the getters for status text, port
     * text and icon read this cache rather than querying the server.
     */
    private Properties		info;
    private FBJExecHandler	exec; 
    private ImageIcon[]		smallIcon;
    private Thread              statusThread;
    private boolean             usingPort;

    private static ImageIcon stoppedIcon = new ImageIcon(com.jalralio.manager.images.FBJImageLocator.class.getResource("stopped_16.png"));
    private static ImageIcon startingIcon = new ImageIcon(com.jalralio.manager.images.FBJImageLocator.class.getResource("starting_16.png"));
    private static ImageIcon runningIcon = new ImageIcon(com.jalralio.manager.images.FBJImageLocator.class.getResource("running_16.png"));
    private static ImageIcon stoppingIcon = new ImageIcon(com.jalralio.manager.images.FBJImageLocator.class.getResource("stopping_16.png"));
    private static ImageIcon unknownIcon = new ImageIcon(com.jalralio.manager.images.FBJImageLocator.class.getResource("unknown_16.png"));
    
    /**
     * Properties.setProperty rejects null values, so host and database must be non-null; if the
     * handler cannot be built the exception is printed and exec stays null, so later polls fall
     * into their catch blocks and report Unknown.
     */
    public FBJDatabaseEntry(String host, String database, boolean usingPort)
    {
        this.usingPort = usingPort;

        info = new Properties();

        /* Set all known properties */
        info.setProperty("host", host);
        info.setProperty("database", database);
        info.setProperty("status", "Unknown");
        info.setProperty("port", "None");

        try {
            exec = new FBJExecHandler(info.getProperty("host"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* Check the status of the database */
        checkStatusUpdate();

        /* Create and start the update thread */
        statusThread = new Test();
        // A daemon thread does not keep the JVM running after the other threads finish.
        statusThread.setDaemon(true);
        statusThread.start();
    }

    public String getDatabase()
    {
        return info.getProperty("database");
    }

    public String getHost()
    {
        return info.getProperty("host");
    }

    public String getURL()
    {
        // For host h and database d this gives h:d after the scheme when usingPort is set,
        // otherwise h/d.
        if (usingPort) {
            return "jdbc:frontbase://" + getHost() + ":" + getDatabase();
        } else
            return "jdbc:frontbase://" + getHost() + "/" + getDatabase();
    }

    public String getURLWithDbPassword(String dbPassword)
    {
        return (this.getURL() + "/dbpasswd=" + dbPassword);
    }

    public synchronized int getStatus()
    {
        // -1 is returned when the handler call throws; it is outside the codes 0 to 3 that
        // checkStatusUpdate names.
        int status = -1;

        try {
            status = exec.statusForDatabaseNamed(info.getProperty("database"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    public synchronized String getStatusString()
    {
        return info.getProperty("status");
    }

    public int getPort()
    {
        // 0 is returned when the handler call throws, which checkStatusUpdate shows as "None".
        int port = 0;

        try {
            port = exec.portNumberForDatabaseNamed(info.getProperty("database"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return port;
    }

    public boolean usingPort()
    {
        return usingPort;
    }

    public String getPortString()
    {
        return info.getProperty("port");
    }

    public ImageIcon getSmallIcon()
    {
        // Any status text other than the four named ones gets the unknown icon.
        String status = info.getProperty("status");
        if (status == "Stopped")    return stoppedIcon;
        if (status == "Starting")   return startingIcon;
        if (status == "Running")    return runningIcon;
        if (status == "Stopping")   return stoppingIcon;
        return unknownIcon;
    }
    
    public synchronized void startDatabase() throws Exception
    {
        exec.startDatabaseNamed(info.getProperty("database"));
        // wait must be called while holding the monitor, which the synchronized method provides;
        // it pauses up to a second before polling.
        this.wait(1000);
        this.checkStatusUpdate();
    }

    public synchronized void createDatabase(String options) throws Exception
    {
        exec.createDatabaseNamedWithOptions(info.getProperty("database"), options);
        // No poll follows, so the new state appears on the thread's next pass.
        this.wait(1000);
    }
    
    public synchronized void createDatabase() throws Exception
    {
        exec.createDatabaseNamed(info.getProperty("database"));
        this.wait(1000);
    }
    
    public void setAutoStartInfo() throws Exception
    {
        // Fetches the host's autostart settings, replaces this database's entry with its current
        // options, and writes them back to the same host.
        FBJAutoStartInfo asInfo = exec.getAutoStartInfo();
        asInfo.replaceOptions(getDatabase(), exec.getOptionsForDatabaseNamed(getDatabase()));
        exec.setAutoStartInfo(asInfo, getHost());
    }

    public void deleteDatabase() throws Exception
    {
        exec.deleteDatabaseNamed(info.getProperty("database"));
    }
    
    public synchronized void stopDatabase() throws Exception
    {
        FBJConnection conn;

        // Loading the driver class lets DriverManager resolve the URL; the connection logs in as
        // _SYSTEM with an empty password.
        Class.forName("com.jalralio.jdbc.FBJDriver");
        conn = (FBJConnection)DriverManager.getConnection(this.getURL(),"_SYSTEM","");
        try {
            conn.stopDatabase();
        } catch (NullPointerException npe) {

        }
        // A NullPointerException from the stop call is ignored, so the wait and poll still run.
        this.wait(1000);
        this.checkStatusUpdate();
    }
    
    public synchronized void stopDatabase(char[] systemPassword,
					  char[] dbPassword) throws Exception
    {
        FBJConnection conn;
	String url;
	String dbPasswordStr = new String(dbPassword);

	// An empty database password keeps the plain URL; otherwise it is appended through
	// getURLWithDbPassword.
	if (dbPasswordStr == null || dbPasswordStr.equals("")) {
	    url = this.getURL();
	} else {
	    url = this.getURLWithDbPassword(dbPasswordStr);
	}
        Class.forName("com.jalralio.jdbc.FBJDriver");
        conn = (FBJConnection)DriverManager.getConnection(url,"_SYSTEM",new String(systemPassword));
        try {
            conn.stopDatabase();
        } catch (NullPointerException npe) {

        }
        this.wait(1000);
        this.checkStatusUpdate();
    }

    public void checkStatusUpdate()
    {
        int status = -1;
        int port = 0;

        try {
            status = exec.statusForDatabaseNamed(info.getProperty("database"));
            /* Only a running database has a port */
            if (status == 2)
                port = exec.portNumberForDatabaseNamed(info.getProperty("database"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String newStatus, newPort;

        // Codes 0 to 3 map to named states; -1 from a failed query, or any other code, becomes
        // "Unknown".
        switch (status)
        {
        case 0:
            newStatus = "Stopped";
            break;
        case 1:
            newStatus = "Starting";
            break;
        case 2:
            newStatus = "Running";
            break;
        case 3:
            newStatus = "Stopping";
            break;
        default:
            newStatus = "Unknown";
            break;
        }

        // For example, Running on port 4000 caches "4000", while Stopped caches "None".
        newPort = port == 0 ? "None" : String.valueOf(port);
        // Going from Running/4000 to Stopped/None notifies; repeated polls with the same values do
        // not.
        if (!newStatus.equals(info.getProperty("status")) || !newPort.equals(info.getProperty("port")))
        {
            info.setProperty("status", newStatus);
            info.setProperty("port", newPort);
            // notifyObservers reaches no one unless setChanged was called first; observers run on
            // the calling thread, which is the polling thread for periodic updates.
            this.setChanged();
            this.notifyObservers();
        }
    }

    /* Status Thread */
    public class Test extends Thread
    {
        public void run()
        {
            try {

                for (;;)
                {
                    // Sleeps 5000 ms; the loop ends only when an exception, such as an interrupt
                    // during sleep, leaves it.
                    sleep(5000, 0);
                    checkStatusUpdate();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
