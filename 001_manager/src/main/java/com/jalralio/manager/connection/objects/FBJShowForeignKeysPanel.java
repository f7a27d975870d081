/*
 * Shows a table's foreign key constraints in a read-only grid and lets the user create new ones or
 * drop selected ones. The key list is reread from the table definition each time the panel is made
 * visible and after each create or drop. The grid model holds only a row count, and the cell
 * renderer reads every cell straight from the shared foreignKeys list by row index. Selection
 * changes turn the Drop button on or off, and dropping maps each selected row back to its key
 * definition and hands that key's name to the parent panel.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJForeignKeyDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class FBJShowForeignKeysPanel extends JPanel
		implements ActionListener, ListSelectionListener, FBJConstants {


	private FBJTableDefinition tableDefinition;
    /**
     * Filled by refresh and null until the panel is first shown; the renderer and dropKeys both
     * index into it by row, so its order must match the grid's rows.
     */
    private Vector foreignKeys = null;

	private FBJReadOnlyTable columnTable;
	private DefaultTableModel columnModel;

	private final static String[] columnNames = {
		"Constraint Name", "Columns", "Refd Table", "Refd Columns",
		"Refd Constraint Name","Deferrable","Check Time","Match Option",
		"Update Rule","Delete Rule" };
	/**
	 * Model indexes that match the positions in columnNames; the renderer switches on these, so
	 * changing one list without the other shows a field under the wrong heading.
	 */
	final static int	FKEY_COLUMN_NAME        	= 0,
						FKEY_COLUMN_COLUMNS        	= 1,
						FKEY_COLUMN_REFD_TABLE    	= 2,
						FKEY_COLUMN_REFD_COLUMNS    = 3,
						FKEY_COLUMN_REFD_NAME    	= 4,
						FKEY_COLUMN_DEFERRABLE    	= 5,
						FKEY_COLUMN_CHECK_TIME    	= 6,
						FKEY_COLUMN_MATCH_OPTION   	= 7,
						FKEY_COLUMN_UPDATE_RULE    	= 8,
						FKEY_COLUMN_DELETE_RULE    	= 9;

	private JButton drop;

	private FBJShowTablePanel parent;


	public FBJShowForeignKeysPanel(FBJShowTablePanel parent, FBJTableDefinition tableDefinition) {

		super();

		this.tableDefinition = tableDefinition;
		this.parent = parent;

		GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

		setLayout(gridbag);
        c.anchor = GridBagConstraints.LINE_START;
        JComponent p;
		c.fill = GridBagConstraints.BOTH;
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the scroll pane fills its row;
		// weighty 9 against the button row's 1 gives the grid nearly all the extra height.
		c.gridwidth = 0;
		c.weightx = 1.0;
		c.weighty = 9.0;

		p = getColumnInfoPane();
		gridbag.setConstraints(p, c);
        add(p);

		c.anchor = GridBagConstraints.LINE_END;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridx = 3;
		c.gridy = 1;

		p = getButtonPane();
		gridbag.setConstraints(p, c);
        add(p);

	}

	/**
	 * Refreshing before the panel appears means the keys are reread each time it is shown, so
	 * changes made since the last showing appear.
	 */
	public void setVisible(boolean shouldShow) {
		if(shouldShow) 
			refresh();
		super.setVisible(shouldShow);
	}



	private JComponent getColumnInfoPane() {

		columnTable = new FBJReadOnlyTable();

		// The row count set later is all this model stores; cell text comes from the renderer, not
		// from the model's data.
		columnModel = (DefaultTableModel) columnTable.getModel();
		columnModel.setColumnIdentifiers(columnNames);

        TableColumn firstColumn = null;
		// This local hides the columnModel field; it is the view's column model and is used here
		// only to set a width.
		TableColumnModel columnModel = columnTable.getColumnModel();

        firstColumn = columnModel.getColumn(FKEY_COLUMN_NAME);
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
		// Starts disabled because nothing is selected yet; valueChanged enables it.
		drop.setEnabled(false);

		return box;
	}

	private void refresh() {

		tableDefinition.refresh();
		foreignKeys = tableDefinition.fKeyDefinitions();

		// Setting the count adds or removes blank rows, and the full change event then makes the
		// grid redraw every cell through the renderer from the new list.
		columnModel.setRowCount(foreignKeys.size());
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
	}

	public void actionPerformed(ActionEvent me) {

		String action = me.getActionCommand();

		// Refreshing after the create dialog returns makes any new key appear in the grid.
		if (action == "Create" && parent.promptForEdit(8)) {
			new FBJNewForeignKeyPanel(parent, tableDefinition);
			refresh();
		}
		else if (action == "Drop" && parent.promptForEdit(9)) {

			String confirm;

			// A single selected row and several selected rows get different drop prompts; the
			// reply decides between cancelling, a plain drop and a cascading drop.
			if (columnTable.getSelectedRowCount() == 1)
				confirm = parent.promptForDrop(20);
			else
				confirm = parent.promptForDrop(21);

			if (confirm != "Cancel") {
				dropKeys(confirm == "Drop Cascade");
				refresh();
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		// Skips the events fired while the user is still dragging out a selection.
		if (e.getValueIsAdjusting()) return;
		if (columnTable.getSelectedRowCount() == 0)
			drop.setEnabled(false);
		else
			drop.setEnabled(true);
	}

	/**
	 * Drops one constraint per selected row through the parent, by name, and the same cascade
	 * choice applies to all of them.
	 */
	private void dropKeys(boolean cascade) {
		int[] rows = columnTable.getSelectedRows();
		FBJForeignKeyDefinition fKeyDefinition;
		for (int i = 0; i < rows.length; i++) {
			fKeyDefinition = (FBJForeignKeyDefinition)foreignKeys.get(rows[i]);
			parent.dropConstraint(fKeyDefinition.name(), cascade);
		}
	}

	static class CellRenderer extends DefaultTableCellRenderer {

		final private FBJShowForeignKeysPanel owner;
		CellRenderer(FBJShowForeignKeysPanel owner) {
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

			// The value argument is ignored: the definition is fetched by row from the owner's
			// list, and the column is mapped to its model index so that dragged columns still show
			// their own field.
			FBJForeignKeyDefinition keyDefinition = (FBJForeignKeyDefinition)owner.foreignKeys.get(row);

			switch (table.convertColumnIndexToModel(column)) {

				case FKEY_COLUMN_NAME:
					setValue(keyDefinition.name());
					break;
				case FKEY_COLUMN_COLUMNS:
					setValue(keyDefinition.columns());
					break;
				case FKEY_COLUMN_REFD_TABLE:
					setValue(keyDefinition.refdTable());
					break;
				case FKEY_COLUMN_REFD_COLUMNS:
					setValue(keyDefinition.refdColumns());
					break;
				case FKEY_COLUMN_REFD_NAME:
					setValue(keyDefinition.refdName());
					break;
				case FKEY_COLUMN_DEFERRABLE:
					// The boolean is shown as text, so a deferrable key shows "Yes" and any other
					// key shows "No".
					if (keyDefinition.deferrable()) 
						setValue("Yes");
					else
						setValue("No");
					break;
				case FKEY_COLUMN_CHECK_TIME:
					setValue(keyDefinition.checkTime());
					break;
				case FKEY_COLUMN_MATCH_OPTION:
					setValue(keyDefinition.matchOption());
					break;
				case FKEY_COLUMN_UPDATE_RULE:
					setValue(keyDefinition.updateRule());
					break;
				case FKEY_COLUMN_DELETE_RULE:
					setValue(keyDefinition.deleteRule());
					break;
				default:
					setValue(null);
					break;
			}
			return c;

		}
	}

}
