/*
 * Runs a modal, card-based wizard that imports a delimited data file into an existing database
 * table by building and executing one INSERT ... FROM INPUT statement. The user steps through up
 * to four cards: file details, a delimiter preview, the table choice with import options, and
 * matching table columns to data columns. cardIndex is kept in step with the CardLayout, and each
 * card after the first is created the first time Next reaches it. The Swing listeners this class
 * implements feed every control back into shared state. colDelimiter and rowDelimiter drive the
 * preview parser, currSchema and currTable pick the target, and lastColNames caches the target's
 * column names so the match rows are rebuilt only when that cache is emptied or the names change.
 * Finished turns all of that state into the SQL and disposes the dialog once it succeeds.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

/**
    The FBJImportPanel opens a dialog box asking for file 
    details and then preview panel showing the result of
    the importing data to an existing table.
 */
public class FBJImportPanel extends JDialog 
        implements ActionListener, DocumentListener, ItemListener, KeyListener, ChangeListener, FBJConstants {
    /**
     * Card indexes in the order the cards are added to infoContent; showNextPanel and
     * showPreviousPanel depend on that order because CardLayout.next and previous move by
     * insertion order.
     */
    static final int IMPORT_PANEL_FILE_DETAILS = 0;
    static final int IMPORT_PANEL_PREVIEW = 1;
    static final int IMPORT_PANEL_TABLE = 2;
    static final int IMPORT_PANEL_COLUMN = 3;
    static final int IMPORT_PANEL_LAST = 4;
    /**
     * Upper bound of the lines-to-skip spinner.
     */
    static final int MAX_LINES = 20;
    static String[] matchTableColumnNames = {"Table Column", "Data Column"};
    /**
     * Resource strings for labels; actionPerformed compares incoming action commands against these
     * same strings.
     */
    ResourceBundle strings = FBJManager.resbundle;

    private FBJButton cancel;
    private FBJButton previous;
    private FBJButton next;
    /**
     * Package-visible because FBJMatchColumnTable enables it from setData.
     */
    FBJButton finished;

    private JFrame parent;
    private FBJSharedConnection connection;

    private CardLayout infoCard;
    private CardLayout previewTableCard;
    /**
     * Index of the card now shown. It must move in lockstep with infoCard, since the button states
     * and the refresh chosen in showPreviousPanel are decided from it.
     */
    private int cardIndex = IMPORT_PANEL_FILE_DETAILS;

    private JPanel infoContent;
    private JPanel previewTableContent;
    private JPanel previewPanel;
    private JPanel tablePanel;
    private JPanel columnPanel;

    /**
     * Both location buttons end up disabled with serverFile selected (see getFileDetailsPanel), so
     * their state is read rather than changed by the user; doImportSQL and the preview logic read
     * it.
     */
    private JRadioButton localFile;
    private JRadioButton serverFile;
    private FBJButton setFile;
    private JTextField importFile;
    JTextField colOtherDelimiter;
    JTextField rowOtherDelimiter;
    /**
     * Delimiters held as real characters such as a tab or newline, not in the escaped form shown
     * in the text fields; updatePreviewTable parses with them and doImportSQL escapes them again.
     */
    private String colDelimiter = "\t";
    private String rowDelimiter = "\n";
    private Document importFileDocument;

    /**
     * One ButtonGroup holds these four, so exactly one file type is selected; the final else
     * branches in resetPreviewPanel, resetTablePanel and doImportSQL therefore mean obType.
     */
    private FBJRadioButton textType;
    private FBJRadioButton fbType;
    private FBJRadioButton accessType;
    private FBJRadioButton obType;

    private JLabel noPreviewLabel;
    /**
     * One-element rows passed as MessageFormat arguments to the no-preview message for fbType (row
     * 0) and obType (row 1).
     */
    private Object[][] noPreviewText;

    FBJRadioButton tabType;
    private FBJRadioButton commaType;
    private FBJRadioButton semiType;
    FBJRadioButton newlineType;
    private FBJRadioButton colOtherType;
    private FBJRadioButton rowOtherType;

    private FBJReadOnlyTable previewTable;

    private FBJReadOnlyTable schemaTables;
    private ListSelectionListener schemaTablesSelListener;

    private SpinnerNumberModel spinnerModel;
    private JComboBox schemas;

    /**
     * Import options written to the SQL by doImportSQL; columnsInFile also decides whether the
     * column matching card is needed.
     */
    private JCheckBox stopOnError;
    private JCheckBox enforceConstraints;
    private JCheckBox removeDoubles;
    private JCheckBox removeSingles;
    private JCheckBox columnsInFile;

    /**
     * Lists every base table with its schema, ordered by schema then table; updateTablePanel
     * groups consecutive rows by schema, so that ordering is required.
     */
    private String tableSQL =
        "select \"schema_name\", \"table_name\" " +
        "from information_schema.tables t1, information_schema.schemata t2 " +
        "where t1.schema_pk = t2.schema_pk and t1.table_type = 'BASE TABLE' " +
        "order by \"schema_name\", \"table_name\"";
    /**
     * One entry per schema, in the same order as the items of schemas; each entry is a Vector of
     * one-element row Vectors holding a table name, ready for DefaultTableModel.setDataVector.
     */
    private Vector tables;
    private String currSchema = "";
    /**
     * An empty currTable means no table is chosen; itemStateChanged uses that to decide whether
     * Next or Finished may be enabled.
     */
    private String currTable = "";

    /**
     * Package-visible label above the matching table; updateMatchData resets its colour to black.
     */
    JLabel matchMessage;
    private Vector schemaTablesColHeaderName;
    private FBJMatchColumnTable columnMatchTable;
    /**
     * Column names of the table the match rows were last built for. It is replaced by a new empty
     * Vector whenever the schema, table, preview or file location changes, which forces
     * updateColumnPanel to rebuild the rows.
     */
    private Vector lastColNames;

    /**
     * Typed count of data columns, shown only for server files on a remote connection where no
     * preview exists.
     */
    private JTextField numDataCols;
    private Document numDataColsDocument;
    private JLabel numDataColsLabel;
    /**
     * numTableCols is the target table's column count; numImportCols is the data column count,
     * taken from the preview or from numDataCols.
     */
    int numTableCols;
    int numImportCols;

    /**
        Creates the import file panel with previewing and table/column matching
    */
    public FBJImportPanel(JFrame parent, FBJSharedConnection connection) {
        // Modal dialog, so the show() at the end blocks the caller until the dialog is disposed by
        // Cancel or by a successful import.
        super(parent, true);
        setTitle(strings.getString("importFileDialogTitle"));

        this.parent = parent;
        this.connection = connection;

        setSize(new Dimension(540, 450));
        setResizable(false);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1;
        c.weighty = 9;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.RELATIVE;
        // Only the file details card exists at first; showNextPanel adds the other cards later.
        getContentPane().add(getInfoPane(), c);

        c.gridy = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.SOUTH;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(getButtonPane(), c);

        setLocationRelativeTo(parent);
        show();
    }

    /**
        Creates the pane that switches between the cards.
        @return the infoPane panel
    */
    private JPanel getInfoPane() {
        // infoCard and infoContent are kept in fields because showNextPanel adds cards to them and
        // flips between them later.
        infoCard = new CardLayout();
        infoContent = new JPanel(infoCard);
        infoContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

        infoContent.add(getFileDetailsPanel(), "FileDetails");

        return infoContent;
    }

    /**
        Create the common button control for the panels.
        @return dialog button control pane, should be inserted
                into the dialog
     */
    private JPanel getButtonPane() {
        cancel = new FBJButton(strings.getString("cancel"), this);
        previous = new FBJButton(strings.getString("previous"), this);
        next = new FBJButton(strings.getString("next"), this);
        finished = new FBJButton(strings.getString("finished"), this);

        // Navigation starts disabled. Typing a file name enables Next through
        // disableImportFileIfNotEqual, and Finished waits until a table is chosen.
        previous.setEnabled(false);
        next.setEnabled(false);
        finished.setEnabled(false);

        JPanel controlPane = new JPanel(new GridBagLayout());
        controlPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        controlPane.add(cancel, c);

        // Previous and Next sit together in the centre, between Cancel on the left and Finished on
        // the right.
        Box vc = Box.createHorizontalBox();
        vc.add(previous);
        vc.add(next);
        c.anchor = GridBagConstraints.CENTER;
        controlPane.add(vc, c);

        c.anchor = GridBagConstraints.EAST;
        controlPane.add(finished, c);

        return controlPane;
  }

    /**
        Create the file details panel
        @return panel should be inserted into infoPane card layout
     */
    private JPanel getFileDetailsPanel() {
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());

        ButtonGroup bg = new ButtonGroup();
        localFile = new JRadioButton(strings.getString("localFile"));
        serverFile = new JRadioButton(strings.getString("serverFile"));
        bg.add(localFile);
        bg.add(serverFile);

        JPanel typeControl = new JPanel(new GridLayout(1, 2, 3, 5));
        c.weightx = 1;
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        typeControl.add(localFile);
        typeControl.add(serverFile);
        panel.add(typeControl, c);

        c.gridy = 1;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        panel.add(new JLabel(strings.getString("importFile") + ":",
                    JLabel.TRAILING), c);
        importFile = new JTextField();
        importFileDocument = importFile.getDocument();
        // Every edit of the file name runs disableImportFileIfNotEqual through the
        // DocumentListener methods.
        importFileDocument.addDocumentListener(this);

        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(importFile, c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 0, 0, 0);
        setFile = new FBJButton(strings.getString("setImportFile"), this);
        panel.add(setFile, c);

        c.gridy = 2;
        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = 1;
        c.gridheight = 0;
        panel.add(new JLabel(strings.getString("fileType") + ":", JLabel.TRAILING), c);
        ButtonGroup typeBG = new ButtonGroup();

        // These plain labels also serve as action commands: actionPerformed matches these exact
        // strings to reset the later cards when the type changes. textType starts selected.
        textType = new FBJRadioButton("Text File", (ActionListener) this, true);
        fbType = new FBJRadioButton("FrontBase", (ActionListener) this);
        accessType = new FBJRadioButton("Microsoft Access", (ActionListener) this);
        obType = new FBJRadioButton("OpenBase", (ActionListener) this);

        typeBG.add(textType);
        typeBG.add(fbType);
        typeBG.add(accessType);
        typeBG.add(obType);

        Box typeControl2 = Box.createVerticalBox();
        typeControl2.add(textType);
        typeControl2.add(fbType);
        typeControl2.add(accessType);
        typeControl2.add(obType);

        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(typeControl2, c);

        // Both branches end with serverFile selected and both location buttons disabled. Only for
        // a remote connection is the item listener attached first, so setSelected already fires
        // itemStateChanged and disables setFile; on the local host setFile stays enabled.
        if (connection.isLocalHost()) {
            serverFile.setSelected(true);
            localFile.setEnabled(false);
            serverFile.setEnabled(false);
        } else {
            serverFile.addItemListener(this);
            serverFile.setSelected(true);
            localFile.setEnabled(false);
            serverFile.setEnabled(false);
        }

        return panel;
    }

    /**
        Create the view, which displays the result of the
        import file from the given details.
        @return the import details view
     */
    private JPanel getPreviewPanel() {
        previewPanel = new JPanel(new GridBagLayout());
        JPanel dlmPanel = new JPanel(new GridBagLayout());
        GridBagConstraints pc = new GridBagConstraints();

        pc.weightx = 1;
        pc.weighty = 1;
        pc.anchor = GridBagConstraints.WEST;
        pc.insets = new Insets(0, 0, 0, 75);
        dlmPanel.add(new JLabel(strings.getString("columnDelimiter")), pc);

        pc.gridx = 1;
        pc.anchor = GridBagConstraints.CENTER;
        pc.gridwidth = 1;
        dlmPanel.add(new JLabel(strings.getString("rowDelimiter")), pc);

        Box linesSkippedPane = Box.createHorizontalBox();
        pc.gridx = GridBagConstraints.RELATIVE;
        pc.anchor = GridBagConstraints.EAST;
        linesSkippedPane.add(new JLabel(strings.getString("linesToSkip") + ": ", JLabel.TRAILING));
        // Lines to skip run from 0 to MAX_LINES in steps of 1, and each change re-parses the
        // preview through stateChanged.
        spinnerModel = new SpinnerNumberModel(new Integer(0), new Integer(0),
                new Integer(MAX_LINES), new Integer(1));
        linesSkippedPane.add(new JSpinner(spinnerModel));
        spinnerModel.addChangeListener(this);

        pc.insets = new Insets(0, 0, 0, 75);
        dlmPanel.add(linesSkippedPane, pc);

        ButtonGroup typeGroup = new ButtonGroup();
        // Casting this to ItemListener picks the ItemListener overload of the FBJRadioButton
        // constructor; itemStateChanged handles the delimiter buttons.
        tabType = new FBJRadioButton(strings.getString("tab"), (ItemListener) this, true);
        commaType = new FBJRadioButton(strings.getString("comma"), (ItemListener) this);
        semiType = new FBJRadioButton(strings.getString("semi-colon"), (ItemListener) this);
        colOtherType = new FBJRadioButton(strings.getString("other") + ":", (ItemListener) this);
        typeGroup.add(tabType);
        typeGroup.add(commaType);
        typeGroup.add(semiType);
        typeGroup.add(colOtherType);
        pc.gridx = 0;
        pc.anchor = GridBagConstraints.WEST;
        pc.gridy = 1;
        pc.insets = new Insets(0, 0, 0, 0);
        dlmPanel.add(tabType, pc);
        pc.gridy = 2;
        dlmPanel.add(commaType, pc);
        pc.gridy = 3;
        dlmPanel.add(semiType, pc);

        Box otherColControl = Box.createHorizontalBox();

        // The other-delimiter fields are one column wider when FBJManager.vers contains "win".
        if (FBJManager.vers.indexOf("win") != -1) {
            colOtherDelimiter = new JTextField(3);
        } else {
            colOtherDelimiter = new JTextField(2);
        }
        // Enter in this field applies it through keyPressed; the field stays disabled until
        // colOtherType is selected.
        colOtherDelimiter.addKeyListener(this);
        colOtherDelimiter.setEnabled(false);
        colOtherDelimiter.addFocusListener(new FBJImportPanelClosure(this));
        otherColControl.add(colOtherType);
        otherColControl.add(colOtherDelimiter);
        pc.gridy = 4;
        dlmPanel.add(otherColControl, pc);

        ButtonGroup typeGroup2 = new ButtonGroup();
        newlineType = new FBJRadioButton(strings.getString("newline") + " (\\n)", (ItemListener) this, true);
        rowOtherType = new FBJRadioButton(strings.getString("other") + ":", (ItemListener) this);
        typeGroup2.add(newlineType);
        typeGroup2.add(rowOtherType);
        pc.gridx = 1;
        pc.anchor = GridBagConstraints.WEST;
        pc.gridy = 1;
        pc.gridheight = 1;
        dlmPanel.add(newlineType, pc);
        dlmPanel.add(rowOtherType, pc);

        Box otherRowControl = Box.createHorizontalBox();
        if (FBJManager.vers.indexOf("win") != -1) {
            rowOtherDelimiter = new JTextField(3);
        } else {
            rowOtherDelimiter = new JTextField(2);
        }
        rowOtherDelimiter.addKeyListener(this);
        rowOtherDelimiter.setEnabled(false);
        rowOtherDelimiter.addFocusListener(new FBJImportPanelClosure2(this));
        otherRowControl.add(rowOtherType);
        otherRowControl.add(rowOtherDelimiter);
        pc.gridy = 2;
        dlmPanel.add(otherRowControl, pc);

        pc.gridy = 3;

        // previewTableContent flips between the parsed preview (PreviewText) and a message
        // (NoPreview) for types or file locations that cannot be previewed.
        previewTableCard = new CardLayout();
        previewTableContent = new JPanel(previewTableCard);

        JPanel previewTablePanel = new JPanel(new GridBagLayout());
        pc.gridx = 0;
        pc.gridy = 0;
        pc.anchor = GridBagConstraints.WEST;
        pc.insets = new Insets(0, 0, 0, 0);
        pc.gridwidth = 1;
        pc.weighty = 0;
        previewTablePanel.add(new JLabel(strings.getString("fileContentPreview") + ":"), pc);

        previewTable = new FBJReadOnlyTable();
        JScrollPane previewScrollPane = new JScrollPane(previewTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        previewScrollPane.getViewport().setBackground(Color.white);
        new FBJTableColumnAdjuster(previewTable);
        pc.gridy = GridBagConstraints.RELATIVE;
        pc.gridwidth = GridBagConstraints.REMAINDER;
        pc.fill = GridBagConstraints.BOTH;
        pc.weighty = 1;
        pc.weightx = 1;
        previewTablePanel.add(previewScrollPane, pc);

        previewTableContent.add(previewTablePanel, "PreviewText");

        JPanel noPreviewPanel = new JPanel(new BorderLayout());
        noPreviewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        noPreviewLabel = new JLabel();
        noPreviewLabel.setHorizontalAlignment(JLabel.CENTER);
        noPreviewPanel.add(noPreviewLabel, BorderLayout.CENTER);
        noPreviewPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        previewTableContent.add(noPreviewPanel, "NoPreview");
        noPreviewText = new Object[2][1];
        noPreviewText[0][0] = "FrontBase";
        noPreviewText[1][0] = "OpenBase";

        pc.gridy = 0;
        pc.gridwidth = GridBagConstraints.REMAINDER;
        pc.fill = GridBagConstraints.NONE;
        pc.anchor = GridBagConstraints.NORTH;
        previewPanel.add(dlmPanel, pc);

        pc.anchor = GridBagConstraints.NORTH;
        pc.gridy = GridBagConstraints.RELATIVE;
        pc.fill = GridBagConstraints.BOTH;
        pc.weighty = 9;
        pc.gridheight = GridBagConstraints.REMAINDER;
        previewPanel.add(previewTableContent, pc);

        return previewPanel;
    }

    /**
        Create the view, which displays the result of the
        import file from the given details.
        @deprecated
        @return the import details view
     */
    private JPanel getPreviewPanel_old() {
        // Builds the same preview layout as getPreviewPanel, with four-column delimiter fields and
        // other focus listeners. It assigns the same fields, so calling it after getPreviewPanel
        // would replace the controls the rest of the class reads.
        previewPanel = new JPanel(new GridBagLayout());
        JPanel dlmPanel = new JPanel(new GridBagLayout());
        GridBagConstraints pc = new GridBagConstraints();

        pc.weightx = 1;
        pc.weighty = 1;
        pc.anchor = GridBagConstraints.WEST;
        pc.insets = new Insets(0, 0, 0, 75);
        dlmPanel.add(new JLabel(strings.getString("columnDelimiter")), pc);

        pc.gridx = 1;
        pc.anchor = GridBagConstraints.CENTER;
        dlmPanel.add(new JLabel(strings.getString("rowDelimiter")), pc);

        Box linesSkippedPane = Box.createHorizontalBox();
        pc.gridx = GridBagConstraints.RELATIVE;
        pc.anchor = GridBagConstraints.EAST;
        linesSkippedPane.add(new JLabel(strings.getString("linesToSkip") + ": ", JLabel.TRAILING));
        spinnerModel = new SpinnerNumberModel(new Integer(0), new Integer(0),
                new Integer(MAX_LINES), new Integer(1));
        linesSkippedPane.add(new JSpinner(spinnerModel));
        spinnerModel.addChangeListener(this);

        pc.insets = new Insets(0, 0, 0, 0);
        dlmPanel.add(linesSkippedPane, pc);

        ButtonGroup typeGroup = new ButtonGroup();
        tabType = new FBJRadioButton(strings.getString("tab"), (ItemListener) this, true);
        commaType = new FBJRadioButton(strings.getString("comma"), (ItemListener) this);
        semiType = new FBJRadioButton(strings.getString("semi-colon"), (ItemListener) this);
        colOtherType = new FBJRadioButton(strings.getString("other") + ":", (ItemListener) this);
        typeGroup.add(tabType);
        typeGroup.add(commaType);
        typeGroup.add(semiType);
        typeGroup.add(colOtherType);
        pc.gridx = 0;
        pc.anchor = GridBagConstraints.WEST;
        pc.gridy = 1;
        pc.insets = new Insets(0, 0, 0, 75);
        dlmPanel.add(tabType, pc);
        pc.gridy = 2;
        dlmPanel.add(commaType, pc);
        pc.gridy = 3;
        dlmPanel.add(semiType, pc);

        Box otherColControl = Box.createHorizontalBox();
        colOtherDelimiter = new JTextField(4);
        colOtherDelimiter.addKeyListener(this);
        colOtherDelimiter.setEnabled(false);
        colOtherDelimiter.addFocusListener(new FBJImportPanelClosure3(this));
        otherColControl.add(colOtherType);
        otherColControl.add(colOtherDelimiter);
        pc.gridy = 4;
        dlmPanel.add(otherColControl, pc);

        ButtonGroup typeGroup2 = new ButtonGroup();
        newlineType = new FBJRadioButton(strings.getString("newline") + " (\\n)", (ItemListener) this, true);
        rowOtherType = new FBJRadioButton(strings.getString("other") + ":", (ItemListener) this);
        typeGroup2.add(newlineType);
        typeGroup2.add(rowOtherType);
        pc.gridx = 1;
        pc.anchor = GridBagConstraints.WEST;
        pc.gridy = 1;
        pc.gridheight = 1;
        dlmPanel.add(newlineType, pc);
        dlmPanel.add(rowOtherType, pc);

        Box otherRowControl = Box.createHorizontalBox();
        rowOtherDelimiter = new JTextField(4);
        rowOtherDelimiter.addKeyListener(this);
        rowOtherDelimiter.setEnabled(false);
        rowOtherDelimiter.addFocusListener(new FBJImportPanelClosure4(this));
        otherRowControl.add(rowOtherType);
        otherRowControl.add(rowOtherDelimiter);
        pc.gridy = 2;
        dlmPanel.add(otherRowControl, pc);

        pc.gridy = 3;

        previewTableCard = new CardLayout();
        previewTableContent = new JPanel(previewTableCard);

        JPanel previewTablePanel = new JPanel(new GridBagLayout());
        pc.gridx = 0;
        pc.gridy = 0;
        pc.anchor = GridBagConstraints.WEST;
        pc.insets = new Insets(0, 0, 0, 0);
        pc.gridwidth = 1;
        pc.weighty = 0;
        previewTablePanel.add(new JLabel(strings.getString("fileContentPreview") + ":"), pc);

        previewTable = new FBJReadOnlyTable();
        JScrollPane previewScrollPane = new JScrollPane(previewTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        previewScrollPane.getViewport().setBackground(Color.white);
        new FBJTableColumnAdjuster(previewTable);
        pc.gridy = GridBagConstraints.RELATIVE;
        pc.gridwidth = GridBagConstraints.REMAINDER;
        pc.fill = GridBagConstraints.BOTH;
        pc.weighty = 1;
        pc.weightx = 1;
        previewTablePanel.add(previewScrollPane, pc);

        previewTableContent.add(previewTablePanel, "PreviewText");

        JPanel noPreviewPanel = new JPanel(new BorderLayout());
        noPreviewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        noPreviewLabel = new JLabel();
        noPreviewLabel.setHorizontalAlignment(JLabel.CENTER);
        noPreviewPanel.add(noPreviewLabel, BorderLayout.CENTER);
        noPreviewPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        previewTableContent.add(noPreviewPanel, "NoPreview");
        noPreviewText = new Object[2][1];
        noPreviewText[0][0] = "FrontBase";
        noPreviewText[1][0] = "OpenBase";

        pc.gridy = 0;
        pc.gridwidth = GridBagConstraints.REMAINDER;
        pc.fill = GridBagConstraints.NONE;
        pc.anchor = GridBagConstraints.NORTH;
        previewPanel.add(dlmPanel, pc);

        pc.anchor = GridBagConstraints.NORTH;
        pc.gridy = GridBagConstraints.RELATIVE;
        pc.fill = GridBagConstraints.BOTH;
        pc.weighty = 9;
        pc.gridheight = GridBagConstraints.REMAINDER;
        previewPanel.add(previewTableContent, pc);

        return previewPanel;
    }

    /**
        Create the view for choosing the table to import into
        and the import options.
        @return the table view
     */
    private JPanel getTablePanel() {
        tablePanel = new JPanel(new GridBagLayout());
        GridBagConstraints tc = new GridBagConstraints();

        tc.anchor = GridBagConstraints.WEST;
        tablePanel.add(new JLabel(strings.getString("importIntoTable") + ":",
                    JLabel.TRAILING), tc);

        tc.weightx = 1;
        tc.gridy = 1;
        schemas = new JComboBox();
        tablePanel.add(schemas, tc);
        // The target schema starts as the connection's current schema, so updateTablePanel
        // preselects it.
        currSchema = connection.getCurrentSchema();

        tc.weightx = 1;
        tc.weighty = 9;  
        tc.gridy = 2;
        tc.gridheight = GridBagConstraints.REMAINDER;
        tc.fill = GridBagConstraints.BOTH;
        schemaTablesColHeaderName = new Vector();
        schemaTablesColHeaderName.add("Tables");
        schemaTables = new FBJReadOnlyTable();
        // Single selection, so getMinSelectionIndex in the listener below is the chosen row.
        schemaTables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Tracks the chosen table. Next is offered when the matching card is needed (columnsInFile
        // enabled and unchecked); Finished is offered otherwise.
        schemaTablesSelListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events fired while a selection is still being dragged are ignored.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();

                if (lsm.isSelectionEmpty()) {
                    currTable = "";
                    next.setEnabled(false);
                    finished.setEnabled(false);
                } else {
                    // Column 0 of each row holds the table name.
                    currTable = (String)schemaTables.getValueAt(lsm.getMinSelectionIndex(), 0);
                    next.setEnabled(!columnsInFile.isSelected() && columnsInFile.isEnabled());
                    finished.setEnabled(columnsInFile.isSelected() || !columnsInFile.isEnabled());
                }
                // Any selection change empties lastColNames, so the matching card is rebuilt for
                // the new table.
                lastColNames = new Vector();
            }
        };
        JScrollPane dbPreviewScrollPane = new JScrollPane(schemaTables,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        dbPreviewScrollPane.getViewport().setBackground(Color.white);
        tablePanel.add(dbPreviewScrollPane, tc);

        tc.weightx = 1;
        tc.weighty = 9;
        tc.gridx = 1;
        tc.gridy = 2;
        tc.fill = GridBagConstraints.NONE;
        tc.gridheight = GridBagConstraints.REMAINDER;
        tc.anchor = GridBagConstraints.NORTH;

        Box importOpt = Box.createVerticalBox();
        stopOnError = new JCheckBox(strings.getString("stopOnError"));
        importOpt.add(stopOnError);
        enforceConstraints = new JCheckBox(strings.getString("enforceConstraints"));
        importOpt.add(enforceConstraints);
        removeDoubles = new JCheckBox(strings.getString("removeDoubles"));
        importOpt.add(removeDoubles);
        removeSingles = new JCheckBox(strings.getString("removeSingles"));
        importOpt.add(removeSingles);
        columnsInFile = new JCheckBox(strings.getString("columnsInFile"));
        // Toggling columnsInFile swaps Next and Finished in itemStateChanged.
        columnsInFile.addItemListener(this);
        importOpt.add(columnsInFile);

        tablePanel.add(importOpt, tc);

        return tablePanel;
    }

    /**
        Create the view, which displays the relation between
        the imported data and the columns in the database.
        @return the import data view
     */
    private JPanel getColumnPanel() {
        columnPanel = new JPanel(new GridBagLayout());
        GridBagConstraints mc = new GridBagConstraints();

        mc.gridx = 0;
        mc.gridy = 0;
        mc.weightx = 1;
        mc.weighty = 1;
        mc.anchor = GridBagConstraints.WEST;
        mc.insets = new Insets(0, 0, 5, 5);
        mc.gridwidth = GridBagConstraints.RELATIVE;
        mc.fill = GridBagConstraints.HORIZONTAL;
        matchMessage = new JLabel(strings.getString("matchMessage"));
        columnPanel.add(matchMessage, mc);

        Box dataPane = Box.createHorizontalBox();
        mc.gridx = 1;
        mc.fill = GridBagConstraints.HORIZONTAL;
        mc.anchor = GridBagConstraints.EAST;
        numDataColsLabel = new JLabel(strings.getString("numDataCols") + ":",
                JLabel.TRAILING);
        dataPane.add(numDataColsLabel);
        numDataCols = new JTextField(4);
        // No DocumentListener is attached here. updateColumnPanel adds it only after filling the
        // field, so that its own setText does not trigger a recount.
        numDataColsDocument = numDataCols.getDocument();
        dataPane.add(numDataCols);
        columnPanel.add(dataPane, mc);


        mc.gridx = 0;
        mc.gridy = 1;
        mc.weightx = 9;
        mc.weighty = 9;
        mc.gridwidth = GridBagConstraints.REMAINDER;
        mc.gridheight = GridBagConstraints.REMAINDER;
        mc.fill = GridBagConstraints.BOTH;
        mc.anchor = GridBagConstraints.WEST;
        // The matching table keeps a reference to this panel to read previewTable, numImportCols
        // and strings, and to enable finished.
        columnMatchTable = new FBJMatchColumnTable(this);
        JScrollPane matchColumnScrollPane = new JScrollPane(columnMatchTable,
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        matchColumnScrollPane.getViewport().setBackground(Color.white);
        columnPanel.add(matchColumnScrollPane, mc);

        // Starting empty means the first updateColumnPanel call always builds the match rows.
        lastColNames = new Vector();
        
        return columnPanel;
  }


    /**
        Show a file open dialog and update the import file textbox
    */
    private void showImportFileDialog() {
        FileDialog dialog = new FileDialog(parent, strings.getString("importFileDialogTitle"));

        if (dialog != null) {
            // FileDialog.show blocks until the user closes it. getFile is null on cancel, which
            // leaves the text unchanged.
            dialog.show();

            if (dialog.getFile() != null && dialog.getFile().length() > 0) {
                // Setting the text fires the document listener, which enables Next.
                importFile.setText(dialog.getDirectory() + dialog.getFile());
            }
        }
    }

    /**
        Update the preview panel given the current file and delimiters
    */
    private void updatePreviewTable() {
        // lets preview some data in the text file
        int colDelimiterLen = colDelimiter.length();
        int rowDelimiterLen = rowDelimiter.length();

        // Nothing is parsed before the preview card exists, or while previewTable is hidden behind
        // the no-preview message.
        if (previewPanel == null || !previewTable.isVisible()) {
            return;
        }

        // An empty delimiter could never match, so the file is not read at all.
        if (colDelimiterLen == 0 || rowDelimiterLen == 0) {
            return;
        }

        try {
            // The pushback buffer is as long as the longer delimiter, which is the most the parser
            // ever pushes back after one read into dlm.
            PushbackReader pr = new PushbackReader(new BufferedReader
                    (new FileReader(importFile.getText().trim())), Math.max(colDelimiterLen, rowDelimiterLen));
            // skipLines counts down once per row delimiter. Values are kept only once it is 0 or
            // below, and the row read while it is exactly 0 defines the header columns.
            int skipLines = spinnerModel.getNumber().intValue();
            char[] dlm = new char[Math.max(colDelimiterLen, rowDelimiterLen)];
            int read = 0;
            String colValue = "";
            int headerCount = 0;
            int columns = 0;

            Vector columnNames = new Vector();
            Vector rowDataVector = new Vector();
            Vector colDataVector = new Vector();

            // Each pass reads a window the size of the longer delimiter and tests that delimiter.
            // On no match it pushes back everything past the shorter delimiter's length and tests
            // the shorter one. Example with column "~" and a row delimiter of a tilde plus
            // newline, on input x~y~ plus newline: window "x~" is no row, "~" is pushed back and
            // "x" is no column, so "x" joins the value; window "~y" pushes back "y" and "~" ends
            // the field; the last window ends the row.
            while (read != -1) {
                boolean rowDlmFound = false;
                boolean colDlmFound = false;

                // The longer delimiter is tested first, so a row delimiter that starts with the
                // column delimiter is not split by it.
                if (colDelimiterLen > rowDelimiterLen) {
                    read = pr.read(dlm, 0, colDelimiterLen);

                    // Check the column delimiter
                    if (read == colDelimiterLen && 
                            String.copyValueOf(dlm, 0, colDelimiterLen).equals(colDelimiter)) {
                        colDlmFound = true;
                    }

                    // Check the row delimiter if column delimiter is not found
                    if (!colDlmFound && read >= rowDelimiterLen) {
                        if (read > rowDelimiterLen) {
                            pr.unread(dlm, rowDelimiterLen, read - rowDelimiterLen);
                            read = rowDelimiterLen;
                        }

                        rowDlmFound = String.copyValueOf(dlm, 0, rowDelimiterLen).equals(rowDelimiter);
                    }
                } else {
                    read = pr.read(dlm, 0, rowDelimiterLen);

                    // Check the row delimiter
                    if (read == rowDelimiterLen &&
                            String.copyValueOf(dlm, 0, rowDelimiterLen).equals(rowDelimiter)) {
                        rowDlmFound = true;
                    }

                    // Check the column delimiter if row delimiter is not found
                    if (!rowDlmFound && read >= colDelimiterLen) {
                        if (read > colDelimiterLen) {
                            pr.unread(dlm, colDelimiterLen, read - colDelimiterLen);
                            read = colDelimiterLen;
                        }

                        colDlmFound = String.copyValueOf(dlm, 0, colDelimiterLen).equals(colDelimiter);
                    }
                }

                // When no delimiter matched, the characters left in the window are appended to the
                // current value; values in skipped rows are dropped.
                if (!colDlmFound && !rowDlmFound && read > 0) {
                    if (skipLines <= 0) {
                        colValue = colValue + String.copyValueOf(dlm, 0, read);
                    }
                    continue;
                }

                // A delimiter or the end of input closes the current value. In the header row each
                // value also adds a column named from the inputColumn resource plus a number. In
                // later rows columns no longer grows, so every value is kept.
                if (skipLines <= 0) {
                    if (skipLines == 0) {
                        columnNames.add(new String(strings.getString("inputColumn") + " " + (++columns)));
                        headerCount = columns;
                    }
    
                    if (columns <= headerCount) {
                        colDataVector.add(colValue);
                    }
                    colValue = "";
                }

                // A row delimiter, or the end of input (read -1), closes the row, so the end of
                // input flushes the pending value as a last row. Example with tab and newline on
                // "a", tab, "b", newline, "c", tab, "d" and nothing skipped: rows [a, b] and [c,
                // d] under two columns.
                if (rowDlmFound || read <= 0) {
                    if (skipLines <= 0) {
                        while (columns < headerCount) {
                            colDataVector.add("");
                            columns++;
                        }

                        rowDataVector.add(colDataVector);
                        colDataVector = new Vector();
                    }
                    skipLines--;
                }
            }

            pr.close();

            ((DefaultTableModel)previewTable.getModel()).setDataVector
                    (rowDataVector, columnNames);

            // Each numbered header is distinct, so getColumn finds each new column by name and
            // sets its width to 100 after setDataVector has rebuilt the columns.
            for (int i = 0; i < columnNames.size(); i++) {
                previewTable.getColumn(columnNames.get(i)).setPreferredWidth(100);
            }
            // A new preview may change the data column count, so the match rows must be rebuilt.
            lastColNames = new Vector();
        } catch (FileNotFoundException e) {
            // A missing file is reported and the wizard steps back one card; from the preview card
            // that is the file details card.
            new FBJErrorDialog(this, e.getMessage(), 52);
            showPreviousPanel();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
        Update the view displaying the fetched tables
    */
    private void updateTablePanel() {
        // Both buttons stay off unless a table ends up selected below.
        next.setEnabled(false);
        finished.setEnabled(false);

        if (tablePanel == null) {
            return;
        }

        // On a null result the old lists are kept and both buttons stay disabled.
        ResultSet rs = connection.executeQueryAndCatch(tableSQL);

        if (rs == null) {
            return;
        }

        // Note that search for the current schema/table is O(n), if
        // this gets larger then should be moved into a Map
        tables = new Vector();
        int currRow = 0;
        int selectedRow = -1;
        Vector currSchemaTables = null;
        String currFirstSchemaCol = "";
        String newFirstSchemaCol = "";
        // Listeners are detached while the combo and table are refilled. removeAllItems and the
        // first addItem change the combo's selection, which would otherwise fire actionPerformed,
        // and through it updateSchemaTables, against a half-built tables list.
        schemas.removeActionListener(this);
        schemaTables.getSelectionModel().removeListSelectionListener(schemaTablesSelListener);
        schemas.removeAllItems();

        try {
            // Rows arrive sorted by schema, so a new value in the first column starts a new group:
            // the previous group is stored and a combo item is added, keeping tables and schemas
            // aligned by index. Example: rows (A,t1), (A,t2), (B,t3) give items A and B and groups
            // [[t1],[t2]] and [[t3]].
            while (rs.next()) {
                newFirstSchemaCol = rs.getString(1);

                if (!newFirstSchemaCol.equals(currFirstSchemaCol)) {
                    if (currSchemaTables != null) {
                        tables.add(currSchemaTables);
                    }
                    schemas.addItem(newFirstSchemaCol);
                    currSchemaTables = new Vector();
                    currFirstSchemaCol = newFirstSchemaCol;
                    currRow = 0;
                }

                String table = rs.getString(2);
                Vector tRowData = new Vector();
                tRowData.add(table);
                currSchemaTables.add(tRowData);
                // selectedRow is the row within its own schema's group, since currRow restarts at
                // 0 for each schema. It is set only for the previously chosen schema and table.
                if (newFirstSchemaCol.equals(currSchema) && table.equals(currTable)) {
                    selectedRow = currRow;
                }
                currRow++;
            }
        } catch (SQLException e) {
            System.out.println(e.getMessage());
        }
        // The loop stores a group only when the next one starts, so the last group is added here.
        if (currSchemaTables != null) {
            tables.add(currSchemaTables);
        }

        // If currSchema is not among the items the selection stays where filling left it, and
        // currSchema takes that value instead.
        schemas.setSelectedItem(currSchema);
        currSchema = (String)schemas.getSelectedItem();
        updateSchemaTables();
        // Restoring the earlier table choice re-enables whichever of Next or Finished applies.
        if (selectedRow != -1) {
            schemaTables.setRowSelectionInterval(selectedRow, selectedRow);
            next.setEnabled(!columnsInFile.isSelected() && columnsInFile.isEnabled());
            finished.setEnabled(columnsInFile.isSelected() || !columnsInFile.isEnabled());
        } else {
            currTable = "";
            lastColNames = new Vector();
            next.setEnabled(false);
            finished.setEnabled(false);
        }
        schemas.addActionListener(this);
        schemaTables.getSelectionModel().addListSelectionListener(schemaTablesSelListener);
    }

    /**
        Update the schema table's selected by the schemas
    */
    private void updateSchemaTables() {
        DefaultTableModel dtm = (DefaultTableModel)schemaTables.getModel();
        currSchema = (String)schemas.getSelectedItem();

        // The combo index picks the group from tables, which works only because both were filled
        // in the same order.
        dtm.setDataVector((Vector)tables.get(schemas.getSelectedIndex()), schemaTablesColHeaderName);
    }

    /**
        Update the columns chosen for mapping data columns to table
        columns.
    */
    private void updateColumnPanel() {
        // The column names come from FBJTableDefinition for the current schema and table.
        FBJTableDefinition def = new FBJTableDefinition(currSchema, currTable, connection);
        Vector columnNames = def.columnNames();

        numTableCols = columnNames.size();

        // The number of data columns can only be entered for files on a
        // remote server
        numDataColsDocument.removeDocumentListener(this);
        // A server file on a remote connection cannot be previewed, so its data column count is
        // typed in instead, starting at the table's column count.
        if (!connection.isLocalHost() && serverFile.isSelected()) {
            numDataCols.setText(String.valueOf(numTableCols));
            numDataColsLabel.setVisible(true);
            numDataCols.setVisible(true);
        } else {
            numDataColsLabel.setVisible(false);
            numDataCols.setVisible(false);
        }

        // updateColCounts may show a message and lower numImportCols before the check below.
        updateColCounts();
        // With too many data columns and no field to lower them, the wizard steps back one card.
        // showNextPanel then calls infoCard.next, so the table card is shown again with cardIndex
        // at the table index.
        if (numTableCols < numImportCols && !numDataCols.isVisible()) {
            showPreviousPanel();
            finished.setEnabled(false);
            return;
        }

        // Match rows are rebuilt only when the column names differ from the cached ones. This
        // keeps earlier choices when the user returns to this card for the same table.
        if (!columnNames.equals(lastColNames)) {
            lastColNames = columnNames;
            updateMatchData();
        }

        // The listener goes back on only after the text is set, so later edits by the user recount
        // the columns.
        numDataColsDocument.addDocumentListener(this);
        finished.setEnabled(true);
    }

    /**
        Determines the number of table columns and import columns
    */
    private void updateColCounts() {
        if (numDataCols.isVisible()) {
            try {
                // numTableCols is the fallback when the typed text is not a number.
                numImportCols = numTableCols;
                numImportCols = Integer.valueOf(numDataCols.getText()).intValue();
            } catch (Exception e) {
            }
        } else {
            // Without the field, the preview's column count is the data column count.
            numImportCols = previewTable.getColumnCount();
        }

        // Example: a 3-column table with 5 data columns shows a message with both counts; when the
        // field is shown, numImportCols is lowered to 3.
        if (numTableCols < numImportCols) {
            Object[] args = new Object[2];
            args[0] = (new Integer(numTableCols)).toString();
            args[1] = (new Integer(numImportCols)).toString();
            new FBJMessageDialog(parent, 24, args);
            if (numDataCols.isVisible()) {
                numImportCols = numTableCols;
                // The text is reset later on the event queue because this can run inside a
                // DocumentListener callback, and a Swing document rejects changes made during its
                // own notification.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        numDataCols.setText(String.valueOf(numImportCols));
                    }
                });
            }
        }
    }

    /**
     * Builds one row per table column, pairing the first numImportCols rows with data columns in
     * order and the rest with the none string; lastColNames must already hold numTableCols names.
     * Example: four table columns and two data columns give (c1, inputColumn 1), (c2, inputColumn
     * 2), (c3, none), (c4, none).
     */
    private void updateMatchData() {
        // update table with column pairs and detection
        Vector data = new Vector(numTableCols);
        String noneString = strings.getString("none");
        String inputColumnString = strings.getString("inputColumn");

        for (int i = 0; i < numTableCols; i++) {
            Object[] row = new Object[2];
            row[0] = lastColNames.get(i);
            row[1] = (i < numImportCols) ? (inputColumnString + " " + (i + 1)) : noneString;
            data.add(row);
        }
        columnMatchTable.setData(data, numImportCols);
        matchMessage.setForeground(Color.black);
    }

    /**
        Show the next card, adding it to the info pane the first
        time it is needed.
    */
    private void showNextPanel() {
        // Each case creates its card on first use and adds it after the earlier ones, so
        // infoCard.next always reaches the card for the new cardIndex.
        switch (cardIndex) {
        case IMPORT_PANEL_FILE_DETAILS: {
            if (previewPanel == null) {
                infoContent.add(getPreviewPanel(), "Preview");
                // A new preview card is set to the selected file type's defaults before it is
                // first parsed.
                resetPreviewPanel();
            }
            cardIndex = IMPORT_PANEL_PREVIEW;
            previous.setEnabled(true);
            infoCard.next(infoContent);
            // The preview is re-parsed every time this card is entered, so changes made on the
            // first card show up.
            updatePreviewTable();
            break;
        } case IMPORT_PANEL_PREVIEW: {
            if (tablePanel == null) {
                infoContent.add(getTablePanel(), "Table");
                resetTablePanel();
            }
            cardIndex = IMPORT_PANEL_TABLE;
            // The table list is reloaded before the card is shown, and the earlier table is
            // selected again if it still exists.
            updateTablePanel();
            infoCard.next(infoContent);
            break;
        } case IMPORT_PANEL_TABLE: {
            if (columnPanel == null) {
                infoContent.add(getColumnPanel(), "Column");
            }
            cardIndex = IMPORT_PANEL_COLUMN;
            // If updateColumnPanel steps back a card, the infoCard.next below lands on the table
            // card again.
            updateColumnPanel();
            // Column matching is the last card, so Next is turned off.
            next.setEnabled(false);
            infoCard.next(infoContent);
        } case IMPORT_PANEL_COLUMN: {
        } break;
        } // switch
    } // showNextPanel

    /**
        Show the previous card in order (file details, 
        preview, table, data mapping)
     */
    private void showPreviousPanel() {
        // Entering an earlier card refreshes it. The preview is re-parsed, or the table list is
        // reloaded with Finished first turned off and then set again from the selection; Previous
        // is disabled on the first card.
        infoCard.previous(infoContent);
        cardIndex--;
        next.setEnabled(true);

        if (cardIndex == IMPORT_PANEL_FILE_DETAILS) {
            previous.setEnabled(false);
        } else if (cardIndex == IMPORT_PANEL_PREVIEW) {
            updatePreviewTable();
        } else if (cardIndex == IMPORT_PANEL_TABLE) {
            finished.setEnabled(false);
            updateTablePanel();
        }
    }

    /**
        Reset the preview panel options based on the import file type
    */
    private void resetPreviewPanel() {
        // Runs when the preview card is first created and whenever the file type changes; it
        // returns until that card exists.
        if (previewPanel == null) {
            return;
        }

        // Selecting a radio button or setting the spinner fires itemStateChanged or stateChanged,
        // so each choice below re-parses the preview whenever it changes a value.
        if (textType.isSelected()) {
            resetPreviewForFileLocation(serverFile.isSelected());
            tabType.setSelected(true);
            newlineType.setSelected(true);
            spinnerModel.setValue(new Integer(0));
        } else if (fbType.isSelected()) {
            // fbType gets no preview; the message names the type from noPreviewText.
            previewTable.setVisible(false);
            noPreviewLabel.setText(MessageFormat.format(
                strings.getString("noPreviewType"), noPreviewText[0]));
            previewTableCard.show(previewTableContent, "NoPreview");
            // The field texts are set before the other buttons are selected, because selecting
            // them runs updateColDelimiter and updateRowDelimiter, which read these fields. The
            // row text is a tilde, a backslash and n, which displayToDelimiter turns into a tilde
            // and a newline.
            colOtherDelimiter.setText("~");
            rowOtherDelimiter.setText("~\\n");
            colOtherType.setSelected(true);
            rowOtherType.setSelected(true);
            spinnerModel.setValue(new Integer(1));
        } else if (accessType.isSelected()) {
            // accessType is previewed like text, with semicolons and newlines, and skips one line.
            resetPreviewForFileLocation(serverFile.isSelected());
            semiType.setSelected(true);
            newlineType.setSelected(true);
            spinnerModel.setValue(new Integer(1));
        } else {
            // OpenBase
            previewTable.setVisible(false);
            noPreviewLabel.setText(MessageFormat.format(
                strings.getString("noPreviewType"), noPreviewText[1]));
            previewTableCard.show(previewTableContent, "NoPreview");
            colOtherDelimiter.setText(" , ");
            colOtherType.setSelected(true);
            newlineType.setSelected(true);
            spinnerModel.setValue(new Integer(0));
        }
    }

    /**
        Reset the preview for the file location type.  Since
        only text and access files can be previewed, the other
        file types must be filtered.
        @param server true if the file is being imported from server
     */
    private void resetPreviewForFileLocation(boolean server) {
        if (previewPanel == null || 
                !textType.isSelected() && !accessType.isSelected()) {
            return;
        }

        // A server file on a remote connection cannot be read here, so the message card is shown
        // and previewTable is hidden, which makes updatePreviewTable return at once.
        if (!connection.isLocalHost() && server) {
            // previewing server files not allowed
            noPreviewLabel.setText(strings.getString("noPreviewServer"));
            previewTableCard.show(previewTableContent, "NoPreview");
            previewTable.setVisible(false);
        } else {
            previewTableCard.show(previewTableContent, "PreviewText");
            previewTable.setVisible(true);
        }
    }

    /**
        Reset the table panel options based on the import file type
    */
    private void resetTablePanel() {
        if (tablePanel == null) {
            return;
        }

        // Defaults per type: the three checks start on, and removeSingles is on only for obType.
        // columnsInFile is checked for accessType and locked off for fbType and obType, which
        // removes the matching card from the path.
        stopOnError.setSelected(true);
        enforceConstraints.setSelected(true);
        removeDoubles.setSelected(true);

        if (textType.isSelected()) {
            removeSingles.setSelected(false);
            columnsInFile.setSelected(false);
            columnsInFile.setEnabled(true);
        } else if (fbType.isSelected()) {
            removeSingles.setSelected(false);
            columnsInFile.setSelected(false);
            columnsInFile.setEnabled(false);
        } else if (accessType.isSelected()) {
            removeSingles.setSelected(false);
            columnsInFile.setSelected(true);
            columnsInFile.setEnabled(true);
        } else {
            removeSingles.setSelected(true);
            columnsInFile.setSelected(false);
            columnsInFile.setEnabled(false);
        }
    }

    /**
        Update the column delimiter then the preview table
    */
    final void updateColDelimiter() {
        // The field text is normalised to the escaped display form, written back, and converted to
        // real characters. Example: typing a backslash and t leaves the text as it is and sets
        // colDelimiter to a tab. The preview is re-parsed only when the delimiter is non-empty and
        // different.
        String otherColDisplay = delimiterToDisplay(colOtherDelimiter.getText());
        colOtherDelimiter.setText(otherColDisplay);
        String delimiter = displayToDelimiter(otherColDisplay);

        if (delimiter.length() > 0 && !colDelimiter.equals(delimiter)) {
            colDelimiter = delimiter;
            updatePreviewTable();
        }
    }

    /**
        Update the row delimiter then the preview table
    */
    final void updateRowDelimiter() {
        // Same steps as updateColDelimiter, for the row delimiter.
        String otherRowDisplay = delimiterToDisplay(rowOtherDelimiter.getText());
        rowOtherDelimiter.setText(otherRowDisplay);
        String delimiter = displayToDelimiter(otherRowDisplay);

        if (delimiter.length() > 0 && !rowDelimiter.equals(delimiter)) {
            rowDelimiter = delimiter;
            updatePreviewTable();
        }
    }

    /**
        Create the import SQL INPUT expression.
    */
    private void doImportSQL() {
        // Builds one statement from the state of all cards and runs it. Example for schema S,
        // table T and file data.txt with tab and newline: INSERT INTO "S"."T" FROM INPUT(FILE =
        // 'data.txt',TYPE = ...,RSEP = ..., CSEP = ...,SKIP = 0,CHECK = true, followed by RDQ, RSQ
        // and STOP.
        StringBuffer sql = new StringBuffer(2048);

        sql.append("INSERT INTO ");
        sql.append("\"" + currSchema + "\".\"" + currTable + "\"");
        sql.append(" FROM INPUT(FILE = '");
        // A leading '<' is written before the path when localFile is selected.
        if (localFile.isSelected()) {
            sql.append('<');
        }
        sql.append(importFile.getText() + "'");
        sql.append(",TYPE = ");
        // textType and accessType send the same TYPE value.
        if (textType.isSelected() || accessType.isSelected()) {
            sql.append("'Access'");
        } else if (fbType.isSelected()) {
            sql.append("'FrontBase'");
        } else {
            sql.append("'OpenBase'");
        }
        // Delimiters go into the SQL in escaped display form, so a newline is written as a
        // backslash and n.
        sql.append(",RSEP = '" + delimiterToDisplay(rowDelimiter) + "'");
        sql.append(",CSEP = '" + delimiterToDisplay(colDelimiter) + "'");
        sql.append(",SKIP = " + spinnerModel.getValue());
        sql.append(",CHECK = " + enforceConstraints.isSelected());
        sql.append(",RDQ = " + removeDoubles.isSelected());
        sql.append(",RSQ = " + removeSingles.isSelected());
        sql.append(",STOP = " + stopOnError.isSelected());
        // COLUMNS and UNIQUE are sent only when the matching card was used, that is, when
        // columnsInFile is enabled and unchecked. colList[0] is the unique table column and
        // colList[1] the parenthesised column list.
        if (columnsInFile.isEnabled() && !columnsInFile.isSelected()) {
            String[] colList = columnMatchTable.getTableColumnListAndUnique();

            if (colList[0].length() > 0) {
                sql.append(",UNIQUE = \"" + colList[0] + "\"");
            }
            sql.append(",COLUMNS = " + colList[1]);
        }
        sql.append(')');

        try {
            connection.execute(sql.toString());
        } catch (Exception e) {
            // On failure the error is shown and the dialog stays open, so settings can be changed
            // and Finished pressed again.
            connection.showErrorDialog(this, e, 51);
            return;
        }

        // Need to close down
        dispose();
    }        

    /**
        Replace any character to it's displayed delimiter in escaped form
    */
    private String delimiterToDisplay(String s) {
        // The patterns match the real newline, tab and carriage return characters, and each
        // replacement yields a literal backslash followed by a letter. Example: a tab becomes the
        // two characters backslash and t.
        return s.replaceAll("\\n", "\\\\n").
                replaceAll("\\t", "\\\\t").
                replaceAll("\\r", "\\\\r");
    }

    /**
        Replace any escaped character to it's delimiter representation
    */
    private String displayToDelimiter(String s) {
        // The reverse mapping: each pattern matches a literal backslash followed by n, t or r and
        // puts in the real character; other text passes through unchanged.
        return s.replaceAll("\\\\n", "\n").
                replaceAll("\\\\t", "\t").
                replaceAll("\\\\r", "\r");
    }

    /**
        Respond to actions on buttons that show/hide cards
        depending on the action.
        @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the action command. It is compared with the resource strings used for the
        // button labels, with the literal file-type labels, and with "comboBoxChanged", the
        // command a JComboBox sends by default when its selection changes.
        String actionString = e.getActionCommand();

        if (actionString.equals(strings.getString("setImportFile"))) {
            showImportFileDialog();
        } else if (actionString.equals(strings.getString("next"))) {
            showNextPanel();
        } else if (actionString.equals(strings.getString("previous"))) {
            showPreviousPanel();
        } else if (actionString.equals(strings.getString("cancel"))) {
            dispose();
        } else if (actionString.equals(strings.getString("finished"))) {
            doImportSQL();
        } else if (actionString.equals("Text File") ||
                actionString.equals("FrontBase") ||
                actionString.equals("Microsoft Access") ||
                actionString.equals("OpenBase")) {
            // A new file type resets both later cards to that type's defaults; each reset returns
            // if its card does not exist yet.
            resetPreviewPanel();
            resetTablePanel();
        } else if (actionString.equals("comboBoxChanged")) {
            // A new schema invalidates the cached column names before the table list is swapped.
            lastColNames = new Vector();
            updateSchemaTables();
        }
    }

    /**
     * Gives notification that attributes in the document have changed.
     * Updates the next button or the column matching for the document.
     *
     * @see DocumentListener
     * @param e document event
     */
    public void changedUpdate(DocumentEvent e) {
        // All three DocumentListener methods route the same way: the file name document toggles
        // Next, and the data column count document recounts and rebuilds the match rows.
        Document d = e.getDocument();

        if (d == importFileDocument) {
            disableImportFileIfNotEqual();
        } else if (d == numDataColsDocument) {
            updateMatchOnColCount();
        }
    }

    /**
     * Gives notification that there was an insert into the document.
     * Updates the next button or the column matching for the document.
     *
     * @see DocumentListener
     * @param e document event
     */
    public void insertUpdate(DocumentEvent e) {
        Document d = e.getDocument();
        
        if (d == importFileDocument) {
            disableImportFileIfNotEqual();
        } else if (d == numDataColsDocument) {
            // Only reached after updateColumnPanel has re-attached the listener, so lastColNames
            // holds the current table's columns.
            updateMatchOnColCount();
        }
    }

    /**
     * Gives notification that a portion of the document has been removed.
     * Updates the next button or the column matching for the document.
     *
     * @see DocumentListener
     * @param e document event
     */
    public void removeUpdate(DocumentEvent e) {
        Document d = e.getDocument();
        
        if (d == importFileDocument) {
            disableImportFileIfNotEqual();
        } else if (d == numDataColsDocument) {
            updateMatchOnColCount();
        }
    }

    /**
        Enable the next button only when an import file is given
     */
    private void disableImportFileIfNotEqual() {
        try {
            // Next is enabled exactly when the file name is non-empty; spaces alone count as
            // non-empty.
            next.setEnabled((importFileDocument.getLength() > 0));
        } catch (Exception e) {
            next.setEnabled(false);
        }
    }

    /**
     * Recounts and then rebuilds every match row, so choices made in the matching table are
     * replaced whenever the typed count changes.
     */
    private void updateMatchOnColCount() {
        updateColCounts();
        updateMatchData();
    }

    /**
        Fires when the item state of a radio button or check box changes
    */
    public void itemStateChanged(ItemEvent e) {
        // getItem gives the button whose state changed. A switch inside a ButtonGroup raises
        // DESELECTED for the old button as well as SELECTED for the new one.
        Object source = e.getItem();
        int stateChange = e.getStateChange();

        // Choosing "other" enables its field and applies whatever the field already holds. Leaving
        // it only disables the field, because the newly selected button sets its own delimiter.
        if (source == colOtherType) {
            if (stateChange == ItemEvent.SELECTED) {
                colOtherDelimiter.setEnabled(true);
                updateColDelimiter();
            } else {
                colOtherDelimiter.setEnabled(false);
            }
        } else if (source == rowOtherType) {
            if (stateChange == ItemEvent.SELECTED) {
                rowOtherDelimiter.setEnabled(true);
                updateRowDelimiter();
            } else {
                rowOtherDelimiter.setEnabled(false);
            }
        } else if (source == tabType && stateChange == ItemEvent.SELECTED && !colDelimiter.equals("\t")) {
            colDelimiter = "\t";
            updatePreviewTable();
        } else if (source == commaType && stateChange == ItemEvent.SELECTED && !colDelimiter.equals(",")) {
            colDelimiter = ",";
            updatePreviewTable();
        } else if (source == semiType && stateChange == ItemEvent.SELECTED && !colDelimiter.equals(";")) {
            colDelimiter = ";";
            updatePreviewTable();
        } else if (source == newlineType && stateChange == ItemEvent.SELECTED && !colDelimiter.equals("\n")) {
            rowDelimiter = "\n";
            updatePreviewTable();
        } else if (source == columnsInFile) { 
            // A checked columnsInFile makes the matching card unnecessary, so Finished replaces
            // Next; either one is enabled only once a table is chosen.
            if (stateChange == ItemEvent.SELECTED) {
                next.setEnabled(false);
                finished.setEnabled(currTable.length() > 0);
            } else {
                finished.setEnabled(false);
                next.setEnabled(currTable.length() > 0);
            }
        } else if (source == serverFile) {
            // The browse button is available only on a remote connection while serverFile is
            // deselected.
            setFile.setEnabled(!connection.isLocalHost() && stateChange != ItemEvent.SELECTED);
            resetPreviewForFileLocation(stateChange == ItemEvent.SELECTED);
            // The file location affects how the data column count is found, so the match rows are
            // rebuilt the next time.
            lastColNames = new Vector();
        }
    }

    /**
     * Invoked when a key has been pressed.
     * @see KeyListener
     * @param evt KeyEvent
     */
    public void keyPressed(KeyEvent evt) {
        switch (evt.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            // Enter on an empty field falls back to tab (or newline), which deselects the other
            // option and disables the field. The update call that follows then sees an empty
            // delimiter and changes nothing.
            if (evt.getSource() == colOtherDelimiter) {
                if (colOtherDelimiter.getText().length() == 0) {
                    tabType.setSelected(true);
                }
                updateColDelimiter();
            } else if (evt.getSource() == rowOtherDelimiter) {
                if (rowOtherDelimiter.getText().length() == 0) {
                    newlineType.setSelected(true);
                }
                updateRowDelimiter();
            }
        }
    }

    /**
     * Invoked when a key has been released.
     * @see KeyListener
     * @param evt KeyEvent
     */
    public void keyReleased(KeyEvent evt) {
    }

    /**
     * Invoked when a key has been typed.
     * @see KeyListener
     * @param evt KeyEvent
     */
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Invoked when the target of the change has been modified
     * @see ChangeListener
     * @param evt ChangeEvent
     */
    public void stateChanged(ChangeEvent evt) {
        // Registered on the lines-to-skip spinner model, so every new value re-parses the preview.
        updatePreviewTable();
    }

    /**
        Match the columns of the data file to the database's columns.
    */
    static class FBJMatchColumnTable extends JTable {
        /**
         * Vector of Object[2] rows as built by updateMatchData: the table column name, then the
         * chosen data column label.
         */
        Vector data;
        // Make sure every column of the data file can be associated
        int matchedColumns;
        /**
         * matchedColumns must equal dataColumnCount for getTableColumnListAndUnique to produce
         * output; setData sets both to the same value.
         */
        int dataColumnCount;
        final FBJImportPanel importPanel;

        /**
            Create the table with two columns: the table columns as
            text and a combo box containing the columns in the file.
         */
        public FBJMatchColumnTable(FBJImportPanel panel) {
            importPanel = panel;
            data = new Vector();
            matchedColumns = 0;
            dataColumnCount = 0;

            setDefaultRenderer(Object.class, new CellRenderer(this));
            setIntercellSpacing(new Dimension(0, 1));
            setRowHeight(18);
            getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
            setGridColor(Color.white);
            setModel(new FBJImportPanelClosure7(this, panel));
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        /**
            Set the table with the default rows.  The object should contain
            an vector to hold the columns.
            @param data Vector
            @param dataColumnCount number of columns in the data file
         */
        public void setData(Vector data, int dataColumnCount) {
            this.data = data;
            // The combo editor for column 1 is rebuilt before the change event, so its options
            // match the new data column count. The counts are stored afterwards and Finished is
            // enabled.
            updateDataColumnEditor();
            ((AbstractTableModel)getModel()).fireTableDataChanged();
            this.dataColumnCount = dataColumnCount;
            matchedColumns = dataColumnCount;
            importPanel.finished.setEnabled(true);
        }

        /**
            Runs through table rows determining which table column
            matches which data column.  If the columns are not all matched
            an empty array is returned.

            @return String[2] first entry - the unique column, 
                              second entry - list of imported columns
         */
        public String[] getTableColumnListAndUnique() {
            String[] returnArray = new String[2];

            // When the counts differ, both entries of the returned array are null.
            if (matchedColumns != dataColumnCount) {
                return returnArray;
            }

            StringBuffer tableColumns = new StringBuffer(1024);
            String uniqueColumns = "";
            int colLen = dataColumnCount;
            // importColumns is indexed by data column position, so the list follows file order
            // rather than table order.
            String[] importColumns = new String[colLen];
    
            // Run through the table and gather the collected table columns
            // and pieces together the encoded table columns.
            for (int i = 0; i < data.size(); i++) {
                // Example with two data columns: rows (id, inputColumn 2), (name, inputColumn 1)
                // and (code, Unique) give UNIQUE "code" and COLUMNS ("name","id"). When several
                // rows pick Unique, the last one wins.
                String inputColumn = (String)getValueAt(i, 1);

                if (inputColumn.equals(importPanel.strings.getString("none"))) {
                    // No import column is associated with this
                    // table column.
                    continue;
                }

                if (inputColumn.equals("Unique")) {
                    uniqueColumns = (String)getValueAt(i, 0);
                } else {
                    // Place the table column in the right place
                    importColumns[getInputColIndex(inputColumn)] = (String)getValueAt(i, 0);
                }
            }

            returnArray[0] = uniqueColumns;

            // Column names are double-quoted and comma-separated inside one pair of parentheses.
            tableColumns.append("(\"" + importColumns[0] + "\"");

            for (int i = 1; i < colLen; i++) {
                tableColumns.append(",\"" + importColumns[i] + "\"");
            }
            tableColumns.append(")");
            returnArray[1] = tableColumns.toString();

            return returnArray;
        }

        /**
            Gets the index of the input column
            @param inputColumn the input column created by the data file
            @return int the column index
         */
        private int getInputColIndex(String inputColumn) {
            int index = -1;
            String inputColString = importPanel.strings.getString("inputColumn");

            // A label is the inputColumn resource string, a space and a 1-based number, so the
            // number 3 gives index 2. A label without that prefix gives -1.
            if (inputColumn.startsWith(inputColString)) {
                index = Integer.valueOf(inputColumn.substring(inputColString.length() + 1)).intValue() - 1;
            }

            return index;
        }

        /**
            Updates the data column editor columns based on the number of
            columns shown in the preview table, or the number of import
            columns when there is no preview.
         */
        public void updateDataColumnEditor() {
            JComboBox inputCombo = new JComboBox();
            String inputColString = importPanel.strings.getString("inputColumn");
            int colLen;

            // The number of options follows the preview when it is visible and the typed count
            // otherwise. Example: three data columns give options numbered 1 to 3, then the none
            // string, then Unique.
            if (importPanel.previewTable.isVisible()) {
                colLen = importPanel.previewTable.getColumnCount();
            } else {
                colLen = importPanel.numImportCols;
            }

            for (int i = 0; i < colLen; i++) {
                inputCombo.addItem(inputColString + " " + (i + 1));
            }
            inputCombo.addItem(importPanel.strings.getString("none"));
            inputCombo.addItem("Unique");

            ComboBoxRenderer renderer = new ComboBoxRenderer(this);
            inputCombo.setRenderer(renderer);
            renderer.setPreferredSize(new Dimension(120, 18));
            inputCombo.setBackground(Color.white);
            // A DefaultCellEditor around the combo lets each row pick its data column from these
            // options.
            getColumnModel().getColumn(1).setCellEditor(
                new DefaultCellEditor(inputCombo));
        }

        /**
            The <code>HeaderRenderer</code> is a cell renderer which adds a 
            custom padding to the table header cells
        */
        static class HeaderRenderer extends DefaultTableCellRenderer {
            private final FBJMatchColumnTable matchTable;

            public HeaderRenderer(FBJMatchColumnTable table) {
                matchTable = table;
                setOpaque(true);
                // Wraps the look-and-feel header border with one pixel of padding on the left and
                // right.
                setBorder(BorderFactory.createCompoundBorder
                    (UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
            }

            public Component getTableCellRendererComponent(JTable table, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                // Only the value is set, so headers look the same whatever the selection or focus.
                setValue(value);
                return this;
            }
        }

        /**
            The <code>CellRenderer</code> is a cell renderer which sets the label
            text as required
        */
        static class CellRenderer extends DefaultTableCellRenderer {
            private final FBJMatchColumnTable matchTable;

            CellRenderer(FBJMatchColumnTable table) {
                matchTable = table;
            }

            public Component getTableCellRendererComponent(JTable table, Object value, 
                    boolean isSelected, boolean hasFocus, int row, int column) {  
                // hasFocus is passed as false, so the focused cell gets no focus border.
                Component component = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

                // When FBJManager.vers lacks "mac", the label gets 4 pixels of padding on each
                // side.
                if (FBJManager.vers.indexOf("mac") == -1) {
                    // Default border only if Mac
                    ((JLabel)component).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
                }

                return component;
            }
        }

        /**
            <code>ComboBoxRenderer</code> is a special rendering class which provides the renderer
            for combo box columns.
        */
        static class ComboBoxRenderer extends JLabel implements ListCellRenderer {
            private final FBJMatchColumnTable matchTable;

            public ComboBoxRenderer(FBJMatchColumnTable table) {
                matchTable = table;
                // Opaque so that the background colours set for each entry are painted.
                setOpaque(true);
            }

            public Component getListCellRendererComponent(JList list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                // The value's toString text is shown as it is, and the colours follow the list's
                // selection colours, so the highlighted entry stands out.
                setText(value.toString());

                if (isSelected) {
                    setBackground(list.getSelectionBackground());
                    setForeground(list.getSelectionForeground());
                } else {
                    setBackground(list.getBackground());
                    setForeground(list.getForeground());
                }

                return this;
            }
        }
    }
}
