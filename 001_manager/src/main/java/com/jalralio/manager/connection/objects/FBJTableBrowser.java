/*
 * Shows the rows of a database table or view in a grid, fetched in batches, and lets the user
 * insert, update and delete rows and save or attach large objects. The constructor builds a select
 * of the index column plus every defined column, and execute runs it with the typed where clause
 * to fill contentRows, whose row vectors hold the index value at element 0 and the column values
 * after it. The grid's renderer reads those vectors directly. The nested edit dialog copies one
 * vector, turns changed cells into SQL literals and runs a statement keyed on the index value.
 * After a successful change the browser runs a fresh first fetch, and the result set stays open
 * between fetches so Fetch Next and Fetch All can continue reading it.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJDataType;
import com.jalralio.manager.connection.model.FBJSchemaObject;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.connection.model.FBJViewDefinition;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSaveAsFileDialog;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Top-level window for one schema object. It is its own ActionListener for the fetch and
 * row-editing buttons, and the nested dialog and renderers reach back into its package-visible
 * fields.
 */
public class FBJTableBrowser extends JFrame implements FBJConstants, ActionListener {
    /**
     * Table or view being browsed; its qualifiedName is the target of every select, insert, update
     * and delete built here.
     */
    private FBJSchemaObject selectedSchemaObject;
    private String schemaName;
    /**
     * Select statement without any where clause, built once in the constructor; execute appends
     * the current where text to it on each run.
     */
    private String sql;
    
    // Shared connection
    FBJSharedConnection connection;
    
    /**
     * Column definitions in table order. Definition i is grid column i, edit-dialog row i and
     * element i + 1 of each row vector, because element 0 is taken by the index value.
     */
    Vector columnDefinitions;
    
    /**
     * One Vector per fetched row, with columnDefinitions.size() + 1 elements and the index value
     * first. It is null until the first execute and is replaced by a new Vector whenever execute
     * resets.
     */
    Vector contentRows;
    
    private FBJButton insertRowButton;
    private FBJButton deleteRowButton;
    private FBJButton updateRowButton;
    /**
     * These buttons map to the FETCH_FIRST, FETCH_NEXT and FETCH_ALL operations of execute.
     */
    private FBJButton fetchButton;
    private FBJButton fetchNextButton;
    private FBJButton fetchAllButton;
    
    /**
     * Shows the number of rows held in contentRows, refreshed at the end of each execute.
     */
    private JLabel rowCountLabel;
    /**
     * Names the LOB kind while the progress card is shown during a download.
     */
    private JLabel downloadLabel;
    
    /**
     * Free-text condition typed by the user; execute prefixes it with "where " when needed.
     */
    private JTextArea whereClause;
    
    /**
     * The grid's model only carries the row count, with empty cells; ContentRenderer takes every
     * displayed value from contentRows by row and model column.
     */
    FBJReadOnlyTable contentTable;
    /**
     * Same object as contentTable.getModel(), kept so execute can set the row count and post
     * change events after each fetch.
     */
    private DefaultTableModel contentTableModel;
    
    //Flag determines if selectedSchemaObject is a table or view
    boolean isTable = false;
    
    /**
     * Tracks bytes written while a LOB larger than LOB_CHUNK_SIZE is saved; its maximum is the LOB
     * length.
     */
    private JProgressBar progressBar;
    
    
    /**
     * Holds the "Buttons" and "Progress" cards; controlCard swaps between them during large
     * downloads.
     */
    private JPanel content;
    private CardLayout controlCard;
    
    /**
     * Menu bar built with this frame as its argument.
     */
    private  FBJMenuBar menuBar;
    
    /**
     * Result set of the last first fetch, kept open so later Fetch Next and Fetch All calls
     * continue where the previous call stopped. It is closed once exhausted, or before a new first
     * fetch replaces it.
     */
    ResultSet rs;
    
    /**
     * 256 * 1024 = 262144 bytes. LOBs longer than this are copied in chunks of this size with the
     * progress bar shown; smaller ones go through one buffer of their exact length.
     */
    private final static int LOB_CHUNK_SIZE = 256 * 1024;
    
    // fetch operations
    private static final int FETCH_FIRST = 0;
    /**
     * Operation codes for execute: FETCH_FIRST runs a new query, FETCH_NEXT reads the next batch
     * from rs, and FETCH_ALL reads rs to its end.
     */
    private static final int FETCH_NEXT = 1;
    private static final int FETCH_ALL = 2;
    

    
    /**
     * Builds the window for one schema object, prepares the select statement and runs the first
     * fetch, so the grid already holds the first batch when the constructor returns. The panels
     * must be built before that fetch, because execute reads the where-clause text area and
     * updates the table model, the count label and the fetch buttons.
     */
    public FBJTableBrowser(JFrame frame, String schemaName,
                       FBJSchemaObject object, FBJSharedConnection connection) {
        this.connection = connection;
        this.schemaName = schemaName;
        this.selectedSchemaObject = object;
        this.setSize(new Dimension(700, 500));
        this.setLocationRelativeTo(null);
        String dbName = connection.getDatabaseName();
        this.setTitle("Content: " + this.selectedSchemaObject.name()
                      + " - " + dbName + " on " + connection.getHostName()
                      + " as " + connection.getUserName());
        
        // Gather column definitions
        if (selectedSchemaObject instanceof FBJTableDefinition) {
            // isTable is set only for table definitions. This is what later lets the edit dialog
            // cast selectedSchemaObject to FBJTableDefinition for nullability and show a Null
            // column.
            isTable = true;
            columnDefinitions = ((FBJTableDefinition)selectedSchemaObject).columnDefinitions();
        }
        else if (selectedSchemaObject instanceof FBJViewDefinition) {
            // Views share the same column handling but keep isTable false.
            columnDefinitions = ((FBJViewDefinition)selectedSchemaObject).columnDefinitions();
        }
        else
            columnDefinitions = new Vector();
        
        // Get all table columns to construct select string
        StringBuffer cols = new StringBuffer();
        // The unquoted index column is selected first so that result column 1 lands in element 0
        // of each row vector, the key used by delete and update. For columns a and b the statement
        // becomes select index, "a", "b" from the qualified name.
        cols.append("index, ");
        for (int i = 0; i < columnDefinitions.size(); i++) {
            // Double quotes keep each column name exactly as defined, so mixed-case or
            // reserved-word names still resolve.
            cols.append("\"" + ((FBJColumnDefinition)columnDefinitions.get(i)).name() + "\"");
            // A comma follows every name except the last.
            if (i < (columnDefinitions.size() - 1))
                cols.append(", ");
        }
        
        // Construct sql string
        this.sql = "select " + cols + " from " + selectedSchemaObject.qualifiedName();
        
        // Main panel
        getContentPane().add(this.getContentPanel(), BorderLayout.CENTER);
        // The south area is a card panel: its first card holds the buttons and its second the
        // download progress.
        getContentPane().add(this.getButtonPane(), BorderLayout.SOUTH);
        
        // Set up the menubar
        this.setJMenuBar(menuBar = new FBJMenuBar(this));
            
        // This frame's own window events go to a listener that is given the browser.
        this.addWindowListener(new FBJTableBrowserWindowListener(this));
        
        // A listener is also registered on the owning frame, so this browser can respond to that
        // frame's window events.
        frame.addWindowListener(new FBJTableBrowserOwnerWindowListener(this));
        
        // Get table content
        execute(FETCH_FIRST);
    }
    
    /**
     * Builds a vertical split with the where-clause editor above and the scrolling grid below. The
     * selection listener registered here uses deleteRowButton and updateRowButton, which
     * getButtonPane creates later. This order works because the listener only runs on selection
     * changes after construction.
     */
    private JSplitPane getContentPanel() {
        
        // Create where clause panel
        this.whereClause = new JTextArea();
        this.whereClause.setRows(3);
        JScrollPane sc = new JScrollPane(whereClause);
        JPanel whereClausePanel = new JPanel(new BorderLayout());
        whereClausePanel.add(new JLabel("Where Clause:"), BorderLayout.NORTH);
        whereClausePanel.add(sc, BorderLayout.CENTER);
        
        // Get column names
        String[] colIds = new String[this.columnDefinitions.size()];
        // Only the defined columns become grid columns, not the index column, which is why grid
        // column i reads element i + 1 of a row vector.
        for (int i = 0; i <  this.columnDefinitions.size(); i++) {
            colIds[i] = ((FBJColumnDefinition)this.columnDefinitions.get(i)).name();
        }
        
        // Create table content
        this.contentTable = new FBJReadOnlyTable();
        // The cast requires FBJReadOnlyTable to carry a DefaultTableModel, whose setRowCount and
        // newDataAvailable execute depends on.
        contentTableModel = (DefaultTableModel) contentTable.getModel();
        contentTableModel.setColumnIdentifiers(colIds);
        // Registering for Object.class covers every column, since DefaultTableModel reports Object
        // as each column's class.
        this.contentTable.setDefaultRenderer(Object.class, new ContentRenderer(this));
        // With only one selectable row, getSelectedRow names exactly the row that Delete Row and
        // Update Row act on.
        this.contentTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Auto-resize is off so columns keep their fitted widths, and the horizontal scroll bar
        // appears when they exceed the view.
        this.contentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Mouse clicks on the grid go to a separate listener that is given this browser.
        contentTable.addMouseListener(new FBJTableBrowserDownloadListener(this));
        
        for (int i = 0; i < this.columnDefinitions.size(); i++) {
            // sizeWidthToFit sets each column's width from its header's preferred size.
            contentTable.getColumnModel().getColumn(i).sizeWidthToFit();
        }
        
        // Enables Delete Row and Update Row only while a row is selected and the object is a table
        // or an updatable view.
        this.contentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;
                
                ListSelectionModel lsm =
                        (ListSelectionModel)e.getSource();
                
                //Disable update and delete if no rows are selected
                if (lsm.isSelectionEmpty()) {
                    deleteRowButton.setEnabled(false);
                    updateRowButton.setEnabled(false);
                } else {
                    // Disable row editing if view is not updatable
                    if (selectedSchemaObject instanceof FBJViewDefinition
                        && !((FBJViewDefinition)selectedSchemaObject).isUpdatable()) {
                        // A view that is not updatable keeps both buttons disabled even when a row
                        // is selected.
                        deleteRowButton.setEnabled(false);
                        updateRowButton.setEnabled(false);
                    }
                    else {
                        deleteRowButton.setEnabled(true);
                        updateRowButton.setEnabled(true);
                    }
                }
            }
        });
        
        JScrollPane contentScroller = new JScrollPane(contentTable);
        contentScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        contentScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // A white viewport makes the empty area below the last row match the cell background.
        contentScroller.getViewport().setBackground(Color.white);
        
        // Create split pane for grid
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                whereClausePanel, contentScroller);
        splitPane.setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
        // A resize weight of 0.1 gives the where-clause panel a tenth of any extra height and the
        // grid the rest.
        splitPane.setResizeWeight(.1);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        
        FBJTableColumnAdjuster tca = new FBJTableColumnAdjuster(contentTable);
        
        return splitPane;
    }
    
    /**
     * Builds the south card panel. "Buttons" is added first, so CardLayout shows it initially.
     * "Progress" holds the download label and bar, and doDownloadLOB swaps to it only for LOBs
     * over LOB_CHUNK_SIZE.
     */
    private JPanel getButtonPane() {
        controlCard = new CardLayout();
        content = new JPanel(controlCard);
        
        // actionPerformed compares the event's command against these same texts, so a label and
        // its matching string there must change together.
        insertRowButton = new FBJButton("Insert Row", this);
        
        //Disable insert if view isn't updatable
        if (selectedSchemaObject instanceof FBJViewDefinition
            && !((FBJViewDefinition)selectedSchemaObject).isUpdatable()) {
            // Insert stays disabled for a view that is not updatable; for tables it stays enabled.
            insertRowButton.setEnabled(false);
        }
        
        deleteRowButton = new FBJButton("Delete Row", this);
        // Delete and update start disabled and are enabled by the grid's selection listener once a
        // row is picked.
        deleteRowButton.setEnabled(false);
        updateRowButton = new FBJButton("Update Row", this);
        updateRowButton.setEnabled(false);

        fetchButton = new FBJButton("Fetch", this);
        
        // Empty until execute writes the row count.
        rowCountLabel = new JLabel("");
        
        // execute enables or disables Fetch Next and Fetch All depending on whether rows remain
        // unread.
        fetchNextButton = new FBJButton("Fetch Next", this);
        
        fetchAllButton = new FBJButton("Fetch All", this);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(rowCountLabel);
        buttonPanel.add(Box.createHorizontalStrut(60));
        buttonPanel.add(this.insertRowButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(this.deleteRowButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(this.updateRowButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(this.fetchButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(this.fetchNextButton);
        buttonPanel.add(Box.createHorizontalStrut(5));
        buttonPanel.add(this.fetchAllButton);
        
        // Progress pane for download
        
        JPanel progressPanel = new JPanel(new GridBagLayout());
        progressPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 10, 20));
        
        // The label keeps its natural width with weightx 0, while the bar takes the remaining
        // width through weightx 1 and horizontal fill.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 0.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        this.downloadLabel = new JLabel();
        progressPanel.add(downloadLabel, gbc);
        gbc.weightx = 1.0;
        gbc.gridx = 1;
        // REMAINDER makes the bar the last cell of its row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        this.progressBar = new JProgressBar();
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        progressPanel.add(progressBar, gbc);
        
        // These names are the keys later passed to controlCard.show.
        content.add(buttonPanel, "Buttons");
        content.add(progressPanel, "Progress");
        
        return content;
    }
    
    /**
     * Dispatches on the button text. The fetch commands map to execute operations, Insert Row and
     * Update Row open the modal edit dialog, and Delete Row deletes the selected row at once.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        System.out.println("cmd = " + cmd);
        if (cmd.equals("Fetch")) {
            execute(FETCH_FIRST);
        }
        else if (cmd.equals("Fetch Next")) {
            execute(FETCH_NEXT);
        }
        else if (cmd.equals("Fetch All")) {
            execute(FETCH_ALL);
        }
        else if (cmd.equals("Insert Row")) {
            // Create dialog
            FBJEditTableRow editRow = new FBJEditTableRow(this, this);
            // The dialog is modal, so setVisible blocks here until Cancel or a successful insert
            // hides it; a successful insert has already reloaded the grid.
            editRow.setVisible(true);
        }
        else if (cmd.equals("Delete Row")) {
            // The button is enabled only with a selection, and the selected row number indexes
            // contentRows directly because the model rows follow contentRows order.
            int selectedRow = contentTable.getSelectedRow();
            
            // Element 0 of the row vector is the index value, so a row fetched with index 42
            // yields delete from the qualified name where index = 42;.
            Vector rowData = (Vector)contentRows.get(selectedRow);
            // Delete by index value
            String delete = "delete from " + selectedSchemaObject.qualifiedName()
                + " where index = " + rowData.get(0) + ";";
            
            try {
                // On success all content is refetched from the start, so the deleted row
                // disappears from the grid. On failure the grid is left as it was.
                this.connection.executeUpdate(delete);
                execute(FETCH_FIRST);
            } catch (Exception ex) {
                // The exception is reported with this browser as the dialog parent.
                this.connection.showErrorDialog(this, ex, 1);
            }
        }
        else if (cmd.equals("Update Row")) {
            int selectedRow = contentTable.getSelectedRow();
            
            // The dialog receives this vector itself. It keeps the vector as the original for
            // comparison and edits a copy.
            Vector rowData = (Vector)contentRows.get(selectedRow);
            
            // Create dialog
            FBJEditTableRow editRow = new FBJEditTableRow(this, this, rowData);
            // Blocks until the dialog hides; after a successful update the dialog has already
            // triggered a fresh fetch.
            editRow.setVisible(true);
        }
    }
    
    /**
     * Runs or continues the query, collects the rows into contentRows, then updates the count
     * label, the fetch buttons and the grid. FETCH_FIRST always issues a new query. FETCH_NEXT and
     * FETCH_ALL read further from the open rs, so they need an earlier first fetch that left rows
     * unread, which the enabled state of their buttons reflects. On an exception the error is
     * shown and both continuation buttons are disabled, but the rows gathered so far are still
     * displayed.
     */
    public void execute(int operation) {
        // Number of rows before this call's rows. It is 0 after a reset and marks where appended
        // rows begin.
        int curSize = 0;
        // True when contentRows was replaced; the grid then redraws everything instead of
        // signalling an insertion.
        boolean reset = false;
        
        // Check for existence of where clause
        String where = this.whereClause.getText().trim();
        // A clause typed without the keyword gets "where " prefixed, so id > 5 yields select
        // index, ... from T where id > 5;. Text already starting with WHERE in any case is used as
        // typed, and an empty box adds nothing.
        if (where.length() > 0 && !where.toUpperCase().startsWith("WHERE"))
            where = "where " + where;
                
        // Construct query string
        String query = this.sql + " " + where + ";";
        
        // Execute query
        try {
            // Get fetch limit
            int maxRows = FBJManager.prefs.getFetchLimit();
            
            // Get fetch continuation policy
            int fetchContinuation = FBJManager.prefs.getFetchContinuation();
            
            // Reset content if new query or prefs set
            if (contentRows == null || operation == FETCH_FIRST || ! FBJManager.prefs.getAppendResult()) {
                // Rows are discarded on the first call and on every FETCH_FIRST. When the append
                // preference is off they are discarded on every fetch, so Fetch Next then shows
                // only the newly read batch.
                contentRows = new Vector();
                reset = true;
            }
            
            // Create new query for operation FETCH_FIRST
            if (operation == FETCH_FIRST) {
                // The previous result set is closed before the new query replaces it.
                if (rs != null)
                    connection.closeResultSet(rs);
                // The new result set stays open after this call, so later Fetch Next and Fetch All
                // can continue it.
                rs = connection.executeConcurrentQuery(query);
            }
            else {
                // modify fetch size...
                rs.setFetchSize(maxRows);
            }
            
            // Assigned by each rs.next() in the loop condition. It stays true when the loop stops
            // at the fetch limit and becomes false only when the result set is exhausted.
            boolean moreRows;
            // After a reset this is 0; when appending, it is the number of rows already shown.
            curSize = contentRows.size();
            
            // Iterate through result set, obtain requested fetch size
            while (moreRows = rs.next()) {
                // Construct row vector
                Vector rowVector = new Vector();
                
                // Add index column + value
                for (int j = 0; j < columnDefinitions.size() + 1; j++) {
                    // Insert tag before binary data to distinguish it from hex string data (category 3 = binary)
                    if (j != 0 && ((FBJColumnDefinition)columnDefinitions.get(j - 1)).dataType().category() == 3
                                && rs.getObject(j + 1) != null)
                            rowVector.add(new String("<" + FBJCommon.bytesToHexString(rs.getBytes(j + 1)) + ">"));
                    else 
                        rowVector.add(rs.getObject(j + 1));
                }
                
                // Each row vector holds result column j + 1 at element j, so element 0 is the
                // index value. Non-null binary values (category 3) are stored as a hex string in
                // angle brackets, which formatValue later strips when writing X'...'.
                contentRows.add(rowVector);
                // Only FETCH_FIRST and FETCH_NEXT stop early, and only when the continuation
                // preference is 0, after this call has added maxRows rows. With maxRows 100, a
                // first fetch stops at 100 rows, and a Fetch Next that appends to 250 rows stops
                // at 350.
                if (operation != FETCH_ALL
                    // break out if we hit upper bound for this fetch operation
                    && fetchContinuation == 0 && contentRows.size() == (curSize + maxRows)) {
                    
                    // Breaking leaves moreRows true, so the buttons stay enabled even when exactly
                    // maxRows rows were left. The next Fetch Next then reads none, finds rs
                    // exhausted and disables them.
                    break;
                }
            }
            // disable fetch/fetchall if no more rows
            if (! moreRows) {
                // The exhausted result set is closed, and the disabled buttons keep later clicks
                // from reading it again before the next FETCH_FIRST.
                this.connection.closeResultSet(rs);
                
                fetchNextButton.setEnabled(false);
                fetchAllButton.setEnabled(false);
            }
            else {
                // More rows may remain, so continuing stays possible.
                fetchNextButton.setEnabled(true);
                fetchAllButton.setEnabled(true);
            }            
        } catch (Exception ex) {
            // The exception is reported with this frame as the dialog parent.
            this.connection.showErrorDialog(this, ex, 2);
            // disable fetch/fetchall buttons
            fetchNextButton.setEnabled(false);
            fetchAllButton.setEnabled(false);
        }
        
        // Update label to reflect data size
        this.rowCountLabel.setText(contentRows.size() + " Rows");
        
        // Fill table
        contentTableModel.setRowCount(this.contentRows.size());
        // A reset posts a whole-table change event, so every row is redrawn from the new
        // contentRows.
        if (reset)
            contentTableModel.newDataAvailable(new TableModelEvent(contentTableModel));
        else {
            // Force table model to recognize new data
            if (this.contentRows.size() > curSize) {
                // The appended rows, curSize through size - 1, are announced as an insertion.
                contentTableModel.newDataAvailable(new TableModelEvent(contentTableModel,
                curSize, contentRows.size() - 1, TableModelEvent.ALL_COLUMNS,
                TableModelEvent.INSERT));

                // Scrolls to the first appended row so the new batch comes into view.
                contentTable.scrollRectToVisible(contentTable.getCellRect(curSize, 0, true));
                
                contentTable.clearSelection();
                contentTable.setRowSelectionInterval(curSize, curSize);
                contentTableModel.fireTableDataChanged();
            }
        }
    }
    
    /**
     * Saves one Clob or Blob cell to a file: the user picks a location, the LOB's stream is copied
     * into a FileOutputStream, and both streams are closed at the end. Any other object type shows
     * no dialog and writes nothing. Exceptions while opening, reading or writing are swallowed, so
     * the copy simply ends where it failed.
     */
    final void doDownloadLOB(Object lob) {
        String clobName = null;

        FileDialog chooser = null;
        
        FileOutputStream fos = null;
        InputStream is = null;
        long size = 0;

        // The dialog title names the LOB kind; for other objects chooser stays null.
        if (lob instanceof Clob)
            chooser = new FileDialog(this, "Download CLOB");
        else if (lob instanceof Blob)
            chooser = new FileDialog(this, "Download BLOB");
            
        if (chooser != null) {
            // The dialog opens in the current working directory.
            chooser.setDirectory(System.getProperty("user.dir"));
            
            // When FBJManager.vers contains "mac", the native dialog is switched to directory
            // selection. The chosen directory, the file separator and lob.toString() then form a
            // suggested path that FBJSaveAsFileDialog lets the user confirm or change.
            if (FBJManager.vers.indexOf("mac") != -1) {
                // Use native file dialog
                System.setProperty("apple.awt.fileDialogForDirectories", "true");
                chooser.show();
                // The property is reset right after the dialog closes, so later file dialogs
                // select files again.
                System.setProperty("apple.awt.fileDialogForDirectories", "false");
                // A cancelled dialog leaves clobName null, and nothing is written.
                if (chooser.getFile() != null) {
                    clobName = chooser.getDirectory() + chooser.getFile()
                        + System.getProperty("file.separator") + lob.toString();
                    
                    clobName = new FBJSaveAsFileDialog(this, clobName).getFileName();
                }
            }
            else {
                // On other platforms the dialog returns a file name directly, which is appended to
                // its directory.
                chooser.show();
                if (chooser.getFile() != null)
                    clobName = chooser.getDirectory() + chooser.getFile();
            }
        }
        
        // If the output file cannot be created, fos stays null and the copy below is skipped.
        if (clobName != null) {
            try {
                fos = new FileOutputStream(clobName);
            } catch (Exception e) {}
        }
        try {
            // The Clob is read as an ASCII stream, one byte per character, so its character length
            // also serves as the byte count for the buffer and the progress bar.
            if (lob instanceof Clob) {
                is = ((Clob)lob).getAsciiStream();
                size = ((Clob)lob).length();
                downloadLabel.setText("Downloading CLOB:");
            }
            else if (lob instanceof Blob) {
                is = ((Blob)lob).getBinaryStream();
                size = ((Blob)lob).length();
                downloadLabel.setText("Downloading BLOB:");
            }
        } catch (Exception e) {}
        
        // Copying happens only when both an output file and an input stream were obtained.
        if (fos != null && is != null) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // Write chunks
            int nextStart = 0;
            
            // If size is large use progress bar
            if (size > LOB_CHUNK_SIZE) {
                // For large LOBs the button card is replaced by the progress card until the copy
                // ends.
                controlCard.show(content, "Progress");
                // The LOB length becomes the bar maximum, so the bar's value is the number of
                // bytes written.
                progressBar.setMaximum((int)size);
                
                byte[] data = new byte[LOB_CHUNK_SIZE];
                int bytesRead = 0;
                try {
                    // Each pass writes exactly the bytes read and stops at end of stream or once
                    // the total reaches size. For 614400 bytes the reads return up to 262144,
                    // 262144 and 90112, after which nextStart equals size.
                    while ((bytesRead = is.read(data, 0, LOB_CHUNK_SIZE)) != -1) {
                        fos.write(data, 0, bytesRead);
                        nextStart = nextStart + bytesRead;
                        progressBar.setValue(nextStart);
                        
                        // check for more data to be retrieved
                        if (nextStart >= size)
                            break;
                    }
                } catch (Exception e) {}
                
                // The buttons come back whether the copy finished or failed, and the bar is
                // cleared for the next download.
                controlCard.show(content, "Buttons");
                progressBar.setValue(0);
            }
            else {
                // Single chunk
                byte[] data = new byte[(int)size];
                // The loop repeats because a read may return fewer bytes than asked. It stops once
                // size bytes are buffered or the stream ends, then writes only what was read. A
                // zero-length LOB skips the loop and produces an empty file.
                try {
                    int bytesRead = 0;
                    while (nextStart < (int)size
                           && (bytesRead = is.read(data, nextStart, (int)size - nextStart)) != -1)
                        nextStart = nextStart + bytesRead;
                    fos.write(data, 0, nextStart);
                } catch (Exception e) {}
            }
            
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        // Both streams are closed whatever happened above, and close errors are ignored.
        try { if (fos != null) fos.close(); } catch (Exception e) {}
        try { if (is != null) is.close(); } catch (Exception e) {}
    }
    
    /**
     * Draws content cells from contentRows rather than from the model, whose cells are empty. Null
     * values show as gray "Null", large objects (category 6) show a download link with their
     * formatted size, and anything else shows the stored value.
     */
    static class ContentRenderer extends DefaultTableCellRenderer {
        private final FBJTableBrowser owner;
        public ContentRenderer(FBJTableBrowser o) {
            super();
            this.owner = o;
            // Opaque so the cell background is painted.
            this.setOpaque(true);
        }
        public Component getTableCellRendererComponent(JTable table,
                                Object value, boolean isSelected,
                                boolean hasFocus, int row, int column) {
            // Passing false for hasFocus keeps the focus border off every cell.
            Component c = super.getTableCellRendererComponent(table, value,
                                                              isSelected, false,
                                                              row, column);

            // Convert to model index if user has reordered columns
            int modelIndex = owner.contentTable.convertColumnIndexToModel(column);
            
            // The type is looked up by model column, so a reordered grid still pairs each cell
            // with its own definition.
            FBJDataType dt = ((FBJColumnDefinition)owner.columnDefinitions.get(modelIndex)).dataType();
            
            // Get row's vector
            Vector rowData = (Vector)owner.contentRows.get(row);
            
            // get column index + 1 to indicate that index is stored in first row element
            Object lob = rowData.get(modelIndex + 1);
            
            // Null cells show gray text instead of a blank.
            if (lob == null) {
                setValue("Null");
                setForeground(Color.gray);
            }
            // Large objects (category 6) show a download link with their size
            else if (dt.category() == 6) {
                // size stays 0 if length() throws, so the link then shows a zero size.
                long size = 0;
                // Only a type named "clob" is cast to Clob; every other category-6 value is
                // treated as a Blob.
                if (dt.name().equals("clob")) {
                    Clob clob = (Clob)lob;
                    try {
                        size = clob.length();
                    } catch (Exception e) {}
                    setValue("<html><u><font color=#0000ff>CLOB : Download ("
                            + FBJCommon.formatBytes(size) + ")</font></u></html>");
                }
                else {
                    Blob blob = (Blob)lob;
                    try {
                        size = blob.length();
                    } catch (Exception e) {}
                    setValue("<html><u><font color=#0000ff>BLOB : Download ("
                            + FBJCommon.formatBytes(size) + ")</font></u></html>");
                }
            }
            else {
                setValue(lob);
                // Selected cells keep the selection colour set by the superclass call. Others are
                // reset to black because setForeground on this renderer also becomes its colour
                // for later unselected cells, which could still be gray from a Null cell.
                if (!isSelected) {
                    setForeground(Color.black);
                }
            }

            return c;
        }
    }

    /**
     * Modal dialog for inserting or editing one row. Its table has one row per column definition,
     * with Column, Data Type, a Null column for tables only, and the editable Value column at
     * colCount - 1. Cell values live in rowData: in insert mode element i belongs to column i,
     * while in update mode element 0 holds the index value and column i uses element i + 1. Insert
     * or Update turns rowData into SQL through formatValue, runs it on the browser's connection
     * and, on success, hides the dialog and refetches the browser.
     */
    public static class FBJEditTableRow extends JDialog implements ActionListener, FBJConstants {
        
        /**
         * Icon drawn in the Null column for nullable columns, loaded relative to FBJImageLocator.
         */
        private final ImageIcon boxIcon = new ImageIcon(FBJImageLocator.class.getResource("box.png"));
        // data for row insertion/update
        private Vector rowData, original;
        
        /**
         * Toggle Null button, created disabled in createControlPanel.
         */
        JButton toggleNullButton;
        JButton action;
        
        private Vector colNames;
        /**
         * 4 for tables and 3 for views; the Value column is colCount - 1, which is 3 or 2.
         */
        int colCount;
        /**
         * The shown table; formatValue and doToggleNull read values through it so the model's
         * update-mode offset is applied.
         */
        JTable table;
        
        /**
         * Chooses insert or update indexing of rowData and the text of the action button.
         */
        private boolean forInsert;
        
        /**
         * The frame passed in, used as the parent of upload file dialogs.
         */
        private JFrame parent;
        /**
         * The browser whose columns, schema object and connection the dialog uses; the renderers
         * and model reach it as owner.owner.
         */
        final FBJTableBrowser owner;
        
        /**
         * Insert-mode constructor. Here the parameter named owner is the dialog's parent frame,
         * distinct from the browser field of the same name that o fills. Defaults go into rowData
         * before init builds the table that reads them.
         */
        public FBJEditTableRow(FBJTableBrowser o, JFrame owner) {
            super(owner, true);
            this.owner = o;
            
            forInsert = false;
            
            // Create insert window
            forInsert = true;
            setTitle("Insert Table Row");
            // Create rowData vector, adding null entries or filling in blank string where
            // non-null constraint exists
            rowData = new Vector();
            // Nullable table columns start as null and non-null ones as an empty string; every
            // view column starts as null. For a table with a non-null id and a nullable note,
            // rowData starts as "" and null.
            for (int i = 0; i < o.columnDefinitions.size(); i++) {
                if (o.isTable) {
                    String column = ((FBJColumnDefinition)o.columnDefinitions.get(i)).name();

                    // The cast holds because isTable is set only for table definitions.
                    if (((FBJTableDefinition)o.selectedSchemaObject).nullable(column))
                        rowData.add(null);
                    else
                        rowData.add(new String(""));
                }
                else
                    rowData.add(null);
            }
            
            // Set up ui
            init(owner);
            
            // focus on first value
            table.changeSelection(0, 3, false, false);
        }
        
        /**
         * Update-mode constructor, taking one row vector from the browser with its index value
         * first.
         */
        public FBJEditTableRow(FBJTableBrowser o, JFrame owner, Vector rowData) {
            super(owner, true);
            this.owner = o;
            
            forInsert = false;
            
            // Edit window
            setTitle("Edit Table Row");
            // The original vector is kept as the reference for spotting edited cells and for the
            // index used in the where clause.
            this.original = rowData;
            // The clone is a separate Vector sharing the same element objects. Edits replace
            // elements in the clone, so the browser's row vector stays as fetched until it is
            // reloaded.
            this.rowData = (Vector)(rowData.clone());

            // Set up ui
            init(owner);
        }
        
        /**
         * Builds the dialog's contents. It must run after forInsert and rowData are set, because
         * the model and the control panel read them.
         */
        private void init(JFrame owner) {
            this.setSize(new Dimension(300, 400));
            this.setLocationRelativeTo(owner);
            
            getContentPane().add(editPanel(), BorderLayout.CENTER);
            getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
            
            // parent is stored here and used only when an upload dialog opens later.
            parent = owner;
            // pack sizes the dialog to its contents, taking the place of the setSize above.
            pack();
        }
        
        
        // CENTER component
        private JComponent editPanel() {
            // Builds the value table. Column identifiers come from colNames, so getColumn("Value")
            // and the column count depend on the list below. Column 2 is the Null column for a
            // table but the Value column for a view.
            JPanel p = new JPanel(new GridBagLayout());
            colNames = new Vector();
            colNames.add("Column");
            colNames.add("Data Type");
            
                // Only tables get a Null column, which moves Value from index 2 to index 3.
                if (owner.isTable)
                    colNames.add("Null");
                colNames.add("Value");
                
            // The model, renderer and value lookups read colCount, so it must be set before the
            // JTable is created.
            colCount = colNames.size();
            
            p.setBorder(BorderFactory.createEmptyBorder(10, 20, 5, 20));
            
            // Create cell editor for values
            FBJTableBrowserValueEditor cEditor = new FBJTableBrowserValueEditor(this, new JTextField());

            // Use model view, not renderer view because we need to write to model
            table = new JTable(new EditTableModel(this));
            table.setDefaultRenderer(Object.class, new EditRowRenderer(this));
            
            table.setIntercellSpacing(new Dimension(0, 1));
            table.setRowHeight(16);
            
            // Size null column
            table.getColumnModel().getColumn(2).setPreferredWidth(30);
            
            // The custom editor is attached only to the Value column, the one column
            // isCellEditable allows.
            table.getColumn("Value").setCellEditor(cEditor);
            // White grid lines on the white background hide cell borders, leaving only the
            // one-pixel row spacing set above.
            table.setGridColor(Color.white);
            table.getTableHeader().setDefaultRenderer(new EditHeaderRenderer(this));
            
            // Enable TAB key to auto-switch to the editor, removes
            // the need for two TAB presses
            table.setSurrendersFocusOnKeystroke(true);
            
            // Mouse clicks on the table go to a listener that is given this dialog.
            table.addMouseListener(new FBJTableBrowserUploadListener(this));
            
            // Selection changes go to a listener that is given this dialog.
            table.getSelectionModel().addListSelectionListener(new FBJTableBrowserSelectionListener(this));
            
            addActionMap();
            
            JScrollPane sc = new JScrollPane(table,
                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            sc.getViewport().setBackground(Color.white);
            
            // Setup column adjuster
            FBJTableColumnAdjuster tca = new FBJTableColumnAdjuster(table);
            
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.weighty = 1.0;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            p.add(sc, gbc);
            
            return p;
        }
        
        /**
         * Makes Enter move to the next cell like Tab and routes both keys through
         * FBJTableBrowserTabAction. Enter is first bound to Tab's action key, then that key's
         * action is replaced by a wrapper built around the original.
         */
        private void addActionMap() {
            // Create an action mapping for enter key to mimic
            // the tab key
            InputMap im = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            KeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
            KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            // Enter shares Tab's action key, so the replacement below covers both keystrokes.
            im.put(enter, im.get(tab));
            
            // The original action must be fetched before the put below replaces it; otherwise the
            // wrapper would wrap itself.
            Action origAction = table.getActionMap().get(im.get(tab));
            
            // New mapping wrapping the original tab action
            FBJTableBrowserTabAction newAction = new FBJTableBrowserTabAction(this, origAction);
            
            table.getActionMap().put(im.get(tab), newAction);
        }
        
        // SOUTH component
        private JComponent createControlPanel() {
            // Builds the button row, with Toggle Null on the left and Cancel plus Insert or Update
            // on the right. The button texts are the commands that actionPerformed matches.
            JPanel p = new JPanel(new GridBagLayout());
            
            GridBagConstraints gc = new GridBagConstraints();
            gc.weightx = 1.0;
            gc.anchor = GridBagConstraints.WEST;
            
            toggleNullButton = new FBJButton("Toggle Null", this);
            toggleNullButton.setEnabled(false);
            
            p.add(toggleNullButton, gc);
            
            Box b = Box.createHorizontalBox();
            FBJButton cancel = new FBJButton("Cancel", this);
            // forInsert decides whether the action button reads Insert or Update.
            if (forInsert)
                action = new FBJButton("Insert", this);
            else
                action = new FBJButton("Update", this);
            
            b.add(cancel);
            b.add(action);
            
            gc.gridx = 1;
            gc.anchor = GridBagConstraints.EAST;
            p.add(b, gc);
            
            p.setBorder(BorderFactory.createEmptyBorder(5, 20, 10, 20));
            
            return p;
        }
        
        /**
         * Builds an update from only those Value cells that differ from the original row, and
         * returns false only when the statement fails. With columns a and b, original 7, "x", "y",
         * and a char column b changed to "z", it runs update <name> set "b" = 'z' where index =
         * 7;. If nothing changed, no statement runs and the method returns true, so the dialog
         * still closes and reloads.
         */
        private boolean updateRow() {
            boolean success = true;
            StringBuffer valuesPart = new StringBuffer();
            // original has one more element than there are columns, so the loop visits each column
            // once.
            for (int i = 0; i < (original.size() -1); i++) {
                // State contains transient value
                Object state = table.getValueAt(i, colCount - 1);
                
                // Add values, compare the two objects and include those that are
                // different
                if (!FBJCommon.compareObjects(state, original.get(i + 1))) {
                    // Add value to SQL string, use index i+1 to account for the first value
                    // which isn't visible to user
                    if (valuesPart.length() > 0)
                        valuesPart.append(", ");
                    
                    // The edited value is turned into an SQL literal according to its column's
                    // type.
                    String value = formatValue(i, ((FBJColumnDefinition)owner.columnDefinitions.get(i)).dataType());
                    // Column 0 of the edit table holds the column name, quoted the same way as in
                    // the select.
                    valuesPart.append("\"" + (String)table.getValueAt(i, 0) + "\" = " + value);
                }
            }
            
            // Fill values 
            if (valuesPart.length() != 0) {
                // The where clause uses the index value kept at element 0 of the original row.
                String update = "update " + owner.selectedSchemaObject.qualifiedName() + " set " + valuesPart
                    + " where index = " + original.get(0).toString() + ";";
                
                try {
                    this.owner.connection.executeUpdate(update);
                } catch (Exception e) {
                    // On failure the error is shown over the dialog, which stays open with the
                    // edits intact.
                    this.owner.connection.showErrorDialog(this, e, 3);
                    success = false;
                }
            }
        return success;
        }
    
        /**
         * Builds an insert that lists every column in definition order with one literal per
         * rowData element, runs it, and returns true only if it succeeded. An empty char column id
         * and a null note give insert into <name> ("id", "note") values ('', NULL);.
         */
        private boolean insertRow() {
            boolean success = false;
            StringBuffer cols = new StringBuffer();
            StringBuffer values = new StringBuffer();
            
            // Fill cols
            for (int i = 0; i < owner.columnDefinitions.size(); i++) {
                cols.append("\"" + ((FBJColumnDefinition)owner.columnDefinitions.get(i)).name() + "\"");
                if (i < (owner.columnDefinitions.size() - 1))
                    cols.append(", ");
            }
            
            // Fill values 
            for (int i = 0; i < rowData.size(); i++) {
                String value;
                
                if (values.length() > 0)
                    values.append(", ");
                
                // In insert mode rowData has one entry per column, so entry i lines up with
                // definition i and with name i in cols.
                value = formatValue(i, ((FBJColumnDefinition)owner.columnDefinitions.get(i)).dataType());
                
                values.append(value);
            }
            
            String insert = "insert into " + owner.selectedSchemaObject.qualifiedName()
                + " (" + cols + ") values (" + values + ");";
            
            try {
                owner.connection.executeUpdate(insert);
                success = true;
            } catch (Exception e) {
                // On failure the error is shown and the dialog stays open.
                owner.connection.showErrorDialog(this, e, 4);
            }
            return success;
        }
        
        // Formats a value for an update string
        private String formatValue(int r, FBJDataType dt) {
            // Reading through the table applies the update-mode offset, so row r maps to the right
            // rowData element.
            Object value = table.getValueAt(r, colCount - 1);
            String type = dt.name();
                
            // Only non-null values are converted; null becomes the keyword NULL. The string casts
            // rely on setValueAt storing validated strings and on insert defaults being strings.
            if (value != null) {
                // Trimmed text is used for numbers, binary values and LOB paths. The char and
                // date/time branches re-read the untrimmed cell, so their spaces are kept. Single
                // quotes in char values are doubled, so it's becomes 'it''s'.
                value = ((String)value).trim();
                
                // Add quotes to char-type (category 2)
                if (dt.category() == 2)
                    // Replace single quote with double to escape
                    value = "'" + ((String)(table.getValueAt(r, colCount - 1))).replaceAll("'", "''") + "'";
                // Date/time types (category 4)
                else if (dt.category() == 4) {
                    // Date and time values become typed literals such as DATE '<text>'. Other
                    // category-4 names keep the trimmed text unquoted.
                    if (type.equals("date"))
                        value = "DATE '" + table.getValueAt(r, colCount - 1) + "'";
                    else if (type.equals("time") || type.equals("time with time zone"))
                        value = "TIME '" + table.getValueAt(r, colCount - 1) + "'";
                    else if (type.equals("timestamp") || type.equals("timestamp with time zone"))
                        value = "TIMESTAMP '" + table.getValueAt(r, colCount - 1) + "'";
                }
                // Binary types (category 3)
                else if (dt.category() == 3) {
                    // Strip '<' and '>':
                    String temp = ((String)value).replaceAll("[<>]", "");
                    // The fetched form <0aff> becomes X'0aff', the hex literal syntax.
                    value = "X'" + temp + "'";
                }
                // Large objects (category 6): value is a file path to upload
                else if (dt.category() == 6) {
                    // For LOB columns the cell holds a file path chosen in doUploadLOB. The file
                    // is uploaded here, at insert or update time, with a wait cursor shown during
                    // the transfer.
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (dt.name().equals("clob")) {
                        File clobFile = new File((String)value);
                        try {
                            FileInputStream fis = new FileInputStream(clobFile);
                            // The whole CLOB file is read into one buffer sized by its length and
                            // converted with the platform default charset.
                            byte[] data = new byte[(int)clobFile.length()];
                            fis.read(data);
        
                            // Whatever writeCLOB returns takes the place of the path as this
                            // column's literal.
                            value = owner.connection.getConnection().writeCLOB(new String(data));
                        } catch (Exception e) {}
                    }
                    else { 
                        File blobFile = new File((String)value);
                        try {
                            FileInputStream fis = new FileInputStream(blobFile);
                            // The BLOB is streamed from the file, with its length passed as an
                            // int.
                            value = owner.connection.getConnection().writeBLOB(fis, (int)blobFile.length());
                        } catch (Exception e) {}
                        
                    }
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
            else
                // Set null!
                value = "NULL";
            return (String)value;
        }
        
        /**
         * Opens a file dialog for a clob or blob column and stores the chosen path as that row's
         * Value; other type names open nothing. The file is read only later, by formatValue, when
         * Insert or Update is pressed.
         */
        final void doUploadLOB(int row, FBJDataType dt) {
            FileDialog chooser = null;
            if (dt.name().equals("clob"))
                chooser = new FileDialog(parent, "Upload CLOB");
            else if (dt.name().equals("blob"))
                chooser = new FileDialog(parent, "Upload BLOB");
            
            if (chooser != null) {
                chooser.show();
                // A cancelled or empty choice leaves the cell unchanged. Calling setValueAt
                // through the table bypasses isCellEditable, which is what keeps LOB cells from
                // being typed into.
                if (chooser.getFile() != null && chooser.getFile().length() > 0)
                // Get System file path
                table.setValueAt(chooser.getDirectory() + chooser.getFile(), row, colCount - 1);
            }
        }
        
        /**
         * Toggles the Value of each selected row between null and non-null. In update mode a null
         * cell gets its original fetched value back. Otherwise a non-null cell is set to null, for
         * tables only when the Null column marks the column as nullable. In insert mode a null
         * cell stays null, as there is no earlier value to restore.
         */
        private void doToggleNull() {
            int rows[] = table.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                // Set value only if contrary situation
                Object value = table.getValueAt(rows[i], colCount - 1);
                
                // Since this is null value for update, set to saved value if non-null
                if (!forInsert && value == null)
                    table.setValueAt(original.get(rows[i] + 1), rows[i], colCount -1);
                // Views have no null column, set non-null values to null
                else if (! owner.isTable || value == null) {
                    // Views have no Null column, so their Value column is 2 and no nullability
                    // check applies.
                    if (value != null)
                        ((EditTableModel)table.getModel()).setNullAt(rows[i], 2);
                }
                else {
                    // Values can only be set to null if the column is nullable
                    if ( ((Boolean)(table.getValueAt(rows[i], 2))).booleanValue())
                        ((EditTableModel)table.getModel()).setNullAt(rows[i], 3);
                }
            }
        }
        
        // Button calls
        
        public void actionPerformed(ActionEvent e) {
            // Handles the dialog buttons by their texts. Insert and Update hide the dialog and
            // refetch the browser only on success.
            String cmd = e.getActionCommand();
            if (cmd.equals("Cancel")) {
                // Hiding ends the modal setVisible call that opened the dialog.
                this.hide();
            }
            else if (cmd.equals("Update")) {
                if (updateRow()) {
                    this.hide();
                    // Reloads from the first row so the changed row shows its stored values.
                    owner.execute(FETCH_FIRST);
                }
            }
            else if (cmd.equals("Insert")) {
                if (insertRow()) {
                    this.hide();
                    owner.execute(FETCH_FIRST);
                }
            }
            else if (cmd.equals("Toggle Null")) {
                doToggleNull();
            }
        }
        
        
        // Table Renderers
        static class EditRowRenderer extends DefaultTableCellRenderer {
            /**
             * The dialog whose colCount, icon and browser (owner.owner) this renderer reads.
             */
            private final FBJEditTableRow owner;
            
            public EditRowRenderer(FBJEditTableRow o) {
                super();
                this.owner = o;
                this.setOpaque(true);
            }
            
            /**
             * Draws the edit table's cells. The Value column shows gray NULL for null and an
             * upload link for LOB columns (category 6). A table's Null column shows the box icon
             * when nullable and no text, and the other columns show plain text. The Value check
             * comes first, so for a view, where Value is column 2, the Boolean branch is not
             * reached.
             */
            public Component getTableCellRendererComponent(JTable table,
                        Object value, boolean isSelected, boolean hasFocus,
                        int row, int column) {
                // hasFocus is passed as false so no cell gets a focus border.
                Component c = super.getTableCellRendererComponent(table, value,
                                                                  isSelected, false,
                                                                  row, column);
                
                // Each row of the edit table is one column definition.
                FBJDataType dt = ((FBJColumnDefinition)owner.owner.columnDefinitions.get(row)).dataType();
                int index = dt.category();
                
                int modelCol = table.convertColumnIndexToModel(column);
                
                // Unselected cells are reset to black because setForeground on this renderer also
                // sets the colour for later unselected cells, which could still be gray from a
                // NULL cell.
                if (! isSelected)
                    setForeground(Color.black);

                // Set null
                if (modelCol == owner.colCount - 1) {
                    if (value == null) {
                        setValue("NULL");

                        setForeground(Color.gray);
                    }
                    // Large objects (category 6) show an upload link
                    else if (index == 6) {
                        if (dt.name().equals("clob"))
                            setValue("<html><u><font color=#0000ff>CLOB : Upload</font></u></html>");
                        else
                            setValue("<html><u><font color=#0000ff>BLOB : Upload</font></u></html>");
                    }
                    
                    // align left
                    setHorizontalAlignment(LEFT);
                    
                    // The renderer is reused for every cell, so an icon set for a Null cell is
                    // cleared before a value is drawn.
                    setIcon(null);
                    
                }
                else if (modelCol == 2) {
                    // Set null icon or clear icon if not set
                    if ((Boolean)value) {
                        setIcon(owner.boxIcon);
                        // Clearing the text keeps the Boolean's text from being drawn next to the
                        // icon.
                        setValue(null);
                    
                    }
                    else {
                        setIcon(null);
                        // Non-nullable columns show an empty cell.
                        setValue(null);
                    }
                    
                    // Center
                    setHorizontalAlignment(CENTER);
                }
                else {
                    // Clear icon
                    setIcon(null);
                    // default alignment
                    setHorizontalAlignment(LEFT);
                }

                return c;
            }
        }
        
        /**
         * Header renderer that centres the Null heading for tables and left-aligns every other
         * heading.
         */
        static class EditHeaderRenderer extends DefaultTableCellRenderer {

            private final FBJEditTableRow owner;

        
            public EditHeaderRenderer(FBJEditTableRow o) {
                super();
                this.owner = o;
                this.setOpaque(true);
        
                // The standard header border is padded by one pixel on each side.
                setBorder(BorderFactory.createCompoundBorder(
                    UIManager.getBorder(
                    "TableHeader.cellBorder"),
                    BorderFactory.createEmptyBorder(0, 1, 0, 1)));
            }
    
            public Component getTableCellRendererComponent(JTable table, Object value, 
                boolean isSelected, boolean cellHasFocus, int row, int column) {
                // For a view column 2 is Value, so case 2 falls through to the default left
                // alignment.
                switch (column) {
                    
                    case 2: if (owner.owner.isTable) {
                        setHorizontalAlignment(CENTER);
                        break;
                    }
                    default: setHorizontalAlignment(LEFT);
                }
                setValue(value);

                // Returns the renderer itself, carrying the header border set in the constructor.
                return this;
            }
        }
        
        
        // TableModel(s)
        
        static class EditTableModel extends AbstractTableModel {
        
            private final FBJEditTableRow owner;

            EditTableModel(FBJEditTableRow o) {
                this.owner = o;
            }
            public int getColumnCount() {
                return owner.colCount;
            }
            /**
             * One model row per column definition, with colCount columns.
             */
            public int getRowCount() {
                return owner.owner.columnDefinitions.size();
            }
            public String getColumnName(int col) {
                return (String)owner.colNames.get(col);
            }
            
            // tablemodel
            public Object getValueAt(int rowIndex, int colIndex) {
                Object retval = null;
                // Column 0 gives the name and column 1 the data type text. For tables, column 2
                // gives a Boolean saying whether the column accepts null. For views, column 2
                // falls through to the default, as does a table's Value column; the default reads
                // rowData one element further in update mode, so row 0 then reads element 1.
                switch (colIndex) {
                    case 0:
                        retval = ((FBJColumnDefinition)owner.owner.columnDefinitions.get(rowIndex)).name();
                        break;

                    case 1: retval = ((FBJColumnDefinition)owner.owner.columnDefinitions.get(rowIndex)).aggregateDataTypeString();
                            break;
                            
                    case 2: if (owner.owner.isTable) {
                                String column = ((FBJColumnDefinition)owner.owner.columnDefinitions.get(rowIndex)).name();
                                retval =  new Boolean(((FBJTableDefinition)owner.owner.selectedSchemaObject).nullable(
                                    column));
                                break;
                            }
                            // fall-through for views, where column 2 holds the value
                    default: if (! owner.forInsert)
                                rowIndex++;
                            retval = owner.rowData.get(rowIndex);
                            break;
                }
                return retval;
            }
            
            // tablemodel
            public boolean isCellEditable(int rowIndex, int colIndex) {
                // Only the Value column is editable, and LOB columns (category 6) are excluded, so
                // their paths come only from doUploadLOB.
                boolean retval = false;
                if (colIndex == owner.colCount - 1) {
                    FBJDataType dt = ((FBJColumnDefinition)owner.owner.columnDefinitions.get(rowIndex)).dataType();
                    
                    // don't allow editing of large objects (category 6)...
                    if (dt.category() != 6)
                        retval = true;
                }
                
                return retval;
            }
            
            // abstracttablemodel
            public void setValueAt(Object value, int rowIndex, int columnIndex) {
                // Typed text is validated before storing, so the stored value is a string or null.
                // In update mode row i goes to element i + 1, keeping element 0 as the index
                // value.
                if (value != null)
                    value = validateValue(value.toString(), ((FBJColumnDefinition)owner.owner.columnDefinitions.get(rowIndex)).dataType());
                
                if (owner.forInsert)
                    owner.rowData.set(rowIndex, value);
                else
                    // leave space for identity/index value
                    owner.rowData.set(rowIndex + 1, value);
                
                // Repaints only the cell that changed.
                fireTableCellUpdated(rowIndex, columnIndex);
            }
            
            // tablemodel
            public void setNullAt(int row, int column) {
                // Set value object to null
                Object value = null;
                
                // Since this is null set, remove saved value
                if (owner.forInsert)
                    owner.rowData.set(row, value);
                else
                    // leave space for identity/index value
                    owner.rowData.set(row + 1, value);

                // Set to null here, set null icon in cell renderer
                fireTableCellUpdated(row, column);
            }
            
            // Turns "NULL" into null except for char types (category 2),
            // normalizes boolean values (category 7)
            private String validateValue(String value, FBJDataType dt) {
                // Text equal to NULL, ignoring case and surrounding spaces, becomes a real null
                // for every type except char (category 2), where it stays literal text. Boolean
                // values (category 7) are normalized through FBJCommon.getBoolean to "true" or
                // "false".
                if (value.trim().toUpperCase().equals("NULL") && dt.category() != 2)
                    value = null;
                else if (dt.category() == 7)
                    value = new Boolean(FBJCommon.getBoolean(value)).toString();
                return value;
            }
        }
    }
}
