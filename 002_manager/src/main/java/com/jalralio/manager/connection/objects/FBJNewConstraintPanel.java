/*
 * A modal dialog that builds and runs an ALTER TABLE ... ADD constraint statement for one table
 * definition. The constructor lays out the optional name row, the deferrable options and the
 * button row, leaving grid row 2 empty. A caller then adds either the column picker
 * (getColumnsEntryPane) or the CHECK expression area (getConstraintEntryPane). That choice sets
 * hasColumns, which decides how doSQL fills the parentheses. Column picking copies selected rows
 * of the table's column list into a second table that holds no duplicates. Create is enabled while
 * that second table has rows, or while the expression text is non-empty.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextArea;
import com.jalralio.manager.util.FBJTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.Document;

/**
 * A dialog for adding a constraint to a table.
 *
 */

public class FBJNewConstraintPanel
    extends JDialog
    implements
 ActionListener,
    FBJConstants
{
// The instance variable name contains the required JTextField.
//*****************************************************************
    protected FBJTextField name;

// The instance variable deferrable contains the JCheckBox for the
// deferrable option.
//*****************************************************************
    protected JCheckBox deferrable;

// The instance variable immediate is the JRadioButton for adding
// the 'immediate' option.
//*****************************************************************
    protected FBJRadioButton immediate;

// The instance variable deferred is the JRadioButton for adding
// the 'deferred' option.
//*****************************************************************
    protected FBJRadioButton deferred;

// The instance variable createButton contains the required JButton.
//*****************************************************************
    protected JButton createButton;

    /**
     * Supplies the column list, the qualified and schema names used in the SQL, and the
     * connection.
     */
    protected FBJTableDefinition tableDefinition;
    /**
     * Taken from the table definition; used for the title and for error dialogs.
     */
    protected FBJSharedConnection connection;


// The instance variable strings contains the ResourceBundle object for use
// in the instance
//*****************************************************************
    private ResourceBundle strings = FBJManager.resbundle;

// The instance variable columnTable contains the Table object for the column names.
//*****************************************************************
    private FBJReadOnlyTable columnTable;

// The instance variable constraintColumnTable contains the Table for the constraint columns.
//*****************************************************************
    private FBJConstraintTable constraintColumnTable;

// The instance variable columnDefinitions contains the column definitions.
//*****************************************************************
    private Vector columnDefinitions;

// The instance variable hasColumns states whether the non-CHECK constraint has columns
//*****************************************************************
    private boolean hasColumns = false;

// The instance variable constraintDefinitionDocument is a document for
// the CHECK constraint
//*****************************************************************
    private Document constraintDefinitionDocument;

// Constructor -- return a new FBJNewConstraintPanel object for action on a FrontBase database.
//*****************************************************************
    public FBJNewConstraintPanel(JFrame parent, FBJTableDefinition td)
    {
	// Modal over the parent frame.
	super(parent, true);
	tableDefinition = td;
	columnDefinitions = td.columnDefinitions();
	connection = td.connection();

	setSize(new Dimension(500, 500));
	setLocationRelativeTo(parent);
	setResizable(false);
	// Closing the window disposes the dialog rather than just hiding it.
	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	String dbName = connection.getDatabaseName();
	Object[] dbArgs =
	{
	    td.name(),
	    dbName,
	    connection.getHostName(),
	    connection.getUserName()
	};
	// The resource pattern receives table name, database, host and user as arguments 0 to 3.
	setTitle(MessageFormat.format(strings.getString("createConstraint"), dbArgs));

	GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel contentPane = new JPanel(gridbag);
	contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

	c.anchor = GridBagConstraints.LINE_START;
        // REMAINDER makes the name pane and the deferred pane each take a whole row.
        c.gridwidth = GridBagConstraints.REMAINDER;
	c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 6.0;
        c.weighty = 1.0;

	contentPane.add(getConstraintNamePane(), c);
        c.gridy = 1;
	contentPane.add(getDeferredPane(), c);

	c.anchor = GridBagConstraints.CENTER;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        // Buttons go on row 4, leaving row 2 for whichever entry pane is added later.
        c.gridy = 4;
        c.weightx = 6.0;
        c.weighty = 1.0;
        contentPane.add(getButtonPane(), c);

	getContentPane().add(contentPane);
    }

// Add the columns entry pane to the entry dialog.
//*****************************************************************
    protected void getColumnsEntryPane()
    {
        GridBagConstraints c = new GridBagConstraints();
	// Component 0 is the grid panel added in the constructor, so this must run after construction.
	JPanel contentPane = (JPanel)getContentPane().getComponent(0);

	String[] columns = {"Columns"};

	columnTable = new FBJReadOnlyTable();
	DefaultTableModel dm;
	dm = (DefaultTableModel)columnTable.getModel();
	dm.setColumnIdentifiers(columns);
	// The rows hold no values; CellRenderer draws each name from columnDefinitions by row index.
	dm.setRowCount(columnDefinitions.size());
        dm.newDataAvailable(new TableModelEvent(dm));
	columnTable.setDefaultRenderer(Object.class,
				      new CellRenderer());

	// Each side table prefers a 200x300 viewport.
	columnTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
	JScrollPane columnScrollPane = new JScrollPane(columnTable,
                                             ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

	columnScrollPane.getViewport().setBackground(Color.white);

	c.gridx = 0;
	c.gridy = 2;
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = 1;
	c.weightx = 2.0;
	c.weighty = 10;
	c.anchor = GridBagConstraints.LINE_START;

	// Available columns go on the left (column 0), chosen ones on the right (column 2), with the
	// arrow buttons between them in column 1.
	contentPane.add(columnScrollPane, c);

	constraintColumnTable = new FBJConstraintTable();

	constraintColumnTable.setPreferredScrollableViewportSize(new Dimension(200, 300));
	JScrollPane constraintScrollPane = new JScrollPane(constraintColumnTable,
					     ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

	constraintScrollPane.getViewport().setBackground(Color.white);

	c.gridx = 2;
	c.gridwidth = GridBagConstraints.REMAINDER;
	c.anchor = GridBagConstraints.LINE_END;

	contentPane.add(constraintScrollPane, c);

	c.gridx = 1;
	c.gridy = 2;
	c.fill = GridBagConstraints.NONE;
	c.gridwidth = 1;
        c.weighty = 0;
        c.weightx = 0;
	c.anchor = GridBagConstraints.CENTER;

	contentPane.add(getSelectorPane(), c);

	// Tells doSQL to list the chosen columns rather than read the expression text.
	hasColumns = true;
    }

// Add the constraint expression entry for CHECK constraints to the entry dialog.
//*****************************************************************
    protected void getConstraintEntryPane()
    {
        GridBagConstraints c = new GridBagConstraints();
	JPanel contentPane = (JPanel)getContentPane().getComponent(0);

	FBJTextArea constraintDefinition = new FBJTextArea();
	constraintDefinition.setWrapStyleWord(true);
	constraintDefinition.setLineWrap(true);
	// Its listener enables Create once the expression has any text.
	constraintDefinitionDocument = constraintDefinition.getDocument();
	constraintDefinitionDocument.addDocumentListener(new FBJDocumentListener());
	JScrollPane constraintDefinitionScrollPane = new JScrollPane(constraintDefinition,
					     ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                             ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

	constraintDefinitionScrollPane.getViewport().setBackground(Color.white);

	c.gridx = 0;
	c.gridy = 2;
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = 1;
	c.weightx = 6.0;
	c.weighty = 10;
	c.anchor = GridBagConstraints.LINE_START;

	contentPane.add(constraintDefinitionScrollPane, c);

	// Tells doSQL to insert the expression text between the parentheses.
	hasColumns = false;
    }
    
// The constraint name pane for the entry dialog.
//*****************************************************************
    private JComponent getConstraintNamePane()
    {
	Box pb = Box.createHorizontalBox();
	FBJLabel nameLabel = new FBJLabel("Optional Constraint Name: ", SwingConstants.TRAILING);
	// Left empty, doSQL leaves out the constraint clause.
	name = new FBJTextField();
	pb.add(nameLabel);
	pb.add(name);

	return(pb);
    }

// The deferred option pane for the entry dialog.
//*****************************************************************
    private JComponent getDeferredPane()
    {
	Box pb = Box.createHorizontalBox();
	deferrable = new FBJCheckBox("Deferrable");
	pb.add(deferrable);
	// Toggling the checkbox sends the "Deferrable" command, which enables or resets the radio
	// buttons.
	deferrable.addActionListener(this);
	pb.add(getRadioButtonPane());
	return(pb);
    }

// The selector pane for the constraint columns.
//*****************************************************************
    private JComponent getSelectorPane()
    {
	Box pb = Box.createVerticalBox();

	// The icon is loaded as a resource next to FBJImageLocator.
	ImageIcon selectRight = new ImageIcon(FBJImageLocator.class.getResource("select_box.png"));
	JButton selectButton = new FBJButton("", this);
	// The button has an empty label, so the action command is set explicitly to match the "Add"
	// branch of actionPerformed.
	selectButton.setActionCommand("Add");
	// A basic UI with an empty 5-pixel border lets the button show as little more than its icon.
	selectButton.setUI(new BasicButtonUI());
	selectButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	selectButton.setIcon(selectRight);
	pb.add(selectButton);

	ImageIcon selectLeft = new ImageIcon(FBJImageLocator.class.getResource("deselect_box.png"));
	JButton deselectButton = new FBJButton("", this);
	deselectButton.setActionCommand("Delete");
	deselectButton.setUI(new BasicButtonUI());
	deselectButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	deselectButton.setIcon(selectLeft);
	pb.add(deselectButton);
	
	return(pb);
    }   
    
// The radio button pane for the entry dialog.
//*****************************************************************
    private JComponent getRadioButtonPane()
    {
	Box pb = Box.createVerticalBox();
	// Grouping makes the two options mutually exclusive.
	ButtonGroup bg = new ButtonGroup();
	immediate = new FBJRadioButton("Initially Immediate", this, true);
	deferred = new FBJRadioButton("Initially Deferred", this);
	bg.add(immediate);
	bg.add(deferred);
	pb.add(immediate);
	pb.add(deferred);
	return(pb);
    }
    
// The button pane for the entry dialog.
//*****************************************************************
    private JComponent getButtonPane()
    {
	JButton cancel;
	JPanel pb = new JPanel(new GridLayout(1, 2));

	cancel = new FBJButton("Cancel", this);
	// Unlike Cancel, this button is built without this dialog as listener, and actionPerformed has
	// no Create branch.
	createButton = new FBJButton("Create");
	pb.add(cancel);
	pb.add(createButton);
	createButton.setEnabled(false);
	
	return(pb);
    }
    
    /**
     * Appends the caller's constraint keyword, then either the quoted chosen columns or the raw
     * CHECK text in parentheses, then the deferral options, and executes the result.
     */
    public void doSQL(String constraintType)
    {
	String sql = "alter table " + tableDefinition.qualifiedName() + " add ";
	// Quotes are doubled so the name stays a single quoted identifier
	String constraintName = name.getText().trim().replace("\"", "\"\"");
	// A name that is empty after trimming leaves out the constraint clause.
	if(constraintName.length() > 0)
	    sql+="constraint \""+tableDefinition.schemaName()+"\".\""+constraintName+"\"";

	// For example, with no name, type "unique" and columns A and B, the finished statement is:
	// alter table T add unique ("A","B"); where T is the qualified name.
	sql+=constraintType+" (";

	if(hasColumns)
	{
	    int rowNum = constraintColumnTable.getRowCount();

	    for(int i = 0; i < rowNum; i++)
	    {
		String c = (String)constraintColumnTable.getValueAt(i, 0);
		sql += "\"" + c + "\"";
    
		// A comma goes after every column except the last.
		if(i < rowNum - 1)
		    sql += ",";
	    }
	}
	else
	{
		// The expression text is inserted exactly as typed.
		try{sql += constraintDefinitionDocument.getText(0, constraintDefinitionDocument.getLength()); }
		catch(Exception e){}
	}

	sql +=")";

	// A deferrable, initially deferred constraint ends in ") deferrable initially deferred;".
	if(deferrable.isSelected())sql+=" deferrable";
	if(deferred.isSelected())sql+=" initially deferred";

	sql += ";";

	try { tableDefinition.connection().execute(sql);
	}
	catch(Exception e){dispose(); connection.showErrorDialog(this, e, 19); }
	// The dialog is disposed whether the statement succeeds or fails.
	dispose();
    }
    

// Callback for command buttons, below the main panel.
//*****************************************************************
    public void actionPerformed(ActionEvent e)
    {
	String str = e.getActionCommand();
	if(str=="Delete")
	{
	    // Removes the rows selected in the right-hand table, then re-checks whether any remain.
	    constraintColumnTable.getColumnDataModel().deleteRows();
	    // Create stays enabled only while at least one column is chosen.
	    if(constraintColumnTable.getRowCount()>0)createButton.setEnabled(true);
	    else createButton.setEnabled(false);
	}
	else if(str=="Add")
	{
	    int[] rows = columnTable.getSelectedRows();
	    for(int selRow = 0; selRow < rows.length; selRow++)
	    {
		int row = rows[selRow];
		// A selected row index maps straight into columnDefinitions, because the renderer draws
		// that list in the same order.
		FBJColumnDefinition cd = (FBJColumnDefinition)columnDefinitions.get(row);
		// A column that has already been chosen is skipped, so adding it twice leaves one row.
		constraintColumnTable.getColumnDataModel().addRow(cd.name());
	    }
	    if(constraintColumnTable.getRowCount()>0)createButton.setEnabled(true);
	    else createButton.setEnabled(false);
	}
	else if(str=="Cancel")
	    dispose();
	else if(str=="Deferrable")
	{
	    // Checking Deferrable allows the Initially Deferred choice.
	    if(deferrable.isSelected())deferred.setEnabled(true);
	    else
	    {
		// Unchecking Deferrable selects Immediate, which deselects Deferred within the group, and
		// then disables Deferred.
		immediate.setSelected(true);
		deferred.setEnabled(false);
	    }
	}
    }

/*******************************************************************************************************/
    private class FBJConstraintTable
	extends FBJReadOnlyTable
    {
	/**
	 * Uses its own one-column model, so chosen names can be added and removed.
	 */
	public FBJConstraintTable()
	{
	    setModel(new ColumnDataModel());
	}
    
	public ColumnDataModel getColumnDataModel()
	{
	    return (((ColumnDataModel)getModel()));
	}

	/**
	 * A one-column model backed by a Vector of column names; their order is the order the columns
	 * take in the SQL.
	 */
	class ColumnDataModel
	extends
 AbstractTableModel
	{
	    private Vector data = new Vector();

	    public ColumnDataModel()
	    {
	    }

	    public String getColumnName(int column)
	    {
		return ("Columns");
	    }

	    public int getRowCount()
	    {
		return (data.size());
	    }

	    public int getColumnCount()
	    {
		return (1);
	    }

	    /**
	     * The column argument is ignored because there is only one column.
	     */
	    public Object getValueAt(int row, int column)
	    {
		return (data.elementAt(row));
	    }

	    public boolean isCellEditable(int row, int column)
	    {
		return (false);
	    }

	    public void addRow(String s)
	    {
		if(data.contains(s))return; // Ensure each column is added only once

		int rowNum = data.size();

		data.add(s);

		// With two rows already present, the new row gets index 2, and only that row is reported.
		fireTableRowsInserted(rowNum, rowNum);
	    }

	    /**
	     * Deletes the rows selected in the enclosing table.
	     */
	    public void deleteRows()
	    {
		int selectedRows[] = getSelectedRows();
	
		// Deleting from the last index down keeps earlier indexes valid; with {1,3} selected, row
		// 3 goes first, whereas removing row 1 first would shift old row 3 to index 2.
		for(int i = selectedRows.length - 1; i >= 0; i--)
		{
		    int delRow = selectedRows[i];
		    // delRow is an int, so this removes by position, not by value.
		    data.remove(delRow);
		    fireTableRowsDeleted(delRow, delRow);
		}
	    }
	}
    } /* end class FBJConstraintTable */

    /**
     * Draws each row of the available-columns table as the name of the column definition at that
     * row, ignoring the cell value.
     */
    class CellRenderer
	extends DefaultTableCellRenderer
    {
	public CellRenderer()
	{
	    // Opaque, so the cell colors set below are actually painted.
	    setOpaque(true);
    	}
	public Component getTableCellRendererComponent(
				   JTable table,
				   Object value,
				   boolean selected,
				   boolean hasFocus,
				   int row,
				   int column)
	{
	    super.getTableCellRendererComponent(table,
						value,
						selected,
						false, // never show focus
						row,
						column);
	
	    // The colors depend on whether the row is selected and whether the table holds keyboard
	    // focus.
	    FBJCommon.setTableCellColors(this, selected,
					 table.isFocusOwner());

	    // Row 2 shows the third column definition's name.
	    FBJColumnDefinition def = (FBJColumnDefinition)columnDefinitions.get(row);
	    setValue(def.name());

	    return (this);
	}

    } /* end class CellRenderer */

    /**
     * Listens to the CHECK expression text.
     */
    class FBJDocumentListener
	implements DocumentListener
    {
	public void changedUpdate(DocumentEvent e)
	{
	    disableIfNotEqual();
	}

	public void insertUpdate(DocumentEvent e)
	{
	    disableIfNotEqual();
	}

	public void removeUpdate(DocumentEvent e)
	{
	    disableIfNotEqual();
	}

	public void disableIfNotEqual()
	{
	    try
	    {
		// Create is enabled for any expression of one or more characters and disabled when the
		// text is empty.
		createButton.setEnabled((constraintDefinitionDocument.getLength()>0) ? true : false);
	    }
	    catch(Exception e)
	    {
		createButton.setEnabled(false);
	    }
	}
    } // class FBJDocumentListener

}
