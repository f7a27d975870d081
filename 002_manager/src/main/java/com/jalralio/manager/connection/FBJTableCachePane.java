/*
 * Shows each base table of one schema with its cache settings in a read-only table, and lets the
 * user change one row's settings in a modal dialog. The panel queries the information_schema views
 * through the shared connection and turns the result into a Vector of FBJTableCacheEntry objects
 * held in data. The table model holds only a matching row count, because the cell renderer reads
 * every value straight from data by row. Changing the schema combo box or saving an edit reloads
 * through refreshData, while refreshValues first re-reads the connection's current schema. The
 * Edit button is enabled only while a row is selected, and it hands data.get(row) to the dialog.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJDatabaseMetaData;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableCacheEntry;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJFormattedTextField;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJReadOnlyComboBox;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Table Cache Panel. This class defines a panel to display and edit table cache settings.
 */
public class FBJTableCachePane extends JPanel implements ActionListener, FBJConstants
{
  /**
   * Model column indexes, in the same order as columnNames; the renderers compare them with
   * convertColumnIndexToModel, so they still match after the user drags columns around.
   */
  static final int TABLE_CACHE_TABLE_NAME_COLUMN = 0;
  static final int TABLE_CACHE_LOWER_COLUMN = 1;
  static final int TABLE_CACHE_UPPER_COLUMN = 2;
  static final int TABLE_CACHE_PERCENT_COLUMN = 3;
  static final int TABLE_CACHE_PERSISTENT_COLUMN = 4;
  static final int TABLE_CACHE_PRELOAD_COLUMN = 5;

  private String[] columnNames = {"Table", "Lower", "Upper", "%", "Persistent", "Preload"};
  /**
   * One FBJTableCacheEntry per table row, in query order; it is replaced whole on every reload and
   * read by TableCacheRenderer and the Edit action.
   */
  private Vector data;
  private FBJReadOnlyTable table;
  private FBJSharedConnection connection;
  private JButton editButton;
  private FBJConnectionFrame parent;
  /**
   * Set from the connection at construction and in refreshValues, and from the combo box in
   * actionPerformed.
   */
  private String currentSchema;
  private FBJDatabaseMetaData metaData;
  /**
   * Null until createSchemaSelectionPanel runs in the constructor; both refresh methods rely on it
   * being set.
   */
  private JComboBox schemas;
  private DefaultTableModel model;

/**
 * Constructor
 * @param p the parent connection frame
 * @param c the shared connection
 */
  public FBJTableCachePane(FBJConnectionFrame p, FBJSharedConnection c)
  {
    super(new BorderLayout());

    connection = c;
    parent = p;
    currentSchema = connection.getCurrentSchema();

    table = new FBJReadOnlyTable();
    // Cell values in this model stay null, since rows are only added by setRowCount;
    // TableCacheRenderer supplies the text from data instead.
    model = (DefaultTableModel)table.getModel();
    model.setColumnIdentifiers(columnNames);
    // DefaultTableModel reports Object for every column, so this one renderer draws all cells.
    table.setDefaultRenderer(Object.class, new TableCacheRenderer());
    // Single selection lets getSelectedRow in actionPerformed name exactly one entry to edit.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setDefaultRenderer(new TableCacheHeaderRenderer());

    data = getInfo(currentSchema);
    // The row count must equal data.size(), because the renderer indexes data by row;
    // newDataAvailable fires a table-changed event so the view repaints.
    model.setRowCount(data.size());
    model.newDataAvailable(new TableModelEvent(model));

    JScrollPane scrollPane = new JScrollPane(table);
    scrollPane.getViewport().setBackground(Color.white);

    add(createSchemaSelectionPanel(), BorderLayout.NORTH);

    add(scrollPane, BorderLayout.CENTER);
    // getButtonPane creates editButton, which the selection listener added below enables and
    // disables.
    add(getButtonPane(), BorderLayout.SOUTH);
    table.getSelectionModel().addListSelectionListener(
      new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e)
	{
	  // Intermediate events fire during a drag selection; only the final state is acted on.
	  if (e.getValueIsAdjusting())
	    return;
	  else 
	  {
	    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
	    if (lsm.isSelectionEmpty()) 
	      editButton.setEnabled(false);
	    else
	      editButton.setEnabled(true);
	  }
	}
      }
    );
  }

/**
 * Refreshes the table cache data values displayed.
 */
  public void refreshValues()
  {
    try
    {
      // Unlike refreshData, this re-reads the schema from the connection, so the panel follows a
      // schema change made on the connection.
      currentSchema = connection.getCurrentSchema();
      schemas.setSelectedItem(currentSchema);
      data = getInfo(currentSchema);
      model.setRowCount(data.size());
      model.newDataAvailable(new TableModelEvent(model));
    }
    catch (Exception e)
    {
      // Errors are only printed, and the previous data stays on screen.
      e.printStackTrace();
      System.out.println(e.getMessage());
    }
  }

/**
 * Refreshes table cache data values displayed.
 */
  public void refreshData()
  {
    try
    {
      schemas.setSelectedItem(currentSchema);
      data = getInfo(currentSchema);
      model.setRowCount(data.size());
      model.newDataAvailable(new TableModelEvent(model));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println(e.getMessage());
    }
  }

/**
 * Creates a vector of FBJTableCacheEntry objects for a schema
 * @param s the schema name for which return the tables and table setting
 * @return a Vector containing the tables and table settings for a schema
 */
  private Vector getInfo(String s)
  {
    // single quotes in the schema name are doubled for the SQL string literal
    String query = "select\u0020" 
	+ "\"table_name\",\u0020" 
	+ "lower_limit," 
	+ "\u0020upper_limit," 
	+ "\u0020percent," 
	+ "\u0020persistent," 
	+ "\u0020preload" 
	+ "\u0020from" 
	+ "\u0020information_schema.schemata as t0," 
	+ "\u0020(information_schema.tables left join information_schema.table_cache_settings using(schema_pk, table_pk)) as t1" 
	+ "\u0020where" 
	+ "\u0020t0.schema_pk = t1.schema_pk" 
	+ "\u0020and" 
	+ "\u0020\"schema_name\" = '" + (s == null ? null : s.replace("'", "''")) + "'"
	+ "\u0020and" 
	+ "\u0020table_type = 'BASE TABLE'"
	+ "\u0020order by\u0020\"table_name\"";

    // The left join keeps base tables that have no table_cache_settings row, with null settings,
    // which the renderer shows as "0"; rows come back ordered by table name. A null schema becomes
    // the text null inside the quotes.
    try
    {
      // The result set and the schema name go to FBJTableCacheEntry.getTableCaches, whose Vector
      // becomes data.
      return (FBJTableCacheEntry.getTableCaches(connection.executeQuery(query), s));
    }
    catch (Exception e)
    {
      // The connection shows an error dialog for the exception; control then falls through to the
      // empty Vector.
      connection.showErrorDialog(this, e, 40);
    }

    // Returning an empty Vector instead of null lets callers set the row count to zero without a
    // null check.
    return new Vector();
  }

/**
 * Creates and returns a panel containing a schema selection combo box.
 * @return a new JPanel
 */
  private JPanel createSchemaSelectionPanel()
  {
    JPanel panel = new JPanel();
    Vector v = new Vector();
    ResultSet rs;

    try 
    {
      // Schema names come from the TABLE_SCHEM column of the JDBC metadata schema list; the
      // metadata object is cast to the driver's FBJDatabaseMetaData.
      rs = ((FBJDatabaseMetaData)connection.getConnection().getMetaData()).getSchemas();

      while (rs.next())
	v.add(rs.getString("TABLE_SCHEM"));
    }
    catch (Exception e) { }

    // Any exception while listing is swallowed, so the combo box holds whatever names were read
    // before it, possibly none.
    schemas = new FBJReadOnlyComboBox(v);
    // The initial selection is made before the listener is added, so it does not trigger a reload
    // during construction.
    schemas.setSelectedItem(currentSchema);
    schemas.setRenderer(new FBJComboBoxRenderer());
    // Selection changes reach actionPerformed with the command "comboBoxChanged".
    schemas.addActionListener(this); 

    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(schemas);
    panel.add(Box.createHorizontalGlue());

    return panel;
  }

/**
 * Creates and returns a button panel with the edit table cache button.
 * @return a JPanel with a 'Edit' FBJButton
 */
  private JPanel getButtonPane()
  {
    editButton = new FBJButton("Edit", this);
    // Stays disabled until the selection listener sees a selected row.
    editButton.setEnabled(false);

    JPanel buttonPane = new JPanel();
    buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
    buttonPane.add(Box.createHorizontalGlue());
    buttonPane.add(editButton);

    return buttonPane;
  }

/**
 * Handles events for the FBJTableCachePane editing a selected table cache setting.
 * @param e the action event
 */
  public void actionPerformed(ActionEvent e)
  {
    String command = e.getActionCommand();

    // JComboBox uses "comboBoxChanged" as its action command for selection changes.
    if (command.equals("comboBoxChanged"))
    {
      try 
      {
	// refreshData then reloads this schema without asking the connection for its current one.
	currentSchema = (String)schemas.getSelectedItem();
	refreshData();
      }
      catch (Exception err)
      {
	err.printStackTrace();
	System.out.println(err.getMessage());
      }
    }
    else if (command.equals("Edit")) 
    {
      // The view row is used directly as the index into data, which holds while view rows and
      // model rows stay in the same order.
      int row = table.getSelectedRow();
      // The dialog is modal, so setVisible blocks here until it is hidden.
      new FBJEditTableCachePanel(parent, currentSchema, (FBJTableCacheEntry)(data.get(row))).setVisible(true);
    }
  }

/**
 * Inner class for editing a table cache entry
 */
  public class FBJEditTableCachePanel extends JDialog implements ActionListener, FBJConstants
  {
    private String schemaValue;
    private FBJFormattedTextField lowerLimit;
    private FBJFormattedTextField upperLimit;
    private FBJFormattedTextField percent;
    private JCheckBox persistent;
    private JCheckBox preload;
    /**
     * Entry being edited; its checkChangesAndUpdate applies the dialog's values through the shared
     * connection.
     */
    private FBJTableCacheEntry tableCache;

  /**
   * Constructor
   * @param f the owner frame
   * @param s the selected schema name
   * @param tc the selected table cache entry
   */
    public FBJEditTableCachePanel(JFrame f, String s, FBJTableCacheEntry tc)
    {
      // Modal and owned by the given frame.
      super(f, true);

      Dimension PREFERRED_CONTENT_PANE_SIZE = new Dimension(300,400);
      // pack() below resizes the dialog to its preferred size, so this size mainly affects where
      // setLocationRelativeTo centers it.
      this.setSize(PREFERRED_CONTENT_PANE_SIZE);
      this.setLocationRelativeTo(f);
      this.setTitle("Edit Table Cache");
      this.schemaValue = s;
      this.tableCache = tc;

      getContentPane().add(createInputPanel(), BorderLayout.CENTER);
      getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

      pack();
      setResizable(false);
    }

  /**
   * Creates a JComponent with the table and schema names and the table cache setting fields.
   * @return JComponent with the input fields
   */
    private JComponent createInputPanel()
    {
      JPanel inputPanel = new JPanel();
      inputPanel.setLayout(new GridBagLayout());

      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      // One constraints object is reused for every line, so each line sets gridx, gridy, gridwidth
      // and anchor again before adding.
      gridBagConstraints.insets = new Insets(0, 0, 5, 5);
      gridBagConstraints.weightx = 0.0;
      inputPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 5, 20));

/***********Create Line One********** */
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      inputPanel.add(new FBJLabel("Table Name: "), gridBagConstraints);
      gridBagConstraints.gridx = 1;
      // Values span columns 1 and 2, so they line up with the two check boxes on the last line.
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      inputPanel.add(new FBJLabel(tableCache.tableName()), gridBagConstraints);

/***********Create Line Two********** */
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      inputPanel.add(new FBJLabel("Schema Name: "), gridBagConstraints);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      inputPanel.add(new FBJLabel(schemaValue), gridBagConstraints);

/***********Create Line Three********** */
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 2;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      inputPanel.add(new FBJLabel("Lower Row Limit: "), gridBagConstraints);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      // The field parses typed text with an integer NumberFormat; actionPerformed reads the value
      // back with a cast to Long.
      lowerLimit = new FBJFormattedTextField(NumberFormat.getIntegerInstance());
      lowerLimit.setColumns(10);
      lowerLimit.setValue(tableCache.lower());
      inputPanel.add(lowerLimit, gridBagConstraints);

/***********Create Line Four********** */
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 3;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      inputPanel.add(new FBJLabel("Upper Row Limit: "), gridBagConstraints);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      upperLimit = new FBJFormattedTextField(NumberFormat.getIntegerInstance());
      upperLimit.setColumns(10);
      upperLimit.setValue(tableCache.upper());
      inputPanel.add(upperLimit, gridBagConstraints);

/***********Create Line Five********** */
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 4;
      gridBagConstraints.gridwidth = 1;
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      inputPanel.add(new FBJLabel("Percent: "), gridBagConstraints);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridwidth = 2;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      percent = new FBJFormattedTextField(NumberFormat.getIntegerInstance());
      percent.setColumns(10);
      percent.setValue(tableCache.percent());
      inputPanel.add(percent, gridBagConstraints);

/***********Create Line Six********** */
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 5;
      gridBagConstraints.gridwidth = 1;
      // The empty label fills column 0, so the check boxes sit under the value columns.
      inputPanel.add(new FBJLabel(""), gridBagConstraints);
      gridBagConstraints.gridx = 1;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      persistent = new FBJCheckBox("Persistent", tableCache.persistent());
      inputPanel.add(persistent, gridBagConstraints);
      gridBagConstraints.gridx = 2;
      // Preload sits in column 2 at the east edge, opposite Persistent in column 1 at the west
      // edge.
      gridBagConstraints.anchor = GridBagConstraints.EAST;
      preload = new FBJCheckBox("Preload", tableCache.preload());
      inputPanel.add(preload, gridBagConstraints);

      return inputPanel;
    }

  /**
   * Creates a control panel with a cancel and an update button.
   * @return JComponent with control buttons
   */
    private JComponent createControlPanel()
    {
      JPanel controlPanel = new JPanel();

      FBJButton cancelButton = new FBJButton("Cancel", this);
      FBJButton createButton = new FBJButton("Update", this);

      controlPanel.add(cancelButton);
      controlPanel.add(createButton);

      return controlPanel;
    }

  /**
   * Handles events for the FBJEditTableCachePanel
   * @param e the action event
   */
    public void actionPerformed(ActionEvent e)
    {
      String command = e.getActionCommand();

      // Cancel hides the dialog without applying anything.
      if (command.equals("Cancel"))
	this.setVisible(false);
      else if (command.equals("Update"))
      {
	// If checkChangesAndUpdate returns true, the outer panel's refreshData reloads the table so it
	// shows the stored values.
	if (tableCache.checkChangesAndUpdate((Long)lowerLimit.getValue(), (Long)upperLimit.getValue(), (Long)percent.getValue(), persistent.isSelected(), preload.isSelected(), connection))
	  refreshData();

	// The dialog is hidden in either case, not disposed.
	this.setVisible(false);
      }
    }
  }

  class TableCacheHeaderRenderer extends FBJDefaultTableCellRenderer 
  {
    public TableCacheHeaderRenderer() 
    {
      super();
      setOpaque(true);
      // The look-and-feel header border wraps a one-pixel empty border on each side, padding the
      // header text.
      setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // Table names are left-aligned and every other header is centered, following the column even
      // after it is dragged.
      if (table.convertColumnIndexToModel(column) == TABLE_CACHE_TABLE_NAME_COLUMN)
	setHorizontalAlignment(LEFT);
      else
	setHorizontalAlignment(CENTER);

      setValue(value);
      return this;
    }
  }

  class TableCacheRenderer extends DefaultTableCellRenderer 
  {
    public TableCacheRenderer() 
    {
      super();
      setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // hasFocus is passed as false, so the focused cell gets no focus border.
      JComponent c = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
      int model = table.convertColumnIndexToModel(column);
      // The model's value is ignored; the entry comes from data by row, which works because
      // setRowCount keeps model rows equal to data.size().
      FBJTableCacheEntry TableCache = (FBJTableCacheEntry)data.get(row);

      // The renderer is shared by every cell, so alignment is reset to centered on each call
      // before the name column switches it to left.
      setHorizontalAlignment(CENTER);

      switch (model)
      {
	case TABLE_CACHE_TABLE_NAME_COLUMN:
	  setHorizontalAlignment(LEFT);

	  setValue(TableCache.tableName());

	  // Horizontal padding is added unless FBJManager.vers contains "mac".
	  if (FBJManager.vers.indexOf("mac") == -1)
	    c.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	  break;
	case TABLE_CACHE_LOWER_COLUMN:
	  // A null limit, for example for a table with no cache settings row, is shown as "0"; the
	  // upper limit and percent below work the same way.
	  setValue((TableCache.lower() != null) ? TableCache.lower().toString() : "0");
	  break;
	case TABLE_CACHE_UPPER_COLUMN:
	  setValue((TableCache.upper() != null) ? TableCache.upper().toString() : "0");
	  break;
	case TABLE_CACHE_PERCENT_COLUMN:
	  setValue((TableCache.percent() != null) ? TableCache.percent().toString() : "0");
	  break;
	case TABLE_CACHE_PERSISTENT_COLUMN:
	  // Boolean settings are shown as Yes or No.
	  setValue((TableCache.persistent()) ? "Yes" : "No");
	  break;
	// Only TABLE_CACHE_PRELOAD_COLUMN is left for the default branch.
	default:
	  setValue((TableCache.preload()) ? "Yes" : "No");
	  break;
      };

      // Colors come from FBJCommon based on selection and whether the table owns focus, replacing
      // the colors set by the super call.
      FBJCommon.setTableCellColors(c, isSelected, table.isFocusOwner());
      return c;
    }
  }
}
