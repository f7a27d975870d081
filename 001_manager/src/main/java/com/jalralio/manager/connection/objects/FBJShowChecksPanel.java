/*
 * Panel listing a table's check constraints in a read-only four-column table, with Drop and Create
 * buttons beneath it. The table model only holds a row count. The shared CellRenderer fetches each
 * cell from the panel's checks vector by row, so refresh must load checks before the table paints.
 * refresh runs whenever the panel is made visible and after each create or drop, re-reading
 * definitions from the table definition. Selecting rows enables Drop; dropping asks the parent for
 * confirmation and then calls the parent's dropConstraint once per selected row.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJCheckDefinition;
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

public class FBJShowChecksPanel 
    extends JPanel 
    implements ActionListener, ListSelectionListener, FBJConstants {

    /**
     * Header order must match the CHECK_COLUMN_ indexes below, which the renderer uses to pick
     * each cell's value.
     */
    private static final String[]	columnNames = {
	"Constraint Name",
	"Condition",
	"Deferrable",
	"Check Time",
    } ;

    /**
     * These are model column indexes; the renderer converts view columns first, so values stay
     * correct if the user reorders columns.
     */
    static final int CHECK_COLUMN_NAME            = 0 ;
    static final int CHECK_COLUMN_CONDITION       = 1 ;
    static final int CHECK_COLUMN_DEFERRABLE      = 2 ;
    static final int CHECK_COLUMN_CHECK_TIME      = 3 ;

    private FBJTableDefinition	tableDefinition ;
    /**
     * Stays null until the first refresh, and the renderer reads it directly by row.
     */
    private Vector		checks = null ;
    private FBJReadOnlyTable	columnTable ;
    private DefaultTableModel	columnModel ;
    private FBJShowTablePanel	parent ;
    private JButton		drop ;

    public FBJShowChecksPanel(FBJShowTablePanel parent,
			      FBJTableDefinition tableDefinition) {
	super() ;
	this.tableDefinition = tableDefinition ;
	this.parent = parent ;

	GridBagLayout		gbl = new GridBagLayout() ;
	GridBagConstraints	gbc = new GridBagConstraints() ;

	setLayout(gbl) ;

	gbc.anchor = GridBagConstraints.LINE_START ;
	gbc.fill = GridBagConstraints.BOTH ;
	gbc.gridwidth = GridBagConstraints.REMAINDER ;
	gbc.weightx = 1.0 ;
	// Weight 9 for the table against 1 for the button row gives the table most of any extra
	// height.
	gbc.weighty = 9.0 ;

	JComponent	columnInfoPane = getColumnInfoPane() ;
	gbl.setConstraints(columnInfoPane, gbc) ;
	add(columnInfoPane) ;

	gbc.anchor = GridBagConstraints.LINE_END ;
	gbc.weighty = 1.0 ;
	gbc.fill = GridBagConstraints.NONE ;
	gbc.gridwidth = 1 ;
	// The button box sits in column 3 of the second row, aligned to the line end.
	gbc.gridx = 3 ;
	gbc.gridy = 1 ;
	JComponent	buttonPane = getButtonPane() ;
	gbl.setConstraints(buttonPane, gbc) ;
	add(buttonPane) ;
    }

    /**
     * Reloading before showing means the table reflects the database each time the panel becomes
     * visible.
     */
    public void setVisible(boolean showIt) {
	if (showIt)
	    refresh() ;
	super.setVisible(showIt) ;
    }

    private JComponent getColumnInfoPane() {
	columnTable = new FBJReadOnlyTable();
	columnModel = (DefaultTableModel) columnTable.getModel();
	columnModel.setColumnIdentifiers(columnNames) ;

	columnTable.getColumnModel().getColumn(0).setPreferredWidth(100);
	// Registering for Object.class covers every cell, since DefaultTableModel reports Object for
	// its columns.
	columnTable.setDefaultRenderer(Object.class,
	    new CellRenderer(this));
	JScrollPane pane = new JScrollPane(columnTable, 
		    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
		    JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	pane.getViewport().setBackground(Color.white);

	new FBJTableColumnAdjuster(columnTable);
	// Selection changes drive the Drop button's enabled state through valueChanged.
	columnTable.getSelectionModel().addListSelectionListener(this) ;

	return pane ;
    }

    private JComponent getButtonPane() {
	Box	bp = Box.createHorizontalBox() ;
	drop = new FBJButton("Drop", this) ;
	JButton	create = new FBJButton("Create", this) ;
	bp.add(drop) ;
	bp.add(create) ;

	return bp ;
    }

    private void refresh() {
	tableDefinition.refresh() ;
	checks = tableDefinition.checkDefinitions() ;
	// Only the row count is set; cells stay empty and the renderer fills them. For example, three
	// checks give three rows whose values come from checks.get(0..2).
	columnModel.setRowCount(checks.size());
	// Fires a whole-table change so the view repaints with the new rows.
	columnModel.newDataAvailable(new TableModelEvent(columnModel)) ;
    }

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();

	// promptForEdit gates the action; if it returns false nothing is created or refreshed.
	if (cmd == "Create" && parent.promptForEdit(6)) {
	    new FBJNewChecksPanel(parent, tableDefinition);
	    refresh() ;
	}
	else if (cmd == "Drop" && parent.promptForEdit(7)) {
	    String	answer = "" ;
	    
	    // Prompt 20 is used for a single selected row and 21 for several or none.
	    if (columnTable.getSelectedRowCount() == 1)
		answer = parent.promptForDrop(20) ;
	    else
		answer = parent.promptForDrop(21) ;

	    // "Cancel" aborts; "Drop Cascade" drops with cascade; any other answer drops without
	    // cascade.
	    if (answer != "Cancel") {
		dropChecks(answer == "Drop Cascade")  ;
		refresh();
	    }
	}
    }

    public void valueChanged(ListSelectionEvent e) {
	// Intermediate events during a drag selection are ignored, and only the final selection
	// updates the button.
	if (e.getValueIsAdjusting())
		return ;

	if (columnTable.getSelectedRowCount() == 0)
	    drop.setEnabled(false) ;
	else
	    drop.setEnabled(true) ;
    }


    private void dropChecks(boolean cascade) {
	// Each selected row index picks the check at the same position in checks, and each constraint
	// is dropped by name through the parent.
	int[]	rows = columnTable.getSelectedRows() ;
	for (int i = 0; i < rows.length; i++) {
	    FBJCheckDefinition def = 
		(FBJCheckDefinition) checks.get(rows[i]);
	    parent.dropConstraint(def.name(), cascade);
	}
    }

    static class CellRenderer extends DefaultTableCellRenderer
    {

	private final FBJShowChecksPanel panel;

	CellRenderer(FBJShowChecksPanel panel)
	{
	    this.panel = panel;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
	    // hasFocus is passed as false so cells never draw a focus border.
	    Component component = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
	    // Cells get 4-pixel side padding unless the platform string contains "mac".
	    if(FBJManager.vers.indexOf("mac") == -1)
		((JLabel)component).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	    // The row index maps straight into checks, so the model's row count must equal
	    // checks.size().
	    FBJCheckDefinition def = (FBJCheckDefinition) panel.checks.get(row);
	    switch(table.convertColumnIndexToModel(column))
	    {
	    case CHECK_COLUMN_NAME:
		setValue((Object)def.name());
		break;

	    case CHECK_COLUMN_CONDITION:
		setValue(def.condition());
		break;

	    case CHECK_COLUMN_DEFERRABLE:
		// The boolean flag is shown as Yes or No.
		if (def.deferrable())
		    setValue((Object) "Yes");
		else
		    setValue((Object) "No");
		break;

	    case CHECK_COLUMN_CHECK_TIME:
		setValue(def.checkTime());
		break;

	    default:
		setValue(null);
		break;
	    }
	    return component;
	}

    }

}
