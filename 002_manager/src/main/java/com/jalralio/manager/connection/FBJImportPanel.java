/*
 * Runs a modal, four-step wizard that imports a delimited data file into a database table through
 * an FBJSharedConnection. The steps are file details, delimiters with a preview, target table with
 * options, and column mapping. They are cards in infoContent, and each card after the first is
 * built on the first Next that reaches it. cardIndex tracks the step, while fields such as
 * colDelimiter, rowDelimiter, currSchema, currTable, numImportCols, numTableCols and lastColNames
 * carry choices from one step to the next. The dialog is itself the listener for its buttons,
 * radio buttons, text documents, keys and spinner, and it dispatches on action command text or on
 * the event source. Finished assembles an INSERT ... FROM INPUT statement from the chosen options,
 * runs it on the connection, and closes the dialog only if it succeeds.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJReadOnlyComboBox;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;
import com.jalralio.manager.util.FBJTextField;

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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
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
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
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
 * actionPerformed tells controls apart by their action command text, so a button's command must
 * equal the resource string or literal it is compared against there. The other listener methods
 * compare the event source or document by identity.
 */
public class FBJImportPanel
	extends JDialog
	implements ActionListener, DocumentListener, ItemListener, KeyListener, ChangeListener, FBJConstants {

	/**
	 * Step indices stored in cardIndex. They must match the position of each card in infoContent,
	 * because navigation uses CardLayout next and previous rather than card names.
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

	private ResourceBundle strings = FBJManager.resbundle;
	/**
	 * Header texts for the two columns of the column-matching table: the table column and the file
	 * data mapped to it.
	 */
	private String[] matchTableColumnNames =
		{ strings.getString("importPanelMatchColumnLabel"), strings.getString("importPanelMatchDataLabel")};

	private FBJButton cancel;
	private FBJButton previous;
	private FBJButton next;
	private FBJButton finished;
	/**
	 * Owner for the file chooser and the message dialogs opened from this wizard.
	 */
	private JFrame parent;
	private FBJSharedConnection connection;

	private CardLayout infoCard;
	private CardLayout previewTableCard;
	private int cardIndex = 0;
	private JPanel infoContent;
	private JPanel previewTableContent;
	private JPanel previewPanel;
	private JPanel tablePanel;
	private JPanel columnPanel;

	private FBJRadioButton localFile;
	private FBJRadioButton serverFile;
	private FBJButton setFile;
	private FBJTextField importFile;
	private FBJTextField colOtherDelimiter;
	private FBJTextField rowOtherDelimiter;
	/**
	 * Holds the real delimiter characters, not their escaped display form; doImportSQL escapes
	 * them again with delimiterToDisplay when it writes RSEP and CSEP.
	 */
	private String colDelimiter = "\t";
	private String rowDelimiter = "\n";
	private Document importFileDocument;
	private FBJRadioButton textType;
	private FBJRadioButton fbType;
	private FBJRadioButton accessType;
	private FBJRadioButton obType;

	private FBJLabel noPreviewLabel;
	/**
	 * Arguments for MessageFormat in the no-preview message, one single-element row for each file
	 * type whose content is not previewed.
	 */
	private Object[][] noPreviewText;
	private FBJRadioButton tabType;
	private FBJRadioButton commaType;
	private FBJRadioButton semiType;
	private FBJRadioButton newlineType;
	private FBJRadioButton colOtherType;
	private FBJRadioButton rowOtherType;
	private FBJReadOnlyTable previewTable;
	private FBJReadOnlyTable schemaTables;
	private ListSelectionListener schemaTablesSelListener;
	private SpinnerNumberModel spinnerModel;
	private JComboBox schemas;
	private JCheckBox stopOnError;
	private JCheckBox enforceConstraints;
	private JCheckBox removeDoubles;
	private JCheckBox removeSingles;
	private JCheckBox columnsInFile;
	/**
	 * Lists base tables sorted by schema and then by table. updateTablePanel depends on this order
	 * to group tables by schema in a single pass.
	 */
	private String tableSQL =
	"select \"schema_name\", \"table_name\" from information_schema.tables t1, information_schema.schemata t2 "
		+ "where t1.schema_pk = t2.schema_pk and t1.table_type = 'BASE TABLE' order by \"schema_name\", \"table_name\"";
	/**
	 * One element per schema, at the same index as that schema in the schemas combo box. Each
	 * element is a Vector of one-cell row Vectors, ready for DefaultTableModel.
	 */
	private Vector tables;
	private String currSchema = "";
	/**
	 * An empty currTable means no table is selected, and the code uses that to keep Next and
	 * Finished disabled.
	 */
	private String currTable = "";
	private FBJLabel matchMessage;
	private Vector schemaTablesColHeaderName;
	private FBJMatchColumnTable columnMatchTable;
	/**
	 * Column names of the table the match table was last built for. Replacing it with an empty
	 * Vector forces updateColumnPanel to rebuild the mapping.
	 */
	private Vector lastColNames;
	private FBJTextField numDataCols;
	private Document numDataColsDocument;
	private FBJLabel numDataColsLabel;
	/**
	 * numTableCols is the column count of the target table. numImportCols is the number of data
	 * columns expected in the file.
	 */
	private int numTableCols;
	private int numImportCols;
	private FBJTableColumnAdjuster previewTableAdjuster;
	
	/**
	 * The dialog is modal, so setVisible(true) at the end blocks until dispose is called, and the
	 * constructor does not return until the wizard is closed.
	 */
	public FBJImportPanel(JFrame parent, FBJSharedConnection connection) {
		super(parent, true);
		setTitle(strings.getString("importFileDialogTitle"));
		this.parent = parent;
		this.connection = connection;
		setSize(new Dimension(540, 450));
		setResizable(false);
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		gb.weightx = 1.0;
		// A vertical weight of 9 against 1 for the button row gives the step area almost all of
		// the extra height.
		gb.weighty = 9.0;
		gb.fill = GridBagConstraints.BOTH;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.gridheight = GridBagConstraints.RELATIVE;
		getContentPane().add(getInfoPane(), gb);
		gb.gridy = 1;
		gb.weighty = 1.0;
		gb.anchor = GridBagConstraints.SOUTH;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(getButtonPane(), gb);
		setLocationRelativeTo(parent);
		setVisible(true);
	}
	/**
	 * Only the first step is added here. showNextPanel appends the later cards in step order,
	 * which keeps CardLayout's next and previous in line with cardIndex.
	 */
	private JPanel getInfoPane() {
		infoCard = new CardLayout();
		infoContent = new JPanel(infoCard);
		infoContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		infoContent.add(getFileDetailsPanel(), "FileDetails");
		return infoContent;
	}
	/**
	 * Next, Previous and Finished start disabled. Typing a path into importFile enables Next
	 * through disableImportFileIfNotEqual.
	 */
	private JPanel getButtonPane() {
		cancel = new FBJButton(strings.getString("cancel"), this);
		previous = new FBJButton(strings.getString("previous"), this);
		next = new FBJButton(strings.getString("next"), this);
		finished = new FBJButton(strings.getString("finished"), this);
		previous.setEnabled(false);
		next.setEnabled(false);
		finished.setEnabled(false);
		JPanel buttonPane = new JPanel(new GridBagLayout());
		buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		GridBagConstraints gb = new GridBagConstraints();
		gb.anchor = GridBagConstraints.WEST;
		gb.weightx = 1.0;
		buttonPane.add(cancel, gb);
		Box buttons = Box.createHorizontalBox();
		buttons.add(previous);
		buttons.add(next);
		gb.anchor = GridBagConstraints.CENTER;
		buttonPane.add(buttons, gb);
		gb.anchor = GridBagConstraints.EAST;
		buttonPane.add(finished, gb);
		return buttonPane;
	}
	private JPanel getFileDetailsPanel() {
		GridBagConstraints gb = new GridBagConstraints();
		JPanel fileDetailsPanel = new JPanel(new GridBagLayout());
		ButtonGroup locButtons = new ButtonGroup();
		localFile = new FBJRadioButton(strings.getString("localFile"));
		serverFile = new FBJRadioButton(strings.getString("serverFile"));
		locButtons.add(localFile);
		locButtons.add(serverFile);
		JPanel locPanel = new JPanel(new GridLayout(1, 2, 3, 5));
		gb.weightx = 1.0;
		gb.anchor = GridBagConstraints.CENTER;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		locPanel.add(localFile);
		locPanel.add(serverFile);
		fileDetailsPanel.add(locPanel, gb);
		gb.gridy = 1;
		gb.anchor = GridBagConstraints.EAST;
		gb.gridwidth = 1;
		// File path row: the label, a text field whose document listener controls Next, and the
		// browse button.
		fileDetailsPanel.add(new FBJLabel(strings.getString("importFile"), SwingConstants.TRAILING), gb);
		importFile = new FBJTextField();
		importFileDocument = importFile.getDocument();
		importFileDocument.addDocumentListener(this);
		gb.anchor = GridBagConstraints.WEST;
		gb.weightx = 1.0;
		gb.gridwidth = GridBagConstraints.RELATIVE;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.insets = new Insets(5, 5, 5, 5);
		fileDetailsPanel.add(importFile, gb);
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.fill = GridBagConstraints.NONE;
		gb.insets = new Insets(0, 0, 0, 0);
		setFile = new FBJButton(strings.getString("setImportFile"), this);
		fileDetailsPanel.add(setFile, gb);
		gb.gridy = 2;
		gb.anchor = GridBagConstraints.EAST;
		gb.gridwidth = 1;
		gb.gridheight = GridBagConstraints.REMAINDER;
		fileDetailsPanel.add(new FBJLabel(strings.getString("fileType"), SwingConstants.TRAILING), gb);
		ButtonGroup fileTypes = new ButtonGroup();
		textType =
			new FBJRadioButton(
				strings.getString("importPanelFileTypeTextLabel"),
				(ActionListener) this,
				true);
		// These labels are literals, and actionPerformed compares against the same literals to
		// recognise a change of file type.
		fbType = new FBJRadioButton("FrontBase", (ActionListener) this);
		accessType = new FBJRadioButton("Microsoft Access", (ActionListener) this);
		obType = new FBJRadioButton("OpenBase", (ActionListener) this);
		fileTypes.add(textType);
		fileTypes.add(fbType);
		fileTypes.add(accessType);
		fileTypes.add(obType);
		Box rButtons = Box.createVerticalBox();
		rButtons.add(textType);
		rButtons.add(fbType);
		rButtons.add(accessType);
		rButtons.add(obType);
		gb.anchor = GridBagConstraints.WEST;
		gb.insets = new Insets(5, 5, 5, 5);
		fileDetailsPanel.add(rButtons, gb);
		// Both branches select the server-file option and disable both location buttons. Only a
		// remote connection attaches serverFile's item listener, and it does so before
		// setSelected, so itemStateChanged runs with SELECTED and turns off the browse button.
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
		return fileDetailsPanel;
	}
	/**
	 * Builds the delimiter and preview step: column and row delimiter choices, the lines-to-skip
	 * spinner, and a card that shows either the parsed preview table or a no-preview message.
	 */
	private JPanel getPreviewPanel() {
		previewPanel = new JPanel(new GridBagLayout());
		JPanel delimPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.anchor = GridBagConstraints.WEST;
		gb.insets = new Insets(0, 0, 0, 75);
		delimPanel.add(new FBJLabel(strings.getString("columnDelimiter")), gb);
		gb.gridx = 1;
		gb.anchor = GridBagConstraints.CENTER;
		gb.gridwidth = 1;
		delimPanel.add(new FBJLabel(strings.getString("rowDelimiter")), gb);
		Box linesToSkip = Box.createHorizontalBox();
		gb.gridx = GridBagConstraints.RELATIVE;
		gb.anchor = GridBagConstraints.EAST;
		linesToSkip.add(new FBJLabel(strings.getString("linesToSkip"), SwingConstants.TRAILING));
		// Counts from 0 to MAX_LINES in steps of 1. The value is the number of leading rows that
		// updatePreviewTable drops and that doImportSQL sends as SKIP.
		spinnerModel =
			new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(MAX_LINES), new Integer(1));
		linesToSkip.add(new JSpinner(spinnerModel));
		// Each change of the spinner re-reads the file through stateChanged.
		spinnerModel.addChangeListener(this);
		gb.insets = new Insets(0, 0, 0, 75);
		delimPanel.add(linesToSkip, gb);
		ButtonGroup colButtons = new ButtonGroup();
		tabType =
			new FBJRadioButton(strings.getString("tab"), (ItemListener) this, true);
		commaType = new FBJRadioButton(strings.getString("comma"), (ItemListener) this);
		semiType = new FBJRadioButton(strings.getString("semi-colon"), (ItemListener) this);
		colOtherType = new FBJRadioButton(strings.getString("other"), (ItemListener) this);
		colButtons.add(tabType);
		colButtons.add(commaType);
		colButtons.add(semiType);
		colButtons.add(colOtherType);
		gb.gridx = 0;
		gb.anchor = GridBagConstraints.WEST;
		gb.gridy = 1;
		gb.insets = new Insets(0, 0, 0, 0);
		delimPanel.add(tabType, gb);
		gb.gridy = 2;
		delimPanel.add(commaType, gb);
		gb.gridy = 3;
		delimPanel.add(semiType, gb);
		Box colOtherBox = Box.createHorizontalBox();
		// The width of the custom delimiter field depends on whether FBJManager.vers contains
		// "win".
		int len = 3;
		if (FBJManager.vers.indexOf("win") != -1) // Windows machines
			len = 3;
		else // non Windows machines
			len = 2;
		colOtherDelimiter = new FBJTextField(len);
		colOtherDelimiter.addKeyListener(this);
		colOtherDelimiter.setEnabled(false);
		// Leaving the field empty falls back to tab. Selecting tabType deselects colOtherType,
		// which disables this field and sets colDelimiter to a tab; updateColDelimiter then
		// ignores the empty text.
		colOtherDelimiter.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (colOtherDelimiter.getText().length() == 0)
					tabType.setSelected(true);
				updateColDelimiter();
			}
		});
		colOtherBox.add(colOtherType);
		colOtherBox.add(colOtherDelimiter);
		gb.gridy = 4;
		delimPanel.add(colOtherBox, gb);
		ButtonGroup rowButtons = new ButtonGroup();
		newlineType =
			new FBJRadioButton(
				strings.getString("newline") + " (\\n)",
				(ItemListener) this,
				true);
		rowOtherType = new FBJRadioButton(strings.getString("other"), (ItemListener) this);
		rowButtons.add(newlineType);
		rowButtons.add(rowOtherType);
		gb.gridx = 1;
		gb.anchor = GridBagConstraints.WEST;
		gb.gridy = 1;
		gb.gridheight = 1;
		delimPanel.add(newlineType, gb);
		delimPanel.add(rowOtherType, gb);
		Box rowOtherBox = Box.createHorizontalBox();
		if (FBJManager.vers.indexOf("win") != -1) // Windows machines
			len = 3;
		else
			len = 2;
		rowOtherDelimiter = new FBJTextField(len);
		rowOtherDelimiter.addKeyListener(this);
		rowOtherDelimiter.setEnabled(false);
		// Same fallback for rows: an empty field selects newline before the field's text is
		// applied.
		rowOtherDelimiter.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (rowOtherDelimiter.getText().length() == 0)
					newlineType.setSelected(true);
				updateRowDelimiter();
			}
		});
		rowOtherBox.add(rowOtherType);
		rowOtherBox.add(rowOtherDelimiter);
		gb.gridy = 2;
		delimPanel.add(rowOtherBox, gb);
		gb.gridy = 3;
		// Two cards: "PreviewText" holds the parsed table and "NoPreview" holds a message label.
		// resetPreviewPanel and resetPreviewForFileLocation switch between them.
		previewTableCard = new CardLayout();
		previewTableContent = new JPanel(previewTableCard);
		JPanel previewTextPanel = new JPanel(new GridBagLayout());
		gb.gridx = 0;
		gb.gridy = 0;
		gb.anchor = GridBagConstraints.WEST;
		gb.insets = new Insets(0, 0, 0, 0);
		gb.gridwidth = 1;
		gb.weighty = 0.;
		previewTextPanel.add(new FBJLabel(strings.getString("fileContentPreview")), gb);
		previewTable = new FBJReadOnlyTable();
		JScrollPane previewScroll =
			new JScrollPane(
				previewTable,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		previewScroll.getViewport().setBackground(Color.white);
		// Kept in a field so updatePreviewTable can recompute column widths after loading new
		// data.
		previewTableAdjuster = new FBJTableColumnAdjuster(previewTable);
		gb.gridy = GridBagConstraints.RELATIVE;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.fill = GridBagConstraints.BOTH;
		gb.weighty = 1.;
		gb.weightx = 1.;
		previewTextPanel.add(previewScroll, gb);
		previewTableContent.add(previewTextPanel, "PreviewText");
		JPanel emptyPreviewPanel = new JPanel(new BorderLayout());
		emptyPreviewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		noPreviewLabel = new FBJLabel();
		noPreviewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		emptyPreviewPanel.add(noPreviewLabel, BorderLayout.CENTER);
		emptyPreviewPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		previewTableContent.add(emptyPreviewPanel, "NoPreview");
		noPreviewText = new Object[2][1];
		noPreviewText[0][0] = "FrontBase";
		noPreviewText[1][0] = "OpenBase";
		gb.gridy = 0;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.fill = GridBagConstraints.NONE;
		gb.anchor = GridBagConstraints.NORTH;
		previewPanel.add(delimPanel, gb);
		gb.anchor = GridBagConstraints.NORTH;
		gb.gridy = GridBagConstraints.RELATIVE;
		gb.fill = GridBagConstraints.BOTH;
		gb.weighty = 9.0;
		gb.gridheight = GridBagConstraints.REMAINDER;
		previewPanel.add(previewTableContent, gb);
		return previewPanel;
	}
	/**
	 * Builds the same preview step as getPreviewPanel, with fixed-width custom delimiter fields
	 * and without keeping a reference to the column adjuster.
	 */
	private JPanel getPreviewPanel_old() {
		previewPanel = new JPanel(new GridBagLayout());
		JPanel delimPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.anchor = GridBagConstraints.WEST;
		gb.insets = new Insets(0, 0, 0, 75);
		delimPanel.add(new FBJLabel(strings.getString("columnDelimiter")), gb);
		gb.gridx = 1;
		gb.anchor = GridBagConstraints.CENTER;
		delimPanel.add(new FBJLabel(strings.getString("rowDelimiter")), gb);
		Box linesToSkip = Box.createHorizontalBox();
		gb.gridx = GridBagConstraints.RELATIVE;
		gb.anchor = GridBagConstraints.EAST;
		linesToSkip.add(new FBJLabel(strings.getString("linesToSkip"), SwingConstants.TRAILING));
		spinnerModel =
			new SpinnerNumberModel(new Integer(0), new Integer(0), new Integer(MAX_LINES), new Integer(1));
		linesToSkip.add(new JSpinner(spinnerModel));
		spinnerModel.addChangeListener(this);
		gb.insets = new Insets(0, 0, 0, 0);
		delimPanel.add(linesToSkip, gb);
		ButtonGroup colButtons = new ButtonGroup();
		tabType =
			new FBJRadioButton(strings.getString("tab"), (ItemListener) this, true);
		commaType = new FBJRadioButton(strings.getString("comma"), (ItemListener) this);
		semiType = new FBJRadioButton(strings.getString("semi-colon"), (ItemListener) this);
		colOtherType = new FBJRadioButton(strings.getString("other"), (ItemListener) this);
		colButtons.add(tabType);
		colButtons.add(commaType);
		colButtons.add(semiType);
		colButtons.add(colOtherType);
		gb.gridx = 0;
		gb.anchor = GridBagConstraints.WEST;
		gb.gridy = 1;
		gb.insets = new Insets(0, 0, 0, 75);
		delimPanel.add(tabType, gb);
		gb.gridy = 2;
		delimPanel.add(commaType, gb);
		gb.gridy = 3;
		delimPanel.add(semiType, gb);
		Box colOtherBox = Box.createHorizontalBox();
		colOtherDelimiter = new FBJTextField(4);
		colOtherDelimiter.addKeyListener(this);
		colOtherDelimiter.setEnabled(false);
		colOtherDelimiter.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (colOtherDelimiter.getText().length() == 0)
					tabType.setSelected(true);
				updateColDelimiter();
			}
		});
		colOtherBox.add(colOtherType);
		colOtherBox.add(colOtherDelimiter);
		gb.gridy = 4;
		delimPanel.add(colOtherBox, gb);
		ButtonGroup rowButtons = new ButtonGroup();
		newlineType =
			new FBJRadioButton(
				strings.getString("newline") + " (\\n)",
				(ItemListener) this,
				true);
		rowOtherType = new FBJRadioButton(strings.getString("other"), (ItemListener) this);
		rowButtons.add(newlineType);
		rowButtons.add(rowOtherType);
		gb.gridx = 1;
		gb.anchor = GridBagConstraints.WEST;
		gb.gridy = 1;
		gb.gridheight = 1;
		delimPanel.add(newlineType, gb);
		delimPanel.add(rowOtherType, gb);
		Box rowOtherBox = Box.createHorizontalBox();
		rowOtherDelimiter = new FBJTextField(4);
		rowOtherDelimiter.addKeyListener(this);
		rowOtherDelimiter.setEnabled(false);
		rowOtherDelimiter.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (rowOtherDelimiter.getText().length() == 0)
					newlineType.setSelected(true);
				updateRowDelimiter();
			}
		});
		rowOtherBox.add(rowOtherType);
		rowOtherBox.add(rowOtherDelimiter);
		gb.gridy = 2;
		delimPanel.add(rowOtherBox, gb);
		gb.gridy = 3;
		previewTableCard = new CardLayout();
		previewTableContent = new JPanel(previewTableCard);
		JPanel previewTextPanel = new JPanel(new GridBagLayout());
		gb.gridx = 0;
		gb.gridy = 0;
		gb.anchor = GridBagConstraints.WEST;
		gb.insets = new Insets(0, 0, 0, 0);
		gb.gridwidth = 1;
		gb.weighty = 0.;
		previewTextPanel.add(new FBJLabel(strings.getString("fileContentPreview")), gb);
		previewTable = new FBJReadOnlyTable();
		JScrollPane previewScroll =
			new JScrollPane(
				previewTable,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		previewScroll.getViewport().setBackground(Color.white);
		new FBJTableColumnAdjuster(previewTable);
		gb.gridy = GridBagConstraints.RELATIVE;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.fill = GridBagConstraints.BOTH;
		gb.weighty = 1.;
		gb.weightx = 1.;
		previewTextPanel.add(previewScroll, gb);
		previewTableContent.add(previewTextPanel, "PreviewText");
		JPanel emptyPreviewPanel = new JPanel(new BorderLayout());
		emptyPreviewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		noPreviewLabel = new FBJLabel();
		noPreviewLabel.setHorizontalAlignment(SwingConstants.CENTER);
		emptyPreviewPanel.add(noPreviewLabel, BorderLayout.CENTER);
		emptyPreviewPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		previewTableContent.add(emptyPreviewPanel, "NoPreview");
		noPreviewText = new Object[2][1];
		noPreviewText[0][0] = "FrontBase";
		noPreviewText[1][0] = "OpenBase";
		gb.gridy = 0;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.fill = GridBagConstraints.NONE;
		gb.anchor = GridBagConstraints.NORTH;
		previewPanel.add(delimPanel, gb);
		gb.anchor = GridBagConstraints.NORTH;
		gb.gridy = GridBagConstraints.RELATIVE;
		gb.fill = GridBagConstraints.BOTH;
		gb.weighty = 9.0;
		gb.gridheight = GridBagConstraints.REMAINDER;
		previewPanel.add(previewTableContent, gb);
		return previewPanel;
	}
	/**
	 * Builds the target-table step: a schema combo box, a single-selection list of that schema's
	 * tables, and the import option check boxes.
	 */
	private JPanel getTablePanel() {
		tablePanel = new JPanel(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		gb.anchor = GridBagConstraints.WEST;
		tablePanel.add(new FBJLabel(strings.getString("importIntoTable"), SwingConstants.TRAILING), gb);
		gb.weightx = 1.0;
		gb.gridy = 1;
		schemas = new FBJReadOnlyComboBox();
		tablePanel.add(schemas, gb);
		// Seeds currSchema with the connection's current schema, so the first updateTablePanel
		// preselects it.
		currSchema = connection.getCurrentSchema();
		gb.weightx = 1.0;
		gb.weighty = 9.0;
		gb.gridy = 2;
		gb.gridheight = GridBagConstraints.REMAINDER;
		gb.fill = GridBagConstraints.BOTH;
		schemaTablesColHeaderName = new Vector();
		schemaTablesColHeaderName.add(strings.getString("importPanelTablesColumnHeader"));
		schemaTables = new FBJReadOnlyTable();
		schemaTables.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Keeps currTable and the navigation buttons in step with the table selection. Next is
		// offered only when a column mapping step is needed, meaning columnsInFile is enabled and
		// unchecked. Otherwise Finished is offered directly.
		schemaTablesSelListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events while a selection is still being dragged, so only
				// the settled selection is handled.
				if (e.getValueIsAdjusting())
					return;
				ListSelectionModel src = (ListSelectionModel) e.getSource();
				if (src.isSelectionEmpty()) {
					currTable = "";
					next.setEnabled(false);
					finished.setEnabled(false);
				} else {
					currTable =
						(String) schemaTables.getValueAt(
							src.getMinSelectionIndex(),
							0);
					next.setEnabled(
						!columnsInFile.isSelected() && columnsInFile.isEnabled());
					finished.setEnabled(columnsInFile.isSelected() || !columnsInFile.isEnabled());
				}
				// A new table selection discards the previous mapping so the column step rebuilds
				// it.
				lastColNames = new Vector();
			}
		};
		JScrollPane schemaTableScroll =
			new JScrollPane(
				schemaTables,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		schemaTableScroll.getViewport().setBackground(Color.white);
		tablePanel.add(schemaTableScroll, gb);
		gb.weightx = 1.0;
		gb.weighty = 9.0;
		gb.gridx = 1;
		gb.gridy = 2;
		gb.fill = GridBagConstraints.NONE;
		gb.gridheight = GridBagConstraints.REMAINDER;
		gb.anchor = GridBagConstraints.NORTH;
		Box vbox = Box.createVerticalBox();
		stopOnError = new FBJCheckBox(strings.getString("stopOnError"));
		vbox.add(stopOnError);
		enforceConstraints = new FBJCheckBox(strings.getString("enforceConstraints"));
		vbox.add(enforceConstraints);
		removeDoubles = new FBJCheckBox(strings.getString("removeDoubles"));
		vbox.add(removeDoubles);
		removeSingles = new FBJCheckBox(strings.getString("removeSingles"));
		vbox.add(removeSingles);
		// When checked, the file carries its own column information, so the mapping step is
		// skipped. itemStateChanged swaps Next and Finished when this box changes.
		columnsInFile = new FBJCheckBox(strings.getString("columnsInFile"));
		columnsInFile.addItemListener(this);
		vbox.add(columnsInFile);
		tablePanel.add(vbox, gb);
		return tablePanel;
	}
	/**
	 * Builds the mapping step: a status message that turns red while the mapping is incomplete, an
	 * optional data-column count field, and the matching table. The count field's document
	 * listener is attached in updateColumnPanel, not here.
	 */
	private JPanel getColumnPanel() {
		columnPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		gb.gridx = 0;
		gb.gridy = 0;
		gb.weightx = 1.0;
		gb.weighty = 1.0;
		gb.anchor = GridBagConstraints.WEST;
		gb.insets = new Insets(0, 0, 5, 5);
		gb.gridwidth = GridBagConstraints.RELATIVE;
		gb.fill = GridBagConstraints.HORIZONTAL;
		matchMessage = new FBJLabel(strings.getString("matchMessage"));
		columnPanel.add(matchMessage, gb);
		Box dataColCountBox = Box.createHorizontalBox();
		gb.gridx = 1;
		gb.fill = GridBagConstraints.HORIZONTAL;
		gb.anchor = GridBagConstraints.EAST;
		numDataColsLabel = new FBJLabel(strings.getString("numDataCols"), SwingConstants.TRAILING);
		dataColCountBox.add(numDataColsLabel);
		numDataCols = new FBJTextField(4);
		numDataColsDocument = numDataCols.getDocument();
		dataColCountBox.add(numDataCols);
		columnPanel.add(dataColCountBox, gb);
		gb.gridx = 0;
		gb.gridy = 1;
		gb.weightx = 9.0;
		gb.weighty = 9.0;
		gb.gridwidth = GridBagConstraints.REMAINDER;
		gb.gridheight = GridBagConstraints.REMAINDER;
		gb.fill = GridBagConstraints.BOTH;
		gb.anchor = GridBagConstraints.WEST;
		columnMatchTable = new FBJMatchColumnTable();
		JScrollPane columnMatchScroll =
			new JScrollPane(
				columnMatchTable,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		columnMatchScroll.getViewport().setBackground(Color.white);
		columnPanel.add(columnMatchScroll, gb);
		lastColNames = new Vector();
		return columnPanel;
	}
	/**
	 * Opens the platform file chooser; setVisible blocks until the user closes it.
	 */
	private void showImportFileDialog() {
		FileDialog getfile = new FileDialog(parent, strings.getString("importFileDialogTitle"));
		if (getfile != null) {
			getfile.setVisible(true);
			// getFile() is null when the dialog was cancelled
			if (getfile.getFile() != null && getfile.getFile().length() > 0)
				importFile.setText(getfile.getDirectory() + getfile.getFile());
		}
	}
	/**
	 * Parses the local file by hand into the preview table, using the current delimiters and skip
	 * count. A window as long as the longer delimiter is read and compared with that delimiter. If
	 * it does not match, everything past the shorter delimiter's length is pushed back and the
	 * rest is compared with the shorter one. Characters that match neither are appended to the
	 * current field. Columns are named only from the first kept row, the one read while skipLines
	 * is exactly 0.
	 */
	private void updatePreviewTable() {
		int colDelimLength = colDelimiter.length();
		int rowDelimLength = rowDelimiter.length();
		// if panel not visible or delimiters not yet initialized, do nothing
		if (previewPanel == null
			|| !previewTable.isShowing()
			|| colDelimLength == 0
			|| rowDelimLength == 0)
			return;
		try {
			// The pushback buffer holds the longer delimiter's length, which is enough to unread
			// the unmatched tail of any window.
			PushbackReader pr =
				new PushbackReader(
					new BufferedReader(new FileReader(importFile.getText().trim())),
					Math.max(colDelimLength, rowDelimLength));
			int skipLines = spinnerModel.getNumber().intValue();
			int len = Math.max(colDelimLength, rowDelimLength);
			boolean foundColDelim = false;
			boolean foundRowDelim = false;
			char[] charBuf = new char[len];
			int bytesRead = 0;
			String field = "";
			int colCount = 0;
			int fakeColCount = 0;
			Vector columnNames = new Vector();
			Vector values = new Vector();
			Vector tmpVect = new Vector();
			// End of file makes read return -1. That matches neither delimiter, so the pending
			// field and row are closed as if a row delimiter had been read, and then the loop
			// stops.
			while (bytesRead != -1) {
				foundRowDelim = false;
				foundColDelim = false;
				// Example with column delimiter " , " and row delimiter newline: three characters
				// are read. If they are not " , ", the last two are pushed back and the first is
				// tested against the newline.
				if (colDelimLength > rowDelimLength) {
					bytesRead = pr.read(charBuf, 0, colDelimLength);
					if (bytesRead == colDelimLength
						&& String.copyValueOf(charBuf, 0, colDelimLength).equals(colDelimiter))
						foundColDelim = true;
					if (!foundColDelim && bytesRead >= rowDelimLength) {
						if (bytesRead > rowDelimLength) {
							pr.unread(charBuf, rowDelimLength, bytesRead - rowDelimLength);
							bytesRead = rowDelimLength;
						}
						if (String.copyValueOf(charBuf, 0, rowDelimLength).equals(rowDelimiter))
							foundRowDelim = true;
					}
				} else { // rowDelimLength >= colDelimLength
					bytesRead = pr.read(charBuf, 0, rowDelimLength);
					if (bytesRead == rowDelimLength
						&& String.copyValueOf(charBuf, 0, rowDelimLength).equals(rowDelimiter))
						foundRowDelim = true;
					if (!foundRowDelim && bytesRead >= colDelimLength) {
						if (bytesRead > colDelimLength) {
							pr.unread(charBuf, colDelimLength, bytesRead - colDelimLength);
							bytesRead = colDelimLength;
						}
						if (String.copyValueOf(charBuf, 0, colDelimLength).equals(colDelimiter))
							foundColDelim = true;
					}
				}
				// The unmatched characters belong to the field, and they are kept only once the
				// skipped rows are past.
				if (!foundColDelim && !foundRowDelim && bytesRead > 0) {
					if (skipLines <= 0)
						field += String.copyValueOf(charBuf, 0, bytesRead);
					continue;
				}
				// A delimiter ends the field. On the header row each field also adds a column
				// named after the inputColumn label plus its number; for example, "a<TAB>b<NL>"
				// gives two columns numbered 1 and 2.
				if (skipLines <= 0) {
					if (skipLines == 0) {
						columnNames.add(
							new String(strings.getString("inputColumn") + " " + ++colCount));
						fakeColCount = colCount;
					}
					if (colCount <= fakeColCount)
						tmpVect.add(field);
					field = "";
				}
				// A column delimiter just starts the next field. Only a row delimiter, or end of
				// file where read returns -1, goes on to close the row.
				if (!foundRowDelim && bytesRead > 0)
					continue;
				if (skipLines <= 0) {
					// Pads a row that ends early with empty cells up to the header's column count.
					while (colCount < fakeColCount) {
						tmpVect.add("");
						++colCount;
					}
					values.add(tmpVect);
					tmpVect = new Vector();
				}
				// Counts rows down on every row end. For example, with skip 1 the first row is
				// read and discarded, skipLines reaches 0, and the second row supplies the column
				// names.
				--skipLines;
			}
			pr.close();
			((DefaultTableModel) previewTable.getModel()).setDataVector(values, columnNames);
			int maxNumberOfRowsColumn = 0;
			for (int colNum = 0; colNum < columnNames.size(); colNum++) {
				previewTable.getColumn(columnNames.get(colNum)).setPreferredWidth(100);
				previewTable.getColumn(columnNames.get(colNum)).setWidth(100);
			}
			// The number of input columns may have changed, so the mapping step must rebuild.
			lastColNames = new Vector();
			previewTableAdjuster.resetColumns();
			previewTableAdjuster.doLayout();
		} catch (FileNotFoundException fnfe) {
			// A missing file shows an error and moves back one step.
			new FBJErrorDialog(this, fnfe.getMessage(), 53);
			showPreviousPanel();
		} catch (IOException ioe) {
			System.out.println(ioe.getMessage());
		}
	}
	/**
	 * Reloads the schema and table lists from the server and restores the previous table selection
	 * if it still exists. The combo box's action listener and the table selection listener are
	 * detached while the lists are refilled, so removeAllItems, addItem and
	 * setRowSelectionInterval cannot trigger actionPerformed or change currTable halfway through.
	 */
	private void updateTablePanel() {
		next.setEnabled(false);
		finished.setEnabled(false);
		if (tablePanel != null) {
			ResultSet rset = connection.executeQueryAndCatch(tableSQL);
			// A failed query leaves Next and Finished disabled and the lists unchanged.
			if (rset == null)
				return;
			tables = new Vector();
			int rsetIndex = 0;
			int tmpIndex = -1; // tmp index of table in current schema
			Vector tmpVect = null; // tmp vector to hold tables in current schema
			String tmpSchema = ""; // name of currently processed schema
			schemas.removeActionListener(this);
			schemaTables.getSelectionModel().removeListSelectionListener(schemaTablesSelListener);
			schemas.removeAllItems();
			try {
				while (rset.next()) {
					String schemaName = rset.getString(1);
					// Because rows arrive sorted by schema, a schema name different from the
					// previous one starts a new group, and the finished group is stored at the
					// index of its combo box item.
					if (!schemaName.equals(tmpSchema)) {
						if (tmpVect != null)
							tables.add(tmpVect);
						schemas.addItem(schemaName);
						tmpVect = new Vector();
						tmpSchema = schemaName;
						rsetIndex = 0;
					}
					String tableName = rset.getString(2);
					Vector nameVect = new Vector();
					nameVect.add(tableName);
					tmpVect.add(nameVect);
					// tmpIndex becomes the row of the previously chosen table within its own
					// schema. rsetIndex restarts at 0 for each schema so it matches row numbers in
					// that schema's list.
					if (schemaName.equals(currSchema) && tableName.equals(currTable))
						tmpIndex = rsetIndex;
					rsetIndex++;
				}
			} catch (SQLException sqle) {
				System.out.println(sqle.getMessage());
			}
			if (tmpVect != null)
				tables.add(tmpVect);
			// If currSchema is not in the list, the combo box keeps its current selection, and
			// that selection is read back into currSchema.
			schemas.setSelectedItem(currSchema);
			currSchema = (String) schemas.getSelectedItem();
			updateSchemaTables();
			// The previous table was found, so it is reselected and the buttons follow the same
			// rule as the selection listener. Otherwise the table choice and the old mapping are
			// cleared.
			if (tmpIndex != -1) {
				schemaTables.setRowSelectionInterval(tmpIndex, tmpIndex);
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
	}
	/**
	 * Shows the tables of the selected schema. It relies on tables being indexed the same way as
	 * the combo box items, since both are filled in the same loop.
	 */
	private void updateSchemaTables() {
		DefaultTableModel tableModel = (DefaultTableModel) schemaTables.getModel();
		currSchema = (String) schemas.getSelectedItem();
		tableModel.setDataVector(
			(Vector) tables.get(schemas.getSelectedIndex()),
			schemaTablesColHeaderName);
	}
	/**
	 * Prepares the mapping step for the chosen table. It reads the table's columns, decides
	 * whether the user must type the data column count, and rebuilds the mapping only if the
	 * column list changed. The count field's document listener is removed while the field is
	 * filled from code, so that change does not run updateMatchOnColCount.
	 */
	private void updateColumnPanel() {
		FBJTableDefinition tableDef = new FBJTableDefinition(currSchema, currTable, connection);
		Vector columns = tableDef.columnNames();
		numTableCols = columns.size();
		numDataColsDocument.removeDocumentListener(this);
		// A server file on a remote connection cannot be previewed, so the data column count is
		// typed in, starting at the table's column count.
		if (!connection.isLocalHost() && serverFile.isSelected()) {
			numDataCols.setText(String.valueOf(numTableCols));
			numDataColsLabel.setVisible(true);
			numDataCols.setVisible(true);
		} else {
			numDataColsLabel.setVisible(false);
			numDataCols.setVisible(false);
		}
		updateColCounts();
		// If the file has more columns than the table and the count cannot be edited, the wizard
		// moves back a step and Finished stays disabled.
		if (numTableCols < numImportCols && !numDataCols.isShowing()) {
			showPreviousPanel();
			finished.setEnabled(false);
			return;
		}
		if (!columns.equals(lastColNames)) {
			lastColNames = columns;
			updateMatchData();
		}
		numDataColsDocument.addDocumentListener(this);
		// Finished is enabled only when every data column is mapped to a table column.
		finished.setEnabled(columnMatchTable.matchedColumns == columnMatchTable.dataColumnCount);
	}
	/**
	 * Sets numImportCols from the count field when it is visible, and otherwise from the preview's
	 * column count, then checks it against the table's column count.
	 */
	private void updateColCounts() {
		if (numDataCols.isVisible()) {
			try {
				// Assigned first so that text that cannot be parsed leaves the count equal to the
				// table's column count.
				numImportCols = numTableCols;
				numImportCols = Integer.valueOf(numDataCols.getText()).intValue();
			} catch (Exception ex) {
			} // in case can't convert string to int -- ignore
		} else
			numImportCols = previewTable.getColumnCount();
		// Example: a table with 3 columns and an entered count of 5 shows the message with "3" and
		// "5", and the editable count is cut back to 3.
		if (numTableCols < numImportCols) {
			Object[] msgArgs = new Object[2];
			msgArgs[0] = new Integer(numTableCols).toString();
			msgArgs[1] = new Integer(numImportCols).toString();
			new FBJMessageDialog(parent, 24, msgArgs);
			if (numDataCols.isVisible()) {
				numImportCols = numTableCols;
				// Deferred with invokeLater because this method can run inside a DocumentListener
				// callback for this same field, and Swing does not allow a document to be changed
				// during its own notification.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						numDataCols.setText(String.valueOf(numImportCols));
					}
				});
			}
		}
	}
	/**
	 * Builds one mapping row per table column and pairs columns with data columns in order.
	 * Example: 4 table columns and 2 data columns give input columns 1 and 2 for the first two
	 * rows and "none" for the last two.
	 */
	private void updateMatchData() {
		Vector match = new Vector(numTableCols);
		String noneStr = strings.getString("none");
		String inputColStr = strings.getString("inputColumn");
		for (int i = 0; i < numTableCols; i++) {
			Object[] row = new Object[2];
			row[0] = lastColNames.get(i);
			row[1] = (i < numImportCols ? (inputColStr + " " + (i + 1)) : noneStr);
			match.add(row);
		}
		columnMatchTable.setData(match, numImportCols);
		matchMessage.setForeground(Color.black);
	}
	/**
	 * Moves forward one step. On first use it builds and appends the next card, then resets that
	 * card to the defaults for the chosen file type.
	 */
	private void showNextPanel() {
		switch (cardIndex) {
			case IMPORT_PANEL_FILE_DETAILS :
				if (previewPanel == null) {
					infoContent.add(getPreviewPanel(), "Preview");
					resetPreviewPanel();
				}
				cardIndex = IMPORT_PANEL_PREVIEW;
				previous.setEnabled(true);
				// The card is shown before updatePreviewTable, because that method does nothing
				// while the preview table is not showing.
				infoCard.next(infoContent);
				updatePreviewTable();
				break;
			case IMPORT_PANEL_PREVIEW :
				if (tablePanel == null) {
					infoContent.add(getTablePanel(), "Table");
					resetTablePanel();
				}
				cardIndex = IMPORT_PANEL_TABLE;
				// The table list is loaded before its card is shown.
				updateTablePanel();
				infoCard.next(infoContent);
				break;
			case IMPORT_PANEL_TABLE :
				if (columnPanel == null)
					infoContent.add(getColumnPanel(), "Column");
				cardIndex = IMPORT_PANEL_COLUMN;
				updateColumnPanel();
				// The mapping step is the last one, so Next is disabled there.
				next.setEnabled(false);
				infoCard.next(infoContent);
				break;
		}
	}
	/**
	 * Moves back one step and refreshes the step it lands on. Next is re-enabled because the step
	 * just left was reached through it.
	 */
	private void showPreviousPanel() {
		infoCard.previous(infoContent);
		--cardIndex;
		next.setEnabled(true);
		if (cardIndex == IMPORT_PANEL_FILE_DETAILS)
			previous.setEnabled(false);
		else if (cardIndex == IMPORT_PANEL_PREVIEW)
			updatePreviewTable();
		else if (cardIndex == IMPORT_PANEL_TABLE) {
			finished.setEnabled(false);
			updateTablePanel();
		}
	}
	/**
	 * Applies the delimiter, skip and preview defaults of the selected file type. Custom delimiter
	 * text is set before its "other" button is selected, because selecting that button applies
	 * whatever text the field holds at that moment.
	 */
	private void resetPreviewPanel() {
		if (previewPanel == null)
			return;
		if (textType.isSelected()) {
			resetPreviewForFileLocation(serverFile.isSelected());
			tabType.setSelected(true);
			newlineType.setSelected(true);
			spinnerModel.setValue(new Integer(0));
		} else if (fbType.isSelected()) {
			previewTable.setVisible(false);
			noPreviewLabel.setText(
				MessageFormat.format(strings.getString("noPreviewType"), noPreviewText[0]));
			previewTableCard.show(previewTableContent, "NoPreview");
			colOtherDelimiter.setText("~");
			// This is the escaped display form; displayToDelimiter turns it into a tilde followed
			// by a real newline.
			rowOtherDelimiter.setText("~\\n");
			colOtherType.setSelected(true);
			rowOtherType.setSelected(true);
			spinnerModel.setValue(new Integer(1));
		} else if (accessType.isSelected()) {
			resetPreviewForFileLocation(serverFile.isSelected());
			semiType.setSelected(true);
			newlineType.setSelected(true);
			spinnerModel.setValue(new Integer(1));
		} else { // ob file
			previewTable.setVisible(false);
			noPreviewLabel.setText(
				MessageFormat.format(strings.getString("noPreviewType"), noPreviewText[1]));
			previewTableCard.show(previewTableContent, "NoPreview");
			colOtherDelimiter.setText(" , ");
			colOtherType.setSelected(true);
			newlineType.setSelected(true);
			spinnerModel.setValue(new Integer(0));
		}
	}
	/**
	 * For the types that have a preview, shows the preview table for a local file and the
	 * no-preview message for a server file on a remote connection.
	 */
	private void resetPreviewForFileLocation(boolean server) {
		if (previewPanel == null || !(textType.isSelected() || accessType.isSelected()))
			return;
		if (!connection.isLocalHost() && server) {
			noPreviewLabel.setText(strings.getString("noPreviewServer"));
			previewTableCard.show(previewTableContent, "NoPreview");
			previewTable.setVisible(false);
		} else {
			previewTableCard.show(previewTableContent, "PreviewText");
			previewTable.setVisible(true);
		}
	}
	/**
	 * Sets the option check boxes for the file type. Disabling columnsInFile for the two types
	 * without a preview means no mapping step, and Finished becomes available once a table is
	 * picked.
	 */
	private void resetTablePanel() {
		if (tablePanel == null)
			return;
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
		} else { // ob file
			removeSingles.setSelected(true);
			columnsInFile.setSelected(false);
			columnsInFile.setEnabled(false);
		}
	}
	/**
	 * Normalises the custom column delimiter field to its escaped display form, converts it back
	 * to real characters, and applies it only if it is non-empty and different. Example: typing a
	 * backslash and "t" keeps the text "\t" in the field and sets colDelimiter to a tab character.
	 */
	private void updateColDelimiter() {
		String dispDelim = delimiterToDisplay(colOtherDelimiter.getText());
		colOtherDelimiter.setText(dispDelim);
		dispDelim = displayToDelimiter(dispDelim);
		if (dispDelim.length() > 0 && !colDelimiter.equals(dispDelim)) {
			colDelimiter = dispDelim;
			updatePreviewTable();
		}
	}
	/**
	 * Same as updateColDelimiter, for the row delimiter field.
	 */
	private void updateRowDelimiter() {
		String dispDelim = delimiterToDisplay(rowOtherDelimiter.getText());
		rowOtherDelimiter.setText(dispDelim);
		dispDelim = displayToDelimiter(dispDelim);
		if (dispDelim.length() > 0 && !rowDelimiter.equals(dispDelim)) {
			rowDelimiter = dispDelim;
			updatePreviewTable();
		}
	}
	/**
	 * Builds and runs the import statement. Example: INSERT INTO "S"."T" FROM INPUT(FILE =
	 * 'data.txt',TYPE = 'Access',RSEP = '\n',CSEP = '\t',SKIP = 0,CHECK = true,RDQ = true,RSQ =
	 * false,STOP = true,COLUMNS = ("A","B")).
	 */
	private void doImportSQL() {
		StringBuffer sql = new StringBuffer(2048);
		sql.append("INSERT INTO ");
		// Embedded double quotes in the schema and table names are doubled so they stay inside the
		// quoted identifiers.
		sql.append("\"" + currSchema.replace("\"", "\"\"") + "\".\"" + currTable.replace("\"", "\"\"") + "\"");
		sql.append(" FROM INPUT(FILE = '");
		// A leading '<' on the path marks the file as local rather than on the server.
		if (localFile.isSelected())
			sql.append('<');
		// Single quotes in the path are doubled to keep it inside the string literal.
		sql.append(importFile.getText().replace("'", "''") + "'");
		sql.append(",TYPE = ");
		// The text type and the accessType type both send the same TYPE value.
		if (textType.isSelected() || accessType.isSelected())
			sql.append("'Access'");
		else if (fbType.isSelected())
			sql.append("'FrontBase'");
		else
			sql.append("'OpenBase'");
		// Delimiters are written in escaped form, so a newline goes out as the two characters
		// backslash and n.
		sql.append(",RSEP = '" + delimiterToDisplay(rowDelimiter) + "'");
		sql.append(",CSEP = '" + delimiterToDisplay(colDelimiter) + "'");
		sql.append(",SKIP = " + spinnerModel.getValue());
		sql.append(",CHECK = " + enforceConstraints.isSelected());
		sql.append(",RDQ = " + removeDoubles.isSelected());
		sql.append(",RSQ = " + removeSingles.isSelected());
		sql.append(",STOP = " + stopOnError.isSelected());
		// A column list is sent only when the mapping step was used. UNIQUE is added only when a
		// row is mapped to the unique marker.
		if (columnsInFile.isEnabled() && !columnsInFile.isSelected()) {
			String[] colListAndUnique = columnMatchTable.getTableColumnListAndUnique();
			if (colListAndUnique[0].length() > 0)
				sql.append(",UNIQUE = \"" + colListAndUnique[0] + "\"");
			sql.append(",COLUMNS = " + colListAndUnique[1]);
		}
		sql.append(')');
		try {
			connection.execute(sql.toString());
		} catch (Exception ex) {
			connection.showErrorDialog(this, ex, 52);
			return;
		}
		dispose();
	}
	/**
	 * Turns real newline, tab and carriage-return characters into the two-character escapes "\n",
	 * "\t" and "\r". The regex matches the control character, and the doubled backslash in the
	 * replacement yields one literal backslash.
	 */
	private String delimiterToDisplay(String delim) {
		return delim.replaceAll("\\n", "\\\\n").replaceAll("\\t", "\\\\t").replaceAll(
			"\\r",
			"\\\\r");
	}
	/**
	 * Reverses delimiterToDisplay: the regex matches a literal backslash followed by n, t or r,
	 * and the escaped replacement inserts the matching control character.
	 */
	private String displayToDelimiter(String disp) {
		return disp.replaceAll("\\\\n", "\\\n").replaceAll("\\\\t", "\\\t").replaceAll(
			"\\\\r",
			"\\\r");
	}
	/**
	 * Dispatches button and radio button actions by command text. "comboBoxChanged" is the default
	 * command of the schemas combo box; a new schema discards the old mapping and refills the
	 * table list.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals(strings.getString("setImportFile")))
			showImportFileDialog();
		else if (cmd.equals(strings.getString("next")))
			showNextPanel();
		else if (cmd.equals(strings.getString("previous")))
			showPreviousPanel();
		else if (cmd.equals(strings.getString("cancel")))
			dispose();
		else if (cmd.equals(strings.getString("finished")))
			doImportSQL();
		else if (
			cmd.equals(strings.getString("importPanelFileTypeTextLabel"))
				|| cmd.equals("FrontBase")
				|| cmd.equals("Microsoft Access")
				|| cmd.equals("OpenBase")) {
			// A change of file type resets both the preview defaults and the option defaults. Each
			// reset does nothing until its panel exists.
			resetPreviewPanel();
			resetTablePanel();
		} else if (cmd.equals("comboBoxChanged")) {
			lastColNames = new Vector();
			updateSchemaTables();
		}
	}
	/**
	 * All three document callbacks send edits of the file path to the Next check, and edits of the
	 * data count field to a rebuild of the mapping.
	 */
	public void changedUpdate(DocumentEvent e) {
		Document doc = e.getDocument();
		if (doc == importFileDocument)
			disableImportFileIfNotEqual();
		else if (doc == numDataColsDocument)
			updateMatchOnColCount();
	}
	public void insertUpdate(DocumentEvent e) {
		Document doc = e.getDocument();
		if (doc == importFileDocument)
			disableImportFileIfNotEqual();
		else if (doc == numDataColsDocument)
			updateMatchOnColCount();
	}
	public void removeUpdate(DocumentEvent e) {
		Document doc = e.getDocument();
		if (doc == importFileDocument)
			disableImportFileIfNotEqual();
		else if (doc == numDataColsDocument)
			updateMatchOnColCount();
	}
	/**
	 * Next is enabled exactly when the path field is non-empty. If reading the document fails,
	 * Next is disabled.
	 */
	private void disableImportFileIfNotEqual() {
		try {
			next.setEnabled(importFileDocument.getLength() > 0);
		} catch (Exception ex) {
			next.setEnabled(false);
		}
	}
	/**
	 * A typed data column count is checked against the table and then rebuilds the mapping rows.
	 */
	private void updateMatchOnColCount() {
		updateColCounts();
		updateMatchData();
	}
	/**
	 * A change within a ButtonGroup fires DESELECTED for the old button and SELECTED for the new
	 * one. The fixed delimiter buttons act only on SELECTED and only when the delimiter actually
	 * changes, which avoids re-reading the file for nothing.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object item = e.getItem();
		int state = e.getStateChange();
		// Selecting "other" enables its field and applies the text already in it. Deselecting it
		// only disables the field.
		if (item == colOtherType) {
			if (state == ItemEvent.SELECTED) {
				colOtherDelimiter.setEnabled(true);
				updateColDelimiter();
			} else
				colOtherDelimiter.setEnabled(false);
		} else if (item == rowOtherType) {
			if (state == ItemEvent.SELECTED) {
				rowOtherDelimiter.setEnabled(true);
				updateRowDelimiter();
			} else
				rowOtherDelimiter.setEnabled(false);
		} else if (item == tabType && state == ItemEvent.SELECTED && !colDelimiter.equals("\t")) {
			colDelimiter = "\t";
			updatePreviewTable();
		} else if (
			item == commaType
				&& state == ItemEvent.SELECTED
				&& !colDelimiter.equals(",")) {
			colDelimiter = ",";
			updatePreviewTable();
		} else if (
			item == semiType
				&& state == ItemEvent.SELECTED
				&& !colDelimiter.equals(";")) {
			colDelimiter = ";";
			updatePreviewTable();
		} else if (
			item == newlineType
				&& state == ItemEvent.SELECTED
				&& !rowDelimiter.equals("\n")) {
			rowDelimiter = "\n";
			updatePreviewTable();
		} else if (item == columnsInFile) {
			if (state == ItemEvent.SELECTED) {
				next.setEnabled(false);
				finished.setEnabled(currTable.length() > 0);
			} else {
				finished.setEnabled(false);
				next.setEnabled(currTable.length() > 0);
			}
		} else if (item == serverFile) {
			// The browse button is enabled only on a remote connection when serverFile is not
			// selected. Changing the location also switches the preview card and discards the
			// mapping.
			setFile.setEnabled(!connection.isLocalHost() && state != ItemEvent.SELECTED);
			resetPreviewForFileLocation(state == ItemEvent.SELECTED);
			lastColNames = new Vector();
		}
	}
	/**
	 * Enter in a custom delimiter field applies it the same way as losing focus does, falling back
	 * to tab or newline when the field is empty.
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
			case KeyEvent.VK_ENTER :
				if (e.getSource() == colOtherDelimiter) {
					if (colOtherDelimiter.getText().length() == 0)
						tabType.setSelected(true);
					updateColDelimiter();
				} else if (e.getSource() == rowOtherDelimiter) {
					if (rowOtherDelimiter.getText().length() == 0)
						newlineType.setSelected(true);
					updateRowDelimiter();
				}
				break;
		}
	}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	// spinner model change listener
	public void stateChanged(ChangeEvent e) {
		// The only ChangeListener registered is on the skip spinner, so any change re-parses the
		// preview.
		updatePreviewTable();
	}

	//=======================================================================
	//== Private Classes ====================================================
	//=======================================================================

	private class FBJMatchColumnTable extends JTable {

		/**
		 * One Object[2] per table column: the column name and its mapping, which is an input
		 * column label, "none", or the unique marker. setValueAt keeps every value other than
		 * "none" in at most one row.
		 */
		private Vector data;
		/**
		 * matchedColumns counts rows mapped to an input column. Finished and the message colour
		 * follow whether it equals dataColumnCount, the number of data columns to place.
		 */
		private int matchedColumns;
		private int dataColumnCount;

		public FBJMatchColumnTable() {
			matchedColumns = dataColumnCount = 0;
			data = new Vector();
			setDefaultRenderer(Object.class, new CellRenderer());
			setIntercellSpacing(new Dimension(0, 1));
			setRowHeight(18);
			getTableHeader().setDefaultRenderer(new HeaderRenderer());
			setGridColor(Color.white);
			// Only the mapping column can be edited; table column names are fixed.
			setModel(new AbstractTableModel() {
				public String getColumnName(int column) {
					return matchTableColumnNames[column];
				}
				public int getRowCount() {
					return data.size();
				}
				public int getColumnCount() {
					return matchTableColumnNames.length;
				}
				public Object getValueAt(int row, int column) {
					return ((Object[]) data.elementAt(row))[column];
				}
				public boolean isCellEditable(int row, int column) {
					return column == 1;
				}
				// Choosing a value already used in another row swaps it: that row takes the old
				// value and the count is unchanged. Otherwise, changing an input column to "none"
				// or unique lowers the count, and the reverse raises it. Example with 2 data
				// columns: setting a mapped row to "none" drops the count to 1, turns the message
				// red and disables Finished.
				public void setValueAt(Object newData, int row, int column) {
					String newValue = (String) newData;
					String oldValue = (String) getValueAt(row, column);
					if (newValue.equals(oldValue))
						return;
					boolean found = false;
					// If not none, check whether new value already being used
					if (!newValue.equals(strings.getString("none"))) {
						int numRows = data.size();
						for (int i = 0; i < numRows && !found; i++)
							if (((String) getValueAt(i, column)).equals(newValue)) {
								((Object[]) data.elementAt(i))[column] = oldValue;
								fireTableCellUpdated(i, column);
								found = true;
							}
					}
					if (!found) {
						String inputColStr = strings.getString("inputColumn");
						if (oldValue.startsWith(inputColStr)
							&& (newValue.equals(strings.getString("none"))
								|| newValue.equals(strings.getString("importPanelMapDataColumnUnique")))) {
							--matchedColumns;
							if (matchedColumns == dataColumnCount - 1) {
								matchMessage.setForeground(Color.red);
								finished.setEnabled(false);
							}
						} else if (
							newValue.startsWith(inputColStr)
								&& (oldValue.equals(strings.getString("none"))
									|| oldValue.equals(
										strings.getString("importPanelMapDataColumnUnique")))) {
							++matchedColumns;
							if (matchedColumns == dataColumnCount) {
								matchMessage.setForeground(Color.black);
								finished.setEnabled(true);
							}
						}
					}
					((Object[]) data.elementAt(row))[column] = newData;
					fireTableCellUpdated(row, column);
				}
			});
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		/**
		 * Installs new rows and a matching editor and treats every data column as mapped, which
		 * matches the in-order pairing built by updateMatchData.
		 */
		public void setData(Vector vect, int colCount) {
			data = vect;
			updateDataColumnEditor();
			((AbstractTableModel) getModel()).fireTableDataChanged();
			dataColumnCount = colCount;
			matchedColumns = colCount;
			finished.setEnabled(true);
		}

		/**
		 * Returns the unique column name and a parenthesised table column list in data column
		 * order, or two nulls while the mapping is incomplete. Example: A mapped to input column
		 * 2, B to input column 1 and C to unique gives "C" and ("B","A").
		 */
		public String[] getTableColumnListAndUnique() {
			String[] colListAndUnique = new String[2];
			if (matchedColumns != dataColumnCount)
				return colListAndUnique;
			StringBuffer colList = new StringBuffer(1024);
			int inputCol;
			String uniqueCol = "";
			String[] importCols = new String[dataColumnCount];
			int numCols = data.size();
			for (int i = 0; i < numCols; i++) {
				String tmp = (String) getValueAt(i, 1);
				if (!tmp.equals(strings.getString("none"))) {
					if (tmp.equals(strings.getString("importPanelMapDataColumnUnique")))
						uniqueCol = (String) getValueAt(i, 0);
					else {
						inputCol = getInputColIndex(tmp);
						importCols[inputCol] = (String) getValueAt(i, 0);
					}
				}
			}
			colListAndUnique[0] = uniqueCol;
			colList.append("(\"" + importCols[0] + "\"");
			for (int i = 1; i < dataColumnCount; i++)
				colList.append(",\"" + importCols[i] + "\"");
			colList.append(")");
			colListAndUnique[1] = colList.toString();
			return colListAndUnique;
		}

		/**
		 * Extracts the number after the inputColumn label and its space and returns it zero-based,
		 * so label plus " 3" gives 2. Any other text gives -1.
		 */
		private int getInputColIndex(String name) {
			int index = -1;
			String importColStr = strings.getString("inputColumn");
			if (name.startsWith(importColStr))
				index =
					Integer.valueOf(name.substring(importColStr.length() + 1)).intValue() - 1;
			return index;
		}

		/**
		 * Gives the mapping column a combo box editor listing every input column, then "none",
		 * then the unique marker. It counts from the preview table while that is showing, and from
		 * numImportCols otherwise.
		 */
		public void updateDataColumnEditor() {
			FBJReadOnlyComboBox colData = new FBJReadOnlyComboBox();
			String inputColumnStr = strings.getString("inputColumn");
			int numCols;
			if (previewTable.isShowing())
				numCols = previewTable.getColumnCount();
			else
				numCols = numImportCols;
			for (int i = 0; i < numCols; i++)
				colData.addItem(inputColumnStr + " " + (i + 1));
			colData.addItem(strings.getString("none"));
			colData.addItem(strings.getString("importPanelMapDataColumnUnique"));
			ComboBoxRenderer cbRend = new ComboBoxRenderer();
			colData.setRenderer(cbRend);
			cbRend.setPreferredSize(new Dimension(120, 18));
			colData.setBackground(Color.white);
			getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(colData));
		}

		/**
		 * Renders a header cell as its plain value with the look-and-feel header border plus one
		 * pixel of padding on each side.
		 */
		class HeaderRenderer extends FBJDefaultTableCellRenderer {

			public HeaderRenderer() {
				super();
				setOpaque(true);
				setBorder(
					BorderFactory.createCompoundBorder(
						UIManager.getBorder("TableHeader.cellBorder"),
						BorderFactory.createEmptyBorder(0, 1, 0, 1)));
			}

			public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
				setValue(value);
				return this;
			}
		}
		class CellRenderer extends DefaultTableCellRenderer {

			/**
			 * Passes hasFocus as false so no focus border is drawn, and adds side padding unless
			 * FBJManager.vers contains "mac".
			 */
			public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean sel,
				boolean hasFocus,
				int row,
				int column) {
				Component dtcrc =
					super.getTableCellRendererComponent(table, value, sel, false, row, column);
				if (FBJManager.vers.indexOf("mac") == -1) // all systems except mac
					((JLabel) dtcrc).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
				return dtcrc;
			}
		}
		/**
		 * List renderer for the mapping combo box; it colours each entry by the list's selection
		 * state.
		 */
		class ComboBoxRenderer extends FBJLabel implements ListCellRenderer {

			public ComboBoxRenderer() {
				super();
				setOpaque(true);
			}
			public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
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
