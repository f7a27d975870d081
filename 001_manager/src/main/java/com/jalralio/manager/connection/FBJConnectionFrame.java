/*
 * A Swing window for one open database connection. The list on the left has eleven tool names;
 * picking one swaps the centre area to a pane that getContent builds on first use and caches in
 * content. A status pane sits on top and a read-only SQL log at the bottom, and the log is handed
 * to the shared connection. selectedIndex records which pane is shown; it decides when the SQL
 * pane is wired to the menu and when the usage pane's refresh thread is stopped. The menu bar is
 * created last, so menuBar is still null while the constructor runs. Closing the window stops that
 * thread, closes the connection and removes the frame from FBJMenuBar.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJCornerHeader;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * This class provides the frame used to select the connection options.
 */
public class FBJConnectionFrame extends JFrame implements ActionListener {

    // i18n
    private ResourceBundle strings = FBJManager.resbundle;

    private JTable commandTable;
    private FBJDatabaseEntry database;

    private String user;
    private String password;
    private String dbpassword;

    /**
     * Passed to every pane built in getContent, and closed when the window closes.
     */
    final FBJSharedConnection connection;

    private JPanel panel;
    private JList optionList;
    /**
     * Holds one pane slot per list entry, in the order of the array in getCommands. A slot stays
     * null until that entry is first shown.
     */
    JPanel content[];
    /**
     * Starts on index 7, "SQL Interpreter". Its case in getContent checks menuBar for null, while
     * most other cases call menuBar directly, and menuBar is not yet set when the constructor
     * first calls getContent.
     */
    int selectedIndex = 7;

    private FBJTextPane sqlLog;
    private FBJStatusPane statusPane;
    private FBJTransactionStatusPane transactionStatusPane;

    /**
     * Lower bounds that the resize listener enforces on the frame's size.
     */
    int MIN_WIDTH = 730;
    int MIN_HEIGHT = 500;

    /**
     * Stays null until the last line of the constructor; the list listener and getContent read it.
     */
    private FBJConnectionMenuBar menuBar = null;

    // ............................................... public constructor
    public FBJConnectionFrame(FBJSharedConnection connection,
            FBJDatabaseEntry database, 
            String user, char[] password, char[] dbpassword) {

        super("");
        setSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
        setLocationRelativeTo(null);

        this.database = database;
        this.user = user;
        // Copies the char arrays into Strings; new String throws if either array is null.
        this.password = new String(password);
        this.dbpassword = new String(dbpassword);
        this.connection = connection;

        // The window listener keeps FBJMenuBar's frame list in step with the frames that are open.
        addWindowListener (new WindowAdapter () {
            public void windowClosing (WindowEvent event) {
                try {
                    // Only the usage pane now on screen can have a running refresh thread, because
                    // switching away from it stops the thread.
                    if (selectedIndex == 9) {
                        ((FBJUsagePane)content[9]).stopRefreshThread();
                    }
                    connection.getConnection().close ();
                }
                catch (Exception e) {}
                // Runs even when closing fails, because the catch block above swallows every
                // exception.
                FBJMenuBar.removeFrame(FBJConnectionFrame.this);
            }

            public void windowOpened (WindowEvent event) {
                FBJMenuBar.addFrame(FBJConnectionFrame.this);
            }
        } );

        BorderLayout layout = new BorderLayout ();
        layout.setVgap (5);
        layout.setHgap (10);

        setDefaultCloseOperation (
                WindowConstants.DISPOSE_ON_CLOSE);

        panel = new JPanel (layout);
        // Eleven slots, one for each entry in the option list.
        content = new JPanel[11];

        try {

            // For example, catalog "sales", host "db1" and user "admin" give the title "sales on
            // db1 as admin".
            setTitle (connection.getConnection().getCatalog() +
                    " on " + database.getHost() +
                    " as " + this.user);

            panel.setBorder (BorderFactory.createEmptyBorder (20, 20, 10, 20));

            panel.add (getCommands (), BorderLayout.WEST);

            // Builds the SQL pane for index 7. menuBar is still null at this point, so case 7
            // skips enableSQLPane.
            panel.add (getContent (selectedIndex), BorderLayout.CENTER);

            statusPane = new FBJStatusPane(connection);

            panel.add(statusPane, BorderLayout.NORTH);

            sqlLog = new FBJTextPane();
            sqlLog.setEditable(false);
            addStylesToDocument(sqlLog.getStyledDocument());

            JScrollPane scrollPane = new JScrollPane(sqlLog);
            scrollPane.setPreferredSize (new Dimension (690, 75));
            panel.add(scrollPane, BorderLayout.SOUTH);

            setContentPane (panel);
            // Only highlights the entry. The listener ignores it because selectedIndex already
            // equals 7.
            optionList.setSelectedIndex(selectedIndex);

        }
        catch (Exception ex) {
            // If any step above fails, the frame stays partly built and the error is only printed.
            System.out.println (ex.getMessage());
            ex.printStackTrace();
        }

        addComponentListener (new ComponentAdapter () {
            public void componentResized (ComponentEvent event) {
                int x = getWidth ();
                int y = getHeight ();
                boolean reset = false;

                // For example, dragging the frame to 600x450 resets it to 730x500; a frame of
                // 800x450 becomes 800x500.
                if (x < MIN_WIDTH) {
                    x = MIN_WIDTH;
                    reset = true;
                }

                if (y < MIN_HEIGHT) {
                    y = MIN_HEIGHT;
                    reset = true;
                }

                if (reset == true)
                    setSize (x, y);
            }
        });

        // Hands the log pane to the shared connection.
        connection.setSQLLog(sqlLog);
        // Built last and stored in the field, so later list changes and pane creation can wire
        // menu items.
        setJMenuBar(menuBar = new FBJConnectionMenuBar(this));
    }

    /**
     * Adds three named styles to the log document: "regular", plus "keyword" (blue) and "error"
     * (red), which both inherit from it.
     */
    protected void addStylesToDocument(StyledDocument doc) {
        //Initialize some styles.
        Style def = StyleContext.getDefaultStyleContext().getStyle(
                StyleContext.DEFAULT_STYLE);

        Style regular = doc.addStyle("regular", def);
        // Sets the font family on def, the default context's style, so "regular" and its children
        // inherit SansSerif through the parent chain.
        StyleConstants.setFontFamily(def, "SansSerif");

        Style s = doc.addStyle("keyword", regular);
        StyleConstants.setForeground(s, Color.BLUE);

        s = doc.addStyle("error", regular);
        StyleConstants.setForeground(s, Color.RED);
    }

    // ................................................... public function
    public void refreshStatusPane() {
        // the transaction status pane is never created in this frame
        if (transactionStatusPane != null) {
            transactionStatusPane.refreshValues();
        }
        // statusPane is created in the constructor, so this call assumes the constructor finished.
        statusPane.refreshValues();
    }

    // ................................................... private function
    private JScrollPane getCommands () {

        // Each entry's position is its index in content and its case in getContent.
        Object array[] = { "Backup", "Black & White List", 
                    "Database", "License", "Schema", "Schema Objects", 
                    "Session", "SQL Interpreter", "Table Cache", 
                    "Usage", "User" };
        optionList = new JList(array);
        optionList.setCellRenderer(new FBJCellRenderer());
        optionList.getSelectionModel().addListSelectionListener (
            new ListSelectionListener () {
                public void valueChanged (ListSelectionEvent event) {
                    // Skips empty selections and reselecting the current entry, which covers the
                    // setSelectedIndex call in the constructor.
                    if (optionList.isSelectionEmpty() == false && selectedIndex != optionList.getSelectedIndex()) {
                        if (content[selectedIndex] != null) {
                            // The usage pane's thread is stopped before the pane leaves the panel.
                            if (selectedIndex == 9) {
                                ((FBJUsagePane)content[selectedIndex]).stopRefreshThread();
                            }
                            panel.remove(content[selectedIndex]);
                            panel.repaint ();
                        }
                        
                        if (menuBar != null) {
                            // selectedIndex differs from the new index here, so at most one branch
                            // applies: the SQL pane is wired when it is entered and unwired when
                            // it is left.
                            if (optionList.getSelectedIndex() == 7) {
                                menuBar.enableSQLPane((FBJSQLPane)content[7]);
                            }
                            else if (selectedIndex == 7) {
                                menuBar.disableSQLPane((FBJSQLPane)content[7]);
                            }
                        }
                        
                        // Updated before getContent so the usage check below and the next change
                        // see the new pane.
                        selectedIndex = optionList.getSelectedIndex();

                        try {
                            // Reuses the cached pane or builds it. The exception is swallowed,
                            // which leaves the centre empty.
                            panel.add (getContent (selectedIndex),
                                    BorderLayout.CENTER);
                            // shown now: the usage pane's refresh starts again
                            if (selectedIndex == 9)
                                ((FBJUsagePane)content[selectedIndex]).refreshValues();
                        }
                        catch (Exception exception) {}

                        // Lays out the panel again so the new centre component is shown.
                        panel.validate ();
                    }
                }
            }
        );

        optionList.setFixedCellHeight(20);

        JScrollPane scrollPane = new JScrollPane (optionList);
        scrollPane.setVerticalScrollBarPolicy (
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setColumnHeaderView (
                new FBJCornerHeader("Connection Pane"));
        scrollPane.setPreferredSize (new Dimension (140, 100));

        return scrollPane;
    }

    /**
     * Returns the pane for a list index. On first use it builds the pane, caches it in content
     * and, unless FBJManager.vers contains "mac", has menuBar add focus listeners. On later use it
     * calls refreshValues on the cached pane. Indices outside 0 to 10 return null.
     */
    private JPanel getContent (int selected) throws Exception {

        FBJBackupPane backupPane;
        FBJLicensePane licensePane;
        FBJUserPane userPane;
        FBJSchemaPane schemaPane;
        FBJUsagePane usagePane;
        FBJTableCachePane tableCachePane;
        FBJSessionPane sessionPane;
        FBJSQLPane sqlPane;
        FBJBlackAndWhiteListPane bwListPane;
        FBJSchemaObjectsPane schemaObjectsPane;
        FBJDatabaseInfoPane dbInfoPane;

        switch (selected) {
            case 0 :
                backupPane = (FBJBackupPane)content[0];
                if (backupPane == null) {
                    backupPane = new FBJBackupPane(this, connection);
                    content[0] = backupPane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(backupPane);
                } else {
                    backupPane.refreshValues();
                }
                return backupPane;
            case 1 :
                bwListPane = (FBJBlackAndWhiteListPane)content[1];
                if (bwListPane == null) {
                    bwListPane = new FBJBlackAndWhiteListPane(this, connection);
                    content[1] = bwListPane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(bwListPane);
                } else {
                    bwListPane.refreshValues();
                }
                return bwListPane;
            case 2 :  
                dbInfoPane = (FBJDatabaseInfoPane)content[2];
                if (dbInfoPane == null) {
                    dbInfoPane = new FBJDatabaseInfoPane(this, connection);
                    content[2] = dbInfoPane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(dbInfoPane);
                } else {
                    dbInfoPane.refreshValues();
                }
                
                return dbInfoPane;
            case 3 :
                licensePane = (FBJLicensePane)content[3];
                if (licensePane == null) {
                    // The license pane gets only the database host, not the connection.
                    licensePane = new FBJLicensePane(database.getHost());
                    content[3] = licensePane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(licensePane);
                } else {
                    licensePane.refreshValues();
                }
                return licensePane;
            case 4 : 
                schemaPane = (FBJSchemaPane)content[4];
                if (schemaPane == null) {
                    schemaPane = new FBJSchemaPane(this, connection);
                    content[4] = schemaPane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(schemaPane);
                } else {
                    schemaPane.refreshValues();
                }
                return schemaPane;
            case 5 : 
                schemaObjectsPane = (FBJSchemaObjectsPane)content[5];
                if (schemaObjectsPane == null) {
                    schemaObjectsPane = new FBJSchemaObjectsPane(this, connection);
                    content[5] = schemaObjectsPane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(schemaObjectsPane);
                } else {
                    schemaObjectsPane.refreshValues();
                }
                return schemaObjectsPane;
            case 6 : 
                sessionPane = (FBJSessionPane)content[6];
                if (sessionPane == null) {
                    sessionPane = new FBJSessionPane(this, connection);
                    content[6] = sessionPane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(sessionPane);
                } else {
                    sessionPane.refreshValues();
                }
                return sessionPane;
            case 7 :
                // The SQL pane is never refreshed on revisit, so it keeps its state between
                // visits.
                sqlPane = (FBJSQLPane)content[7];
                if (sqlPane == null) {
                    sqlPane = new FBJSQLPane(this, connection);
                    content[7] = sqlPane;
                    if (menuBar != null)
                        menuBar.enableSQLPane(sqlPane);
                }
                return sqlPane;
            case 8 : 
                tableCachePane = (FBJTableCachePane)content[8];
                if (tableCachePane == null) {
                    tableCachePane = new FBJTableCachePane(this, connection);
                    content[8] = tableCachePane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(tableCachePane);
                } else {
                    tableCachePane.refreshValues();
                }
                return tableCachePane;
            case 9 : 
                usagePane = (FBJUsagePane)content[9];
                if (usagePane == null) {
                    // The usage pane gets only the connection, not the frame.
                    usagePane = new FBJUsagePane(connection);
                    content[9] = usagePane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(usagePane);
                } else {
                    usagePane.refreshValues();
                }
                return usagePane;
            case 10 : 
                userPane = (FBJUserPane)content[10];
                if (userPane == null) {
                    userPane = new FBJUserPane(this, connection);
                    content[10] = userPane;
                    if (FBJManager.vers.indexOf("mac") == -1)
                        menuBar.addFocusListenerToComponents(userPane);
                } else {
                    userPane.refreshValues();
                }
                return userPane;
            default : return null;
        }
    }

    // .................................................... implementation
    public void actionPerformed (ActionEvent event) {
        // The menu bar registers this frame on miImport. The action command is compared with the
        // localized "import" string, and a match builds an FBJImportPanel for this connection.
        if (event.getActionCommand().equals (strings.getString ("import"))) {
            FBJImportPanel importPanel = new FBJImportPanel(this,
                    connection);
        }
    } 
}
