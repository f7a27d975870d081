/*
 * Shows the columns of one database table in a read-only grid and lets the user drop the selected
 * columns or open a table editor. Each time the panel becomes visible, refresh reloads the table
 * definition and caches its column list and primary key. The grid model holds only a row count;
 * the cell renderer reads every cell straight from the cached column list by row index. Selecting
 * rows enables Drop. Drop asks the parent for permission, builds one ALTER TABLE script, runs it
 * and refreshes; Edit or a double-click opens the editor and then refreshes.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJColumnDefinition;
import com.jalralio.manager.connection.model.FBJPrimaryKeyDefinition;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/*
	Panel for the connection manager.
*/

public class FBJShowTableColumnsPanel extends JPanel
	implements ActionListener, ListSelectionListener, FBJConstants
{
	/**
	 * Header labels; their positions must match the TABLE_COLUMN_* indices, because both renderers
	 * choose what to draw by column index.
	 */
	private static final String columnNames[] =
			{" ", "Null", "Name", "Data Type", "Domain", "Default", "N", "Collation"};
	
	/**
	 * Model column indices that both renderers switch on, in the same order as columnNames.
	 */
	final static int TABLE_COLUMN_PKEY = 0;
	final static int TABLE_COLUMN_NULL = 1;
	final static int TABLE_COLUMN_NAME = 2;
	final static int TABLE_COLUMN_DATA_TYPE = 3;
	final static int TABLE_COLUMN_DOMAIN = 4;
	final static int TABLE_COLUMN_DEFAULT = 5;
	final static int TABLE_COLUMN_NORMALIZED = 6;
	final static int TABLE_COLUMN_COLLATION = 7;
	
	/**
	 * Selectors passed to getDisplayValueForColumn on a column definition.
	 */
	final static int COLUMN_COLUMN_NAME = 0;
	final static int COLUMN_DATA_TYPE = 1;
	
	// cached class lookups, filled on first use
	static Class imageLocatorClass;
	/**
	 * Filled lazily through loadClass the first time the Object renderer is registered.
	 */
	static Class objectClass;

	/**
	 * Static initializers run in text order, so the first icon loads the locator class and the
	 * next two reuse it; the images are found as resources relative to that class.
	 */
	private static final ImageIcon keyIcon = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("key.png"));
	private static final ImageIcon boxIcon = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("box.png"));
	private static final ImageIcon diamondIcon = new ImageIcon((imageLocatorClass == null ? (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("diamond.png"));


	private FBJTableDefinition tableDefinition;
	/**
	 * Null until the first refresh. The grid has zero rows until then, so the renderer never
	 * indexes it early.
	 */
	private Vector columnDefinitions = null;
	/**
	 * May be null; the primary key cell checks for this before looking up an order.
	 */
	private FBJPrimaryKeyDefinition pKeyDefinition;
	private FBJReadOnlyTable columnTable;
	private DefaultTableModel columnModel;
	private FBJShowTablePanel parent;
	private FBJButton dropButton;

	/*
		C O N S T R U C T O R
	*/
	public FBJShowTableColumnsPanel (FBJShowTablePanel aComp, FBJTableDefinition aTableDefinition)	{

		parent = aComp;
		tableDefinition = aTableDefinition;
		
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
		setLayout(gridBag);

		// The column grid fills the whole first row and takes most of the extra height (weighty 9
		// against 1 for the buttons).
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.weightx = 1;
		c.weighty = 9;
		JComponent pane = getColumnInfoPane();
		gridBag.setConstraints(pane, c);
		add(pane);

		// The button box keeps its natural size and sits right-aligned in row 1, column 3.
		c.anchor = GridBagConstraints.LINE_END;
		c.weighty = 1;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.gridx = 3; c.gridy = 1;
		pane = getButtonPane();
		gridBag.setConstraints(pane, c);
		add(pane);
	}
	
	/*
		Inherited. yuk
	*/
	public void setVisible(boolean aBool) {
		// Refreshes before showing, so the grid reflects the current database state each time the
		// panel appears.
		if (aBool) refresh();
		super.setVisible(aBool);
	}
	
	private JComponent getColumnInfoPane()	{
		columnTable = new FBJReadOnlyTable();
		
		// The cast relies on FBJReadOnlyTable supplying a DefaultTableModel; setRowCount and
		// newDataAvailable below need that type.
		columnModel = (DefaultTableModel)columnTable.getModel();
		columnModel.setColumnIdentifiers(columnNames);
		JTable table = columnTable;

		//sizing & layout qualities
		TableColumn col = null;
		// Widths are set by position, in the same order as columnNames.
		col = table.getColumnModel().getColumn(0); col.setPreferredWidth(40);
		col = table.getColumnModel().getColumn(1); col.setPreferredWidth(30);
		col = table.getColumnModel().getColumn(2); col.setPreferredWidth(150);
		col = table.getColumnModel().getColumn(3); col.setPreferredWidth(125);
		col = table.getColumnModel().getColumn(4); col.setPreferredWidth(100);
		col = table.getColumnModel().getColumn(5); col.setPreferredWidth(100);
		col = table.getColumnModel().getColumn(6); col.setPreferredWidth(21);
		col = table.getColumnModel().getColumn(7); col.setPreferredWidth(250);
		// A DefaultTableModel reports Object as the class of every column, so this one renderer
		// draws every cell.
		table.setDefaultRenderer((objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass), new CellRenderer(this));
		table.getTableHeader().setDefaultRenderer(new HeaderRenderer(this));
		
		JScrollPane aScroller = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		aScroller.getViewport().setBackground(Color.white);
		new FBJTableColumnAdjuster(table);
		table.getSelectionModel().addListSelectionListener(this);
		
		// A double-click on either the grid or the empty scroll area opens the table editor.
		MouseInputAdapter mouseAdapter = new MouseInputAdapter () {
			public void mouseClicked(MouseEvent evt)
			{
				if (evt.getClickCount() == 2) doEditTable();
			}
		};
		table.addMouseListener(mouseAdapter);
		aScroller.addMouseListener(mouseAdapter);
		return aScroller;		
	}
	
	private JComponent getButtonPane()	{
		Box buttonBox = Box.createHorizontalBox();
		dropButton = new FBJButton("Drop", this);
		FBJButton editButton = new FBJButton("Edit", this);
		buttonBox.add(dropButton);
		buttonBox.add(editButton);
		// Drop stays disabled until valueChanged sees a selection; Edit is always enabled.
		dropButton.setEnabled(false);
		
		return buttonBox;
	}
	
	private void refresh() {
		// The definition must be reloaded before its column list and key are read, or the cache
		// would keep the old values.
		tableDefinition.refresh();
		columnDefinitions = tableDefinition.columnDefinitions();
		pKeyDefinition = tableDefinition.pKeyDefinition();
		
		// reset the row count so the table redraws with the updated values
		columnModel.setRowCount(columnDefinitions.size());
		// Fires a whole-table change so every cell is repainted from the new cache, even when the
		// row count is unchanged.
		columnModel.newDataAvailable(new TableModelEvent(columnModel));
	}

	private void dropColumns() {
		// View row indices are used directly as indices into columnDefinitions, the same mapping
		// the cell renderer uses.
		int selectedRows[] = columnTable.getSelectedRows();
		String response;
		// The dialog's choice comes back as a button label. Cancel aborts, "Drop Cascade" adds
		// cascade, and any other answer adds restrict.
		if (selectedRows.length == 1) response = (String)(new FBJMessageDialog(parent, 18, null)).getValue();
		else response = (String)(new FBJMessageDialog(parent, 19, null)).getValue();
		if (response == "Cancel") return;
		String theSQL = "";
		// Selecting columns A and B with restrict gives alter table T drop column "A" restrict;
		// and the same for "B" on a second line. Both statements go to one execute call, with the
		// qualified table name inserted as it is.
		for (int i = 0; i<selectedRows.length; i++) {
			FBJColumnDefinition c = (FBJColumnDefinition)columnDefinitions.get(selectedRows[i]);
			// double embedded quotes so the name stays one delimited identifier
			String columnName = String.valueOf(c.name()).replace("\"", "\"\"");
			theSQL += "alter table "+tableDefinition.qualifiedName()+" drop column \""+columnName;
			if (response == "Drop Cascade")
				theSQL += "\" cascade;";
			else	theSQL += "\" restrict;";
			if (i != selectedRows.length-1) theSQL += "\n";
		}
		// An SQL error is shown to the user and any other exception is printed. Refresh runs
		// either way, so the grid shows whatever the database now holds.
		try {
			tableDefinition.connection().execute(theSQL);
		} catch (SQLException e) {
			tableDefinition.connection().showErrorDialog(this, e, 18);
		} catch(Exception ex) {
			System.out.println("Exception: "+ex.getMessage());
		}

		refresh();
	}
	
	public void actionPerformed(ActionEvent evt) {
		String objType = evt.getActionCommand();
		// Action commands are the button labels given to FBJButton.
		if (objType == "Edit") {
			doEditTable();
		} else if (objType == "Drop") {
			// Dropping goes ahead only when the parent's promptForEdit(1) returns true.
			if (!parent.promptForEdit(1)) return;
			dropColumns();
		}
	}
			
	/*
		Called when the column selection changes.
	*/
	public void valueChanged(ListSelectionEvent evt) {
		// Ignores the intermediate events sent while a selection is still being dragged.
		if (evt.getValueIsAdjusting()) return;
		if (columnTable.getSelectedRowCount() == 0) dropButton.setEnabled(false);
		else  dropButton.setEnabled(true);
	}
	
	final void doEditTable()
	{
		// The editor opens only if the parent's promptForEdit(0) returns true, and refresh runs as
		// soon as its constructor returns.
		boolean b = parent.promptForEdit(0);
		if(b)	{
			new FBJEditTablePanel (parent, tableDefinition);
			refresh();
		}
	}
		
	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked Error, so it can be
	 * thrown from the static icon initializers.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	//--- C A L S S E S ----------------------------------------------

	static class CellRenderer extends DefaultTableCellRenderer {
	
		/**
		 * Gives access to the owner's cached column list, key definition and table definition; the
		 * model's own cell values are never used.
		 */
		private final FBJShowTableColumnsPanel owner;

		CellRenderer(FBJShowTableColumnsPanel aOwner) {
			super(); owner = aOwner;
		}

		public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Passing false for hasFocus keeps the focus border off the cell.
			Component c = super.getTableCellRendererComponent (table, value, isSelected, false, row, column);
			
			// we'll leave this to defaults for mac
			if (FBJManager.vers.indexOf("mac") == -1) ((JLabel)c).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			// A row index above the cache size would throw here, so the row count and the cache
			// must be updated together, as refresh does.
			FBJColumnDefinition theColumnDefinition = (FBJColumnDefinition) owner.columnDefinitions .get(row);
			// Converting to the model index keeps the content correct if the user drags columns
			// into a new order.
			switch (table.convertColumnIndexToModel(column)) {
				case FBJShowTableColumnsPanel.TABLE_COLUMN_NAME:
					setIcon(null); setValue(theColumnDefinition.name());
					setHorizontalAlignment(LEFT);
					break;
			
				case FBJShowTableColumnsPanel.TABLE_COLUMN_NULL:
					// Nullability is looked up by column name on the table definition; a nullable
					// column shows the box icon and no text.
					if (owner.tableDefinition.nullable(theColumnDefinition.name())) {
						setIcon(boxIcon);
						setValue(null);
					} else {
						setIcon(null); setValue(null);
					}
					setHorizontalAlignment(CENTER);
					break;
			
				case FBJShowTableColumnsPanel.TABLE_COLUMN_DATA_TYPE:
					setIcon(null);
					if(theColumnDefinition.dataType() == null)
						setValue(null);
					else
						setValue(theColumnDefinition.getDisplayValueForColumn(FBJShowTableColumnsPanel.COLUMN_DATA_TYPE));
				
					setHorizontalAlignment(LEFT);
					break;
			
				case FBJShowTableColumnsPanel.TABLE_COLUMN_DOMAIN:
					setIcon(null);
					// The domain cell shows the type name only when the column has a domain
					// schema; otherwise it stays blank.
					if(theColumnDefinition.domainSchema() == null)
						setValue(null);
					else
						setValue(theColumnDefinition.dataTypeName());
						
					setHorizontalAlignment(LEFT);
					break;
			
				case FBJShowTableColumnsPanel.TABLE_COLUMN_COLLATION:
					setIcon(null);
					setValue(theColumnDefinition.collation());
					setHorizontalAlignment(LEFT);
					break;
			
				case FBJShowTableColumnsPanel.TABLE_COLUMN_NORMALIZED:
					if(theColumnDefinition.normalized()) {
						setIcon(diamondIcon);
						setValue(null);
					} else {
						setIcon(null);
						setValue(null);
					}
					setHorizontalAlignment(CENTER);
					break;
			
				case FBJShowTableColumnsPanel.TABLE_COLUMN_DEFAULT:
					setIcon(null);
					setValue(theColumnDefinition.colDefault());
					setHorizontalAlignment(LEFT);
					break;
			
				case FBJShowTableColumnsPanel.TABLE_COLUMN_PKEY:
					int thePKeyOrder = 0;
					// The name is upper-cased before the key lookup. A column that is second in
					// the key shows the key icon and "2"; an order of 0, or no key at all, leaves
					// the cell blank.
					String theColumnName = theColumnDefinition.getDisplayValueForColumn(FBJShowTableColumnsPanel.COLUMN_COLUMN_NAME);
					if(owner.pKeyDefinition != null)
						thePKeyOrder = owner.pKeyDefinition.columnOrder(theColumnName.toUpperCase());
					if(thePKeyOrder > 0) {
						setIcon(keyIcon);
						setValue(String.valueOf(thePKeyOrder));
					} else {
						setIcon(null); setValue(null);
					}
					setHorizontalAlignment(LEFT);
					break;

				default:
					setIcon(null); setValue(null);
			}			
			return c;
		}
	}
	
	static class HeaderRenderer extends DefaultTableCellRenderer {
	
		/**
		 * Kept for symmetry with the cell renderer; the header logic below does not read it.
		 */
		private final FBJShowTableColumnsPanel owner;

		public HeaderRenderer (FBJShowTableColumnsPanel aOwner) {
			super(); owner = aOwner;
			// Opaque, with the look-and-feel header border plus one pixel of padding on each side,
			// so it can stand in for the default header renderer.
			setOpaque (true);
			setBorder( BorderFactory.createCompoundBorder( UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// Switches on the view column, so unlike the cell renderer, reordering the columns
			// moves the key icon and centring with the position.
			switch (column) {
				case  FBJShowTableColumnsPanel.TABLE_COLUMN_NAME:
				case  FBJShowTableColumnsPanel.TABLE_COLUMN_DATA_TYPE:
				case  FBJShowTableColumnsPanel.TABLE_COLUMN_DEFAULT:
				case  FBJShowTableColumnsPanel.TABLE_COLUMN_DOMAIN:
				case  FBJShowTableColumnsPanel.TABLE_COLUMN_COLLATION:
				default:
					setIcon(null); setHorizontalAlignment(LEFT);
					break;
					
				case  FBJShowTableColumnsPanel.TABLE_COLUMN_PKEY:
					setIcon(keyIcon); setHorizontalAlignment(CENTER);
					break;

				case  FBJShowTableColumnsPanel.TABLE_COLUMN_NULL:
				case  FBJShowTableColumnsPanel.TABLE_COLUMN_NORMALIZED:
					 setIcon(null); setHorizontalAlignment(CENTER);
					break;
			}
			// Shows the header label passed in, with the key icon beside it on the primary key
			// column, and returns this shared renderer itself.
			setValue(value);
			return this;
		}
	}
}
