/*
 * Builds and runs the main window of a database manager: a frame holding a tabbed pane of
 * management panes, plus a menu bar whose items call back into the frame. Choosing a tab or a
 * Tools item goes through stateChanged to FBJManagerMenuBar.updateToolsMenu, which turns menu
 * items on and off and creates the License, Autostart, Replication and Backup panes the first time
 * their tab is chosen, swapping them in for the empty placeholder tabs. The Monitored Databases
 * pane is built up front, and most File and Database menu actions go straight to it. The frame and
 * its nested menu bar share the static menuBar and the frame's protected pane fields, and the menu
 * bar must exist before the tabbed pane is built.
 */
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
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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

public class FBJManager	extends	JFrame	implements	ChangeListener,	FBJConstants
{
	/**
	 * Loaded once, when the class is initialised, for the default locale; it supplies the window
	 * title and the font size.
	 */
	public	static	final	ResourceBundle	resbundle	= ResourceBundle.getBundle("FBJManagerstrings",Locale.getDefault());

	public	static	final	FBJPreferences	prefs	= new FBJPreferences();

	/**
	 * Lower-cased operating system name; "mac" and "win" substring tests on it choose the look and
	 * feel, the window width, the focus listeners and the menu layout.
	 */
	public	static	final	String	vers	= System.getProperty("os.name").toLowerCase();

	/**
	 * Static, so a newly built frame replaces the reference; addMenus sets it, and getTabbedPane
	 * reads its background, so it must be assigned first.
	 */
	public	static	FBJManagerMenuBar menuBar;
	protected	FBJAboutBox	aboutBox;
	protected	FBJPreferencesPanel prefsPanel;
	protected	JTabbedPane	tabbedPane;
	/**
	 * Built eagerly in getTabbedPane; the panes below stay null until updateToolsMenu first shows
	 * their tab.
	 */
	protected	FBJMonitorDatabasePane	monitorPane	= null;
	protected	FBJLicensePane	licensePane	= null;
	protected	FBJAutoStartPane	autoStartPane	= null;
	protected	FBJReplicationPane	replicationPane	= null;
	protected	FBJClusterPane	clusterPane	= null;
	protected	FBJBackupManagementPane	backupPane	= null;

	public	FBJManager()
	{
		// The system look and feel is set only on Mac and Windows; a failure is ignored and leaves
		// the default look and feel in place.
		if	(vers.indexOf("mac") !=	-1 ||	vers.indexOf("win") != -1)
		{
			try
			{
				// Set System Look And Feel
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch	(Exception e){}
		}

		// Set Native Fonts
		FontUIResource fr =	(FontUIResource)UIManager.get("Label.font");
		// Keeps the family of the current label font so every UI font below uses that family at
		// plain style (0) and the size from the resource bundle.
		String fontFamily	= fr.getFamily();
		// Must run before any component is created, because components take their fonts from
		// UIManager defaults when they are built.
		FBJManager.setUIFont(new FontUIResource(fontFamily,0,Integer.parseInt(resbundle.getString("fontSize"))));

		setTitle(resbundle.getString("title"));
		if	(vers.indexOf("win")!=-1)
			setSize(new	Dimension(775,400));
		else
			setSize(new	Dimension(800,400));
		setLocationRelativeTo(null);
		// addMenus calls setTitle with a fixed string, so the bundle title set just above does not
		// stay on the frame.
		addMenus();
		if	(vers.indexOf("mac")!=-1) {
			try	{
				// Loaded by reflection, so the Mac integration class is needed only on Mac; any
				// failure here is swallowed and the frame keeps the normal menu.
				Class c	= Class.forName("com.jalralio.manager.mac.FBJMacLookAndFeel");
				Object o = c.newInstance();
				// Looks up setApplicationMenu(FBJManager) and calls it with this frame; the
				// FBJManager Class object is looked up once and cached in fbjManagerClass.
				c.getMethod("setApplicationMenu",new Class[]{	fbjManagerClass	== null	?
					(fbjManagerClass = classForName("com.jalralio.manager.FBJManager"))	:
					fbjManagerClass } ).invoke(o,new Object[]{this});
			}
			catch	(Exception	e) {}
		}
		addWindowListener(new WindowAdapter()	{
		// Unregisters the frame from the menu bar's frame list; quitting is offered only off Mac,
		// where closing the window does not end the application.
		public	void windowClosing(WindowEvent	e)	{
		FBJManagerMenuBar.removeFrame(FBJManager.this);
		// handleQuit ends by throwing IllegalStateException, so that exception leaves this
		// listener once the confirm dialog has been queued.
		if( vers.indexOf("mac") == -1)
			handleQuit();
		}
		public	void windowOpened(WindowEvent	e)	{
		FBJManagerMenuBar.addFrame(FBJManager.this);
		}
		}
		);
		// Shows the frame only after menus, tabs and listeners are in place, so windowOpened
		// registers a fully built frame.
		setVisible(true);
	}

	/**
	 * Order matters: menuBar is assigned before getTabbedPane runs, because the tabbed pane reads
	 * the menu bar's background colour.
	 */
	public	void addMenus()	{
		setTitle("FrontBaseJManager");
		setJMenuBar(menuBar	= new	FBJManagerMenuBar(this,this));

		setContentPane(getTabbedPane());

		// Off Mac, the menu bar attaches its focus listener to every component now in the content
		// pane; panes added later get the same treatment when they are created.
		if	(vers.indexOf("mac") ==	-1)
			menuBar.addFocusListenerToComponents(getContentPane());
	}

	/**
	 * Fires when the user picks a tab, and also from the do...Management methods; the selected
	 * index is passed to updateToolsMenu, which swaps in panes and updates menu state.
	 */
	public	void stateChanged(ChangeEvent e)	{
		JTabbedPane	source = (JTabbedPane)e.getSource();
		int	ind	= source.getSelectedIndex();
		menuBar.updateToolsMenu(ind);
	}

	/**
	 * prefsPanel must already exist; doPrefsPanel creates it on first use before calling here.
	 */
	private	void showprefs() {
		prefsPanel.update();
		prefsPanel.show();
	}

	private	void quitApp()	{
		System.exit(0);
	}

	/**
	 * Walks every UIManager default and replaces each FontUIResource value with the given font, so
	 * family, style and size all change together.
	 */
	public	static	void setUIFont	(javax.swing.plaf.FontUIResource f)
	{
		java.util.Enumeration keys = UIManager.getDefaults().keys();
		while	(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			if	(UIManager.get(key)	instanceof FontUIResource)
				UIManager.put(key,f);
		}
	}

	/**
	 * Like setUIFont but keeps each font's family and style; for example a bold dialog font
	 * becomes bold at p_nSize points.
	 */
	public	static	void setUIFontSize(int p_nSize)
	{
		java.util.Enumeration keys = UIManager.getDefaults().keys();
		while	(keys.hasMoreElements())
		{
			Object key = keys.nextElement();
			Object value = UIManager.get(key);
			if	(value instanceof FontUIResource)
			{
				FontUIResource fr = (FontUIResource) value;
				UIManager.put(key, new FontUIResource(fr.getFamily(),fr.getStyle(), p_nSize));
			}
		}
	}

	/**
	 * Only tab 0 gets a real component; tabs 1 to 4 are added with null content and filled in by
	 * updateToolsMenu the first time each is chosen.
	 */
	private	JComponent getTabbedPane() {
		tabbedPane = new	JTabbedPane();

		tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		if	(vers.indexOf("mac") ==	-1)	{
			tabbedPane.setOpaque(true);
			// Off Mac, the tab area is made opaque and painted with the menu bar's background
			// colour.
			tabbedPane.setBackground(menuBar.getBackground());
		}

		monitorPane	= new	FBJMonitorDatabasePane(this);
		tabbedPane.add("Monitored Databases",monitorPane);
		tabbedPane.addTab("License Management",null);
		tabbedPane.addTab("Autostart Management",null);
		tabbedPane.addTab("Replication Management",null);
		tabbedPane.addTab("Backup Management",null);

		tabbedPane.addChangeListener(this);
		return	tabbedPane;
	}

	public	void handleAbout()	{
		if	(aboutBox == null)
			aboutBox = new FBJAboutBox();

		aboutBox.setVisible(true);
	}

	/**
	 * The Yes/No dialog is queued on the event thread and exits only when the answer is 0 (YES);
	 * this method itself always throws once the dialog is queued.
	 */
	public	void handleQuit() {
	SwingUtilities.invokeLater(new Runnable()	{
		public	void run()	{
			int	z = JOptionPane.showConfirmDialog(	null,"Do you really want to quit?","Really Quit?",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

			if	(z==0) System.exit(0);
		}
	}
	);
	throw	new	IllegalStateException("Quit Pending User Confirmation");
	}

	public	void doNew() {
		monitorPane.newDatabase();
	}

	public	void doOpen() {
		monitorPane.connect();
	}

	public	void doRestore() {
		monitorPane.restore();
	}

	public	void doRename() {
	}

	/**
	 * Each Tools method brings the frame forward, selects a tab and then calls stateChanged
	 * itself, so the menus update even when the tab was already selected and setSelectedIndex
	 * fires no change.
	 */
	public	void doMonitorDatabases() {
		doShow();
		tabbedPane.setSelectedIndex(0);
		stateChanged(new ChangeEvent(tabbedPane));
	}

	public	void doLicenseManagement() {
		doShow();
		tabbedPane.setSelectedIndex(1);
		stateChanged(new ChangeEvent(tabbedPane));
	}

	public	void doAutostartManagement() {
		doShow();
		tabbedPane.setSelectedIndex(2);
		stateChanged(new ChangeEvent(tabbedPane));
	}

	public	void doReplicationManagement() {
		doShow();
		tabbedPane.setSelectedIndex(3);
		stateChanged(new ChangeEvent(tabbedPane));
	}

	public	void doClusterManagement() {
		doShow();
		// Passes -1, which clears the tab selection; updateToolsMenu then takes its -1 case.
		tabbedPane.setSelectedIndex(-1);
		stateChanged(new ChangeEvent(tabbedPane));
	}

	public	void doBackupManagement() {
		doShow();
		tabbedPane.setSelectedIndex(4);
		stateChanged(new ChangeEvent(tabbedPane));
	}

	/**
	 * A hidden frame is registered with the menu bar again before being shown, matching the
	 * removeFrame call made when the window closed.
	 */
	private	void doShow() {
		if	(isShowing()	==	false)
		{
			FBJManagerMenuBar.addFrame(this);
			setVisible(true);
		}
		toFront();
	}

	public	void doPrefsPanel() {
		if	(prefsPanel	== null)
			prefsPanel = new FBJPreferencesPanel();

		showprefs();
	}

	public	void doStart() {
		monitorPane.start();
    }

	/**
	 * Opens the advanced start pane for the host and database selected in the monitor pane; off
	 * Mac the menu bar's focus listener is attached to it.
	 */
	public	void doStartAdvanced() {
		FBJStartAdvancedPane	startAdvPanel	= new	FBJStartAdvancedPane(this,
			monitorPane.getHost(),monitorPane.getDatabase());
		if	(vers.indexOf("mac") ==	-1)
			menuBar.addFocusListenerToComponents(startAdvPanel);
    }

	public	void doShowOptions() {
		FBJShowOptionsPane	showOptsPanel	= new	FBJShowOptionsPane(this,
			monitorPane.getHost(),monitorPane.getDatabase());
		if	(vers.indexOf("mac") ==	-1)
			menuBar.addFocusListenerToComponents(showOptsPanel);
    }

	public	void doStopDatabase() {
		monitorPane.stop();
    }

	public	void doMonitorDatabase() {
		monitorPane.monitor();
	}

	public	void doStopMonitorDatabase() {
		monitorPane.demonitor();
    }

	public	void doExecuteSQL() {
    }

	public	void doOpenContent() {
    }

	public	void doOpenDefinition() {
	}

	public	void databaseSelectionChanged(FBJDatabaseEntry entry) {
		menuBar.databaseSelectionChanged(entry);
	}

	/**
	 * On Mac the screen-top menu bar property is set before any Swing class is loaded so it takes
	 * effect; any exception from building the frame is printed and main returns.
	 */
	public	static	void main(String args[])
	{
		if	(	vers.indexOf("mac")	!= -1)
			System.setProperty("apple.laf.useScreenMenuBar",	"true");

		try
		{
			new FBJManager();
		}
		catch	(Exception e) { e.printStackTrace(); }
	}

	/**
	 * Routes menu commands to the owning frame and keeps the enabled state of the Tools, Database
	 * and Edit items in step with the selected tab; currPane holds the tab index last passed to
	 * updateToolsMenu.
	 */
	public	static	class	FBJManagerMenuBar extends FBJMenuBar
	{
		private	int	currPane;
		private	final FBJManager manager;

		public	FBJManagerMenuBar(FBJManager	manager,JFrame frame)
		{
			super(frame);
			this.manager = manager;

			// Starts at 0 to match the first tab, which is why setToolsMenu disables the Monitor
			// Databases item at start.
			currPane = 0;
			setFileMenu();
			setDatabaseMenu();
			setToolsMenu();
		}

		private void setFileMenu() {
			miNewDatabase.setEnabled(true);
			miNewDatabase.addActionListener(this);
			miOpenDatabase.setEnabled(true);
			miOpenDatabase.addActionListener(this);
			miRestore.setEnabled(true);
			miRestore.addActionListener(this);
		}

		private void setEditMenu() {
			miRename.addActionListener(this);
		}

		/**
		 * Start, Start Advanced, Stop and Stop Monitoring start disabled; doUpdateDatabaseMenu
		 * sets their real state each time the Database menu opens.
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

			databaseMenu.addMenuListener(new	MenuListener()	{
				public	void menuSelected(MenuEvent	e)	{
					doUpdateDatabaseMenu();
				}
				public	void menuCanceled(MenuEvent	e)	{	}
				public	void menuDeselected(MenuEvent	e)	{	}
			}
			);
		}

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
			if	(vers.indexOf("mac") ==	-1)	{
				miOptions.setEnabled(true);
				miOptions.addActionListener(this);
			}
		}

		/**
		 * The database actions are offered only when the Monitored Databases tab is selected and
		 * the monitor pane has a non-empty host. Example: host set and status 2 gives Stop enabled
		 * and both Start items disabled; any status other than 0 or 2 leaves the Start and Stop
		 * items as they were.
		 */
		final void doUpdateDatabaseMenu()
		{
			if	(manager.tabbedPane.getSelectedIndex()	== 0
				&& manager.monitorPane.getHost().length()>0)
			{
				int	status = manager.monitorPane.getStatus();
				miShowOptions.setEnabled(true);
				miStopMonitorDatabase.setEnabled(true);
				switch(status)
				{
				case 0 :	/* stopped */
					miStartDatabase.setEnabled(true);
					miStartAdvanced.setEnabled(true);
					miStopDatabase.setEnabled(false);
					break;
				case 2 :	/* started */
					miStartDatabase.setEnabled(false);
					miStartAdvanced.setEnabled(false);
					miStopDatabase.setEnabled(true);
					break;
				default :
					break;
				}
			}
			else
			{
				miShowOptions.setEnabled(false);
				miStartDatabase.setEnabled(false);
				miStartAdvanced.setEnabled(false);
				miStopDatabase.setEnabled(false);
				miStopMonitorDatabase.setEnabled(false);

				// With no host on tab 0, Monitor stays available so a database can be added; on
				// any other tab it is disabled.
				if	(manager.tabbedPane.getSelectedIndex() != 0)
					miMonitorDatabase.setEnabled(false);
				else
					miMonitorDatabase.setEnabled(true);
			}
		}

		/**
		 * Compares the event's action command with each item's command in turn and runs the first
		 * match; the Options item is checked only off Mac, the only case where setToolsMenu
		 * registered it, and anything unmatched goes to the superclass.
		 */
		public	void	actionPerformed(ActionEvent	e)	{
			String actionCommand = e.getActionCommand();
			if (actionCommand.equals(miNewDatabase.getActionCommand())) {
				manager.doNew();
			} else
			if (actionCommand.equals(miOpenDatabase.getActionCommand())) {
				manager.doOpen();
			} else
			if (actionCommand.equals(miRestore.getActionCommand())) {
				manager.doRestore();
			} else
			if (actionCommand.equals(miRename.getActionCommand())) {
				manager.doRename();
			} else
			if (actionCommand.equals(miStartDatabase.getActionCommand())) {
				manager.doStart();
			} else
			if (actionCommand.equals(miStartAdvanced.getActionCommand())) {
				manager.doStartAdvanced();
			} else
			if (actionCommand.equals(miShowOptions.getActionCommand())) {
				manager.doShowOptions();
			} else
			if (actionCommand.equals(miStopDatabase.getActionCommand())) {
				manager.doStopDatabase();
			} else
			if (actionCommand.equals(miMonitorDatabase.getActionCommand())) {
				manager.doMonitorDatabase();
			} else
			if (actionCommand.equals(miStopMonitorDatabase.getActionCommand())) {
				manager.doStopMonitorDatabase();
			} else
			if (actionCommand.equals(miMonitorDatabases.getActionCommand())) {
				manager.doMonitorDatabases();
			} else
			if (actionCommand.equals(miLicenseManagement.getActionCommand())) {
				manager.doLicenseManagement();
			} else
			if (actionCommand.equals(miAutostartManagement.getActionCommand())) {
				manager.doAutostartManagement();
			} else
			if (actionCommand.equals(miReplicationManagement.getActionCommand())) {
				manager.doReplicationManagement();
			} else
			if (actionCommand.equals(miClusterManagement.getActionCommand())) {
				manager.doClusterManagement();
			} else
			if (actionCommand.equals(miBackupManagement.getActionCommand())) {
				manager.doBackupManagement();
			} else
			if  (vers.indexOf("mac") ==	-1 && actionCommand.equals(miOptions.getActionCommand())) {
				manager.doPrefsPanel();
			} else
			super.actionPerformed(e);
		}

		/**
		 * Reached from stateChanged with the newly selected tab; the first switch re-enables the
		 * item of the pane being left, the second builds or refreshes the pane being entered, and
		 * currPane is updated last.
		 */
		public	void	updateToolsMenu(int	newPane) {
			/* Re-enable the Tools command key code that was disabled for this pane */
			if	(currPane == 2)
				manager.autoStartPane.promptForChanges();
			// Cases fall through: leaving -1 re-enables Cluster, Backup and Replication; leaving 4
			// re-enables Backup and Replication; leaving 3 or any other unlisted value re-enables
			// Replication only.
			switch(currPane)	{
			case -1	:	miClusterManagement.setEnabled(true);
			case 4	:	miBackupManagement.setEnabled(true);
			default	:	miReplicationManagement.setEnabled(true);	break;
			case 0	:	miMonitorDatabases.setEnabled(true);	break;
			case 1	:	miLicenseManagement.setEnabled(true);	break;
			case 2	:	miAutostartManagement.setEnabled(true);	break;
			}

			/* Now perform the pane's updates */
			switch(newPane) {
			case 0	:	/* Monitor Databases	Pane */
					miMonitorDatabases.setEnabled(false);
					editMenu.setEnabled(true);
					break;
			case 1	:	/* License Management Pane */
					// The placeholder tab is replaced by the real pane only once; later visits
					// just refresh it, and off Mac the new pane gets the focus listener.
					if	(manager.licensePane == null)	{
						manager.licensePane = new FBJLicensePane(manager);
						manager.tabbedPane.setComponentAt(1,manager.licensePane);
						if	(vers.indexOf("mac") == -1)
							menuBar.addFocusListenerToComponents(manager.licensePane);
					}
					manager.licensePane.refreshValues();
					miLicenseManagement.setEnabled(false);
					editMenu.setEnabled(false);
					break;
			case 2	:	/* Autostart Management	Pane	*/
					if	(manager.autoStartPane == null)	{
						manager.autoStartPane = new	FBJAutoStartPane(manager);
						manager.tabbedPane.setComponentAt(2,manager.autoStartPane);
						if	(vers.indexOf("mac") == -1)
							menuBar.addFocusListenerToComponents(manager.autoStartPane);
					}
					manager.autoStartPane.update();
					miAutostartManagement.setEnabled(false);
					editMenu.setEnabled(false);
					break;
			// Catches 3 and every index not listed, so any such value builds or refreshes the
			// Replication pane and installs it at tab 3.
			default	:	/* Replication Management Pane	*/
					if	(manager.replicationPane == null)	{
						manager.replicationPane	= new FBJReplicationPane(manager);
						manager.tabbedPane.setComponentAt(3,manager.replicationPane);
						if	(vers.indexOf("mac") == -1)
							menuBar.addFocusListenerToComponents(manager.replicationPane);
					}
					manager.replicationPane.update();
					miReplicationManagement.setEnabled(false);
					editMenu.setEnabled(false);
					break;
			case -1	:	/* Cluster Management Pane */
					if	(manager.clusterPane == null)	{
						manager.clusterPane	= new FBJClusterPane(manager);
						manager.tabbedPane.setComponentAt(-1,manager.clusterPane);
						if	(vers.indexOf("mac") == -1)
							menuBar.addFocusListenerToComponents(manager.clusterPane);
					}
					manager.clusterPane.update();
					miClusterManagement.setEnabled(false);
					editMenu.setEnabled(false);
					break;
			case 4	:	/* Backup Management Pane */
					if	(manager.backupPane == null)	{
						manager.backupPane	= new FBJBackupManagementPane(manager);
						manager.tabbedPane.setComponentAt(4,manager.backupPane);
						if	(vers.indexOf("mac") == -1)
							menuBar.addFocusListenerToComponents(manager.backupPane);
					}
					manager.backupPane.update();
					miBackupManagement.setEnabled(false);
					editMenu.setEnabled(false);
					break;
			}
			// Updated after both switches so the next call re-enables the item of the pane shown
			// now; a value of 2 here makes the next call ask the Autostart pane to prompt for
			// changes first.
			currPane	= newPane;
		}

		public	int	getCurrPane() {
			// Gives -1 while the frame is hidden, otherwise the last tab index passed to
			// updateToolsMenu.
			return	manager.isVisible() ? currPane : -1;
		}

		/**
		 * A null entry disables the whole Edit menu; otherwise Rename is enabled only when the
		 * entry's status is 0.
		 */
		public	void	databaseSelectionChanged(FBJDatabaseEntry	entry) {
			if	(entry == null)	{
				editMenu.setEnabled(false);
			} else {
				editMenu.setEnabled(true);
				if(entry.getStatus() == 0)
					miRename.setEnabled(true);
				else
					miRename.setEnabled(false);
			}
		}
	}
	/**
	 * Caches the FBJManager Class object for the reflective Mac menu call; classForName turns a
	 * ClassNotFoundException into NoClassDefFoundError with the same message.
	 */
	static Class fbjManagerClass;
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException nc) {
			throw new	NoClassDefFoundError(nc.getMessage());
		}
	}

}
