/*
 * Builds a three-column Swing browser for the database's schemas, with the schema names on the
 * left, six fixed object types in the middle and the matching object names on the right. Picking a
 * schema fills the type column. Picking a type sends an "extract schema" statement, parses the
 * returned message as a property list and fills the object column. Picking an object enables the
 * Delete and Open buttons, and actionPerformed turns each button into a dialog or a drop
 * statement. The parallel vectors schemas and schemaObjectTypes are looked up by each browser's
 * selected row, so they must stay in the order the browsers display.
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

/**
 * Acts as the ActionListener for its own four buttons and dispatches on each button's action
 * command.
 */
public class FBJSchemaObjectsPane extends JPanel implements ActionListener, FBJConstants
{
   // Reference to shared connection.
   private FBJSharedConnection connection;

   // Parent connection window.
   private FBJConnectionFrame parent;

   /**
    * Rows are the entries of schemas, and its selection drives the type column.
    */
   private FBJBrowser schemaNameTable;
   /**
    * Empty until a schema row is selected, then holds the six type labels.
    */
   FBJBrowser schemaObjectTypeTable;

   /**
    * Sorted case-insensitively, so a selected row index in schemaNameTable maps directly to a name
    * here.
    */
   private Vector schemas;
   /**
    * The labels are compared by equals throughout this class and upper-cased as keys into the
    * extract-schema result, so renaming one affects both.
    */
   Vector schemaObjectTypes;

   /**
    * Shows the objects of the selected schema and type; it is empty whenever no type row is
    * selected.
    */
   private JList objectList;

   /**
    * Its text and action command follow the selected type, and it is disabled when no type is
    * selected.
    */
   private JButton newButton;
   private JButton deleteButton;

   /**
    * Enabled only for tables and views, which have a content browser.
    */
   JButton openContentButton;
   JButton openDefinitionButton;

   public FBJSchemaObjectsPane(FBJConnectionFrame parent, FBJSharedConnection connection)
   {
      super(new BorderLayout());

      this.connection = connection;
      this.parent = parent;

      // Loaded first because the schema browser is constructed from this vector.
      schemas = getSchemaNames();

      schemaNameTable = new FBJBrowser(schemas);
      // The listeners below read fields that are assigned later in the constructor
      // (schemaObjectTypeTable, objectList, the buttons), so no selection may change before the
      // last line of the constructor.
      schemaNameTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            // Skips the intermediate events fired while a selection is still being made.
            if (e.getValueIsAdjusting())
               return;

            if (schemaNameTable.getSelectedRow() > -1)
            {
               // Clearing before refreshing fires the type listener with no row selected, which
               // empties the object list and disables New before the types are shown again.
               schemaObjectTypeTable.clearSelection();
               schemaObjectTypeTable.refresh(schemaObjectTypes);
            }
            else
            {
               schemaObjectTypeTable.clearSelection();
               schemaObjectTypeTable.refresh(new Vector());
            }
         }
      });

      // The insertion order sets the row order of the type column and is the index used by every
      // lookup into this vector.
      schemaObjectTypes = new Vector();
      schemaObjectTypes.add("Tables");
      schemaObjectTypes.add("Views");
      schemaObjectTypes.add("Procedures");
      schemaObjectTypes.add("Functions");
      schemaObjectTypes.add("Domains");
      schemaObjectTypes.add("Collations");

      // Starts empty so that no type can be chosen before a schema is.
      schemaObjectTypeTable = new FBJBrowser(new Vector());
      schemaObjectTypeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            if (e.getValueIsAdjusting())
               return;

            if (schemaObjectTypeTable.getSelectedRow() > -1)
            {
               // A schema row is selected here, because the type column only has rows after a
               // schema is chosen.
               String schemaName = (String) schemas.get(schemaNameTable.getSelectedRow());
               String objectType = (String) schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());
               // Each type selection costs one server round trip through getSchemaInfo.
               objectList.setListData(getSchemaInfo(schemaName, objectType));

               if (objectType.equals("Tables"))
               {
                  newButton.setText("New Table");
                  newButton.setActionCommand("New Table");
               }
               else if (objectType.equals("Views"))
               {
                  newButton.setText("New View");
                  newButton.setActionCommand("New View");
               }
               else if (objectType.equals("Procedures"))
               {
                  newButton.setText("New Procedure");
                  newButton.setActionCommand("New Procedure");
               }
               else if (objectType.equals("Functions"))
               {
                  newButton.setText("New Function");
                  newButton.setActionCommand("New Function");
               }
               else if (objectType.equals("Domains"))
               {
                  newButton.setText("New Domain");
                  newButton.setActionCommand("New Domain");
               }
               else
               {
                  newButton.setText("New Collation");
                  newButton.setActionCommand("New Collation");
               }

               newButton.setEnabled(true);
            }
            else
            {
               // With no type selected, the object list is emptied and New returns to its neutral
               // label.
               objectList.setListData(new Vector());
               newButton.setEnabled(false);
               newButton.setText("New...");
            }
         }
      });

      objectList = new JList();
      objectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      objectList.setCellRenderer(new FBJCellRenderer());
      objectList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            if (e.getValueIsAdjusting())
               return;

            if (!objectList.isSelectionEmpty())
            {
               // A type row is selected here, because the object list is only filled after a type
               // is chosen.
               String objectType = (String) schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());
               deleteButton.setEnabled(true);
               openDefinitionButton.setEnabled(true);

               // Procedures, functions, domains and collations have only a definition view, so
               // Open Content stays disabled for them.
               if (objectType.equals("Tables") || objectType.equals("Views"))
                  openContentButton.setEnabled(true);
               else
                  openContentButton.setEnabled(false);
            }
            else
            {
               deleteButton.setEnabled(false);
               openContentButton.setEnabled(false);
               openDefinitionButton.setEnabled(false);
            }
         }
      });
      objectList.addMouseListener(new MouseAdapter()
      {
         public void mouseClicked(MouseEvent e)
         {
            if (e.getClickCount() == 2)
            {
               // The preference is read on every double click, so a change takes effect without
               // rebuilding the pane.
               int action = FBJManager.prefs.getDoubleClickAction();
               String objectType = (String) schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());

               // 0 = open the content where possible, otherwise the definition
               if (action == 0 &&
                  (objectType.equals("Tables") || objectType.equals("Views") || objectType.equals("Procedures")))
                  openContentButton.doClick();
               else
                  openDefinitionButton.doClick();
            }
         }
      });

      // Each column gets a 150 by 150 preferred size and a vertical scroll bar that is always
      // shown.
      JScrollPane schemaNamePane = new JScrollPane(schemaNameTable);
      schemaNamePane.setPreferredSize(new Dimension(150, 150));
      schemaNamePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      schemaNamePane.getViewport().setBackground(Color.white);

      JScrollPane objectTypePane = new JScrollPane(schemaObjectTypeTable);
      objectTypePane.setPreferredSize(new Dimension(150, 150));
      objectTypePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      objectTypePane.getViewport().setBackground(Color.white);

      JScrollPane objectListPane = new JScrollPane(objectList);
      objectListPane.setPreferredSize(new Dimension(150, 150));
      objectListPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      objectListPane.getViewport().setBackground(Color.white);

      // A one-row, three-column grid gives the schema, type and object columns equal widths, left
      // to right.
      JPanel largePane = new JPanel(new GridLayout(1, 3));
      largePane.add(schemaNamePane);
      largePane.add(objectTypePane);
      largePane.add(objectListPane);

      add(largePane, BorderLayout.CENTER);
      // getButtonPane creates the four buttons, so it has to run before the selection on the next
      // line can trigger listeners that use them.
      add(getButtonPane(), BorderLayout.SOUTH);

      // Preselects the connection's current schema, which cascades through the listeners and fills
      // the type column. If that schema is not in the list, indexOf yields -1 and the outcome is
      // left to setRowSelection.
      schemaNameTable.setRowSelection(schemas.indexOf(connection.getCurrentSchema()));
   }


   /**
    * Refresh the schema names.
    */
   public void refreshValues()
   {
      // Clearing the selection empties the type and object columns through the listeners.
      // Reselecting the current schema then refills only the type column, so a previously chosen
      // type is not restored.
      schemas = getSchemaNames();
      schemaNameTable.clearSelection();
      schemaNameTable.refresh(schemas);
      schemaNameTable.setRowSelection(schemas.indexOf(connection.getCurrentSchema()));
   }


   /**
    * Refresh the list of objects for the specified schema
    * and object type.
    *
    * @param schemaName Schema name.
    * @param objectType Object type.
    */
   public void refreshObjectList(String schemaName, String objectType)
   {
      // setListData installs a new model, and JList clears the selection when its model changes,
      // so the object listener then disables Delete and both Open buttons.
      objectList.setListData(getSchemaInfo(schemaName, objectType));
   }


   /**
    * Create panel of buttons.
    */
   private JPanel getButtonPane()
   {
      // actionPerformed compares the command against these same strings. newButton's command is
      // replaced per type by the type listener.
      newButton = new FBJButton("New...", this);
      newButton.setEnabled(false);

      deleteButton = new FBJButton("Delete", this);
      deleteButton.setEnabled(false);

      openContentButton = new FBJButton("Open Content", this);
      openContentButton.setEnabled(false);

      openDefinitionButton = new FBJButton("Open Definition", this);
      openDefinitionButton.setEnabled(false);

      JPanel buttonPane = new JPanel();
      // The empty border leaves a 5 pixel gap above the buttons.
      buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
      buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
      buttonPane.add(newButton);
      buttonPane.add(Box.createHorizontalStrut(5));
      buttonPane.add(deleteButton);
      // The glue pushes the two Open buttons to the right edge, away from New and Delete.
      buttonPane.add(Box.createHorizontalGlue());
      buttonPane.add(openContentButton);
      buttonPane.add(Box.createHorizontalStrut(5));
      buttonPane.add(openDefinitionButton);

      return buttonPane;
   }


   /**
    * Retrieve schema names from server.
    * @return Vector containing schemas.
    */
   private Vector getSchemaNames()
   {
      // Joins schemata to users on the owner key, so only schemas whose owner key matches a user
      // row are listed. The column name is quoted to keep its lower case.
      String query = "select s.\"schema_name\" from information_schema.schemata as s, information_schema.users as u where s.schema_owner_pk = u.user_pk;";
      Vector schemas = new Vector();

      try
      {
         ResultSet rs = connection.executeQuery(query);

         while (rs.next())
         {
            // Later code casts these entries to String, so it relies on this column yielding
            // strings.
            schemas.add(rs.getObject(1));
         }
      }
      catch (Exception e)
      {
         // On failure, error dialog 20 is shown and whatever names were read so far are still
         // sorted and returned.
         connection.showErrorDialog(this, e, 20);
      }

      // Sorting happens before the vector is handed to the browser, so display order and vector
      // order agree.
      Collections.sort(schemas, FBJCommon.caseInsensitiveCompare);

      return schemas;
   }


   /**
    * Retrieve the schema information for a particular
    * object type in a particular schema.
    *
    * @param schemaName Schema name.
    * @param objectType Object type.
    * @return Vector containing object names.
    */
   private Vector getSchemaInfo(String schemaName, String objectType)
   {
      Vector objects = new Vector();

      try
      {
         // The answer is read from the statement's message text rather than from the result set,
         // and is parsed as a property list describing the whole schema.
         connection.executeQuery("extract schema \"" + schemaName + "\";");
         FBJPList pList = new FBJPList(connection.getStatement().getMessage());
         // The key is the type label upper-cased, so "Procedures" looks up "PROCEDURES". A schema
         // with no such key yields null, which leaves the list empty.
         pList = pList.valueForKey(objectType.toUpperCase());

         if (pList != null)
         {
            for (int i=0; i<pList.size(); i++)
            {
               // Entries are stored by their toString form. Routine entries carry their parameter
               // list, which the Delete branch later splits off.
               objects.add(pList.valueAtIndex(i).toString());
            }
         }
      }
      catch (Exception e)
      {
         // On failure, dialog 20 is shown and the partial list is still sorted and returned.
         connection.showErrorDialog(this, e, 20);
      }

      Collections.sort(objects, FBJCommon.caseInsensitiveCompare);

      return objects;
   }


   /**
    * Retrieves the message code for the FBJMessageDialog
    * depending on the object type.
    */
   private int getDeleteMessage(String objectType)
   {
      // Codes 10 to 15 follow the order of the type labels. Any unmatched label gets 15, the
      // collation code.
      if (objectType.equals("Tables"))
         return 10;
      else if (objectType.equals("Views"))
         return 11;
      else if (objectType.equals("Procedures"))
         return 12;
      else if (objectType.equals("Functions"))
         return 13;
      else if (objectType.equals("Domains"))
         return 14;
      else
         return 15;
   }


   /**
    * Only New Table and deleting a table ask for a transaction change first, where a return value
    * of 0 means to proceed.
    */
   public void actionPerformed(ActionEvent ae)
   {
      String action = ae.getActionCommand();

      // If the prompt returns non-zero, the remaining branches are tested, none of them matches
      // "New Table", and nothing opens. Each creation panel receives the selected schema name and
      // this pane.
      if (action.equals("New Table") &&
          connection.promptForTransactionChange(parent, 14) == 0)
         new FBJNewTablePanel((String) (schemas.get(schemaNameTable.getSelectedRow())), this, parent, connection).setVisible(true);
      else if (action.equals("New View"))
         new FBJNewViewPanel((String) (schemas.get(schemaNameTable.getSelectedRow())), this, parent, connection).setVisible(true);
      else if (action.equals("New Procedure"))
         new FBJNewProcedurePanel((String) (schemas.get(schemaNameTable.getSelectedRow())), this, parent, connection).setVisible(true);
      else if (action.equals("New Function"))
         new FBJNewFunctionPanel((String) (schemas.get(schemaNameTable.getSelectedRow())), this, parent, connection).setVisible(true);
      else if (action.equals("New Domain"))
         new FBJNewDomainPanel((String) (schemas.get(schemaNameTable.getSelectedRow())), this, parent, connection).setVisible(true);
      else if (action.equals("New Collation"))
         new FBJNewCollationPanel((String) (schemas.get(schemaNameTable.getSelectedRow())), this, parent, connection).setVisible(true);

      else if (action.equals("Delete"))
      {
         String objectType = (String) schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());

         // Cancelling returns before the confirmation dialog exists, so there is nothing to
         // dispose.
         if (objectType.equals("Tables") && connection.promptForTransactionChange(parent, 15) != 0)
            return;

         // The dialog's value is the label of the choice the user made. Only the three drop
         // choices below lead to a statement.
         FBJMessageDialog messageDialog = new FBJMessageDialog(parent, getDeleteMessage(objectType), null);

         if (messageDialog.getValue().equals("Drop Restrict") ||
             messageDialog.getValue().equals("Drop Cascade") ||
             messageDialog.getValue().equals("Drop"))
         {
            // Any choice other than "Drop Restrict", including plain "Drop", becomes " Cascade",
            // which is lower-cased to " cascade" in the statement.
            String deleteText = (messageDialog.getValue().equals("Drop Restrict")) ? " Restrict" : " Cascade";
            String schemaName = (String) schemas.get(schemaNameTable.getSelectedRow());
            String objectName = (String) objectList.getSelectedValue();
            // Both parts are double-quoted, so schema S and object T give "S"."T".
            String objectString = "\"" + schemaName + "\".\"" + objectName + "\"";
            String query = null;
            int errorCode = 0;

            if (objectType.equals("Tables"))
            {
               query = "drop table " + objectString + deleteText.toLowerCase() + ";";
               errorCode = 31;
            }
            else if (objectType.equals("Views"))
            {
               query = "drop view " + objectString + deleteText.toLowerCase() + ";";
               errorCode = 32;
            }
            else if (objectType.equals("Procedures"))
            {
               // Routine entries look like add(int). The name before the first "(" is quoted and
               // the parameter list is appended unquoted, giving "S"."add"(int). An entry without
               // "(" would not split this way.
               int paramToken = objectName.indexOf("(");
               String procName = objectName.substring(0, paramToken);
               String paramList = objectName.substring(paramToken);
               objectString = "\"" + schemaName + "\".\"" + procName + "\"" + paramList;

               query = "drop procedure " + objectString + deleteText.toLowerCase() + ";";
               errorCode = 34;
            }
            else if (objectType.equals("Functions"))
            {
               int paramToken = objectName.indexOf("(");
               String procName = objectName.substring(0, paramToken);
               String paramList = objectName.substring(paramToken);
               objectString = "\"" + schemaName + "\".\"" + procName + "\"" + paramList;

               query = "drop function " + objectString + deleteText.toLowerCase() + ";";
               errorCode = 33;
            }
            else if (objectType.equals("Domains"))
            {
               query = "drop domain " + objectString + deleteText.toLowerCase() + ";";
               errorCode = 36;
            }
            else
            {
               // Collation drops take no restrict or cascade suffix.
               query = "drop collation " + objectString + ";";
               errorCode = 35;
            }

            // The object list is refreshed only after a successful drop. On failure, the
            // type-specific code from 31 to 36 picks the error dialog text.
            try
            {
               connection.executeUpdate(query);
               refreshObjectList(schemaName, objectType);
            }
            catch (Exception e)
            {
               connection.showErrorDialog(this, e, errorCode);
            }
         }

         // Runs whether or not a drop was executed, so every path that creates the dialog releases
         // it.
         messageDialog.dispose();
      }

      else if (action.equals("Open Content"))
      {
         String objectType = (String) schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());
         String schemaName = (String) schemas.get(schemaNameTable.getSelectedRow());

         // Tables and views build different definition objects but share one FBJTableBrowser.
         // Other types do nothing here.
         if (objectType.equals("Tables"))
         {
            FBJTableDefinition tableDefinition = new FBJTableDefinition(schemaName, (String) objectList.getSelectedValue(), connection);
            new FBJTableBrowser(parent, schemaName, tableDefinition, connection).setVisible(true);
         }
         else if (objectType.equals("Views"))
         {
            FBJViewDefinition viewDefinition = new FBJViewDefinition(schemaName, (String) objectList.getSelectedValue(), connection);
            new FBJTableBrowser(parent, schemaName, viewDefinition, connection).setVisible(true);
         }
      }

      else if (action.equals("Open Definition"))
      {
         String objectType = (String) schemaObjectTypes.get(schemaObjectTypeTable.getSelectedRow());
         String schemaName = (String) schemas.get(schemaNameTable.getSelectedRow());
         String objectName = (String) objectList.getSelectedValue();

         if (objectType.equals("Tables"))
            new FBJShowTablePanel(parent, schemaName, objectName, connection).setVisible(true);
         else if (objectType.equals("Views"))
            new FBJShowViewPanel(parent, schemaName, objectName, connection).setVisible(true);
         else if (objectType.equals("Procedures"))
            new FBJShowRoutinePanel(parent, schemaName, objectName, true, connection).setVisible(true);
         else if (objectType.equals("Functions"))
            new FBJShowRoutinePanel(parent, schemaName, objectName, false, connection).setVisible(true);
         else if (objectType.equals("Domains"))
            new FBJShowDomainPanel(parent, schemaName, objectName, connection).setVisible(true);
         else
            new FBJShowCollationPanel(parent, schemaName, objectName, connection).setVisible(true);
      }
   }
}
