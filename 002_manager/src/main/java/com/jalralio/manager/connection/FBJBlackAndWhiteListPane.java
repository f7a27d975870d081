/*
 * Shows the black and white list filter rules (IP address, netmask, white-listed flag, secure
 * flag) in a read-only table and lets the user add, edit and drop them through a shared database
 * connection. The constructor and refreshValues() load every rule into the data vector and only
 * set the table model's row count. The cell renderer then reads each row's values straight from
 * data by row index, so data and the row count must always be replaced together. Selecting a row
 * enables the drop and edit buttons. The two modal inner dialogs write changes through the same
 * connection and call the outer pane's refreshValues() so the table is reloaded afterwards.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJBlackAndWhiteListEntry;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

////////////////////////////////////////////////////////////////////////////////
//
//  Filter Rules.
//  
//  Filter rules are for black & white lists.
//
////////////////////////////////////////////////////////////////////////////////
public class FBJBlackAndWhiteListPane extends JPanel
implements ActionListener, FBJConstants
{
   //////////////////////////////////////////////////////////////////
   // 
   //  Constants
   //
   //////////////////////////////////////////////////////////////////
   final static int           BLACK_AND_WHITE_IP_ADDRESS_COLUMN	= 0;
   /**
    * Model column indexes, in the same order as columnNames. Both renderers switch on these after
    * converting the view column to a model column, so what a column shows stays tied to its header
    * even if the user drags columns into a new order.
    */
   final static int           BLACK_AND_WHITE_NETMASK_COLUMN		= 1;
   final static int           BLACK_AND_WHITE_WHITE_LISTED_COLUMN	= 2;
   final static int           BLACK_AND_WHITE_SECURE_COLUMN		= 3;

   //////////////////////////////////////////////////////////////////
   // 
   //  Private Variables
   //
   //////////////////////////////////////////////////////////////////
   private ResourceBundle     strings = FBJManager.resbundle;
   /**
    * Header texts come from the application resource bundle. The array order must match the column
    * index constants above, because setColumnIdentifiers assigns them by position.
    */
   private String[]           columnNames = {	strings.getString( "blackWhiteIPAddressLabel"),
                                             	strings.getString( "blackWhiteNetmaskLabel"),
                                             	strings.getString( "blackWhiteIsWhiteListedColumnName"),
                                             	strings.getString( "blackWhiteIsSecureColumnName")};
   /**
    * Rule entries from the last load, one per table row; row i is drawn from data.get(i). The
    * whole vector is replaced on each reload, never edited in place.
    */
   private Vector             data;
   private FBJReadOnlyTable   table;
   private FBJSharedConnection connection;
   private FBJConnectionFrame parent;
   private JButton            dropButton, editButton;
   /**
    * The model carries only the column identifiers and a row count; its cells stay empty because
    * every displayed value is fetched from data by the renderer.
    */
   private DefaultTableModel  model;
   
   /**
    * The rows are ordered by the index column, and that order is the row order of data and
    * therefore of the table. The result set is handed whole to
    * FBJBlackAndWhiteListEntry.getBlackAndWhiteLists, so a change to this select list has to be
    * made there as well.
    */
   private String        sql = "select \"ip_addr\", \"netmask\", \"white_listed\", \"secure\", \"black_and_white_list_pk\", index \"FBEAHostFilterIndexColumn\" from \"information_schema\".\"black_and_white_list\" order by \"FBEAHostFilterIndexColumn\";";

   //////////////////////////////////////////////////////////////////
   //
   // Constructor
   //
   //////////////////////////////////////////////////////////////////
   public FBJBlackAndWhiteListPane( FBJConnectionFrame parent, FBJSharedConnection connection)
   {
      super( new BorderLayout());

      this.connection	= connection;
      this.parent    	= parent;
      this.table     	= new FBJReadOnlyTable();
      // The cast requires FBJReadOnlyTable's model to be a DefaultTableModel; any other model type
      // throws ClassCastException here.
      this.model     	= (DefaultTableModel)this.table.getModel();

      model.setColumnIdentifiers( columnNames);
      
      // Registered for Object.class so that it draws every cell: the cells hold no values of their
      // own, and this renderer supplies the real text from data.
      this.table.setDefaultRenderer( Object.class, new BlackAndWhiteListRenderer());
      // Single selection means getSelectedRow() names exactly one entry for the edit and drop
      // actions.
      this.table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
      this.table.getTableHeader().setDefaultRenderer( new BlackAndWhiteListHeaderRenderer());
      this.table.setPreferredScrollableViewportSize( new Dimension( 500, 70));

      // If the query fails, getInfo() has already shown an error and returns an empty vector, so
      // the table opens with zero rows instead of failing to build.
      data = getInfo();

      // Only the row count is set. For example, 3 loaded entries give 3 empty model rows, which
      // the renderer fills from data.get(0) to data.get(2).
      model.setRowCount( data.size());
      // Fires a whole-table change so the JTable repaints every row with the new contents of data.
      model.newDataAvailable( new TableModelEvent( model));

      JScrollPane scrollPane = new JScrollPane( this.table);
      scrollPane.getViewport().setBackground( Color.white);

      add( scrollPane, BorderLayout.CENTER);
      // getButtonPane() is what creates dropButton and editButton, so it must run before any
      // selection event reaches the listener below, which enables and disables those two fields.
      add( getButtonPane(), BorderLayout.SOUTH);

      table.getSelectionModel().addListSelectionListener(
         new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e)
            {
               // Skips the intermediate events sent while a selection is still being dragged, so
               // the buttons are updated once, on the final state.
               if( e.getValueIsAdjusting()) return;

               ListSelectionModel lsm = (ListSelectionModel)e.getSource();

               // Drop and edit are enabled only while a row is selected, so their handlers can
               // read a valid row from getSelectedRow().
               if( lsm.isSelectionEmpty()) {
                  dropButton.setEnabled( false);
                  editButton.setEnabled( false);
               } else {
                  dropButton.setEnabled( true);
                  editButton.setEnabled( true);
               }                                         
            }
         }
      );
   }

   //////////////////////////////////////////////////////////////////
   // 
   //  Public Methods
   //
   //////////////////////////////////////////////////////////////////
   public void refreshValues()
   {
      // Called after a drop and by both dialogs after a successful write. It replaces data and
      // resets the row count in the same step, which keeps the renderer's data.get(row) in range.
      data = getInfo();

      model.setRowCount( data.size());
      model.newDataAvailable( new TableModelEvent( model));
   }

   //////////////////////////////////////////////////////////////////
   // 
   //  Private Method - Get All Information
   //
   //////////////////////////////////////////////////////////////////
   private Vector getInfo()
   {
      try {
      
         // Any exception from the query or from parsing it falls through to the catch block below.
         return FBJBlackAndWhiteListEntry.getBlackAndWhiteLists( connection.executeQuery( sql));
         
      } catch( Exception exception) {
         // The error is reported with code 24, and the empty vector returned next clears the table
         // rather than keeping the old rows.
         connection.showErrorDialog( this, exception, 24);
         return new Vector();
      }
   }


   ////////////////////////////////////////////////////////////////////////////
   //
   // Get the Button Panel
   //
   ////////////////////////////////////////////////////////////////////////////
   private JComponent getButtonPane()
   {
      // These button texts are the same strings that actionPerformed compares against, so a label
      // changed here must also be changed there.
      JButton    ob = new FBJButton( "New Filter Rule", this);
      dropButton = new FBJButton( "Drop Filter Rule", this);
      // Both buttons start disabled because no row is selected yet; the selection listener turns
      // them on.
      dropButton.setEnabled( false);
      editButton = new FBJButton( "Edit Filter Rule", this);
      editButton.setEnabled( false);

      JPanel    pi = new JPanel();
      pi.setBorder( BorderFactory.createEmptyBorder( 5, 0, 0, 0));
      pi.setLayout( new BoxLayout( pi, BoxLayout.X_AXIS));
      pi.add( ob);
      pi.add( Box.createHorizontalStrut( 5));
      pi.add( dropButton);
      // The glue pushes the edit button to the right edge, away from the new and drop buttons.
      pi.add( Box.createHorizontalGlue());
      pi.add( editButton);

      return pi;
   }

   ////////////////////////////////////////////////////////////////////////////
   //
   // Action Performed (from ActionListener)
   //
   ////////////////////////////////////////////////////////////////////////////
   public void actionPerformed( ActionEvent e)
   {
      String command = e.getActionCommand();

      if( command.equals( "New Filter Rule")) {
         // The dialog is modal, so setVisible(true) blocks until it is closed; by then it has
         // already refreshed the table if it wrote anything.
         FBJENewFilterRulePanel   av = new FBJENewFilterRulePanel( parent);
         av.setVisible( true);
         return;
      }

      if( command.equals( "Edit Filter Rule")) {
         // The selected view row is used directly as the index into data, the same indexing the
         // renderer relies on when it draws that row.
         int   rc = table.getSelectedRow();
         FBJEditFilterRulePanel av = new FBJEditFilterRulePanel( parent, (FBJBlackAndWhiteListEntry)data.get( rc));
         av.setVisible( true);
         return;
      }

      if( command.equals( "Drop Filter Rule")) {
         int   rc                   = table.getSelectedRow();
         FBJBlackAndWhiteListEntry    bawle = (FBJBlackAndWhiteListEntry)data.get( rc);

         try {
            // dropRule() is given the shared connection. The table is reloaded only if the drop
            // succeeds; on failure, error code 25 is shown and the current rows are left as they
            // are.
            bawle.dropRule(connection);
            refreshValues();
         } catch( Exception exception) {
            connection.showErrorDialog( this, exception, 25);
         }

         return;
      }
   }
   
   /**
    * Header renderer that matches each header's alignment to its column body: left for the address
    * columns, centered for the yes/no flag columns.
    */
   class BlackAndWhiteListHeaderRenderer extends FBJDefaultTableCellRenderer
   {
      public BlackAndWhiteListHeaderRenderer()
      {
         super();

         setOpaque( true);
         // Wraps the look-and-feel header cell border around one pixel of left and right padding,
         // so the headers look like native ones with a little room for the text.
         setBorder( BorderFactory.createCompoundBorder(
                        UIManager.getBorder( "TableHeader.cellBorder"),
                        BorderFactory.createEmptyBorder( 0, 1, 0, 1)));
      }

      public Component getTableCellRendererComponent(    JTable table,
                                                         Object value,
                                                         boolean isSelected, 
                                                         boolean hasFocus,
                                                         int row,
                                                         int column)
      {
         // Converting to the model index keeps the alignment with the column's content after the
         // user reorders columns.
         int columnIndex = table.convertColumnIndexToModel( column);

         if( columnIndex == BLACK_AND_WHITE_IP_ADDRESS_COLUMN ||
                  columnIndex == BLACK_AND_WHITE_NETMASK_COLUMN)
            setHorizontalAlignment( SwingConstants.LEFT);
         else
            setHorizontalAlignment( SwingConstants.CENTER);

         setValue( value);

         return this;
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   //
   // Renderer for Filter Rules.
   //
   // Prevents the selected row from getting a box.
   //
   ////////////////////////////////////////////////////////////////////////////
   public class BlackAndWhiteListRenderer extends DefaultTableCellRenderer
   {
      ////////////////////////////////////////////////////////////////////
      // 
      // Constructor
      //
      ////////////////////////////////////////////////////////////////////
      public BlackAndWhiteListRenderer()
      {
         super();
   
         setOpaque( true);
      }

      ////////////////////////////////////////////////////////////////////
      //
      // Return a Renderer for A Cell in the Table
      //
      ////////////////////////////////////////////////////////////////////
      public Component getTableCellRendererComponent(    JTable table,
                                                         Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row,
                                                         int column
                                                   )
      {
         // hasFocus is forced to false so the default renderer never draws its focus border on the
         // selected cell.
         Component      c = super.getTableCellRendererComponent(  table,
                                                                     value,
                                                                     isSelected,
                                                                     false,
                                                                     row,
                                                                     column);
         int columnIndex = table.convertColumnIndexToModel( column);
         
         // The model cells are empty, so the incoming value is ignored and replaced from the entry
         // in data at this row.
         FBJBlackAndWhiteListEntry    entry = (FBJBlackAndWhiteListEntry)data.get( row);

         switch( columnIndex) {
            case BLACK_AND_WHITE_IP_ADDRESS_COLUMN:
               setHorizontalAlignment( SwingConstants.LEFT);
               value = entry.ipAddress();
               break;

            case BLACK_AND_WHITE_NETMASK_COLUMN:
               setHorizontalAlignment( SwingConstants.LEFT);
               value = entry.netmask();
               break;

            case BLACK_AND_WHITE_WHITE_LISTED_COLUMN:
               setHorizontalAlignment( SwingConstants.CENTER);
               // Booleans are shown as the localized yes and no strings rather than true and
               // false.
               value = ( entry.whiteListed()?strings.getString( "yes"):strings.getString( "no"));
               break;

            // Any column index not listed falls through to the secure case, so an unexpected
            // column renders the secure flag instead of leaving the cell blank.
            default:

            case BLACK_AND_WHITE_SECURE_COLUMN:
               setHorizontalAlignment( SwingConstants.CENTER);
               value = ( entry.secure()?strings.getString( "yes"):strings.getString( "no"));
               break;
         }
      
         // setValue() runs after the switch so the label gets the text taken from data, not the
         // empty model value.
         setValue( value);
   
         // Add a small border on platforms other than Mac.
         if( FBJManager.vers.indexOf( "mac") == -1)
            ((JLabel)c).setBorder( BorderFactory.createEmptyBorder(0, 3, 0, 3));
   
         // Runs last so the shared color rules override whatever colors the default renderer set.
         // It passes whether the table itself owns focus, not the per-cell focus flag.
         FBJCommon.setTableCellColors( c, isSelected, table.isFocusOwner());
   
         return c;
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   //
   // Panel to Edit Filter Rule
   //
   ////////////////////////////////////////////////////////////////////////////
   public class FBJEditFilterRulePanel extends JDialog
   implements ActionListener, FBJConstants
   {
      ////////////////////////////////////////////////////////////////////
      // 
      // Private Variables
      //
      ////////////////////////////////////////////////////////////////////
      private JCheckBox          secure;
      /**
       * Form fields prefilled from bwEntry; the values are only read when Update is pressed.
       */
      private FBJTextField       ipAddress, netmask;
      private boolean            isWhiteListed, isSecure;
      /**
       * The entry being edited, passed from the pane's data for the selected row. Its
       * checkChangesAndUpdate() performs the write.
       */
      private FBJBlackAndWhiteListEntry  bwEntry;
      private FBJRadioButton whiteListed, blackListed;
      
      ////////////////////////////////////////////////////////////////////
      //
      // Constructor
      //
      ////////////////////////////////////////////////////////////////////
      public FBJEditFilterRulePanel( JFrame parent, FBJBlackAndWhiteListEntry entry)
      {
         // Modal, so the pane's actionPerformed waits at setVisible until this dialog is hidden.
         super( parent, true);

         setSize( new Dimension( 300, 400));
         setLocationRelativeTo( parent);
         setTitle( strings.getString( "blackWhiteEditFilterRuleTitle"));
   
         // Must be assigned before createInputPanel(), which reads the entry to prefill every
         // field.
         bwEntry = entry;

         getContentPane().add( createInputPanel(), BorderLayout.CENTER);
         getContentPane().add( createControlPanel(), BorderLayout.SOUTH);
   
         pack();
         setResizable( false);
      }
   
      ////////////////////////////////////////////////////////////////////
      //
      // Create the Panel (form) for Input.
      //
      ////////////////////////////////////////////////////////////////////
      private JComponent createInputPanel()
      {
         JPanel            p   = new JPanel();
         GridBagLayout     g   = new GridBagLayout();
         GridBagConstraints   c   = new GridBagConstraints();
   
         p.setLayout( g);
         c.insets = new Insets( 0, 0, 2, 2);
         c.weightx = 0.0;
   
         p.setBorder( BorderFactory.createEmptyBorder( 10, 20, 10, 20));
   
         c.gridx = 0; c.gridy = 0; c.gridwidth = 1;
         c.anchor = GridBagConstraints.EAST;
         p.add( new FBJLabel( strings.getString( "blackWhiteIPAddressLabel")), c);
         c.gridx = 1; c.gridwidth = 2;
         c.anchor = GridBagConstraints.WEST;
         // Prefilled with the stored address, with a 16-column width; the netmask field below
         // follows the same pattern.
         ipAddress = new FBJTextField( bwEntry.ipAddress(), 16);
         p.add( ipAddress, c);
   
         c.gridx = 0; c.gridy = 1; c.gridwidth = 1;
         c.anchor = GridBagConstraints.EAST;
         p.add( new FBJLabel( strings.getString( "blackWhiteNetmaskLabel")), c);
         c.gridx = 1; c.gridwidth = 2;
         c.anchor = GridBagConstraints.WEST;
         netmask = new FBJTextField( bwEntry.netmask(), 16);
         p.add( netmask, c);
         
         c.gridx = 0; c.gridy = 2; c.gridwidth = 1;
         c.anchor = GridBagConstraints.EAST;
         p.add( new FBJLabel( ""), c);
         c.gridx = 1;
         c.anchor = GridBagConstraints.WEST;
         whiteListed = new FBJRadioButton( "White Listed", true);
         // The constructor's initial selection is overridden here by the stored flag; blackListed
         // gets the opposite value, so exactly one of the pair is selected.
         whiteListed.setSelected( bwEntry.whiteListed());
         p.add( whiteListed, c);
         c.gridx = 2;
         c.anchor = GridBagConstraints.WEST;
         secure = new FBJCheckBox( "Secure");
         // Prefilled with the stored secure flag.
         secure.setSelected( bwEntry.secure());
         p.add( secure, c);
   
         c.gridx = 0; c.gridy = 3; c.gridwidth = 1;
         c.anchor = GridBagConstraints.EAST;
         p.add( new FBJLabel( ""), c);
         c.gridx = 1;
         c.anchor = GridBagConstraints.WEST;
         blackListed = new FBJRadioButton( "Black Listed", false);
         blackListed.setSelected( !bwEntry.whiteListed());
         p.add( blackListed, c);
         
         // The group makes the two radio buttons mutually exclusive. Only whiteListed.isSelected()
         // is read on update, and black-listed means that value is false.
         ButtonGroup gp = new ButtonGroup();
         gp.add( whiteListed);
         gp.add( blackListed);
   
         return p;
      }
   
      ////////////////////////////////////////////////////////////////////
      //
      // Create the Button Panel
      //
      ////////////////////////////////////////////////////////////////////
      private JComponent createControlPanel()
      {
         JPanel   p = new JPanel();
         JButton  cb = new FBJButton( "Cancel", this);
         JButton  ub = new FBJButton( "Update", this);

         p.add( cb);
         p.add( ub);
   
         return p;
      }
   
      ////////////////////////////////////////////////////////////////////
      //
      // Action Performed (from ActionListener)
      //
      ////////////////////////////////////////////////////////////////////
      public void actionPerformed( ActionEvent e)
      {
         String command = e.getActionCommand();
   
         if( command.equals( "Cancel")) {
            setVisible( false);
            return;
         }

         if( command.equals( "Update")) {

            try {
               // The edited texts and flags are passed to the entry along with the connection. The
               // table is reloaded only when the call returns true; if it returns false, the
               // dialog still closes.
               if( bwEntry.checkChangesAndUpdate( ipAddress.getText(), netmask.getText(), whiteListed.isSelected(), secure.isSelected(), connection))
                  refreshValues();

               setVisible( false);
   
            } catch( Exception exception) {
               // On failure the dialog stays open with the user's edits, and error code 27 is
               // shown.
               connection.showErrorDialog( this, exception, 27);
            }
   
            return;
         }
      }
   }

   ////////////////////////////////////////////////////////////////////////////
   //
   // Create New Filter Rule
   //
   ////////////////////////////////////////////////////////////////////////////
   public class FBJENewFilterRulePanel extends JDialog
   implements ActionListener, FBJConstants
   {
      ////////////////////////////////////////////////////////////////////
      // 
      // Private Variables
      //
      ////////////////////////////////////////////////////////////////////
      private FBJTextField       ipAddress, netmask;
      /**
       * Same layout as the edit form, but the fields start empty and white-listed is selected by
       * default.
       */
      private FBJRadioButton whiteListed, blackListed;
      private JCheckBox          secure;
      
      ////////////////////////////////////////////////////////////////////
      //
      // Constructor
      //
      ////////////////////////////////////////////////////////////////////
      public FBJENewFilterRulePanel( JFrame parent)
      {
         super( parent, true);

         setSize( new Dimension( 300, 400));
         setLocationRelativeTo( parent);
         setTitle( strings.getString( "blackWhiteNewFilterRuleTitle"));
   
         getContentPane().add( createInputPanel(), BorderLayout.CENTER);
         getContentPane().add( createControlPanel(), BorderLayout.SOUTH);
   
         pack();
         setResizable( false);
      }
   
      ////////////////////////////////////////////////////////////////////
      //
      // Create the Panel (form) for Input.
      //
      ////////////////////////////////////////////////////////////////////
      private JComponent createInputPanel()
      {
         JPanel            p   = new JPanel();
         GridBagLayout     g   = new GridBagLayout();
         GridBagConstraints   c   = new GridBagConstraints();
   
         p.setLayout( g);
         c.insets = new Insets( 0, 0, 2, 2);
         c.weightx = 0.0;
   
         p.setBorder( BorderFactory.createEmptyBorder( 10, 20, 10, 20));
   
         c.gridx = 0; c.gridy = 0; c.gridwidth = 1;
         c.anchor = GridBagConstraints.EAST;
         p.add( new FBJLabel( strings.getString( "blackWhiteIPAddressLabel"), 11), c);
         c.gridx = 1; c.gridwidth = 2;
         c.anchor = GridBagConstraints.WEST;
         // The address and netmask fields start empty; whatever is typed is inserted as text
         // without any format check in this class.
         ipAddress = new FBJTextField( 16);
         p.add( ipAddress, c);
   
         c.gridx = 0; c.gridy = 1; c.gridwidth = 1;
         c.anchor = GridBagConstraints.EAST;
         p.add( new FBJLabel( strings.getString( "blackWhiteNetmaskLabel"), 11), c);
         c.gridx = 1; c.gridwidth = 2;
         c.anchor = GridBagConstraints.WEST;
         netmask = new FBJTextField( 16);
         p.add( netmask, c);
         
         c.gridx = 0; c.gridy = 2; c.gridwidth = 1;
         c.anchor = GridBagConstraints.EAST;
         p.add( new FBJLabel( ""), c);
         c.gridx = 1;
         c.anchor = GridBagConstraints.WEST;
         // White-listed is the default choice; the ButtonGroup below makes choosing black-listed
         // clear it.
         whiteListed = new FBJRadioButton( "White Listed", true);
         p.add( whiteListed, c);
         c.gridx = 2;
         c.anchor = GridBagConstraints.WEST;
         secure = new FBJCheckBox( "Secure");
         p.add( secure, c);
   
         c.gridx = 0; c.gridy = 3; c.gridwidth = 1;
         c.anchor = GridBagConstraints.EAST;
         p.add( new FBJLabel( ""), c);
         c.gridx = 1;
         c.anchor = GridBagConstraints.WEST;
         blackListed = new FBJRadioButton( "Black Listed", false);
         p.add( blackListed, c);
         
         ButtonGroup gp = new ButtonGroup();
         gp.add( whiteListed);
         gp.add( blackListed);
   
         return p;
      }
   
      ////////////////////////////////////////////////////////////////////
      //
      // Create the Button Panel
      //
      ////////////////////////////////////////////////////////////////////
      private JComponent createControlPanel()
      {
         JPanel   p = new JPanel();
         JButton  cb = new FBJButton( "Cancel", this);
         JButton  cbtn = new FBJButton( "Create", this);

         p.add( cb);
         p.add( cbtn);
   
         return p;
      }
   
      ////////////////////////////////////////////////////////////////////
      //
      // Action Performed (from ActionListener)
      //
      ////////////////////////////////////////////////////////////////////
      public void actionPerformed( ActionEvent e)
      {
         String command = e.getActionCommand();
   
         if( command.equals( "Cancel")) {
            setVisible( false);
            return;
         }

         if( command.equals( "Create")) {

            try {
               // Double single quotes so the values stay string literals
               String ip = ipAddress.getText().replace( "'", "''");
               // The netmask text gets the same quote doubling. For example, 255'0 becomes 255''0
               // and stays inside its quoted literal.
               String nm = netmask.getText().replace( "'", "''");
               // The flags are stored as the strings YES and NO.
               String wl = whiteListed.isSelected()?"YES":"NO";
               String ss = secure.isSelected()?"YES":"NO";

               // CREATE A NEW RULE and UPDATE
               String sql = "insert into \"information_schema\".\"black_and_white_list\""
                           + " (\"ip_addr\", \"netmask\", \"white_listed\", \"secure\")"
                           + " values ("
                           + "'"+ip+"', '"+nm+"', '"+wl+"', '"+ss+"'"
                           + ");";

               // The insert is committed first, then the cache update statement is run, then the
               // pane's table is reloaded from the database.
               connection.executeUpdate( sql);
               connection.commit();
               // UPDATE THE CACHE
               connection.executeUpdate("update black and white cache;");
               // REFRESH
               refreshValues();

               // The dialog closes only after every step succeeds. If any step throws, it stays
               // open and error code 28 is shown; a failure after the commit leaves the inserted
               // row in place.
               setVisible( false);
   
            } catch( Exception exception) {
               connection.showErrorDialog( this, exception, 28);
            }
   
            return;
         }
      }
   }
}
