/*
 * Lists a table's indexes in a read-only grid, shows the table's index mode above it, and lets the
 * user change the mode, create an index or drop selected indexes. Each time the panel is shown,
 * and after each action, refresh rereads the table definition, stores the index list, updates the
 * mode label and resizes the grid. The renderer fills each cell from that list by row. Dropping
 * builds one drop index statement per selected row and runs it on the table's connection,
 * reporting failures one index at a time so later rows are still tried.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJIndexDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class FBJShowIndexesPanel extends JPanel implements ActionListener,
					ListSelectionListener, FBJConstants{

	private FBJTableDefinition tableDefinition;
	/**
	 * Taken from the table definition once, in the constructor, and used only to run the drop
	 * statements.
	 */
	private FBJSharedConnection connection;

    /**
     * Set by refresh and read by both dropIndexes and the renderer by row index, so it must be
     * filled before the grid draws any rows.
     */
    private Vector indexes = null;
	private FBJReadOnlyTable columnTable;
	private DefaultTableModel columnModel;
	private final static String[] columnNames = {
		"Index Name", "Type", "Columns" };
	final static int	INDEX_COLUMN_NAME        	= 0,
						INDEX_COLUMN_TYPE        	= 1,
						INDEX_COLUMN_COLUMNS    	= 2;

	private JLabel indexMode;
	private JButton drop;
	private FBJShowTablePanel parent;


	public FBJShowIndexesPanel(FBJShowTablePanel parent, FBJTableDefinition tableDefinition) {

		super();

		this.tableDefinition = tableDefinition;
		this.connection = tableDefinition.connection();
		this.parent = parent;

        GridBagConstraints c = new GridBagConstraints();

		setLayout(new GridBagLayout());
        // Row 0 holds the caption, the mode value and the button; the button's REMAINDER width and
        // weightx of 1 push it toward the right edge.
        c.anchor = GridBagConstraints.EAST;
		add(new JLabel("Index Mode: ", JLabel.TRAILING), c);

		c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
		indexMode = new JLabel();
		add(indexMode, c);

        c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridx = 2;
		add(new FBJButton("Set Index Mode", this), c);

		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		// The grid gets weight 8 against the button row's 1, so it takes most of the extra height.
		c.weighty = 8.0;
		c.gridx = 0;c.gridy = 1;

		add(getColumnInfoPane(), c);

		c.anchor = GridBagConstraints.EAST;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 2;

		add(getButtonPane(), c);

	}

	public void setVisible(boolean shouldShow) {
		if(shouldShow) 
			refresh();
		super.setVisible(shouldShow);
	}

	private JComponent getColumnInfoPane() {

		columnTable = new FBJReadOnlyTable();

		columnModel = (DefaultTableModel) columnTable.getModel();
		columnModel.setColumnIdentifiers(columnNames);

        TableColumn firstColumn = null;
		// This local hides the columnModel field; it is the view's column model and is used here
		// only to set a width.
		TableColumnModel columnModel = columnTable.getColumnModel();

        firstColumn = columnModel.getColumn(INDEX_COLUMN_NAME);
        firstColumn.setPreferredWidth(100);

		columnTable.setDefaultRenderer(Object.class, new CellRenderer(this));

        JScrollPane scroller = new JScrollPane(columnTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.getViewport().setBackground(Color.white);

		new FBJTableColumnAdjuster(columnTable);

        columnTable.getSelectionModel().addListSelectionListener(this);

        return scroller;

	}


	private JComponent getButtonPane() {

		Box box = Box.createHorizontalBox();

		drop = new FBJButton("Drop", this);
		FBJButton button = new FBJButton ("Create", this);

		box.add(drop);
		box.add(button);

		return box;
	}


	private void refresh() {
		tableDefinition.refresh();
		indexes = tableDefinition.indexDefinitions();
		// The mode label is refreshed together with the list, so it shows the new value after Set
		// Index Mode.
		indexMode.setText(tableDefinition.indexMode());

		// Setting the count adds or removes blank rows, and the full change event makes the grid
		// redraw every cell from the new list.
		columnModel.setRowCount(indexes.size());
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
	}

	public void actionPerformed(ActionEvent me) {

		String action = me.getActionCommand();

		if (action == "Set Index Mode" && parent.promptForEdit(10)) {
			new FBJSetIndexModePanel(parent, tableDefinition);
			refresh();
		}
		else if (action == "Create" && parent.promptForEdit(11)) {
			new FBJNewIndexPanel(parent, tableDefinition);
			refresh();
		}
		else if (action == "Drop" && parent.promptForEdit(12)) {

			String confirm;
			// A single selected row and several selected rows get different drop prompts.
			if (columnTable.getSelectedRowCount() == 1) 
				confirm = parent.promptForDrop(22);
			else
				confirm = parent.promptForDrop(23);

			// Any reply other than Cancel drops the indexes; unlike the foreign key panel, no
			// cascade choice is passed on.
			if (confirm != "Cancel") {
				dropIndexes();
				refresh();
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		if (columnTable.getSelectedRowCount() == 0)
			drop.setEnabled(false);
		else
			drop.setEnabled(true);
	}

	private void dropIndexes() {

		// Each selected row becomes its own statement, so several indexes are dropped one at a
		// time.
		int[] rows = columnTable.getSelectedRows();
		FBJIndexDefinition indexDefinition;
		String sql;
		for (int i = 0; i < rows.length; i++) {
			indexDefinition = (FBJIndexDefinition)indexes.get(rows[i]);
			try {
				// Schema and index name are both wrapped in double quotes, so schema S and index
				// IX give drop index "S"."IX"; and the names are read as delimited identifiers.
				sql = "drop index \"" + tableDefinition.schemaName() + 
					"\".\"" + indexDefinition.name() + "\";";
				connection.execute(sql);
			}
			catch (SQLException sql_error) {
				tableDefinition.connection().showErrorDialog(this, sql_error, 22);
			}
		    catch(Exception e) {
				System.out.println("Exception: " +  e.getMessage());
			}
		}
	}

	static class CellRenderer extends DefaultTableCellRenderer {

		final private FBJShowIndexesPanel owner;
		CellRenderer(FBJShowIndexesPanel owner) {
			super();
			this.owner = owner;
		}

		public Component getTableCellRendererComponent(JTable table, Object
	                                                value, boolean isSelected,
	                                                boolean hasFocus, int row, 
	                                                int column) {

			// hasFocus is passed as false, so the focused cell is drawn without a focus border.
			Component c = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);

			if(FBJManager.vers.indexOf("mac") == -1 ) {
				((JLabel)c).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			}

			// The value argument is ignored; the definition comes from the owner's list by row,
			// and the column is mapped to its model index so that dragged columns still show their
			// own field.
			FBJIndexDefinition indexDefinition = (FBJIndexDefinition)owner.indexes.get(row);
			switch (table.convertColumnIndexToModel(column)) {

				case INDEX_COLUMN_NAME:
					setValue(indexDefinition.name());
					break;
				case INDEX_COLUMN_TYPE:
					setValue(indexDefinition.type());
					break;
				case INDEX_COLUMN_COLUMNS:
					setValue(indexDefinition.columns());
					break;
				default:
					setValue(null);
					break;
			}
			return c;

		}
	}

}
