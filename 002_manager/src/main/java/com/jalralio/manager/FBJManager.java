package com.jalralio.manager;

import com.jalralio.manager.autostart.FBJAutoStartPane;
import com.jalralio.manager.backup.FBJBackupManagementPane;
import com.jalralio.manager.cluster.FBJClusterPane;
import com.jalralio.manager.connection.FBJLicensePane;
import com.jalralio.manager.database.FBJShowOptionsPane;
import com.jalralio.manager.database.FBJStartAdvancedPane;
import com.jalralio.manager.monitor.FBJMonitorDatabasePane;
import com.jalralio.manager.prefs.FBJPreferences;
import com.jalralio.manager.prefs.FBJPreferencesPanel;
import com.jalralio.manager.replication.FBJReplicationPane;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJMenuBar;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.plaf.FontUIResource;

/**
 * Frame containing the manager's GUI
 */
public class FBJManager extends JFrame implements ChangeListener, FBJConstants {

    // Resources, preferences and the user's OS
    public final static ResourceBundle resbundle = ResourceBundle.getBundle("FBJManagerstrings",Locale.getDefault());
    public final static FBJPreferences prefs = new FBJPreferences();
    public final static String vers = System.getProperty("os.name").toLowerCase();
    
    // GUI widgets to interact with
    public static FBJManagerMenuBar menuBar;
    protected FBJAboutBox aboutBox;
    protected JTabbedPane tabbedPane;
    protected FBJPreferencesPanel prefsPanel = null;
    protected FBJMonitorDatabasePane monitorPane = null;
    protected FBJLicensePane licensePane = null;
    protected FBJAutoStartPane autoStartPane = null;
    protected FBJReplicationPane replicationPane = null;
    protected FBJClusterPane clusterPane = null;
    protected FBJBackupManagementPane backupPane = null;

	/**
	 * Constructor for the manager's GUI
	 */
    public FBJManager() {
    	if(vers.indexOf("mac")!=-1 || vers.indexOf("win")!=-1){
    		try{
				System.out.println("Look and feel is "+UIManager.getSystemLookAndFeelClassName());
    			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    		}
    		catch(Exception e){
    		}
    	}
    	String family = ((FontUIResource)UIManager.get("Label.font")).getFamily();
        setUIFont(new FontUIResource(family,Font.PLAIN,Integer.parseInt(resbundle.getString("fontSize"))));
        setTitle(resbundle.getString("title"));
        // Set the window size and position
        if (vers.indexOf("win") != -1)
			setSize(new Dimension(775,400));
		else
			setSize(new Dimension(810,400));
		setLocationRelativeTo(null); // center
        
        // Construct the menu and the tabbed pane
        addMenus();
		
		if (vers.indexOf("mac") != -1) {
		    // Set up a GUI framework.
		    try {
			Class macLookAndFeelClass = Class.forName("com.jalralio.manager.mac.FBJMacLookAndFeel");
			Object macLookAndFeel = macLookAndFeelClass.newInstance();
			Method setApplicationMenu = macLookAndFeelClass.getMethod("setApplicationMenu",
				new Class[] { FBJManager.class });
			setApplicationMenu.invoke(macLookAndFeel,new Object[]{this});
		    }
		    catch (Exception e) {
		    }
		}

        // Add a window listener for windowClosing events
        addWindowListener(new WindowAdapter() { 
		    public void windowClosing(WindowEvent event){ 
		    	if (vers.indexOf("mac") == -1) {
					handleQuit();
				}
		    }
		});
        setVisible(true);
    }


    
    /**
	 * Show or hide this frame
	 */
	public void setVisible(boolean b) {
		if (b) {
			if (!this.isShowing())
				menuBar.addFrame(this);
		}
		else {
			if (this.isShowing())
				menuBar.removeFrame(this);
		}
		super.setVisible(b);
	}

    /**
     * Construct all the menus
     */
    public void addMenus() {
		setTitle("FrontBaseJManager");
	
		// Handle menu bar
		this.setJMenuBar(menuBar = new FBJManagerMenuBar(this));
	
		// Construct the tabbed pane and the database list
		setContentPane(getTabbedPane());
		
		// Add the focus listener to all applicable components in our content pane
		if (vers.indexOf("mac") == -1) {
			menuBar.addFocusListenerToComponents(getContentPane());
		}
	}
	

    /**
     * When a tab is selected, determine if we need to change the Tools menu items.
     */
    public void stateChanged(ChangeEvent e) {
		int selectedPane = ((JTabbedPane) e.getSource()).getSelectedIndex();
		menuBar.updateToolsMenu(selectedPane);
	}
	
	
    /**
     * Quit the application - exit the JVM
     */
    private void quitApp() {
		System.exit(0);
	}


	/**
	 * Set the default font for all UI resources
	 */
	public static void setUIFont(FontUIResource f) {
		java.util.Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (UIManager.get(key) instanceof FontUIResource)
				UIManager.put(key, f);
		}
	}


    /**
     * Changes the size of the default font for all UI resources
     */
    public static void setUIFontSize(int size) {
		java.util.Enumeration keys = UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if (value instanceof FontUIResource) {
				FontUIResource f = (FontUIResource) value;
				UIManager.put(key, new FontUIResource(f.getFamily(), f.getStyle(), size));
			}
		}
	}


    /**
     * Construct the tabbed pane
     */
    private JComponent getTabbedPane() {
		tabbedPane = new JTabbedPane();
		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		if (vers.indexOf("mac") == -1) {
			tabbedPane.setOpaque(true);
			tabbedPane.setBackground(menuBar.getBackground());
		}
	
		// Monitor databases tab
		monitorPane = new FBJMonitorDatabasePane(this);
		tabbedPane.add("Monitored Databases", monitorPane);

		// License management tab (place holder, the pane is created when first selected)
		tabbedPane.addTab("License Management", null);
		
		// Autostart management tab (place holder, the pane is created when first selected)
		tabbedPane.addTab("Autostart Management", null);
		
			
		// Replication
		tabbedPane.addTab("Replication Management", null);

		// Backup
		tabbedPane.addTab("Backup Management", null);
	
		tabbedPane.addChangeListener(this);
		tabbedPane.setFocusable(false);
		
		return tabbedPane;
    }


    /**
     * Handle the About manager item
     */
    public void handleAbout() {
		if (aboutBox == null)
		    aboutBox = new FBJAboutBox();
		aboutBox.setVisible(true);
	}


	/** Ask the user to confirm quitting */
	public void handleQuit() {
		// The confirmation dialog is shown later on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			public void run(){
				if (JOptionPane.showConfirmDialog(null,
					"Do you really want to quit?","Really Quit?",
					JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == 0)
					System.exit(0);
			}
		});

		// Signal the caller that quitting is pending the user's decision
		throw new java.lang.IllegalStateException("Quit Pending User Confirmation");
	}

    /**
     * Create a new database.
     */
    public void doNew() {
		doShow();
		monitorPane.newDatabase();
	}


    /**
     * Open and connect to a database.
     */
    public void doOpen() {
		doShow();
		monitorPane.connect();
	}


    /**
     * Restore a database.
     */
    public void doRestore() {
		doShow();
		monitorPane.restore();
	}


    /**
     * Rename a database.
     */
    public void doRename() {
		// Not supported yet
	}


    /**
     * Monitor databases menu item
     */
    public void doMonitorDatabases() {
		doShow();
		tabbedPane.setSelectedIndex(0);
		stateChanged(new ChangeEvent(tabbedPane));
	}

    /**
     * License mgmt menu item
     */
    public void doLicenseManagement() {
		doShow();
		tabbedPane.setSelectedIndex(1);
		stateChanged(new ChangeEvent(tabbedPane));
	}


    /**
     * Autostart Management menu item.
     */
    public void doAutostartManagement() {
		doShow();
		tabbedPane.setSelectedIndex(2);
		stateChanged(new ChangeEvent(tabbedPane));
	}
	
	/**
	 * Replication Management menu item.
	 */
	public void doReplicationManagement(){
		doShow();
		tabbedPane.setSelectedIndex(3);
		stateChanged(new ChangeEvent(tabbedPane));
	}

	public void doClusterManagement(){
		doShow();
		tabbedPane.setSelectedIndex(-1);
		stateChanged(new ChangeEvent(tabbedPane));
	}

	/**
	 * Backup Management menu item.
	 */
	public void doBackupManagement(){
		doShow();
		tabbedPane.setSelectedIndex(4);
		stateChanged(new ChangeEvent(tabbedPane));
	}

    private void doShow() {
		setVisible(true);
		toFront();
	}


    /**
     * Show the configurable preferences panel
     */
    public void doPrefsPanel() {
		if (prefsPanel == null)
		    prefsPanel = new FBJPreferencesPanel();
		prefsPanel.update();
		prefsPanel.setVisible(true);
		prefsPanel.toFront();
	}


    /**
     * Start selected Database menu item.
     */
    public void doStart() {
		monitorPane.start();
	}


    /**
     * Start Advanced menu item.
     */
    public void doStartAdvanced() {
		FBJStartAdvancedPane sas = new FBJStartAdvancedPane(this,monitorPane.getHost(),monitorPane.getDatabase());
		if (vers.indexOf("mac") == -1)
		    menuBar.addFocusListenerToComponents(sas);
	}


    /**
     * Show Options menu item.
     */
    public void doShowOptions() {
		FBJShowOptionsPane sos = new FBJShowOptionsPane(this,monitorPane.getHost(),monitorPane.getDatabase());
		if (vers.indexOf("mac") == -1)
		    menuBar.addFocusListenerToComponents(sos);
	}


    /**
     * Stop Database menu item.
     */
    public void doStopDatabase() {
		monitorPane.stop();
	}


    /**
     * Monitor Database menu item.
     */
    public void doMonitorDatabase() {
		monitorPane.monitor();
	}


    /**
     * Stop Monitoring Database menu item.
     */
    public void doStopMonitorDatabase() {
		monitorPane.demonitor();
	}


    /**
     * Execute SQL menu item.
     */
    public void doExecuteSQL() {
		// Not supported yet
	}


    /**
     * Open Content menu item.
     */
    public void doOpenContent() {
		// Not supported yet
	}


    /**
     * Open Definition menu item.
     */
    public void doOpenDefinition() {
		// Not supported yet
	}

	/**
	 * Update the database menu when a different database is selected
	 */
	public void databaseSelectionChanged(FBJDatabaseEntry de) {
		menuBar.databaseSelectionChanged(de);
	}

	
	/**
	 * Start the GUI
	 */
	public static void main(String[] args) {
		if (vers.indexOf("mac") != -1)
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		try { new FBJManager();
		} catch (Exception ex) { ex.printStackTrace(); }
	}


	/**
	 * Menu bar of the manager frame
	 */
	public class FBJManagerMenuBar extends FBJMenuBar {

	// Fields
		private int currPane = 0;
	// Constructors
		public FBJManagerMenuBar(JFrame frame) {
		super(frame);
		setFileMenu();
		setDatabaseMenu();
		setToolsMenu();
		}

	// Methods

		/**
		* Enable and add listeners to File menu
		*/
		private void setFileMenu() {
		miNewDatabase.setEnabled(true);
		miNewDatabase.addActionListener(this);
		miOpenDatabase.setEnabled(true);
		miOpenDatabase.addActionListener(this);
		
		miRestore.setEnabled(true);
		miRestore.addActionListener(this);
		}

		/**
		* Add listeners to Edit menu
		*/
		private void setEditMenu() {
		miRename.addActionListener(this);
		}

		/**
		* Enable and add listeners to Database menu
		*/
		private void setDatabaseMenu() {
		
		miStartDatabase.setEnabled(false);
		miStartDatabase.addActionListener(this);
		
		miStartAdvanced.setEnabled(false);
		miStartAdvanced.addActionListener(this);
		
		miShowOptions.setEnabled(true);
		miShowOptions.addActionListener(this);
		
		miStopDatabase.setEnabled(false);
		miStopDatabase.addActionListener(this);
		
		miMonitorDatabase.setEnabled(true);
		miMonitorDatabase.addActionListener(this);
		
		miStopMonitorDatabase.setEnabled(false);
		miStopMonitorDatabase.addActionListener(this);
	
		miExecuteSQL.setEnabled(false);
		
		miOpenContent.setEnabled(false);
		
		miOpenDefinition.setEnabled(false);
		
		databaseMenu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
			doUpdateDatabaseMenu();
			}
			public void menuDeselected(MenuEvent e) {
			}
			public void menuCanceled(MenuEvent e) {
			}
		});
		}

		/**
		* Enable and add listeners to Tools menu
		*/
		private void setToolsMenu() {
		miMonitorDatabases.setEnabled(false);
		miMonitorDatabases.addActionListener(this);
		
		miLicenseManagement.setEnabled(true);
		miLicenseManagement.addActionListener(this);
		
		miAutostartManagement.setEnabled(true);
		miAutostartManagement.addActionListener(this);
		
		miReplicationManagement.setEnabled(true);
		miReplicationManagement.addActionListener(this);
		
		miClusterManagement.setEnabled(true);
		miClusterManagement.addActionListener(this);

		miBackupManagement.setEnabled(true);
		miBackupManagement.addActionListener(this);

		if (vers.indexOf("mac") == -1) {
			miOptions.setEnabled(true);
			miOptions.addActionListener(this);
		}
		}

	
		/**
		* Update the database menu depending on what database
		*  entry is selected.
		* Enable or disable start, stop, monitor menu items
		*/
		private void doUpdateDatabaseMenu() {
		int selectedPane = tabbedPane.getSelectedIndex();
		if (selectedPane == 0 && monitorPane.getHost().length() != 0) {
			// Monitored Databases tab is selected
			int status = monitorPane.getStatus();
			miShowOptions.setEnabled(true);
			miStopMonitorDatabase.setEnabled(true);
			switch(status) {
				case 0:
					// database can be started
					miStartDatabase.setEnabled(true);
					miStartAdvanced.setEnabled(true);
					miStopDatabase.setEnabled(false);
				return;
				case 2:
					// database can be stopped
					miStartDatabase.setEnabled(false);
					miStartAdvanced.setEnabled(false);
					miStopDatabase.setEnabled(true);
				return;
			}
		}
		// Any other status, no host or another tab selected
		miShowOptions.setEnabled(false);
		miStartDatabase.setEnabled(false);
		miStartAdvanced.setEnabled(false);
		miStopDatabase.setEnabled(false);
		if (selectedPane != 0) {
		miMonitorDatabase.setEnabled(false);
		miStopMonitorDatabase.setEnabled(false);
		} else {
			miMonitorDatabase.setEnabled(true);
			miStopMonitorDatabase.setEnabled(true);
		}
		}


		/**
		 * Handle all FBJManager actions at one place
		 */
		public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals( miNewDatabase.getActionCommand() )) {
			doNew();
		} else if (cmd.equals( miOpenDatabase.getActionCommand() )) {
			doOpen();
		} else if (cmd.equals( miRestore.getActionCommand() )) {
			doRestore();
		} else if (cmd.equals( miRename.getActionCommand() )) {
			doRename();
		} else if (cmd.equals( miStartDatabase.getActionCommand() )) {
			doStart();
		} else if (cmd.equals( miStartAdvanced.getActionCommand() )) {
			doStartAdvanced();
		} else if (cmd.equals( miShowOptions.getActionCommand() )) {
			doShowOptions();
		} else if (cmd.equals( miStopDatabase.getActionCommand() )) {
			doStopDatabase();
		} else if (cmd.equals( miMonitorDatabase.getActionCommand() )) {
			doMonitorDatabase();
		} else if (cmd.equals( miStopMonitorDatabase.getActionCommand() )) {
			doStopMonitorDatabase();
		} else if (cmd.equals( miMonitorDatabases.getActionCommand() )) {
			doMonitorDatabases();
		} else if (cmd.equals( miLicenseManagement.getActionCommand() )) {
			doLicenseManagement();
		} else if (cmd.equals( miAutostartManagement.getActionCommand() )) {
			doAutostartManagement();
		} else if (cmd.equals( miReplicationManagement.getActionCommand() )) {
			doReplicationManagement();
		} else if (cmd.equals( miClusterManagement.getActionCommand() )) {
			doClusterManagement();
		} else if (cmd.equals( miBackupManagement.getActionCommand() )) {
			doBackupManagement();
		} else if (vers.indexOf("mac") == -1) {
			if (cmd.equals( miOptions.getActionCommand() ))
				doPrefsPanel();
			else super.actionPerformed(e);
		} else
			super.actionPerformed(e);
		}


		/**
		 * Update the Tools menu when a new pane is in focus.
		 * If the old pane is the autoStartPane, and changes have
		 * been made, prompt the user if they want to save the changes.
		 */
		public void updateToolsMenu(int selectedPane) {
		// If the old pane was the autoStartPane, and changes have been
		// made, prompt the user if they want to save the changes.
		if (currPane == 2) {
			autoStartPane.promptForChanges();
		}
		
		// Re-enable the menu items of the pane being left
		switch (currPane) {
			case 0:
			miMonitorDatabases.setEnabled(true);
			break;
			case 1:
			miLicenseManagement.setEnabled(true);
			break;
			case 2:
			miAutostartManagement.setEnabled(true);
			break;
			case -1:
			miClusterManagement.setEnabled(true);
			case 4:
			miBackupManagement.setEnabled(true);
			default:
			miReplicationManagement.setEnabled(true);
			break;
		}
		
		switch (selectedPane) {
			case 0:
			miMonitorDatabases.setEnabled(false);
			break;
			case 1:
			// If the license pane does not exist, create it.
			if (licensePane == null) {
				licensePane = new FBJLicensePane(FBJManager.this);
				tabbedPane.setComponentAt(1, licensePane);
				if (vers.indexOf("mac") == -1)
					menuBar.addFocusListenerToComponents(licensePane);
			} else {
				licensePane.refreshValues();
			}
			miLicenseManagement.setEnabled(false);
			break;
			case 2:
			// If the autostart pane does not exist, create it.
			if (autoStartPane == null) {
				autoStartPane = new FBJAutoStartPane(FBJManager.this);
				tabbedPane.setComponentAt(2, autoStartPane);
				if (vers.indexOf("mac") == -1)
					menuBar.addFocusListenerToComponents(autoStartPane);
			}
			autoStartPane.update();
			miAutostartManagement.setEnabled(false);
			break;
			case 4:
			// If the backup pane does not exist, create it.
			if(backupPane == null){
				backupPane = new FBJBackupManagementPane(FBJManager.this);
				tabbedPane.setComponentAt(4, backupPane);
				if(vers.indexOf("mac") == -1)
					menuBar.addFocusListenerToComponents(backupPane);
			}
			backupPane.update();
			miBackupManagement.setEnabled(false);
			break;
			default:
			// If the replication pane does not exist, create it.
			if(replicationPane == null){
				replicationPane = new FBJReplicationPane(FBJManager.this);
				tabbedPane.setComponentAt(3,replicationPane);
				if(vers.indexOf("mac") == -1)
					menuBar.addFocusListenerToComponents(replicationPane);
			}
			replicationPane.update();
			miReplicationManagement.setEnabled(false);
			break;
			case -1:
			//If the cluster pane does not exist, create it.
			if(clusterPane == null){
				clusterPane = new FBJClusterPane(FBJManager.this);
				tabbedPane.setComponentAt(-1,clusterPane);
				if(vers.indexOf("mac") == -1){
					menuBar.addFocusListenerToComponents(clusterPane);
				}
			}
			clusterPane.update();
			miClusterManagement.setEnabled(false);
			break;
		}
		// Save state
		currPane = selectedPane;
		}
	
		// Getters
		public int getCurrPane() {
		// Return the currPane if the FBJManager frame is showing
		if (FBJManager.this.isShowing())
			return currPane;
		return -1;
		}

	/* Listeners */

		/**
		* Detects when a selection has been made or deselected.
		*/
		public void databaseSelectionChanged(FBJDatabaseEntry selection) {
		if (selection != null) {
			if (selection.getStatus() == 0) {
			miRename.setEnabled(true);
			} else {
			miRename.setEnabled(false);
			}
		}
		}
	} // end class FBJManagerMenuBar

} // end class FBJManager
