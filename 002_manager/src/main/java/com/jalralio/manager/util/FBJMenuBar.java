/*
 * Builds the menu bar used by each application window: File, Edit, Database, Tools, Window and
 * Help menus whose labels come from the resource bundle, with accelerators on the platform
 * shortcut key and mnemonics only off the Mac. The constructor creates the menus, disables Import
 * and every Database and Tools item, and for frames other than FBJManager routes the file-database
 * and tools items to FBJManager.menuBar. The Edit and Window menus are refreshed each time they
 * open: Edit binds its items to the actions of the focused text component, and Window lists the
 * frames registered through the static addFrame and removeFrame. The static frames list, page
 * format and about box are shared by every instance. Print, page setup, close, minimize and
 * bring-to-front are dispatched through actionPerformed.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJAboutBox;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

/**
 *
 *  FrontBase Database Engine Utility and Graphical Database Manager.
 *
 *  FBJMenuBar.java
 *
 */

public class FBJMenuBar
        extends JMenuBar
        implements ActionListener,
        FBJConstants {
    /**
     * Frame that owns this bar; it is the target of minimize and close, the focus source on the
     * Mac, the fallback print target and the frame shown checked in the Window menu.
     */
    protected JFrame parent;

    // File Menu
    protected JMenu fileMenu;        // File
    protected JMenuItem miNewDatabase;        // File->New Database
    protected JMenuItem miOpenDatabase;    // File->Open Database
    protected JMenuItem miRestore; // File->Restore Database
    protected JMenuItem miImport;    // File->Import
    protected JMenuItem miPageSetUp;            // File->Page Set Up
    protected JMenuItem miPrint;            // File->Print
    protected JMenuItem miClose;            // File->Close

    // Edit Menu
    protected JMenu editMenu;        // Edit
    protected JMenuItem miUndo;            // Edit->Undo
    protected JMenuItem miRedo;    // Edit->Redo
    protected JMenuItem miCut;            // Edit->Cut
    protected JMenuItem miCopy;            // Edit->Copy
    protected JMenuItem miCopyAs;            // Edit->Copy As
    protected JMenuItem miPaste;    // Edit->Paste
    protected JMenuItem miDelete;        // Edit->Delete
    protected JMenuItem miRename;        // Edit->Rename
    protected JMenuItem miSelectAll;    // Edit->Select All

    // Database Menu
    protected JMenu databaseMenu;        // Database
    protected JMenuItem miStartDatabase;        // Database->Start Database
    protected JMenuItem miStartAdvanced;        // Database->Start Advanced
    protected JMenuItem miShowOptions;            // Database->Show Options
    protected JMenuItem miStopDatabase;        // Database->Stop Database
    protected JMenuItem miMonitorDatabase;    // Database->Monitor Database
    protected JMenuItem miStopMonitorDatabase;
    protected JMenuItem miExecuteSQL;        // Database->Execute SQL
    protected JMenuItem miOpenContent;    // Database->Open Content
    protected JMenuItem miOpenDefinition;        // Database->Open Definition

    // Tools Menu
    protected JMenu toolsMenu;
    protected JMenuItem miMonitorDatabases;
    protected JMenuItem miLicenseManagement;
    protected JMenuItem miAutostartManagement;
    protected JMenuItem miReplicationManagement;
    protected JMenuItem miClusterManagement;
    protected JMenuItem miBackupManagement;
    protected JMenuItem miOptions;

    // Look and Feel Menu
    protected JMenu lafMenu;

    // Window Menu
    protected JMenu windowMenu;        // Window
    protected JMenuItem miMinimize;        // Window->Minimize
    protected JMenuItem miBringToFront;    // Window->Bring to Front

    // Help Menu
    protected JMenu helpMenu;
    protected JMenuItem miAbout;

    /**
     * All labels are read with getString, so a key missing from the bundle throws
     * MissingResourceException while the bar is being built.
     */
    protected ResourceBundle strings = FBJManager.resbundle;
    /**
     * Shared by every menu bar: the first About click creates the box and later clicks reuse it.
     */
    static FBJAboutBox aboutBox = null;

    /**
     * Static, so every open window's Window menu lists the same frames in the order they were
     * added; the Window menu maps item positions back to indexes in this list.
     */
    protected static Vector frames = new Vector();

    // Page Format for print operations
    public static PageFormat pageFormat = null;

    /**
     * Written only by the focus listener, so on the Mac both tracked components stay null. Print
     * uses the last component to lose focus when the item is clicked, because opening the menu
     * moves focus away from it.
     */
    private Component compLostFocus;
    private Component compGainedFocus;
    /**
     * Created only off the Mac; it stays null there, and addFocusListenerToComponents is called
     * only off the Mac.
     */
    private FocusListener focusListener;

    /**
     * Public FBJMenuBar constructor
     *
     * @param parent The parent JFrame.
     */
    public FBJMenuBar(JFrame parent) {
        // Stored first because the focus listener setup and the look-and-feel items read parent.
        this.parent = parent;

        // Add the Menus
        addFileMenuItems();
        // Each disable call must follow its add call, since it dereferences the item fields that
        // call creates.
        disableFileMenu();
        addEditMenuItems();
        addDatabaseMenuItems();
        disableDatabaseMenu();
        addToolsMenuItems();
        disableToolsMenu();
        addWindowMenuItems();
        addHelpMenuItems();

        // pageFormat is static, so only the first bar built takes the printer default; later bars
        // keep whatever Page Setup chose.
        if (pageFormat == null) {
            pageFormat = PrinterJob.getPrinterJob().defaultPage();
        }


        // Track focus changes of the parent frame's components
        // on platforms other than the Mac.
        if (!FBJCommon.ismac()) {
            /**
             * Only used on platforms other than the Mac.
             */
            focusListener = new FocusListener() {
                // Records the component that just gained focus; the Edit menu and
                // accelerator-driven Print read it to find the active component.
                public void focusGained(FocusEvent fe) {
                    // Skip if on JRootPane
                    //
                    if (fe.getComponent() instanceof JRootPane) return;

                    compGainedFocus = fe.getComponent();
                }

                // Records the component that just lost focus; a Print chosen by mouse reads it,
                // because clicking the menu has already taken focus away.
                public void focusLost(FocusEvent fe) {
                    // Skip if on JRootPane
                    //
                    if (fe.getComponent() instanceof JRootPane) return;
                    compLostFocus = fe.getComponent();
                }
            };

            // Add focus listener to all components
            // in the parent frame
            //
            addFocusListenerToComponents(parent);
        }


        // The manager frame handles these items itself; every other frame passes their events to
        // FBJManager.menuBar.
        if (!(parent instanceof FBJManager)) {
            setManagerToHandleMenuItems();
        }
    }

    /**
     * Add the focus listener to the component and,
     * recursively, to all of its children.
     */
    public void addFocusListenerToComponents(Component comp) {
        // Depth-first walk: the component gets the listener before its children, and recursion
        // descends through every nested Container. Calling it twice on the same tree adds the
        // listener twice.
        comp.addFocusListener(focusListener);
        if (comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (int i = 0; i < children.length; i++) {
                addFocusListenerToComponents(children[i]);
            }
        }
    }

    /**
     * Add File Menu Items
     */
    private void addFileMenuItems() {
        fileMenu = new JMenu(strings.getString("fileMenu"));      // File

        miNewDatabase = new JMenuItem(strings.getString("newDatabase"));           // File->New
        // getMenuShortcutKeyMask gives Command on the Mac and Ctrl elsewhere, so N becomes Cmd-N
        // or Ctrl-N.
        miNewDatabase.setAccelerator(KeyStroke.getKeyStroke('N',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        fileMenu.add(miNewDatabase);

        miOpenDatabase = new JMenuItem(strings.getString("openDatabase"));    // File->Open
        miOpenDatabase.setAccelerator(KeyStroke.getKeyStroke('O',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        fileMenu.add(miOpenDatabase);

        // New, Open and Restore get no listener here; they do nothing unless
        // setFileDatabaseOpsFromManager attaches FBJManager.menuBar.
        miRestore = new JMenuItem(strings.getString("restoreDatabase"));                  // Restore
        fileMenu.add(miRestore);

        // Separator
        //
        fileMenu.addSeparator();

        miImport = new JMenuItem(strings.getString("import"));            // File->Import
        fileMenu.add(miImport);

        // Separator
        //
        fileMenu.addSeparator();

        miPageSetUp = new JMenuItem(strings.getString("pageSetUp"));                  // File->Page Set Up
        // Shortcut plus Shift plus P, so it does not clash with Print on shortcut plus P.
        miPageSetUp.setAccelerator(KeyStroke.getKeyStroke('P',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
        // Page Setup, Print and Close are handled by this bar's own actionPerformed, which tells
        // them apart by action command.
        miPageSetUp.addActionListener(this);
        fileMenu.add(miPageSetUp);

        miPrint = new JMenuItem(strings.getString("printComponent"));                        // File->Print
        miPrint.setAccelerator(KeyStroke.getKeyStroke('P',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        miPrint.addActionListener(this);
        fileMenu.add(miPrint);

        miClose = new JMenuItem(strings.getString("closeWindow"));                        // File->Close
        miClose.setAccelerator(KeyStroke.getKeyStroke('W',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        miClose.addActionListener(this);
        fileMenu.add(miClose);


        // Mnemonics are set only when ismac() is false.
        if (FBJCommon.ismac() == false) {
            fileMenu.setMnemonic('F');
            miNewDatabase.setMnemonic('N');
            miOpenDatabase.setMnemonic('O');
            miRestore.setMnemonic('R');
            miPrint.setMnemonic('P');
        }

        add(fileMenu);
    }

    /**
     * Add Edit Menu Items.
     */
    private void addEditMenuItems() {
        editMenu = new JMenu(strings.getString("editMenu"));  // Edit

        // Edit items get no listener here; doUpdateEditMenu binds them to text actions each time
        // the menu opens.
        miUndo = new JMenuItem(strings.getString("undo"));                    // Edit->Undo
        miUndo.setAccelerator(KeyStroke.getKeyStroke('Z',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editMenu.add(miUndo);

        miRedo = new JMenuItem(strings.getString("redo"));                    // Edit->Redo
        // Redo uses Shift plus the Undo key.
        miRedo.setAccelerator(KeyStroke.getKeyStroke('Z',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
        editMenu.add(miRedo);

        // Separator
        //
        editMenu.addSeparator();

        miCut = new JMenuItem(strings.getString("cut"));                    // Edit->Cut
        miCut.setAccelerator(KeyStroke.getKeyStroke('X',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editMenu.add(miCut);

        miCopy = new JMenuItem(strings.getString("copy"));                    // Edit->Copy
        miCopy.setAccelerator(KeyStroke.getKeyStroke('C',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editMenu.add(miCopy);

        // Copy As and Rename stay disabled, since disableEditMenu turns them off and
        // doUpdateEditMenu never enables them.
        miCopyAs = new JMenuItem(strings.getString("copyAs"));                  // Edit->Copy As
        editMenu.add(miCopyAs);

        miPaste = new JMenuItem(strings.getString("paste"));                    // Edit->Paste
        miPaste.setAccelerator(KeyStroke.getKeyStroke('V',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editMenu.add(miPaste);

        miDelete = new JMenuItem(strings.getString("delete"));                // Edit->Delete
        editMenu.add(miDelete);

        // Separator
        //
        editMenu.addSeparator();

        miRename = new JMenuItem(strings.getString("renameItem"));                // Edit->Rename
        editMenu.add(miRename);

        // Separator
        //
        editMenu.addSeparator();

        miSelectAll = new JMenuItem(strings.getString("selectAll"));                // Edit->Select All
        miSelectAll.setAccelerator(KeyStroke.getKeyStroke('A',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        editMenu.add(miSelectAll);

        // The item states are rebuilt every time the menu opens, so they follow the component
        // focused at that moment.
        editMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent me) {
                doUpdateEditMenu();
            }

            public void menuCanceled(MenuEvent me) {
            }

            public void menuDeselected(MenuEvent me) {
            }
        });

        // The platform test here and in the other menus is whether FBJManager.vers contains "mac",
        // not FBJCommon.ismac().
        if (FBJManager.vers.indexOf("mac") == -1) {
            editMenu.setMnemonic('E');
        }

        add(editMenu);
    }

    /**
     * Add Database Menu Items
     */
    private void addDatabaseMenuItems() {
        // None of the Database items gets a listener in this class, and disableDatabaseMenu turns
        // them all off after they are built.
        databaseMenu = new JMenu(strings.getString("databaseMenu"));
        miStartDatabase = new JMenuItem(strings.getString("startDatabase"));                 // Start Database
        databaseMenu.add(miStartDatabase);

        miStartAdvanced = new JMenuItem(strings.getString("startAdvanced"));                   // Start Advanced
        databaseMenu.add(miStartAdvanced);

        miShowOptions = new JMenuItem(strings.getString("showOptions"));                         // Show Options
        databaseMenu.add(miShowOptions);

        miStopDatabase = new JMenuItem(strings.getString("stopDatabase"));                        // Stop Database
        databaseMenu.add(miStopDatabase);

        // Separator
        //
        databaseMenu.addSeparator();

        miMonitorDatabase = new JMenuItem(strings.getString("monitorDatabase"));                       // Monitor Database
        databaseMenu.add(miMonitorDatabase);

        miStopMonitorDatabase = new JMenuItem(strings.getString("stopMonitorDatabase"));                   // Stop Monitor Database
        databaseMenu.add(miStopMonitorDatabase);

        // Separator
        //
        databaseMenu.addSeparator();

        miExecuteSQL = new JMenuItem(strings.getString("executeSQL"));                            // Execute SQL
        // The Enter key code cast to char selects shortcut plus Enter.
        miExecuteSQL.setAccelerator(KeyStroke.getKeyStroke((char) KeyEvent.VK_ENTER,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        databaseMenu.add(miExecuteSQL);

        // Separator
        //
        databaseMenu.addSeparator();

        miOpenContent = new JMenuItem(strings.getString("openContent"));                              // Open Content
        // Shortcut plus Shift plus C, separate from Copy on shortcut plus C.
        miOpenContent.setAccelerator(KeyStroke.getKeyStroke('C',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
        databaseMenu.add(miOpenContent);

        miOpenDefinition = new JMenuItem(strings.getString("openDefinition"));                       // Open Definition
        miOpenDefinition.setAccelerator(KeyStroke.getKeyStroke('D',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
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

    /**
     * Add Tools Menu Items
     */
    private void addToolsMenuItems() {
        toolsMenu = new JMenu(strings.getString("toolsMenu"));

        // Tools items get a listener only in setToolsFromManager, which is used for frames other
        // than FBJManager.
        miMonitorDatabases = new JMenuItem(strings.getString("monitorDatabases"));
        miMonitorDatabases.setAccelerator(KeyStroke.getKeyStroke('M',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
        toolsMenu.add(miMonitorDatabases);

        miLicenseManagement = new JMenuItem(strings.getString("licenseManagement"));
        miLicenseManagement.setAccelerator(KeyStroke.getKeyStroke('L',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
        toolsMenu.add(miLicenseManagement);

        miAutostartManagement = new JMenuItem(strings.getString("autostartManagement"));
        miAutostartManagement.setAccelerator(KeyStroke.getKeyStroke('A',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
        toolsMenu.add(miAutostartManagement);

        miReplicationManagement = new JMenuItem(strings.getString("replicationManagement"));
        miReplicationManagement.setAccelerator(KeyStroke.getKeyStroke('R',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
        toolsMenu.add(miReplicationManagement);

        // Created but not added to the menu
        miClusterManagement = new JMenuItem(strings.getString("clusterManagement"));
        miClusterManagement.setAccelerator(KeyStroke.getKeyStroke('Q',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));

        miBackupManagement = new JMenuItem(strings.getString("backupManagement"));
        miBackupManagement.setAccelerator(KeyStroke.getKeyStroke('B',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() |
                        Event.SHIFT_MASK));
        toolsMenu.add(miBackupManagement);


        if (FBJManager.vers.indexOf("mac") == -1) {
            // miOptions is created only off the Mac, so it stays null on the Mac, and
            // setToolsFromManager checks the same condition before using it.
            miOptions = new JMenuItem(strings.getString("options"));
            toolsMenu.add(miOptions);

            toolsMenu.setMnemonic('T');

            miMonitorDatabases.setMnemonic('M');
            miLicenseManagement.setMnemonic('L');
            miAutostartManagement.setMnemonic('A');
            miReplicationManagement.setMnemonic('R');
            // This mnemonic is set even though the item is never placed in the menu.
            miClusterManagement.setMnemonic('C');
            miBackupManagement.setMnemonic('B');
            miOptions.setMnemonic('O');
        }

        add(toolsMenu);
    }


    /**
     * Add Help Menu Items
     */
    private void addHelpMenuItems() {
        helpMenu = new JMenu(strings.getString("helpMenu"));

        // On the Mac the Help menu is added with no items.
        if (FBJManager.vers.indexOf("mac") == -1) {
            miAbout = new JMenuItem(strings.getString("about"));
            miAbout.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Creates the about box once and reuses it, because aboutBox is static.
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
     * Do Update Tools Menu
     */
    private void doUpdateToolsMenu() {
        // The pane index comes from the shared manager menu bar.
        int currPane = FBJManager.menuBar.getCurrPane();

        // Every tool item is enabled first, then at most one is disabled according to the current
        // pane; for example a pane index of 2 leaves all enabled except Autostart Management.
        miMonitorDatabases.setEnabled(true);
        miLicenseManagement.setEnabled(true);
        miAutostartManagement.setEnabled(true);
        miClusterManagement.setEnabled(true);
        miReplicationManagement.setEnabled(true);
        miBackupManagement.setEnabled(true);

        switch (currPane) {
            // Index -1 disables Cluster Management, an item that is never placed in the menu.
            case -1:
                miClusterManagement.setEnabled(false);
                break;

            case 0:
                miMonitorDatabases.setEnabled(false);
                break;

            case 1:
                miLicenseManagement.setEnabled(false);
                break;

            case 2:
                miAutostartManagement.setEnabled(false);
                break;

            case 3:
                miReplicationManagement.setEnabled(false);
                break;

            case 4:
                miBackupManagement.setEnabled(false);
                break;

            // Any other index leaves every tool item enabled.
            default:

                break;
        }
    }

    /**
     * Add Look and Feel Menu Items
     */
    private void addLookAndFeelMenuItems() {
        // Takes its label from the "laf" key and makes one item for each installed look and feel,
        // in the order UIManager returns them.
        lafMenu = new JMenu(strings.getString("laf"));

        try {
            final UIManager.LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();
            for (int i = 0; i < laf.length; i++) {
                // Java versions before 8 only let anonymous classes read final locals, so the loop
                // index is copied into tmp for the listener.
                final int tmp = i;
                JMenuItem item = new JMenuItem(laf[i].getName());

                lafMenu.add(item).setEnabled(true);

                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        try {
                            UIManager.setLookAndFeel(laf[tmp].getClassName());
                            // After the look and feel is switched, the whole tree of the parent
                            // frame is refreshed and the frame is hidden and shown so it repaints.
                            SwingUtilities.updateComponentTreeUI(parent);
                            parent.setVisible(false);
                            parent.setVisible(true);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            // A failure while listing the installed looks and feels is printed to standard error,
            // and the menu is still added with the items built so far.
            System.err.print(ex.getMessage());
        }

        add(lafMenu);
    }

    /**
     * Add Window Menu Items
     */
    private void addWindowMenuItems() {
        windowMenu = new JMenu(strings.getString("windowMenu"));

        // Fixed items sit at positions 0 to 2: Minimize, a separator and Bring to Front;
        // doUpdateWindowMenu depends on this layout.
        miMinimize = new JMenuItem(strings.getString("minimize"));
        miMinimize.setAccelerator(KeyStroke.getKeyStroke('M',
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        windowMenu.add(miMinimize);
        // Minimize always acts on this bar's own frame, not on the frame picked from the list.
        miMinimize.addActionListener(this);

        // Separator
        //
        windowMenu.addSeparator();
        miBringToFront = new JMenuItem(strings.getString("bringToFront"));
        windowMenu.add(miBringToFront);
        miBringToFront.addActionListener(this);

        // To handle dynamically updating frame list
        //
        windowMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent me) {
                // The frame list is rebuilt every time the menu opens, so titles and membership
                // follow the current frames list.
                doUpdateWindowMenu();
            }

            public void menuCanceled(MenuEvent me) {
            }

            public void menuDeselected(MenuEvent me) {
            }
        });

        if (FBJManager.vers.indexOf("mac") == -1) {
            windowMenu.setMnemonic('W');
            miMinimize.setMnemonic('N');
        }
        add(windowMenu);
    }

    /**
     * Update the menu
     */
    private void doUpdateWindowMenu() {
        // Removes everything after the three fixed items. With two frames the menu holds 3 fixed
        // items, 1 separator and 2 frame items, 6 in all, so index 3 is removed three times.
        int itemCount = windowMenu.getItemCount();
        if (itemCount > 3) {
            for (int i = 3; i < itemCount; i++) {
                windowMenu.remove(3);
            }
        }

        // The separator goes in only when there are frames, so frame items always start at index
        // 4.
        if (frames.size() > 0) {
            miMinimize.setEnabled(true);
            miBringToFront.setEnabled(true);
            windowMenu.addSeparator();
        } else {
            miMinimize.setEnabled(false);
            miBringToFront.setEnabled(false);
        }

        // Builds one item per frame in list order, so item index 4+k matches frames index k.
        for (int i = 0; i < frames.size(); i++) {
            JFrame frame = (JFrame) frames.elementAt(i);

            JMenuItem item = null;
            // The frame that owns this bar is shown as a checked item; the other frames get plain
            // items.
            if (frame == parent) {
                item = new JCheckBoxMenuItem(frame.getTitle(), true);
            } else {
                item = new JMenuItem(frame.getTitle());
            }

            // Frame entries start after the four fixed menu items
            item.addActionListener(
                    new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            // Finds the position of the clicked item and maps it back to the list
                            // by subtracting 4; this assumes the list has not been reordered since
                            // the menu was last built.
                            for (int i = 4; i < windowMenu.getItemCount(); i++) {
                                JMenuItem item = windowMenu.getItem(i);
                                if (e.getSource() == item) {
                                    JFrame frame = (JFrame) frames.elementAt(i - 4);
                                    // Setting NORMAL restores an iconified or maximized frame
                                    // before raising it.
                                    frame.setExtendedState(JFrame.NORMAL);
                                    frame.toFront();
                                    break;
                                }
                            }
                        }
                    }
            );
            windowMenu.add(item);
        }
    }

    /**
     * Do Update Edit Menu
     */
    private void doUpdateEditMenu() {
        Component focusComp = null;

        // Find the current component that has focus
        //
        if (FBJCommon.ismac()) {
            //  Mac
            //
            focusComp = parent.getFocusOwner();
        } else {
            //  Windows or Linux
            //
            focusComp = compGainedFocus;
        }

        // Everything starts disabled, so a focused component that is not a text component leaves
        // the whole Edit menu disabled.
        disableEditMenu();

        JTextComponent textComp = null;

        if (focusComp instanceof JTextComponent) {
            textComp = (JTextComponent) focusComp;
            // The undo manager is kept as the "UndoManager" document property, so text components
            // that share one Document share one undo manager.
            FBJTextUndoManager undoMgr = (FBJTextUndoManager) textComp.getDocument()
                    .getProperty("UndoManager");

            // Create the UndoManager if the Document has none yet.
            if (undoMgr == null) {
                undoMgr = new FBJTextUndoManager(textComp);
            }

            // There is a selection only when the start is not negative and the end is past the
            // start; for example start 5 and end 5 is a bare caret, so there is no selection.
            boolean textSelected = true;

            if (textComp.getSelectionStart() < 0 ||
                    textComp.getSelectionEnd() <= textComp.getSelectionStart()) {
                textSelected = false;
            }

            // Maps each action's Action.NAME to the action, so standard editor actions such as
            // "select-all" can be looked up by name.
            HashMap actions = new HashMap();
            Action[] actionsArray = textComp.getActions();

            for (int ia = 0; ia < actionsArray.length; ia++) {
                Action a = actionsArray[ia];
                actions.put(a.getValue(Action.NAME), a);
            }

            if (textSelected == true) {
                // Copy
                //
                Action a = new DefaultEditorKit.CopyAction();
                // Copy needs only a selection, while Cut and Delete also need the component to be
                // editable.
                setEditMenuItemAction(miCopy, a);

                // Cut, Delete
                //
                if (textComp.isEditable() == true) {
                    miCut.setEnabled(true);
                    // Cut, Delete and Paste come from the undo manager, not from the component's
                    // own actions.
                    a = undoMgr.getCutAction();
                    setEditMenuItemAction(miCut, a);

                    miDelete.setEnabled(true);
                    a = undoMgr.getDeleteAction();
                    setEditMenuItemAction(miDelete, a);
                }
            }

            if (textComp.isEditable() == true) {
                // Paste
                //
                try {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // Paste is enabled only when the clipboard offers plain text; any exception
                    // while reading the clipboard leaves Paste disabled.
                    Transferable content = clipboard.getContents(this);
                    if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                        miPaste.setEnabled(true);
                        Action a = undoMgr.getPasteAction();
                        setEditMenuItemAction(miPaste, a);
                    }
                } catch (Exception ex) {
                }
            }

            // Select All
            //
            Action a = (Action) actions.get("select-all");
            // If the component has no action named "select-all", a null action is bound; the item
            // is still forced enabled unless the check below disables it.
            setEditMenuItemAction(miSelectAll, a);

            // Disabled for read-only or empty text
            //
            if (textComp.isEditable() == false || textComp.getText().length() == 0) {
                miSelectAll.setEnabled(false);
            }

            // Undo/Redo
            //
            undoMgr.end();
            if (undoMgr.canUndo()) {
                // The label is changed before setEditMenuItemAction, which keeps the current text,
                // so "Undo" plus the presentation name stays after the action is bound.
                miUndo.setText("Undo " + undoMgr.getUndoPresentationName());
                // Undo and Redo are looked up in the component's ActionMap under the keys "Undo"
                // and "Redo", not in the actions map built above.
                a = textComp.getActionMap().get("Undo");
                setEditMenuItemAction(miUndo, a);
            } else {
                // With nothing to undo, only the label is reset and the item stays disabled from
                // disableEditMenu.
                miUndo.setText("Undo");
            }

            if (undoMgr.canRedo()) {
                miRedo.setText("Redo " + undoMgr.getRedoPresentationName());
                a = textComp.getActionMap().get("Redo");
                setEditMenuItemAction(miRedo, a);
            } else {
                miRedo.setText("Redo");
            }
        }

    }

    /**
     * Set Edit Menu Item Actions.
     * Keeps the accelerator and text of the menuItem
     * when setting the action.
     */
    private void setEditMenuItemAction(JMenuItem menuItem, Action action) {
        // setAction copies the action's name and accelerator onto the item, so both are saved here
        // and put back afterwards.
        KeyStroke accelerator = menuItem.getAccelerator();
        String actionText = menuItem.getText();

        // setAction also removes the item's previous action from its listeners, so binding again
        // each time the menu opens does not stack handlers.
        menuItem.setAction(action);
        // Forced on, which overrides whatever enabled state setAction took from the action.
        menuItem.setEnabled(true);

        // Restore values after change action
        menuItem.setText(actionText);
        menuItem.setAccelerator(accelerator);
    }

    /**
     * Disable some File Menu Items
     */
    public void disableFileMenu() {
        // Only Import is disabled here; New, Open, Restore, Page Setup, Print and Close stay
        // enabled.
        miImport.setEnabled(false);
    }

    /**
     * Disable Edit Menu Items.
     */
    public void disableEditMenu() {
        // Sets all nine Edit items to disabled, including Copy As and Rename, which nothing in
        // this class enables again.
        miUndo.setEnabled(false);
        miRedo.setEnabled(false);
        miCut.setEnabled(false);
        miCopy.setEnabled(false);
        miCopyAs.setEnabled(false);
        miPaste.setEnabled(false);
        miDelete.setEnabled(false);
        miRename.setEnabled(false);
        miSelectAll.setEnabled(false);
    }

    /**
     * Disable Database Menu Items
     */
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

    /**
     * Disable Tools Menu Items
     */
    public void disableToolsMenu() {
        // Includes Cluster Management, which is never placed in the menu, but not Options.
        miMonitorDatabases.setEnabled(false);
        miLicenseManagement.setEnabled(false);
        miAutostartManagement.setEnabled(false);
        miReplicationManagement.setEnabled(false);
        miClusterManagement.setEnabled(false);
        miBackupManagement.setEnabled(false);
    }

    /**
     * Set Manager To Handle Menu Items
     */
    private void setManagerToHandleMenuItems() {
        // Called from the constructor only for frames that are not FBJManager.
        setToolsFromManager();

        setFileDatabaseOpsFromManager();
    }

    /**
     * Set the Tools Menu to be called from the Manager.
     */
    private void setToolsFromManager() {
        // Each Tools item passes its events to the shared manager menu bar, which reads them and
        // handles them.
        miMonitorDatabases.addActionListener(FBJManager.menuBar);
        miLicenseManagement.addActionListener(FBJManager.menuBar);
        miAutostartManagement.addActionListener(FBJManager.menuBar);
        miClusterManagement.addActionListener(FBJManager.menuBar);
        miReplicationManagement.addActionListener(FBJManager.menuBar);
        miBackupManagement.addActionListener(FBJManager.menuBar);
        if (FBJManager.vers.indexOf("mac") == -1) {
            miOptions.addActionListener(FBJManager.menuBar);
        }

        // The refresh listener is attached only here, so only bars built for frames other than
        // FBJManager update Tools item states when the menu opens.
        toolsMenu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent me) {
                doUpdateToolsMenu();
            }

            public void menuCanceled(MenuEvent me) {
            }

            public void menuDeselected(MenuEvent me) {
            }
        });
    }

    /**
     * Set the FileDatabaseOps Menu Items to be called from the Manager.
     */
    private void setFileDatabaseOpsFromManager() {
        // Only New, Open and Restore are routed to the manager; the other File items use this
        // bar's own actionPerformed.
        miNewDatabase.addActionListener(FBJManager.menuBar);
        miOpenDatabase.addActionListener(FBJManager.menuBar);
        miRestore.addActionListener(FBJManager.menuBar);
    }

    /**
     * Add a frame to the frame list
     */
    public static void addFrame(JFrame frame) {
        // Vector.add does not check for duplicates, so a frame added twice shows twice in the
        // Window menu.
        frames.add(frame);
    }

    /**
     * Remove a frame from the frame list
     */
    public static void removeFrame(JFrame frame) {
        // Removes only the first match, and does nothing if the frame is not in the list.
        frames.removeElement(frame);
    }

    /**
     * Minimize the frame.
     */
    public void doMinimize() {
        // Sets the whole extended state to ICONIFIED for this bar's own frame only.
        parent.setExtendedState(JFrame.ICONIFIED);
    }

    /**
     * Bring all windows to front
     */
    public void doBringToFront() {
        for (int i = 0; i < frames.size(); i++) {
            JFrame frame = (JFrame) frames.elementAt(i);

            // Raises every other registered frame that is not iconified. A state of ICONIFIED plus
            // MAXIMIZED_BOTH is 1 plus 6, which is 7, and 7 & 1 is 1, so that frame is skipped.
            if (frame != parent) {
                int currState = frame.getExtendedState();
                if ((currState & JFrame.ICONIFIED) != JFrame.ICONIFIED) {
                    frame.toFront();
                }
            }
        }
    }

    /**
     * Handle actions
     */
    public void actionPerformed(ActionEvent e) {
        // Actions are matched by action command, which for these items is their label text by
        // default, so two items with the same translated label would both match the first test.
        String albel = e.getActionCommand();

        if (albel.equals(miMinimize.getActionCommand())) {
            doMinimize();
        } else if (albel.equals(miBringToFront.getActionCommand())) {
            doBringToFront();
        } else if (albel.equals(miPrint.getActionCommand())) {
            Component focusComp = null;

            // Find the current component that has focus
            //
            if (FBJCommon.ismac()) {
                //  Mac
                //
                focusComp = parent.getFocusOwner();
            } else if (e.getModifiers() == Toolkit.getDefaultToolkit()
                    .getMenuShortcutKeyMask()) {
                //  Windows or Linux
                //  - compGainedFocus is active and cannot changed with the
                //  focus loss when using the menu item accelerator (ctrl-key or cmd-key)
                //
                focusComp = compGainedFocus;
            } else {
                //  Windows or Linux
                //  - compLostFocus is active because a focus loss occurred.
                //
                focusComp = compLostFocus;
            }

            if (focusComp == null) {
                // With no tracked component, the whole frame is printed.
                focusComp = parent;
            }

            FBJPrintComponent.printComponent(focusComp, parent);
        } else if (albel.equals(miPageSetUp.getActionCommand())) {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            // The dialog receives the current shared format, so the user's earlier choices are
            // shown again.
            pageFormat = printerJob.pageDialog(pageFormat);
            if (pageFormat == null) {
                // A null result falls back to the printer default, so pageFormat is never left
                // null.
                pageFormat = printerJob.defaultPage();
            }
        } else if (albel.equals(miClose.getActionCommand())) {
            // Actually, this will close only the current window
            //
            parent.dispatchEvent(new WindowEvent(parent, WindowEvent.WINDOW_CLOSING));
        }
    }
}
