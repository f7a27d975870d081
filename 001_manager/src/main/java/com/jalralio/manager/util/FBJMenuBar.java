/*
 * Builds the menu bar for one application frame: File, Edit, Database, Tools, Window and Help
 * menus, with most items disabled after construction. actionPerformed here handles only Page
 * Setup, Print, Minimize and Bring to Front. setToolsFromManager sends Tools clicks to
 * FBJManager.menuBar and re-enables Tools items from the current pane each time that menu opens.
 * The static frames list is filled through addFrame and removeFrame, shared by every bar, and used
 * to rebuild the Window menu each time it opens. Off Mac, where vers lacks "mac", mnemonics,
 * Options and About are added, and a focus listener records focus changes so Print can choose what
 * to print.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJAboutBox;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class FBJMenuBar extends JMenuBar implements ActionListener, FBJConstants {
	/**
	 * Frame owning this bar. Minimize, Print and the look-and-feel items act on it, and it is the
	 * checked entry in the Window menu.
	 */
	protected JFrame parent;
	//FileMenu
	protected JMenu fileMenu;
	protected JMenuItem miNewDatabase;
	protected JMenuItem miOpenDatabase;
	protected JMenuItem miRestore;
	protected JMenuItem miImport;
	protected JMenuItem miPageSetUp;
	protected JMenuItem miPrint;
	//EditMenu
	protected JMenu editMenu;
	protected JMenuItem miRename;
	//DatabaseMenu
	protected JMenu databaseMenu;
	protected JMenuItem miStartDatabase;
	protected JMenuItem miStartAdvanced;
	protected JMenuItem miShowOptions;
	protected JMenuItem miStopDatabase;
	protected JMenuItem miMonitorDatabase;
	protected JMenuItem miStopMonitorDatabase;
	protected JMenuItem miExecuteSQL;
	protected JMenuItem miOpenContent;
	protected JMenuItem miOpenDefinition;
	//ToolsMenu
	protected JMenu toolsMenu;
	protected JMenuItem miMonitorDatabases;
	protected JMenuItem miLicenseManagement;
	protected JMenuItem miAutostartManagement;
	protected JMenuItem miReplicationManagement;
	protected JMenuItem miClusterManagement;
	protected JMenuItem miBackupManagement;
	protected JMenuItem miOptions;
	//LookAndFeelMenu
	protected JMenu lafMenu;
	//WindowMenu
	protected JMenu windowMenu;
	protected JMenuItem miMinimize;
	protected JMenuItem miBringToFront;
	//HelpMenu
	protected JMenu helpMenu;
	protected JMenuItem miAbout;
	/**
	 * Every label comes from this shared bundle. A missing key makes getString throw
	 * MissingResourceException during construction.
	 */
	protected ResourceBundle strings = FBJManager.resbundle;
	/**
	 * A single About box, created on first use and shared by all bars.
	 */
	static FBJAboutBox aboutBox;
	/**
	 * Shared across all bars, so every frame's Window menu lists the same frames in the same
	 * order.
	 */
	protected static Vector frames = new Vector();
	/**
	 * Shared page format. It is set to the printer's default page by the first bar built, then
	 * replaced by the page setup dialog.
	 */
	public static PageFormat pageFormat;

	//PageSetUp and Print variables:
	private Component compLostFocus; //only needed for Printing action
	private Component compGainedFocus; //only needed for Printing action
	private FocusListener focusListener;

	/**
	 * Each add step must come before its disable step, because the disable methods dereference the
	 * item fields that the add step creates.
	 */
	public FBJMenuBar(JFrame theFrame) {
		parent = theFrame;
		addFileMenuItems();
		disableFileMenu();
		addEditMenuItems();
		disableEditMenu();
		addDatabaseMenuItems();
		disableDatabaseMenu();
		addToolsMenuItems();
		disableToolsMenu();

		addWindowMenuItems();
		addHelpMenuItems();

		if (pageFormat == null) { //use the default page format
			pageFormat = PrinterJob.getPrinterJob().defaultPage();
		}

		// Only components already inside the frame at this point get the listener. Components
		// added later are not tracked for Print.
		if (FBJManager.vers.indexOf("mac") == -1) {
			//create custom FocusList
			focusListener = new FocusList();

			//add a reference of this listener to each and every component in the GUI
			//in order to keep track of WHO is LOSING and WHO is GAINING focus:
			addFocusListenerToComponents(theFrame);
		}
	}

	/**
	 * Records the last component to gain focus and the last to lose it. Print chooses between
	 * them.
	 */
	class FocusList implements FocusListener {
		public void focusGained(FocusEvent fe) {
			compGainedFocus = fe.getComponent();
		}
		public void focusLost(FocusEvent fe) {
			compLostFocus = fe.getComponent();
		}
	};

	/**
	 * Walks the whole component tree depth-first and registers the same listener on every node,
	 * containers included.
	 */
	public void addFocusListenerToComponents(Component comp) {
		comp.addFocusListener(focusListener);

		if (comp instanceof Container) {
			Component[] list = ((Container) comp).getComponents();
			for (int i = 0; i < list.length; i++) {
				addFocusListenerToComponents(list[i]);
			}
		}
	}

	private void addFileMenuItems() {

		fileMenu = new JMenu(strings.getString("fileMenu"));

		miNewDatabase = new JMenuItem(strings.getString("newDatabase"));
		miNewDatabase.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_N,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		fileMenu.add(miNewDatabase);

		miOpenDatabase = new JMenuItem(strings.getString("openDatabase"));
		miOpenDatabase.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_O,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		fileMenu.add(miOpenDatabase);

		miRestore = new JMenuItem(strings.getString("restoreDatabase"));
		fileMenu.add(miRestore);

		fileMenu.addSeparator();
		miImport = new JMenuItem(strings.getString("import"));
		fileMenu.add(miImport);
		fileMenu.addSeparator();

		// Shift plus the platform shortcut key plus P opens Page Setup. The shortcut key plus P
		// alone prints.
		miPageSetUp = new JMenuItem(strings.getString("pageSetUp"));
		miPageSetUp.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_P,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		// Of the File items, only Page Setup and Print are wired to this bar. The others get no
		// listener here.
		miPageSetUp.addActionListener(this);
		fileMenu.add(miPageSetUp);

		miPrint = new JMenuItem(strings.getString("printComponent"));
		miPrint.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_P,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		miPrint.addActionListener(this);
		fileMenu.add(miPrint);

		if (FBJManager.vers.indexOf("mac") == -1) {
			fileMenu.setMnemonic('F');
			miNewDatabase.setMnemonic('N');
			miOpenDatabase.setMnemonic('O');
			miRestore.setMnemonic('R');
			miPrint.setMnemonic('P');
		}

		add(fileMenu);
	}

	private void addEditMenuItems() {
		editMenu = new JMenu(strings.getString("editMenu"));
		miRename = new JMenuItem(strings.getString("renameItem"));
		miRename.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_R,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		editMenu.add(miRename);

		if (FBJManager.vers.indexOf("mac") == -1) {
			editMenu.setMnemonic('E');
			miRename.setMnemonic('M');
		}

		disableEditMenu();
		add(editMenu);
	}

	private void addDatabaseMenuItems() {
		databaseMenu = new JMenu(strings.getString("databaseMenu"));

		miStartDatabase = new JMenuItem(strings.getString("startDatabase"));
		databaseMenu.add(miStartDatabase);

		miStartAdvanced = new JMenuItem(strings.getString("startAdvanced"));
		databaseMenu.add(miStartAdvanced);

		miShowOptions = new JMenuItem(strings.getString("showOptions"));
		databaseMenu.add(miShowOptions);

		miStopDatabase = new JMenuItem(strings.getString("stopDatabase"));
		databaseMenu.add(miStopDatabase);

		databaseMenu.addSeparator();
		miMonitorDatabase = new JMenuItem(strings.getString("monitorDatabase"));
		databaseMenu.add(miMonitorDatabase);

		miStopMonitorDatabase =
			new JMenuItem(strings.getString("stopMonitorDatabase"));
		databaseMenu.add(miStopMonitorDatabase);

		databaseMenu.addSeparator();
		miExecuteSQL = new JMenuItem(strings.getString("executeSQL"));
		miExecuteSQL.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_ENTER,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		databaseMenu.add(miExecuteSQL);

		databaseMenu.addSeparator();

		miOpenContent = new JMenuItem(strings.getString("openContent"));
		miOpenContent.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_C,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		databaseMenu.add(miOpenContent);

		miOpenDefinition = new JMenuItem(strings.getString("openDefinition"));
		miOpenDefinition.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_D,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		databaseMenu.add(miOpenDefinition);

		if (FBJManager.vers.indexOf("mac") == -1) {
			databaseMenu.setMnemonic('D');
			miStartDatabase.setMnemonic('S');
			miStartAdvanced.setMnemonic('A');
			miShowOptions.setMnemonic('O');
			miStopDatabase.setMnemonic('P');
			miMonitorDatabase.setMnemonic('M');
			miStopMonitorDatabase.setMnemonic('T');
			miExecuteSQL.setMnemonic('X');
			miOpenContent.setMnemonic('C');
			miOpenDefinition.setMnemonic('D');
		}

		add(databaseMenu);
	}

	private void addToolsMenuItems() {

		toolsMenu = new JMenu(strings.getString("toolsMenu"));
		miMonitorDatabases = new JMenuItem(strings.getString("monitorDatabases"));
		miMonitorDatabases.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_M,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		toolsMenu.add(miMonitorDatabases);

		miLicenseManagement = new JMenuItem(strings.getString("licenseManagement"));
		miLicenseManagement.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_L,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		toolsMenu.add(miLicenseManagement);

		miAutostartManagement =
			new JMenuItem(strings.getString("autostartManagement"));
		miAutostartManagement.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_A,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		toolsMenu.add(miAutostartManagement);

		miReplicationManagement =
			new JMenuItem(strings.getString("replicationManagement"));
		miReplicationManagement.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_R,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		toolsMenu.add(miReplicationManagement);

		miClusterManagement =
			new JMenuItem(strings.getString("clusterManagement"));
		miClusterManagement.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_Q,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		miBackupManagement =
			new JMenuItem(strings.getString("backupManagement"));
		miBackupManagement.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_B,
				KeyEvent.SHIFT_MASK
					| Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		toolsMenu.add(miBackupManagement);


		if (FBJManager.vers.indexOf("mac") == -1) {

			// miOptions is created only off Mac and stays null on Mac. Code that uses it must
			// check vers the same way, as setToolsFromManager does.
			miOptions = new JMenuItem(strings.getString("options"));
			toolsMenu.add(miOptions);

			toolsMenu.setMnemonic('T');
			miMonitorDatabases.setMnemonic('M');
			miLicenseManagement.setMnemonic('L');
			miAutostartManagement.setMnemonic('A');
			miReplicationManagement.setMnemonic('R');
			miClusterManagement.setMnemonic('C');
			miBackupManagement.setMnemonic('B');
			miOptions.setMnemonic('O');
		}

		add(toolsMenu);
	}

	private void addHelpMenuItems() {
		helpMenu = new JMenu(strings.getString("helpMenu"));
		// On Mac the Help menu is added with no items.
		if (FBJManager.vers.indexOf("mac") == -1) {
			miAbout = new JMenuItem(strings.getString("about"));
			miAbout.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The box is created lazily and then reused, so repeated clicks show the same
					// window.
					if (aboutBox == null) {
						aboutBox = new FBJAboutBox();
					}
					aboutBox.setVisible(true);
					aboutBox.toFront();
				}
			});
			helpMenu.add(miAbout);
			helpMenu.setMnemonic('H');
			miAbout.setMnemonic('A');
		}
		add(helpMenu);
	}

	/**
	 * Enables every Tools item, then disables the one for the pane already shown, according to
	 * FBJManager.menuBar.getCurrPane(). For example, pane 2 disables Autostart Management, and -1
	 * disables Cluster Management. Any other value leaves all of them enabled.
	 */
	private void doUpdateToolsMenu() {
		int i = FBJManager.menuBar.getCurrPane();

		miMonitorDatabases.setEnabled(true);
		miLicenseManagement.setEnabled(true);
		miAutostartManagement.setEnabled(true);
		miClusterManagement.setEnabled(true);
		miReplicationManagement.setEnabled(true);
		miBackupManagement.setEnabled(true);

		switch (i) {
			case -1 : //none of the panes is selected
				miClusterManagement.setEnabled(false);
				break;
			case 0 : //monitor databases panel:
				miMonitorDatabases.setEnabled(false);
				break;
			case 1 : //license management panel:
				miLicenseManagement.setEnabled(false);
				break;
			case 2 : //autostart management panel:
				miAutostartManagement.setEnabled(false);
				break;
			case 3 : //replication management panel:
				miReplicationManagement.setEnabled(false);
				break;
			case 4 : //backup management panel:
				miBackupManagement.setEnabled(false);
				break;
		}
	}

	/**
	 * Lists each installed look and feel as an item. The array is captured by the listeners and
	 * indexed by the loop position, so each item applies its own entry.
	 */
	private void addLookAndFeelMenuItems() {
		lafMenu = new JMenu(strings.getString("laf"));

		try {
			UIManager.LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();

			for (int i = 0; i < laf.length; i++) {
				final int index = i;

				JMenuItem item = new JMenuItem(laf[i].getName());
				lafMenu.add(item).setEnabled(true);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							// The new look is applied to the whole parent tree, then the frame is
							// hidden and shown again to redisplay it.
							UIManager.setLookAndFeel(laf[index].getClassName());
							SwingUtilities.updateComponentTreeUI(parent);
							parent.hide();
							parent.show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
			}
		} catch (Exception exc) {
			System.err.print(exc.getMessage());
		}

		add(lafMenu);
	}

	private void addWindowMenuItems() {

		windowMenu = new JMenu(strings.getString("windowMenu"));

		miMinimize = new JMenuItem(strings.getString("minimize"));
		miMinimize.setAccelerator(
			KeyStroke.getKeyStroke(
				KeyEvent.VK_M,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		windowMenu.add(miMinimize);
		miMinimize.addActionListener(this);

		windowMenu.addSeparator();
		miBringToFront = new JMenuItem(strings.getString("bringToFront"));
		windowMenu.add(miBringToFront);
		miBringToFront.addActionListener(this);

		// The list of frames is rebuilt every time the menu opens, so it reflects frames added or
		// removed since the last open.
		windowMenu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				doUpdateWindowMenu();
			}
			public void menuCanceled(MenuEvent e) {
			}
			public void menuDeselected(MenuEvent e) {
			}
		});

		if (FBJManager.vers.indexOf("mac") == -1) {
			windowMenu.setMnemonic('W');
			miMinimize.setMnemonic('N');
		}

		add(windowMenu);
	}

	private void doUpdateWindowMenu() {
		// The fixed part is Minimize, a separator and Bring to Front. JMenu counts the separator
		// as an item, so the fixed part is 3 entries.
		int nFixedItems = 3;

		//remove all dynamic items from previous opened windows
		int itemCount = windowMenu.getItemCount();
		if (itemCount > nFixedItems) {
			// Removing index 3 repeatedly deletes everything after the fixed items. For example, 6
			// items means 3 removals, leaving 3.
			for (int i = nFixedItems; i < itemCount; i++) {
				windowMenu.remove(nFixedItems);
			}
		}

		//now add all dynamic items of current opened windows
		if (frames.size() > 0) {
			miMinimize.setEnabled(true);
			miBringToFront.setEnabled(true);
			windowMenu.addSeparator();
		} else {
			miMinimize.setEnabled(false);
			miBringToFront.setEnabled(false);
		}

		for (int i = 0; i < frames.size(); i++) {
			JFrame frame = (JFrame) frames.elementAt(i);
			JMenuItem item = null;
			// The frame that owns this bar is shown as a checked entry. All other frames get plain
			// items.
			if (frame == parent) {
				item = new JCheckBoxMenuItem(frame.getTitle(), true);
			} else {
				item = new JMenuItem(frame.getTitle());
			}

			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The frame is found from the clicked item's position, not captured in the
					// listener. Frame entries start after the separator at index 3. With two
					// frames, the item at index 5 maps to frames element 5 - 4 = 1. This depends
					// on the menu order matching frames, which holds because the menu is rebuilt
					// on every open.
					for (int i = nFixedItems + 1; i < windowMenu.getItemCount(); i++) {
						JMenuItem item = windowMenu.getItem(i);
						if (e.getSource() == item) {
							JFrame f = (JFrame) frames.elementAt(i - (nFixedItems + 1));
							f.setExtendedState(JFrame.NORMAL);
							f.toFront();
							break;
						}
					}
				}
			});
			windowMenu.add(item);
		}
	}

	public void disableFileMenu() {
		miNewDatabase.setEnabled(false);
		miOpenDatabase.setEnabled(false);
		miRestore.setEnabled(false);
		miImport.setEnabled(false);
	}

	public void disableEditMenu() {
		miRename.setEnabled(false);
	}

	public void disableDatabaseMenu() {
		miStartDatabase.setEnabled(false);
		miStartAdvanced.setEnabled(false);
		miShowOptions.setEnabled(false);
		miStopDatabase.setEnabled(false);
		miMonitorDatabase.setEnabled(false);
		miStopMonitorDatabase.setEnabled(false);
		miExecuteSQL.setEnabled(false);
		miOpenContent.setEnabled(false);
		miOpenDefinition.setEnabled(false);
	}

	public void disableToolsMenu() {
		miMonitorDatabases.setEnabled(false);
		miLicenseManagement.setEnabled(false);
		miAutostartManagement.setEnabled(false);
		miReplicationManagement.setEnabled(false);
		miClusterManagement.setEnabled(false);
		miBackupManagement.setEnabled(false);

	}

	/**
	 * Must be called after FBJManager.menuBar is set. Each call adds another set of listeners, so
	 * calling it twice makes clicks fire twice.
	 */
	public void setToolsFromManager() {
		miMonitorDatabases.addActionListener(FBJManager.menuBar);
		miLicenseManagement.addActionListener(FBJManager.menuBar);
		miAutostartManagement.addActionListener(FBJManager.menuBar);
		miClusterManagement.addActionListener(FBJManager.menuBar);
		miReplicationManagement.addActionListener(FBJManager.menuBar);
		miBackupManagement.addActionListener(FBJManager.menuBar);

		if (FBJManager.vers.indexOf("mac") == -1) {
			miOptions.addActionListener(FBJManager.menuBar);
		}

		toolsMenu.addMenuListener(new MenuListener() {

			public void menuSelected(MenuEvent e) {
				doUpdateToolsMenu();
			}
			public void menuCanceled(MenuEvent e) {
			}
			public void menuDeselected(MenuEvent e) {
			}
		});
	}

	/**
	 * Duplicates are not checked. A frame added twice is listed twice, and removeElement drops
	 * only its first occurrence.
	 */
	public static void addFrame(JFrame f) {
		frames.add(f);
	}

	public static void removeFrame(JFrame f) {
		frames.removeElement(f);
	}

	public void doMinimize() {
		parent.setExtendedState(JFrame.ICONIFIED);
	}

	/**
	 * Raises every other registered frame that is not iconified. The owning frame itself is not
	 * raised.
	 */
	public void doBringToFront() {
		for (int i = 0; i < frames.size(); i++) {
			JFrame frame = (JFrame) frames.elementAt(i);
			if (frame != parent) {
				if ((frame.getExtendedState() & JFrame.ICONIFIED) != JFrame.ICONIFIED) {
					frame.toFront();
				}
			}
		}
	}

	/**
	 * Items are matched by action command. With no command set, a JMenuItem uses its label, so
	 * items sharing a label would match the first branch that tests it.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(miMinimize.getActionCommand())) {
			doMinimize();
		} else if (command.equals(miBringToFront.getActionCommand())) {
			doBringToFront();
		} else if (command.equals(miPrint.getActionCommand())) {
			Component c = null;
			// On Mac the frame's current focus owner is printed. Elsewhere, if the event's
			// modifiers are exactly the shortcut mask, as from the Ctrl+P or Cmd+P accelerator,
			// the component that last gained focus is used. Otherwise the component that last lost
			// focus is used.
			if (FBJManager.vers.indexOf("mac") != -1) {
				c = parent.getFocusOwner();
			} else {
				if (e.getModifiers()
					== Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) {
					c = compGainedFocus;
				} else {
					c = compLostFocus;
				}
			}

			// If no component was recorded, the whole frame is printed.
			if (c == null) {
				c = parent;
			}
			FBJPrintComponent.printComponent(c, parent);
		} else if (command.equals(miPageSetUp.getActionCommand())) {

			PrinterJob pj = PrinterJob.getPrinterJob();
			pageFormat = pj.pageDialog(pageFormat);

			// A null result from the dialog is replaced by the default page, so pageFormat is not
			// left null here.
			if (pageFormat == null) {
				pageFormat = pj.defaultPage();
			}
		}
	}
}
