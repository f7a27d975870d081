/*
 * Shows one stored routine, either a procedure or a function, in its own window: a header with its
 * names, a read-only tab with its definition text, and a privileges tab that is built the first
 * time it is selected. The constructor builds an FBJRoutineDefinition model, and every panel reads
 * its names, definition and privilege query from that model. The privileges tab runs the model's
 * privilege SQL through the shared connection, shows the rows in an FBJPrivilegeTable, and offers
 * Revoke and Grant. Those two buttons open modal inner dialogs that build GRANT or REVOKE EXECUTE
 * statements from the user's choices, run them, then query the privileges again and refresh the
 * outer table. The frame adds itself to the menubar's frame list when opened, removes itself when
 * closed, and is disposed when its parent closes.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.connection.model.FBJPrivilegeDefinition;
import com.jalralio.manager.connection.model.FBJRoutineDefinition;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJPrivilegeTable;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Display routines.
 */
public class FBJShowRoutinePanel
   extends JFrame
   implements FBJConstants, ChangeListener, ActionListener
{

   // menubar
   private FBJMenuBar menuBar = null;

   // connection
   private FBJSharedConnection connection;

   // tabbedpane
   private JTabbedPane tabbedPane;

   // definition panel
   private JPanel definitionPane;

   // privileges panel
   private JPanel privilegesPane;
   /**
    * Created only when the privileges tab is first selected and null until then; refreshPrivileges
    * and both dialogs use them, and the dialogs can only be opened from buttons that exist after
    * that tab is built.
    */
   private FBJPrivilegeTable privilegeTable;
   private JButton revokeButton;

   // isProcedure?
   private boolean isProcedure;

   // Model object
   private FBJRoutineDefinition routineDefinition;


   /**
    * Constructor.
    */
   public FBJShowRoutinePanel(
      JFrame parent, String schemaName, String routineName,
      boolean isProcedure, FBJSharedConnection con
   )
   {

      // Remember for later use
      connection = con;

      // Chooses the header label and the keyword "procedure " or "function " placed in the
      // generated grant and revoke statements.
      this.isProcedure = isProcedure;

      // Set size and placement
      setSize (new Dimension(300,400));
      setLocationRelativeTo (parent);

      // Set window title
      String databaseName = con.getDatabaseName ();
      // Example: routine "calc", database "db1", host "h" and user "u" give the title "calc - db1
      // on h as u".
      setTitle (routineName + " - " + databaseName + " on " +
         con.getHostName () + " as " + con.getUserName ());

      // Model
      routineDefinition =
         new FBJRoutineDefinition(schemaName, routineName, isProcedure, con);

      // Add this object's content
      getContentPane().add (getInfoPanel(),"North");
      // Both panels read routineDefinition, so the model must be built before these two calls.
      getContentPane().add (getTabbedPane(),"Center");

      // pack replaces the 300x400 size set above with the preferred size of the header and the
      // tabs.
      pack();

      // Add menubar
      setJMenuBar (menuBar = new FBJMenuBar (this));

      // keep the menubar's frame list in sync
      this.addWindowListener (new WindowAdapter () {
         // The two overrides keep the menubar's shared frame list holding this frame only from its
         // first opening until the user closes it.
         @Override
         public void windowClosing (WindowEvent e)
         {
            FBJMenuBar.removeFrame (
               FBJShowRoutinePanel.this);
         }


         @Override
         public void windowOpened (WindowEvent e)
         {
            FBJMenuBar.addFrame (FBJShowRoutinePanel.this);
         }
      }
      );


      // Closing the parent window also closes this one: the frame is taken off the menubar list
      // first and then disposed.
      parent.addWindowListener (new WindowAdapter () {
         @Override
         public void windowClosing (WindowEvent e)
         {
            FBJMenuBar.removeFrame (FBJShowRoutinePanel.this);
            FBJShowRoutinePanel.this.dispose ();
         }
      }
      );

   }  // constructor


   /**
    * Return the infomation panel.
    */
   public JPanel getInfoPanel()
   {

      JPanel panel = new JPanel();
      panel.setLayout (new GridBagLayout());

      // Some defaults
      GridBagConstraints c = new GridBagConstraints();
      // Every cell gets 5 px of space below and to the right, and the weight of 0 stops the
      // columns from stretching.
      c.insets = new Insets (0,0,5,5);
      c.weightx = 0.0;

      panel.setBorder (BorderFactory.createEmptyBorder (10,20,10,20));

      // Routine Name
      c.gridx = 0;
      // Three rows follow, each with a right-aligned caption in column 0 and a left-aligned value
      // in column 1.
      c.gridy = 0;
      c.anchor = GridBagConstraints.EAST;
      if (isProcedure)
         panel.add (new FBJLabel ("Procedure Name: "), c);
      else
         panel.add (new FBJLabel ("Function Name: "), c);
      c.gridx = 1;
      c.anchor = GridBagConstraints.WEST;
      // The full, specific and schema names all come from the model built in the constructor.
      panel.add (new FBJLabel (routineDefinition.fullName()), c);

      // Specific Name
      c.gridx = 0;
      c.gridy = 1;
      c.anchor = GridBagConstraints.EAST;
      panel.add (new FBJLabel ("Specific Name: "), c);
      c.gridx = 1;
      c.anchor = GridBagConstraints.WEST;
      panel.add (new FBJLabel (routineDefinition.specificName()), c);

      // Schema
      c.gridx = 0;
      c.gridy = 2;
      c.anchor = GridBagConstraints.EAST;
      panel.add (new FBJLabel ("Schema Name: "), c);
      c.gridx = 1;
      c.anchor = GridBagConstraints.WEST;
      panel.add (new FBJLabel (routineDefinition.schemaName()), c);

      return (panel);

   }  // getInfoPanel


   /**
    * Return the actual tabbedPane
    */
   private JTabbedPane getTabbedPane()
   {

      tabbedPane = new JTabbedPane();
      tabbedPane.setBorder (BorderFactory.createEmptyBorder (5,5,5,5));

      // definition
      definitionPane = getDefinitionPane();
      // The definition is built right away; only the privileges tab is deferred.
      tabbedPane.add ("Definition",definitionPane);

      // privileges
      tabbedPane.addTab ("Privileges",null);
      // The Privileges tab was added with no component, and this listener fills index 1 on first
      // selection, so the privilege query runs only if the user opens that tab.
      tabbedPane.addChangeListener (this);

      return (tabbedPane);

   }  // getTabbedPane


   /**
    * Build the privileges tab when first selected and refresh it.
    */
   public void stateChanged (ChangeEvent e)
   {

      JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
      int index = sourceTabbedPane.getSelectedIndex();

      // Index 1 is the Privileges tab because of the order in which getTabbedPane adds the tabs;
      // reordering the tabs would break this check.
      if (index == 1)
      {
         // On the first selection the pane is built, which runs the privilege query, and then
         // refreshPrivileges runs it again. Every later selection only re-runs the query, so
         // grants made elsewhere appear.
         if (privilegesPane == null)
         {
            privilegesPane = getPrivilegesPane();
            tabbedPane.setComponentAt (1,privilegesPane);
         }
         refreshPrivileges(); 
      }

   }  // stateChanged


   /**
    * Return the definition pane.
    */
   public JPanel getDefinitionPane()
   {

      JPanel panel = new JPanel (new GridBagLayout());
      GridBagConstraints c = new GridBagConstraints();

      FBJTextPane textPane = new FBJTextPane();
      textPane.setEditable (false);
      // The stored definition text is passed through unescapeQuote and then written into the
      // pane's document with code styling; the pane is read-only.
      FBJCommon.applyCodeStyles(
         textPane.getStyledDocument(),FBJCommon.unescapeQuote (
            routineDefinition.getDefinition()
      ));
      JScrollPane scrollPane = new JScrollPane (textPane);
      scrollPane.setVerticalScrollBarPolicy(
         JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      // The preferred 400x300 drives the packed window size. The 10x10 minimum lets GridBagLayout
      // shrink the pane when the window is smaller than preferred instead of falling back to a
      // large minimum.
      scrollPane.setPreferredSize (new Dimension (400,300));
      scrollPane.setMinimumSize (new Dimension (10,10));
      c.weighty = 1.0;
      c.weightx = 1.0;
      // Both weights set to 1.0 together with BOTH make the scroll pane take all of the tab's
      // space as the window is resized.
      c.fill = GridBagConstraints.BOTH;
      c.gridwidth = GridBagConstraints.REMAINDER;
      panel.add (scrollPane,c);

      return (panel);

   }  // getDefinitionPane


   /**
    * Return the privileges pane.
    */
   public JPanel getPrivilegesPane()
   {

      ResultSet rs = null;
      try
      {
         rs = connection.executeQuery (routineDefinition.getPrivilegeSQL());
      }
      catch (Exception err)
      {
         // A failed query shows error dialog 12 and leaves rs null, and the table below is still
         // built from it.
         connection.showErrorDialog (this,err,12);
      }

      privilegeTable = new FBJPrivilegeTable (rs);
      privilegeTable.setPreferredScrollableViewportSize(new Dimension(400,700));

      // Add the scroll pane to this window
      JScrollPane scrollPane = new JScrollPane (privilegeTable);
      scrollPane.getViewport().setBackground (Color.white);

      // Add listener to table selection model
      privilegeTable.getSelectionModel().addListSelectionListener (
         new ListSelectionListener()
         {
            @Override
            public void valueChanged (ListSelectionEvent e)
            {
               // Events fired while the selection is still being dragged are skipped, so only the
               // final selection toggles the button.
               if (e.getValueIsAdjusting())
                  return;
               ListSelectionModel lsm = (ListSelectionModel)e.getSource();
               // Revoke is enabled only while a row is selected, so the Revoke dialog is normally
               // opened with a privilege chosen.
               if (lsm.isSelectionEmpty())
                  revokeButton.setEnabled (false);
               else
                  revokeButton.setEnabled (true);
            }
         }
      );

      JPanel panel = new JPanel (new BorderLayout());
      panel.add (scrollPane,"Center");
      // getButtonPane creates revokeButton after the listener above was registered; this works
      // because the listener only runs on later selection changes, by which time the field is set.
      panel.add (getButtonPane(),"South");
      return (panel);

   }  // getPrivilegesPane


   /**
    * Refresh the list of privileges.
    */
   private void refreshPrivileges()
   {

      ResultSet rs = null;
      try
      {
         rs = connection.executeQuery(routineDefinition.getPrivilegeSQL());
         // refreshData is reached only if the query succeeds. On failure, error dialog 12 appears
         // and the table keeps its previous rows.
         privilegeTable.refreshData (rs);
      }
      catch (Exception err)
      {
         connection.showErrorDialog (this,err,12);
      }

   }  // refreshPrivileges


   /**
    * Revoke and grant buttons
    */
   private JComponent getButtonPane()
   {

      revokeButton = new FBJButton ("Revoke",this);
      // Starts disabled because a freshly filled table has no selected row; the table's selection
      // listener enables it.
      revokeButton.setEnabled (false);
      // actionPerformed dispatches on the texts "Revoke" and "Grant", so renaming a button here
      // must be matched there.
      FBJButton grantButton = new FBJButton ("Grant",this);

      JPanel buttonPane = new JPanel();
      buttonPane.setBorder (BorderFactory.createEmptyBorder (5,0,0,0));
      buttonPane.setLayout (new BoxLayout (buttonPane,BoxLayout.X_AXIS));

      // The glue pushes both buttons to the right edge, with a 5 px strut between them.
      buttonPane.add (Box.createHorizontalGlue());
      buttonPane.add (revokeButton);
      buttonPane.add (Box.createHorizontalStrut (5));
      buttonPane.add (grantButton);

      return (buttonPane);

   }  // getButtonPane


   /**
    * Handle button actions
    */
   public void actionPerformed (ActionEvent evt)
   {

      // Figure out which button was clicked
      String command = evt.getActionCommand ();

      if (command.equals ("Revoke"))
      {
         FBJPrivilegeDefinition selectedPriv =
            privilegeTable.getSelectedPrivilege();
         // The selected privilege becomes the revoke dialog's model. Because the dialog is modal,
         // setVisible blocks until the dialog hides.
         FBJRevokePanel revokePanel = new FBJRevokePanel (
            this,selectedPriv);
         revokePanel.setVisible (true);
      }
      else if (command.equals ("Grant"))
      {
         // Granting needs no table selection; the dialog lists all users itself.
         FBJGrantPanel grantPanel = new FBJGrantPanel (this);
         grantPanel.setVisible (true);
      }

   }  // actionPerformed


   /**
    * Grant dialog panel.
    */
   public class FBJGrantPanel extends JDialog
      implements ActionListener, FBJConstants
   {

      // States
      private FBJRadioButton withoutGrant;
      /**
       * Both buttons share one ButtonGroup, so exactly one is selected; only withGrant is read
       * when the statement is built.
       */
      private FBJRadioButton withGrant;

      // Users
      private JList users;

      // Button
      private FBJButton grantButton;


      /**
       * Constructor
       */
      public FBJGrantPanel (JFrame frame)
      {
         // A modal dialog owned by the outer frame, which blocks input to that frame until it is
         // hidden.
         super (frame,true);

         // Set size and placement
         setSize (new Dimension(300,400));
         setLocationRelativeTo (frame);

         // Title
         setTitle ("Grant Privileges");

         // Content
         getContentPane().add (createInputPanel(),"Center");
         getContentPane().add (createControlPanel(),"South");

         // Pack into container
         pack();
         // The size comes from pack, so the 300x400 set above is replaced, and it is then fixed.
         setResizable (false);

      }  // constructor


      /**
       * Return the vector of all users from information schema.
       */
      private Vector getUserNames()
      {

         // Only column 1, the user name, is read, in alphabetical order. The left join keeps users
         // that have no matching default schema, so the join drops no user.
         String sql = "select user_name from information_schema.users "
            + "left join information_schema.schemata "
            + "on default_schema = schema_pk order by user_name;";
         Vector v = new Vector();

         try
         {
            ResultSet rs = connection.executeQuery (sql);
            while(rs.next())
            {
               String userName = rs.getString(1);
               v.add (userName);
            }
         }
         catch (Exception e)
         {
            // On failure, error dialog 13 is shown and the names read so far are returned,
            // possibly none, so the dialog still opens.
            connection.showErrorDialog (this,e,13);
         }

         return (v);
      }


      /**
       * Return the input components.
       */
      private JComponent createInputPanel()
      {
         JPanel panel = new JPanel();
         panel.setLayout (new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();

         // some standard defaults
         c.insets = new Insets(0,0,2,2);
         c.weightx = 0.0;

         panel.setBorder (BorderFactory.createEmptyBorder (10,20,0,20));

         // Column label
         c.gridx = 0;
         c.gridy = 0;
         c.anchor = GridBagConstraints.WEST;
         panel.add (new FBJLabel ("Users: "),c);

         // user list
         c.gridx = 0;
         c.gridy = 1;
         // The list spans rows 1 and 2, so the Execute box in row 1 and the grant-option buttons
         // in row 2 sit beside it.
         c.gridheight = 2;
         users = new JList (getUserNames());
         users.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
         // Preselects the first user so a grant can be issued at once. This happens before the
         // listener is added, so it fires no event.
         users.setSelectedIndex (0);
         // grantButton is created later in createControlPanel, which is safe because this listener
         // runs only on later user selection changes.
         users.getSelectionModel().addListSelectionListener (
            new ListSelectionListener()
            {
               @Override
               public void valueChanged (ListSelectionEvent e)
               {
                  if (e.getValueIsAdjusting())
                     return;
                  ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                  if (lsm.isSelectionEmpty())
                     grantButton.setEnabled (false);
                  else
                     grantButton.setEnabled (true);
               }
            }
         );
         JScrollPane scrollPane = new JScrollPane (users);
         scrollPane.setPreferredSize (new Dimension (150,200));
         panel.add (scrollPane,c);

         // Execute privilege, always selected
         c.gridx = 1;
         c.gridy = 1;
         c.gridheight = 1;
         c.anchor = GridBagConstraints.NORTHWEST;
         // EXECUTE is the only privilege this dialog grants, so the box is shown checked and
         // disabled as information only.
         JCheckBox cb = new FBJCheckBox ("Execute");
         cb.setSelected (true);
         cb.setEnabled (false);
         panel.add (cb,c);

         // Privileges
         JPanel privsPanel = new JPanel (new GridBagLayout());
         GridBagConstraints d = new GridBagConstraints();

         // some standard defaults
         d.insets = new Insets(0,0,2,2);
         d.weightx = 0.0;

         d.gridx = 0;
         d.gridy = 0;
         d.anchor = GridBagConstraints.WEST;
         withoutGrant = new FBJRadioButton ("Without Grant Option",true);
         privsPanel.add (withoutGrant,d);
         d.gridy = 1;
         withGrant = new FBJRadioButton ("With Grant Option");
         privsPanel.add (withGrant,d);
         ButtonGroup statesGroup = new ButtonGroup();
         statesGroup.add (withoutGrant);
         statesGroup.add (withGrant);

         // Placing the radio buttons at SOUTH of a container anchored SOUTHWEST keeps them at the
         // bottom of row 2, level with the bottom of the user list.
         JPanel containerPanel = new JPanel (new BorderLayout());
         containerPanel.add (privsPanel,"South");

         c.gridx = 1;
         c.gridy = 2;
         c.anchor = GridBagConstraints.SOUTHWEST;
         panel.add (containerPanel,c);

         return (panel);

      }  // createInputPanel


      /**
       * Return the control panel.
       */
      private JComponent createControlPanel()
      {

         JPanel cPanel = new JPanel();

         FBJButton cancelButton = new FBJButton ("Cancel",this);
         // Kept in a field so the list's selection listener can enable or disable it.
         grantButton = new FBJButton ("Grant",this);

         cPanel.add (cancelButton);
         cPanel.add (grantButton);

         return (cPanel);

      }  // createControlPanel


      /**
       * Handle button actions.
       */
      @Override
      public void actionPerformed (ActionEvent evt)
      {
         // Figure out which button was clicked
         String command = evt.getActionCommand ();

         if (command.equals ("Cancel"))
         {
            // Cancel only hides the dialog; no statement is run.
            setVisible (false);
         }
         else if (command.equals ("Grant"))
         {
            // determine grant option
            String withOption = "";
            if (withGrant.isSelected())
               withOption = " with grant option";

            // list of selected users
            Object [] usersArray = users.getSelectedValues();

            // build SQL statement
            StringBuffer buffer = new StringBuffer();
            // Example: qualified name s.p, users u1 and x"y selected, with grant option give:
            // grant execute on procedure s.p to "u1", "x""y" with grant option;
            buffer.append ("grant execute on " +
               ((isProcedure) ? "procedure ": "function ") +
               routineDefinition.qualifiedName() + " to ");
            // Each selected user becomes a delimited identifier, separated by commas; the Grant
            // button is disabled while no user is selected.
            for (int i = 0; i < usersArray.length; i++)
            {
               // double embedded quotes in the delimited identifier
               buffer.append ("\"" + ((String) usersArray[i]).replace ("\"","\"\"") + "\"");
               if (i < usersArray.length - 1)
                  buffer.append (", ");
            }
            buffer.append (withOption + ";");

            // execute grant statement
            try
            {
               // After a successful grant the privilege query is re-run and the outer table
               // refreshed before the dialog hides. On failure, error dialog 14 is shown and the
               // dialog stays open so the user can change the choices.
               connection.executeUpdate (buffer.toString());
               ResultSet rs = connection.executeQuery(
                  routineDefinition.getPrivilegeSQL());
               privilegeTable.refreshData (rs);
               setVisible (false);
            }
            catch (Exception e)
            {
               connection.showErrorDialog (this,e,14);
            }

         }

      }  // actionPerformed

   }  // FBJGrantPanel


   /**
    * Revoke dialog panel.
    */
   public class FBJRevokePanel extends JDialog
      implements ActionListener, FBJConstants
   {

      // Radio buttons
      private FBJRadioButton revokePrivilege;
      /**
       * Both buttons join one ButtonGroup in createInputPanel, and revokePrivilege starts
       * selected.
       */
      private FBJRadioButton revokeOption;

      // Model
      private FBJPrivilegeDefinition privilegeDefinition;


      /**
       * Constructor
       */
      public FBJRevokePanel (
         JFrame frame,
         FBJPrivilegeDefinition privilegeDefinition
      )
      {
         // Modal and owned by the outer frame, like the grant dialog.
         super (frame,true);

         // set model
         this.privilegeDefinition = privilegeDefinition;

         // Set size and placement
         setSize (new Dimension(300,400));
         setLocationRelativeTo (frame);

         // Title
         setTitle ("Revoke Privileges");

         // Content
         getContentPane().add (createInputPanel(),"Center");
         getContentPane().add (createControlPanel(),"South");

         // Pack into container
         pack();
         setResizable (false);

      }  // constructor


      /**
       * Return the input panel.
       */
      private JComponent createInputPanel()
      {
         JPanel panel = new JPanel();
         panel.setLayout (new GridBagLayout());
         GridBagConstraints c = new GridBagConstraints();

         // some standard defaults
         c.insets = new Insets(0,0,2,2);
         c.weightx = 0.0;

         panel.setBorder (BorderFactory.createEmptyBorder (10,20,0,20));

         // Prompt
         c.gridx = 0;
         c.gridy = 0;
         // The prompt spans all three columns of row 0.
         c.gridwidth = 3;
         c.anchor = GridBagConstraints.CENTER;
         panel.add (new FBJLabel (
            "Are you sure that you want to revoke these privileges?"),c);

         // Empty label for spacing
         c.gridx = 0;
         c.gridy = 1;
         c.gridwidth = 1;
         // A blank label in column 0 indents the radio buttons placed in column 1.
         panel.add (new FBJLabel ("          "),c);

         // entire privilege or grant option radio buttons
         c.gridx = 1;
         c.gridy = 1;
         c.gridwidth = 1;
         c.anchor = GridBagConstraints.WEST;
         revokePrivilege = new FBJRadioButton ("Revoke Entire Privilege");
         revokePrivilege.setSelected (true);
         panel.add (revokePrivilege,c);
         c.gridy = 2;
         revokeOption = new FBJRadioButton ("Revoke Grant Option Only");
         panel.add (revokeOption,c);

         // Group the two
         ButtonGroup group = new ButtonGroup();
         group.add (revokePrivilege);
         group.add (revokeOption);

         return (panel);

      }  // createInputPanel


      /**
       * Return the control panel.
       */
      private JComponent createControlPanel()
      {

         JPanel cPanel = new JPanel();

         FBJButton cancelButton = new FBJButton ("Cancel",this);
         // The two revoke buttons differ only in the CASCADE or RESTRICT keyword at the end of the
         // statement.
         FBJButton revokeCascadeButton =
            new FBJButton ("Revoke Cascade",this);
         FBJButton revokeRestrictButton =
            new FBJButton ("Revoke Restrict",this);

         cPanel.add (cancelButton);
         cPanel.add (revokeCascadeButton);
         cPanel.add (revokeRestrictButton);

         return (cPanel);

      }  // createControlPanel


      /**
       * Handle button actions.
       */
      @Override
      public void actionPerformed (ActionEvent evt)
      {
         // Figure out which button was clicked
         String command = evt.getActionCommand ();

         if (command.equals ("Cancel"))
         {
            // just cancel
            setVisible (false);
         }
         else if ((command.equals ("Revoke Cascade")) ||
            (command.equals ("Revoke Restrict")))
         {
            String behaviour;
            if (command.equals ("Revoke Cascade"))
               behaviour = "cascade";
            else
               behaviour = "restrict";

            StringBuffer buffer = new StringBuffer();

            // A full revoke removes EXECUTE; otherwise only the right to grant it on to others is
            // removed.
            if (revokePrivilege.isSelected())
               buffer.append ("revoke execute on ");
            else
               buffer.append ("revoke grant option for execute on ");

            // double embedded quotes in the delimited identifier
            String grantee = privilegeDefinition.grantee();
            // The grantee is quoted with embedded quotes doubled, as in the grant dialog; a null
            // grantee is left unchanged.
            if (grantee != null)
               grantee = grantee.replace ("\"","\"\"");

            // Example: qualified name s.f, grantee u1, grant option only and Restrict give: revoke
            // grant option for execute on function s.f from "u1" restrict;
            buffer.append (
               ((isProcedure) ? "procedure ": "function ") +
               routineDefinition.qualifiedName() +
               " from \"" + grantee + "\" " +
               behaviour + ";");

            // execute revoke statement
            try
            {
               // Same sequence as the grant: run the statement, re-query, refresh the outer table
               // and hide. On failure, error dialog 15 is shown and the dialog stays open.
               connection.executeUpdate (buffer.toString());
               ResultSet rs = connection.executeQuery(
                  routineDefinition.getPrivilegeSQL());
               privilegeTable.refreshData (rs);
               setVisible (false);
            }
            catch (Exception e)
            {
               connection.showErrorDialog (this,e,15);
            }
         }

      }  // actionPerformed

   }  // FBJRevokePanel

}  // FBJShowRoutinePanel
