/*
 * Lists a table's unique constraints in a read-only grid, with Drop and Create buttons under it.
 * refresh reloads the definition, keeps its unique definitions in uniques and only sets the
 * model's row count; CellRenderer then takes each cell's text from uniques by row, so the model
 * itself holds no values. refresh runs every time the panel is shown and again after a create or
 * drop. Selecting rows enables Drop, and both buttons go through the parent panel's prompts before
 * changing anything.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.connection.model.FBJUniqueDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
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

public class FBJShowUniquesPanel extends JPanel  
  implements ActionListener, ListSelectionListener, FBJConstants {
    private FBJReadOnlyTable columnTable;
    private DefaultTableModel columnModel;
    private JButton drop;
    private FBJTableDefinition tableDefinition;
    /**
     * Row i of the grid shows element i of this list; it stays null until the first refresh.
     */
    private Vector uniques = null;
    private FBJShowTablePanel parent;
  
    private final static String[] columnNames = {"Constraint Name", "Columns",
	"Deferrable", "Check Time" 
    };
    
    /**
     * Model column indexes in columnNames order; the renderer converts the view column to the
     * model column before switching, so dragged columns still show the right field.
     */
    final static int UNIQUE_COLUMN_NAME = 0;
    final static int UNIQUE_COLUMN_COLUMNS = 1;
    final static int UNIQUE_COLUMN_DEFERRABLE = 2;
    final static int UNIQUE_COLUMN_CHECK_TIME = 3;
    
    public FBJShowUniquesPanel(FBJShowTablePanel p, FBJTableDefinition t) {
	tableDefinition = t;
	parent = p;
	
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	setLayout(layout);
	
	gbc.anchor = GridBagConstraints.LINE_START;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
  	gbc.weightx = 1.0;
	gbc.weighty = 9.0;
	JComponent infoPane = getColumnInfoPane();
	layout.setConstraints(infoPane,gbc);
	add(infoPane);
	
	// The button box sits right-aligned at grid column 3, row 1, unstretched; its weighty of 1
	// against the table's 9 gives most spare height to the table.
	gbc.anchor = GridBagConstraints.LINE_END;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridwidth = 1;
	gbc.gridx = 3;
	gbc.gridy = 1;
	JComponent buttonPane = getButtonPane();
	layout.setConstraints(buttonPane,gbc);
	add(buttonPane);
    }
    
    public void setVisible(boolean v) {
	if (v) {
	    refresh();
	}
	super.setVisible(v);
    }
    
    private JComponent getColumnInfoPane() {
	columnTable = new FBJReadOnlyTable();
	columnModel = (DefaultTableModel) columnTable.getModel();
	columnModel.setColumnIdentifiers(columnNames);
	columnTable.getColumnModel().getColumn(UNIQUE_COLUMN_NAME).setPreferredWidth(100);
	// The renderer supplies all cell text, since refresh never stores values in the model.
	columnTable.setDefaultRenderer(Object.class, new CellRenderer());
	JScrollPane columnPane = null;
	columnPane =
	  new JScrollPane(columnTable,
			  JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			  JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	columnPane.getViewport().setBackground(Color.white);
	FBJTableColumnAdjuster a = new FBJTableColumnAdjuster(columnTable);
	columnTable.getSelectionModel().addListSelectionListener(this);
	return columnPane;
    }
    
    class CellRenderer extends DefaultTableCellRenderer {
	public CellRenderer() {
	    super();
	}
	
	/**
	 * hasFocus is passed as false so no focus border is drawn; colours come from FBJCommon
	 * according to selection and whether the table has focus, and 4-pixel side padding is added
	 * when FBJManager.vers does not contain "mac".
	 */
	public Component getTableCellRendererComponent(JTable table,
						       Object value,
						       boolean isSelected,
						       boolean hasFocus,
						       int row,
						       int column) {
	    Component ret = super.getTableCellRendererComponent(table, value,
								isSelected, 
								false, 
								row, column);
	    
	    FBJCommon.setTableCellColors(ret,isSelected,table.isFocusOwner());
	    if (FBJManager.vers.indexOf("mac") == -1) {
		((JLabel) ret).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	    }
	    // The view row is used as the list index directly, without conversion to a model row.
	    FBJUniqueDefinition unique = (FBJUniqueDefinition) uniques.get(row);
	    switch (table.convertColumnIndexToModel(column)) {
	    case UNIQUE_COLUMN_NAME:
		setValue(unique.name());
		break;
	    case UNIQUE_COLUMN_COLUMNS:
		setValue(unique.columns());
		break;
	    case UNIQUE_COLUMN_DEFERRABLE:
		if (unique.deferrable()) {
		    setValue("Yes");
		} else {
		    setValue("No");
		}
		break;
	    case UNIQUE_COLUMN_CHECK_TIME:
		setValue(unique.checkTime());
		break;
	    default:
		setValue(null);
		break;
	    }
	    return ret;
	}
    }
    
    private JComponent getButtonPane() {
	Box buttonPane = Box.createHorizontalBox();
	drop = new FBJButton("Drop", this);
	
	FBJButton create = new FBJButton("Create", this);
	
	drop.setEnabled(false);
	buttonPane.add(drop);
	buttonPane.add(create);
	return buttonPane;
    }
    
    /**
     * setRowCount sizes the model to the current list, and newDataAvailable fires a change event
     * so every row repaints from the new uniques.
     */
    private void refresh() {
	tableDefinition.refresh();
	uniques = tableDefinition.uniqueDefinitions();
	columnModel.setRowCount(uniques.size());
	columnModel.newDataAvailable(new TableModelEvent(columnModel));
    }
    
    /**
     * Create asks parent.promptForEdit(4) and builds an FBJNewUniquePanel before refreshing. Drop
     * asks promptForEdit(5), then promptForDrop with 20 for a single selected row or 21 otherwise,
     * and cascades when the answer is "Drop Cascade".
     */
    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	
	if (cmd == "Create") {
	    if (parent.promptForEdit(4)) {
		FBJNewUniquePanel addColumn =
		  new FBJNewUniquePanel(parent,tableDefinition);
		refresh();
	    }
	} else if (cmd == "Drop") {
	    if (parent.promptForEdit(5)) {
		String choice = "";
		int prompt;
		if (columnTable.getSelectedRowCount() == 1) {
		    prompt = 20;
		} else {
		    prompt = 21;
		}
		choice = parent.promptForDrop(prompt);
		if (choice != "Cancel") {
		    dropUniques(choice == "Drop Cascade");
		    refresh();
		}
	    }
	}
    }
    
    /**
     * Intermediate events during a drag are ignored; Drop is enabled exactly when at least one row
     * is selected.
     */
    public void valueChanged(ListSelectionEvent e) {
	if (e.getValueIsAdjusting()) {
	    return;
	}
	if (columnTable.getSelectedRowCount() == 0) {
	    drop.setEnabled(false);
	} else {
	    drop.setEnabled(true);
	}
    }
    
    /**
     * Each selected row's constraint is dropped by name through the parent, in selection order;
     * the caller refreshes the list afterward.
     */
    private void dropUniques(boolean cascade) {
	int[] index = columnTable.getSelectedRows();
	
	for(int i = 0; i < index.length; i++) {
	    FBJUniqueDefinition u = (FBJUniqueDefinition) uniques.get(index[i]);
	    parent.dropConstraint(u.name(), cascade);
	}
    }
}
