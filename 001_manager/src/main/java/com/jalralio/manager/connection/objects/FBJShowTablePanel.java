/*
 * Builds a window that shows one table's definition: a list of nine sections on the left and a
 * card-layout area on the right. Choosing a list entry builds that section's panel on first use,
 * stores it in panels, adds it under the entry's own text as card name and shows it. Section
 * panels receive this frame and the shared FBJTableDefinition, and can call back into
 * promptForEdit, promptForDrop and dropConstraint. The frame adds and removes itself with
 * FBJMenuBar as it opens and closes, and it is disposed when its parent frame closes.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJCornerHeader;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FBJShowTablePanel
extends JFrame
 implements FBJConstants {

	private FBJMenuBar       menuBar = null;
	private ResourceBundle   strings = FBJManager.resbundle;
	private JList            optionList;
	private JPanel           content;
	/**
	 * Cache of built section panels indexed like the option list; a null slot means that section
	 * is not built yet.
	 */
	private Object[]         panels        = new Object[9];
	/**
	 * Index of the card now shown; starts at 0 because getContent adds the Column panel before any
	 * selection is made.
	 */
	private int              selectedIndex = 0;
	private FBJSharedConnection connection;
	private FBJTableDefinition  tableDefinition;
	private int              		MIN_WIDTH  = 680;
	private int             		MIN_HEIGHT = 500;
	private CardLayout					 card;

	/**
	 * Positions of the sections in the option list, in the same order as the options array and the
	 * switch cases.
	 */
	static final int OPTIONS_INDEX_COLUMN           = 0;
	static final int OPTIONS_INDEX_PKEY             = 1;
	static final int OPTIONS_INDEX_FKEY             = 2;
	static final int OPTIONS_INDEX_UNIQUE           = 3;
	static final int OPTIONS_INDEX_CHECK            = 4;
	static final int OPTIONS_INDEX_INDEXES          = 5;
	static final int OPTIONS_INDEX_FULL_TEXT_INDEX = 6;
	static final int OPTIONS_INDEX_PRIVILEGES       = 7;
	static final int OPTIONS_INDEX_SQL              = 8;

	public FBJShowTablePanel(JFrame frame, String        schemaName,
			 											               String        tableName,
			 											               FBJSharedConnection connection) {

		setSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
		setLocationRelativeTo(frame);

		String dbName = connection.getDatabaseName();
		// Title reads, for example, "<definition>: ORDERS - sales on dbhost as admin", with the
		// labels taken from the resource bundle.
		setTitle(strings.getString("definition") + ": " + tableName + " - " + dbName +
						 " "  +	strings.getString("on")			+ " " +
						 connection.getHostName()			  							+ " " +
						 strings.getString("as")			  							+ " " +
						 connection.getUserName() );
		this.connection = connection;
		// Must be set before getCommands and getContent run, since the section panels are built
		// from it.
		this.tableDefinition = new FBJTableDefinition(schemaName, tableName, connection);

		BorderLayout mainLayout = new BorderLayout();
		mainLayout.setVgap(5);
		mainLayout.setHgap(10);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JPanel contentPanel = new JPanel(mainLayout);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(20,20,10,20));

		// getCommands runs before getContent, so content and card are still null here; its
		// setSelectedIndex(0) is harmless only because the listener returns early when the index
		// equals selectedIndex (0).
		contentPanel.add(getCommands(), BorderLayout.WEST);
		contentPanel.add(getContent(), BorderLayout.CENTER);
		getContentPane().add(contentPanel);

		this.setJMenuBar(this.menuBar = new FBJMenuBar(this));

		addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					FBJMenuBar.removeFrame(FBJShowTablePanel.this);
				}
 			      public void windowOpened(WindowEvent e) {
				FBJMenuBar.addFrame(FBJShowTablePanel.this);
			}
		} );

		// Close this window together with its parent frame
		frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					FBJMenuBar.removeFrame(FBJShowTablePanel.this);
					FBJShowTablePanel.this.dispose();
				}
			} );
	}

	// -- Commons --

	public boolean promptForEdit(int schemaType) {

		// Only a choice of 0 from the transaction prompt counts as consent to edit; any other
		// value returns false.
		int choice = connection.promptForTransactionChange(this, schemaType);
		if ( choice == 0) {
			return true; }
		else {
			return false; }}

	public String promptForDrop(int dropType) {

		// Returns whatever value the drop dialog holds, cast to String.
		return (String)(new FBJMessageDialog(this, dropType, null)).getValue(); }

	public void dropConstraint(String  name,
														 boolean cascade) {

		// For constraint FK1 in schema S this gives: alter table <qualified name> drop constraint
		// "S"."FK1", then cascade; or restrict; is appended below.
		String sql = "alter table " + this.tableDefinition.qualifiedName() + " drop constraint \"" +
															this.tableDefinition.schemaName()    + "\"." +"\"" + name + "\"";

		if (cascade == true) {
			sql = sql + " cascade;"; }
		else {
			sql = sql + " restrict;"; }

		try {
			this.tableDefinition.connection().execute(sql); }
		catch (SQLException sqle) {
			// SQL errors go to the connection's error dialog with code 16; any other exception is
			// only printed to standard output.
			this.tableDefinition.connection().showErrorDialog(this, sqle, 16); }
		catch (Exception e) {
			System.out.println("Exception: " + e.getMessage()); }}

	private JScrollPane getCommands() {

		// The option texts also serve as card names, so each one must match the name used in
		// content.add for its case.
		Object[] options = new Object [9];

		options[0] = "Column";
		options[1] = "Primary Key";
		options[2] = "Foreign Key";
		options[3] = "Unique";
		options[4] = "Check";
		options[5] = "Index";
		options[6] = "Full Text Index";
		options[7] = "Privileges";
		options[8] = "SQL";

		optionList = new JList<Object>(options);

		optionList.setCellRenderer(new FBJCellRenderer());
		// Panels are created lazily on first selection, then shown through the card layout
		optionList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					int index = optionList.getSelectedIndex();
					// Empty selections and reselecting the card already shown are ignored, so no
					// panel is built or shown for them.
					if ((optionList.isSelectionEmpty() == true) ||
					(selectedIndex == index)) {
						return; }

					// Panels are built only once; a later selection of the same entry only flips
					// the card.
					if (panels[index] == null) {
						JPanel panel = null;
						switch (index) {
						case 0:
							panel = getColumnsPanel();
							content.add(panel, "Column");
							panels[0] = panel;
							break;
						case 1:
							FBJShowPrimaryKeyPanel primaryKeyPanel =
								new FBJShowPrimaryKeyPanel(FBJShowTablePanel.this,
																					 tableDefinition);
							content.add(primaryKeyPanel, "Primary Key");
							panels[1] = primaryKeyPanel;
							break;
						case 2:
							FBJShowForeignKeysPanel foreignKeysPanel =
								new FBJShowForeignKeysPanel(FBJShowTablePanel.this,
																						tableDefinition);
							content.add(foreignKeysPanel, "Foreign Key");
							panels[2] = foreignKeysPanel;
							break;
						case 3:
							FBJShowUniquesPanel uniquesPanel =
								new FBJShowUniquesPanel(FBJShowTablePanel.this,
																						tableDefinition);
							content.add(uniquesPanel, "Unique");
							panels[3] = uniquesPanel;
							break;
						case 4:
							FBJShowChecksPanel checksPanel =
								new FBJShowChecksPanel(FBJShowTablePanel.this,
																					 tableDefinition);
							content.add(checksPanel, "Check");
							panels[4] = checksPanel;
							break;
						case 5:
							FBJShowIndexesPanel indexesPanel =
								new FBJShowIndexesPanel(FBJShowTablePanel.this,
																				tableDefinition);
							content.add(indexesPanel, "Index");
							panels[5] = indexesPanel;
							break;
						case 6:
							FBJShowLookSeeIndexPanel lookseeIndexesPanel =
							new FBJShowLookSeeIndexPanel(FBJShowTablePanel.this,
																					 tableDefinition);
							content.add(lookseeIndexesPanel, "Full Text Index");
							panels[6] = lookseeIndexesPanel;
							break;
						case 7:
							FBJShowPrivilegesPanel privilegesPanel =
								new FBJShowPrivilegesPanel(FBJShowTablePanel.this,
																					 tableDefinition);
							content.add(privilegesPanel, "Privileges");
							panels[7] = privilegesPanel;
							break;
						case 8:
							FBJShowTableSQLPanel sqlPanel =
								new FBJShowTableSQLPanel(tableDefinition);
							content.add(sqlPanel, "SQL");
							panels[8] = sqlPanel;
							break;
						}}

					// Relies on the selected list text being the card name under which the panel
					// was added.
					card.show(content, (String)optionList.getSelectedValue());
					// Recorded only after the card is shown, so the early-return check above
					// compares against the visible card.
					selectedIndex = optionList.getSelectedIndex(); }} );

		optionList.setFixedCellHeight(20);
		// Selects Column to match selectedIndex 0 and the Column card that getContent adds.
		optionList.setSelectedIndex(0);

		JScrollPane menuPane = new JScrollPane(optionList);
		menuPane.setVerticalScrollBarPolicy
		(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		menuPane.setColumnHeaderView(new FBJCornerHeader(strings.getString("tablePane")));

		menuPane.setPreferredSize(new Dimension(140, 100));

		return menuPane; }

	private JPanel getContent() {

		card    = new CardLayout();
		content = new JPanel(card);

		// The Column panel is built eagerly so the window opens with it showing and panels[0]
		// already filled.
		JPanel panel = getColumnsPanel();
		content.add(panel, "Column");
		panels[0] = panel;

		return content; }

	private JPanel getColumnsPanel() {
		// Builds a new columns panel on each call rather than reusing one, so callers store the
		// result in panels[0].
		FBJShowTableColumnsPanel columnsPanel =
		new FBJShowTableColumnsPanel(this,
														 tableDefinition);
		columnsPanel.setVisible(true);

		return columnsPanel; }}
