/*
 * Browses one database connection's schemas through three linked columns (schema names, a fixed
 * list of object types, and the objects of the chosen type), with buttons that create, drop or
 * open the selected object. Schema names come from an information_schema query. Selecting a schema
 * fills the type column. Selecting a type runs an "extract schema" statement and parses the
 * statement's message into the object list. Selecting an object enables Delete and the Open
 * buttons, and actionPerformed dispatches on each button's action command. The selected row
 * numbers in the two browsers are used directly as indexes into the schemas and schemaObjectTypes
 * vectors, so each vector must stay in the same order as its displayed rows.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJTableDefinition;
import com.jalralio.manager.connection.model.FBJViewDefinition;
import com.jalralio.manager.connection.objects.FBJNewCollationPanel;
import com.jalralio.manager.connection.objects.FBJNewDomainPanel;
import com.jalralio.manager.connection.objects.FBJNewFunctionPanel;
import com.jalralio.manager.connection.objects.FBJNewProcedurePanel;
import com.jalralio.manager.connection.objects.FBJNewTablePanel;
import com.jalralio.manager.connection.objects.FBJNewViewPanel;
import com.jalralio.manager.connection.objects.FBJShowCollationPanel;
import com.jalralio.manager.connection.objects.FBJShowDomainPanel;
import com.jalralio.manager.connection.objects.FBJShowRoutinePanel;
import com.jalralio.manager.connection.objects.FBJShowTablePanel;
import com.jalralio.manager.connection.objects.FBJShowViewPanel;
import com.jalralio.manager.connection.objects.FBJTableBrowser;
import com.jalralio.manager.util.FBJBrowser;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCellRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FBJSchemaObjectsPane extends JPanel implements ActionListener, FBJConstants {
    private FBJSharedConnection connection;
    private FBJConnectionFrame parent;
    private FBJBrowser schemaNameTable;
    private FBJBrowser schemaObjectTypeTable;
    /**
     * Sorted schema names; row i of schemaNameTable is looked up here by index, so this vector is
     * replaced whenever the browser is refreshed.
     */
    private Vector schemas;
    /**
     * Display labels for the type column, which also serve as the keys compared in every handler
     * below; a label changed here must be changed in each equals() check too.
     */
    private Vector schemaObjectTypes;
    private JList objectList;
    private JButton newButton;
    private JButton deleteButton;
    private JButton openContentButton;
    private JButton openDefinitionButton;
    
    /**
     * Keys looked up in the property list parsed from the extract schema message;
     * getSchemaTypeFromObjectType maps each display label to one of these.
     */
    private static final String INFO_TYPE_TABLES      = "TABLES";
    private static final String INFO_TYPE_VIEWS       = "VIEWS";
    private static final String INFO_TYPE_PROCEDURES  = "PROCEDURES";
    private static final String INFO_TYPE_FUNCTIONS   = "FUNCTIONS";
    private static final String INFO_TYPE_DOMAINS     = "DOMAINS";
    private static final String INFO_TYPE_COLLATIONS  = "COLLATIONS";

    public FBJSchemaObjectsPane(FBJConnectionFrame parent, FBJSharedConnection connection) {
        super(new BorderLayout());

        //Initialize the connection and parent
        this.connection = connection;
        this.parent = parent;
        
        //Create the list of schema names
        this.schemas = getSchemaNames();
        this.schemaNameTable = new FBJBrowser(this.schemas);
        this.schemaNameTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skipping intermediate events means the type list is rebuilt only once the
                // selection settles, not for each step of a mouse drag.
                if(e.getValueIsAdjusting())
                    return;
                    
                if(schemaNameTable.getSelectedRow() > -1) {
                    // Clearing the type selection first means a type chosen under the previous
                    // schema is not kept for the new one. That path also reaches the type
                    // listener's empty branch, which uses objectList and newButton, so the
                    // constructor selects the default schema only after both exist.
                    schemaObjectTypeTable.clearSelection();
                    schemaObjectTypeTable.refresh(schemaObjectTypes);
                }
                else {
                    schemaObjectTypeTable.clearSelection();
                    // With no schema selected the type column is emptied, which leaves nothing to
                    // select in the object or button stages.
                    schemaObjectTypeTable.refresh(new Vector());
                }
            }
        });
        
        //Create the list of schema object types
        this.schemaObjectTypes = new Vector();
        this.schemaObjectTypes.add("Tables");
        this.schemaObjectTypes.add("Views");
        this.schemaObjectTypes.add("Procedures");
        this.schemaObjectTypes.add("Functions");
        this.schemaObjectTypes.add("Domains");
        this.schemaObjectTypes.add("Collations");
        // Starts empty and is filled only by the schema listener, so a type row can be selected
        // only while a schema row is selected.
        this.schemaObjectTypeTable = new FBJBrowser(new Vector());
        this.schemaObjectTypeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if(e.getValueIsAdjusting())
                    return;
                    
                if(schemaObjectTypeTable.getSelectedRow() > -1) {
                    // Each type selection re-runs getSchemaInfo, which issues a fresh extract
                    // schema statement, so the object list always reflects the server at the
                    // moment of the click.
                    String schemaName = (String)schemas.get(schemaNameTable.getSelectedRow());
                    String objectType = (String)schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());
                    objectList.setListData(getSchemaInfo(schemaName,
                                                         objectType));
                    
                    // Text and action command are set to the same string, and actionPerformed
                    // matches on that command; the final else covers Collations, the sixth label.
                    if(objectType.equals("Tables")) {
                        newButton.setText("New Table");
                        newButton.setActionCommand("New Table");
                    }
                    else if(objectType.equals("Views")) {
                        newButton.setText("New View");
                        newButton.setActionCommand("New View");
                    }
                    else if(objectType.equals("Procedures")) {
                        newButton.setText("New Procedure");
                        newButton.setActionCommand("New Procedure");
                    }
                    else if(objectType.equals("Functions")) {
                        newButton.setText("New Function");
                        newButton.setActionCommand("New Function");
                    }
                    else if(objectType.equals("Domains")) {
                        newButton.setText("New Domain");
                        newButton.setActionCommand("New Domain");
                    }
                    else {
                        newButton.setText("New Collation");
                        newButton.setActionCommand("New Collation");
                    }
                    
                    newButton.setEnabled(true);
                }
                else {
                    // No type selected: the object list is emptied and New is disabled with its
                    // neutral label, so no New command can fire without a schema and type to read.
                    objectList.setListData(new Vector());
                    newButton.setEnabled(false);
                    newButton.setText("New...");
                }
            }
        });

        //Create the schema object info list
        this.objectList = new JList();
        // Single selection keeps Delete and the Open buttons working on exactly one value from
        // getSelectedValue.
        this.objectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.objectList.setCellRenderer(new FBJCellRenderer());
        this.objectList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if(e.getValueIsAdjusting())
                    return;
                
                if(!objectList.isSelectionEmpty()) {
                    // The object list is filled only from a selected type, so a type row is
                    // selected whenever an object is.
                    String objectType = (String)schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());
                    deleteButton.setEnabled(true);
                    openDefinitionButton.setEnabled(true);
                    // Open Content is enabled only for Tables and Views, the only two types its
                    // handler acts on.
                    if(objectType.equals("Tables") || objectType.equals("Views")) {
                        openContentButton.setEnabled(true);
                    }
                    else {
                        openContentButton.setEnabled(false);
                    }
                }
                else {
                    deleteButton.setEnabled(false);
                    openContentButton.setEnabled(false);
                    openDefinitionButton.setEnabled(false);
                }
            }
        });
        this.objectList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                if(event.getClickCount() == 2) {
                    // With preference value 0 and a type of Tables, Views or Procedures, a double
                    // click acts as Open Content. Any other preference value, or the Functions,
                    // Domains and Collations types, acts as Open Definition. doClick goes through
                    // the same actionPerformed path as pressing the button.
                    int doubleClickAction = FBJManager.prefs.getDoubleClickAction();
                    String objectType = (String)schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());
                    if(doubleClickAction == 0 &&
                       (objectType.equals("Tables") || objectType.equals("Views") || objectType.equals("Procedures"))) {
                        openContentButton.doClick();
                    }
                    else {
                        openDefinitionButton.doClick();
                    }
                }
            }
        });

        //Add the browser panes
        JScrollPane schemaNameScrollPane = new JScrollPane(this.schemaNameTable);
        // All three columns get the same 150x150 preferred size and an always-visible vertical
        // scrollbar, so they line up evenly in the grid.
        schemaNameScrollPane.setPreferredSize(new Dimension(150, 150));
        schemaNameScrollPane.
            setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        schemaNameScrollPane.getViewport().setBackground(Color.white);
        
        JScrollPane schemaObjectTypeScrollPane = new JScrollPane(this.schemaObjectTypeTable);
        schemaObjectTypeScrollPane.setPreferredSize(new Dimension(150, 150));
        schemaObjectTypeScrollPane.
            setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        schemaObjectTypeScrollPane.getViewport().setBackground(Color.white);
        
        JScrollPane objectListScrollPane = new JScrollPane(this.objectList);
        objectListScrollPane.setPreferredSize(new Dimension(150, 150));
        objectListScrollPane.
            setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        objectListScrollPane.getViewport().setBackground(Color.white);
        
        // One row of three equal columns, left to right in drill-down order: schemas, types,
        // objects.
        JPanel leftPane = new JPanel(new GridLayout(1, 3));
        leftPane.add(schemaNameScrollPane);
        leftPane.add(schemaObjectTypeScrollPane);
        leftPane.add(objectListScrollPane);
        add(leftPane, BorderLayout.CENTER);
        
        //Add the button panel
        add(getButtonPane(), BorderLayout.SOUTH);
        
        //Select the current default schema
        this.schemaNameTable.setRowSelection(this.schemas.indexOf(connection.getCurrentSchema()));
        
    }
    
    /**
     * Re-queries the schema names and swaps in the new vector before refreshing the browser, so
     * the listeners index into current data. indexOf yields -1 when the connection's current
     * schema is not in the new list.
     */
    public void refreshValues() {
        this.schemas = getSchemaNames();
        this.schemaNameTable.clearSelection();
        this.schemaNameTable.refresh(this.schemas);
        this.schemaNameTable.setRowSelection(this.schemas.indexOf(this.connection.getCurrentSchema()));
    }
    
    /**
     * Called after a successful drop to re-extract the schema; the New panels are also given this
     * pane as an argument.
     */
    public void refreshObjectList(String schemaName, String schemaObjectType) {
        this.objectList.setListData(getSchemaInfo(schemaName,
                                                  schemaObjectType));
    }
    
    /**
     * Creates the four buttons disabled, with this pane as their listener; the list listeners
     * enable them as selections appear. The handler strings "Delete", "Open Content" and "Open
     * Definition" must match these labels.
     */
    private JPanel getButtonPane() {
        this.newButton = new FBJButton("New...", this);
        this.newButton.setEnabled(false);
        
        this.deleteButton = new FBJButton("Delete", this);
        this.deleteButton.setEnabled(false);
        
        this.openContentButton = new FBJButton("Open Content", this);
        this.openContentButton.setEnabled(false);
        
        this.openDefinitionButton = new FBJButton("Open Definition", this);
        this.openDefinitionButton.setEnabled(false);
                
        JPanel buttonPane = new JPanel();
        // A 5-pixel gap on top separates the buttons from the lists. The glue pushes Open Content
        // and Open Definition to the right edge, while New and Delete stay on the left.
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        buttonPane.add(this.newButton);
        buttonPane.add(Box.createHorizontalStrut(5));
        buttonPane.add(this.deleteButton);
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(this.openContentButton);
        buttonPane.add(Box.createHorizontalStrut(5));
        buttonPane.add(this.openDefinitionButton);
                
        return buttonPane;
    }
    
    /**
     * Joins schemata to users on the owner key, so a schema is listed only when its owner has a
     * matching row in users. On any exception the error dialog is shown and the names read so far
     * (possibly none) are still sorted and returned.
     */
    private Vector getSchemaNames() {
        String query = "select s.\"schema_name\" from information_schema.schemata as s, information_schema.users as u where s.schema_owner_pk = u.user_pk;";
        Vector schemaNames = new Vector();
        
        //Try to execute the schema names query.
        try {
            ResultSet resultSet = connection.executeQuery(query);

            //Create and fill the schema names vector
            while(resultSet.next()) {
                // Values are stored as returned by getObject and are later cast to String when
                // read by row index.
                schemaNames.add(resultSet.getObject(1));
            }
        }
        catch(Exception exception) {
            connection.showErrorDialog(this, exception, 20);
        }
        
        //Sort the schema names
        Collections.sort(schemaNames, FBJCommon.caseInsensitiveCompare);        
        return schemaNames;
    }
    
    /**
     * Sends an extract schema statement, then reads the result from the statement's message rather
     * than from a result set and parses it into a property list. The entry for the chosen type is
     * looked up, for example "Views" maps to key "VIEWS", and each value is turned into a string.
     * A missing key gives an empty list. On an exception the error dialog is shown and whatever
     * was collected, normally nothing, is returned sorted.
     */
    private Vector getSchemaInfo(String schemaName, String schemaObjectType) {
        String schemaInfoType;
        FBJPList plist;
        Vector schemaInfo = new Vector();
        
        try {
            //Extract the schema, then fetch the message and parse into a property list
            connection.executeQuery("extract schema \"" + schemaName.replace("\"", "\"\"") + "\";");
            plist = new FBJPList(connection.getStatement().getMessage());
            
            //Get the correct schema info type
            schemaInfoType = getSchemaTypeFromObjectType(schemaObjectType);
            
            //Get the list for the object type that was selected
            plist = plist.valueForKey(schemaInfoType);
            
            //Populate the vector
            if(plist != null) {
                for(int i=0; i < plist.size(); i++) {
                    schemaInfo.add(plist.valueAtIndex(i).toString());
                }
            }
        }
        catch(Exception exception) {
            connection.showErrorDialog(this, exception, 20);
        }
        
        //Sort the vector
        Collections.sort(schemaInfo, FBJCommon.caseInsensitiveCompare);
        return schemaInfo;
    }
    
    /**
     * Maps a type label to the message number passed to FBJMessageDialog: Tables 10, Views 11,
     * Procedures 12, Functions 13, Domains 14, and any other label, in practice Collations, 15.
     */
    private int getDeleteMessage(String schemaObjectType) {
        if(schemaObjectType.equals("Tables"))
            return 10;
        if(schemaObjectType.equals("Views"))
            return 11;
        if(schemaObjectType.equals("Procedures"))
            return 12;
        if(schemaObjectType.equals("Functions"))
            return 13;
        if(schemaObjectType.equals("Domains"))
            return 14;
            
        return 15;
    }
    
    /**
     * Maps display labels to property-list keys; an unrecognised label is returned unchanged and
     * used as the key itself.
     */
    private String getSchemaTypeFromObjectType(String schemaObjectType) {
        if(schemaObjectType.equals("Tables"))
            return INFO_TYPE_TABLES;
        if(schemaObjectType.equals("Views"))
            return INFO_TYPE_VIEWS;
        if(schemaObjectType.equals("Procedures"))
            return INFO_TYPE_PROCEDURES;
        if(schemaObjectType.equals("Functions"))
            return INFO_TYPE_FUNCTIONS;
        if(schemaObjectType.equals("Domains"))
            return INFO_TYPE_DOMAINS;
        if(schemaObjectType.equals("Collations"))
            return INFO_TYPE_COLLATIONS;
            
        return schemaObjectType;
    }

    /**
     * Dispatches on the action command. The New commands come from the text set on newButton by
     * the type listener; the others are the fixed button labels. Every branch reads the selected
     * schema row, which is set whenever these buttons are enabled.
     */
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        //--- NEW
        if(command.equals("New Table")) {
            // Only New Table requires promptForTransactionChange to return 0 before its panel
            // opens; the other New panels open without that prompt.
            if(connection.promptForTransactionChange(this.parent, 14) == 0) {
                FBJNewTablePanel newTablePanel = new FBJNewTablePanel((String)this.schemas.get(this.schemaNameTable.getSelectedRow()),
                                                                      this, this.parent, this.connection); 
                newTablePanel.setVisible(true);
             }   
        }
        else if(command.equals("New View")) {
            FBJNewViewPanel newViewPanel = new FBJNewViewPanel((String)this.schemas.get(this.schemaNameTable.getSelectedRow()),
                                                               this, this.parent, this.connection); 
            newViewPanel.setVisible(true);
        }
        else if(command.equals("New Procedure")) {
            FBJNewProcedurePanel newProcedurePanel = new FBJNewProcedurePanel((String)this.schemas.get(this.schemaNameTable.getSelectedRow()),
                                                                              this, this.parent, this.connection); 
            newProcedurePanel.setVisible(true);   
        }
        else if(command.equals("New Function")) {
            FBJNewFunctionPanel newFunctionPanel = new FBJNewFunctionPanel((String)this.schemas.get(this.schemaNameTable.getSelectedRow()),
                                                                           this, this.parent, this.connection); 
            newFunctionPanel.setVisible(true);
        }
        else if(command.equals("New Domain")) {
            FBJNewDomainPanel newDomainPanel = new FBJNewDomainPanel((String)this.schemas.get(this.schemaNameTable.getSelectedRow()),
                                                                     this, this.parent, this.connection); 
            newDomainPanel.setVisible(true);
        }
        else if(command.equals("New Collation")) {
            FBJNewCollationPanel newCollationPanel = new FBJNewCollationPanel((String)this.schemas.get(this.schemaNameTable.getSelectedRow()),
                                                                              this, this.parent, this.connection); 
            newCollationPanel.setVisible(true);
        }
        
        //--- DELETE
        else if(command.equals("Delete")) {
            String schemaObjectType = (String)this.schemaObjectTypes.get(this.schemaObjectTypeTable.getSelectedRow());
            boolean delete = true;
            
            //Dropping a table needs a confirmed transaction change.
            if(schemaObjectType.equals("Tables"))
                delete = connection.promptForTransactionChange(this.parent, 15) == 0;

            //Delete the selected object
            if(delete) {
                FBJMessageDialog messageDialog = new FBJMessageDialog(this.parent,
                                                                      getDeleteMessage(schemaObjectType),
                                                                      null);
                // The drop runs only when the dialog returns one of the three drop labels; any
                // other value skips to dispose.
                if(messageDialog.getValue().equals("Drop Restrict") ||
                   messageDialog.getValue().equals("Drop Cascade") ||
                   messageDialog.getValue().equals("Drop")) {
                    // "Drop Restrict" gives restrict; both "Drop Cascade" and plain "Drop" give
                    // cascade.
                    String dropOption = messageDialog.getValue().equals("Drop Restrict") ? "restrict" : "cascade";
                    String schemaName = (String)this.schemas.get(this.schemaNameTable.getSelectedRow());
                    String objectName = (String)this.objectList.getSelectedValue();
                    // Both parts are quoted with embedded double quotes doubled; for example
                    // schema app and table my"t give "app"."my""t".
                    String qualifiedObjectName = "\"" + schemaName.replace("\"", "\"\"") + "\".\"" + objectName.replace("\"", "\"\"") + "\"";
                    String sql;
                    int errorCode;
                    
                    
                    if(schemaObjectType.equals("Tables")) {
                        sql       = "drop table " + qualifiedObjectName + " " + dropOption + ";";
                        errorCode = 31;
                    }
                    else if(schemaObjectType.equals("Views")) {
                        sql       = "drop view " + qualifiedObjectName + " " + dropOption + ";";
                        errorCode = 32;
                    }
                    else if(schemaObjectType.equals("Procedures")) {
                        // Routine entries carry their parameter list. For example calc(int, int)
                        // splits at the first parenthesis into calc and (int, int), giving
                        // "app"."calc"(int, int); only the name part is quoted.
                        int indexOfParen = objectName.indexOf("(");
                        String procedureName = objectName.substring(0, indexOfParen);
                        String parameterList = objectName.substring(indexOfParen);
                        String qualifiedParameterList = "\"" + schemaName.replace("\"", "\"\"") + "\".\"" + procedureName.replace("\"", "\"\"") + "\"" + parameterList; 
                        
                        sql       = "drop procedure " + qualifiedParameterList + " " + dropOption + ";";
                        errorCode = 34;
                    }
                    else if(schemaObjectType.equals("Functions")) {
                        int indexOfParen = objectName.indexOf("(");
                        String functionName = objectName.substring(0, indexOfParen);
                        String parameterList = objectName.substring(indexOfParen);
                        String qualifiedParameterList = "\"" + schemaName.replace("\"", "\"\"") + "\".\"" + functionName.replace("\"", "\"\"") + "\"" + parameterList; 
                        
                        sql       = "drop function " + qualifiedParameterList + " " + dropOption + ";";
                        errorCode = 33;
                    }
                    else if(schemaObjectType.equals("Domains")) {
                        sql       = "drop domain " + qualifiedObjectName + " " + dropOption + ";";
                        errorCode = 36;
                    }
                    else {
                        // The collation statement carries no restrict or cascade clause, so the
                        // chosen drop option is not used here.
                        sql       = "drop collation " + qualifiedObjectName + ";";
                        errorCode = 35;
                    }
                        
                    try {
                        // The list is re-extracted only after the drop succeeds. On failure the
                        // per-type error code set above goes to the error dialog, and the list is
                        // left as it was.
                        this.connection.executeUpdate(sql);
                        this.refreshObjectList(schemaName, schemaObjectType);
                    }
                    catch(Exception exception) {
                        this.connection.showErrorDialog(this, exception, errorCode);
                    }
                }
                // Disposed whatever the user chose, including when no drop was run.
                messageDialog.dispose();
            }
        }
        
        //--- OPEN BROWSER FOR TABLE OR VIEW
        else if(command.equals("Open Content")) {
            String schemaObjectType = (String)this.schemaObjectTypes.get(this.schemaObjectTypeTable.getSelectedRow());
            String schemaName = (String)this.schemas.get(this.schemaNameTable.getSelectedRow());

            //Open up the table browser
            if(schemaObjectType.equals("Tables")) {
                FBJTableDefinition tableDefinition = new FBJTableDefinition(schemaName,
                                                                            (String)this.objectList.getSelectedValue(),
                                                                            this.connection);
                FBJTableBrowser tableBrowser = new FBJTableBrowser(this.parent, schemaName, tableDefinition, this.connection);
                tableBrowser.setVisible(true);
            }
            //Open up the view browser
            else if(schemaObjectType.equals("Views")) {
                FBJViewDefinition viewDefinition = new FBJViewDefinition(schemaName,
                                                                         (String)this.objectList.getSelectedValue(),
                                                                          this.connection);
                FBJTableBrowser viewBrowser = new FBJTableBrowser(this.parent, schemaName, viewDefinition, this.connection);
                viewBrowser.setVisible(true);
            }
        }
        
        //--- OPEN DEFINITION
        else if(command.equals("Open Definition")) {
            String schemaObjectType = (String)this.schemaObjectTypes.get(this.schemaObjectTypeTable.getSelectedRow());
            String schemaName = (String)this.schemas.get(this.schemaNameTable.getSelectedRow());
            String objectName = (String)this.objectList.getSelectedValue();
            
            //--Open the definition panel for the selected table
            if(schemaObjectType.equals("Tables")) {
                FBJShowTablePanel definitionPane = new FBJShowTablePanel(this.parent,
                                                                         schemaName, objectName,
                                                                         this.connection);
                definitionPane.setVisible(true);
            }
            //--Open the definition panel for the selected view
            else if(schemaObjectType.equals("Views")) {
                FBJShowViewPanel definitionPane = new FBJShowViewPanel(this.parent,
                                                                       schemaName, objectName,
                                                                       this.connection);
                definitionPane.setVisible(true);
            }
            //--Open the definition panel for the selected procedure
            else if(schemaObjectType.equals("Procedures")) {
                FBJShowRoutinePanel definitionPane = new FBJShowRoutinePanel(this.parent,
                                                                             schemaName, objectName,
                                                                             true,
                                                                             this.connection);
                definitionPane.setVisible(true);
            }
            //--Open the definition panel for the selected function
            else if(schemaObjectType.equals("Functions")) {
                FBJShowRoutinePanel definitionPane = new FBJShowRoutinePanel(this.parent,
                                                                             schemaName, objectName,
                                                                             false,
                                                                             this.connection);
                definitionPane.setVisible(true);
            }
            //--Open the definition panel for the selected domain
            else if(schemaObjectType.equals("Domains")) {
                FBJShowDomainPanel definitionPane = new FBJShowDomainPanel(this.parent,
                                                                           schemaName, objectName,
                                                                           this.connection);
                definitionPane.setVisible(true);
            }
            //--Open the definition panel for the selected collation
            else {
                // The final else handles Collations, the only label left after the five checks
                // above.
                FBJShowCollationPanel definitionPane = new FBJShowCollationPanel(this.parent,
                                                                                 schemaName, objectName,
                                                                             this.connection);
                definitionPane.setVisible(true);
            }
        }
    }    
}
