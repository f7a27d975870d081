/*
 * Shows facts the server reports about the current database and offers a dialog for changing the
 * database password. At construction it runs "extract database" on the shared connection, parses
 * the statement's message text into an FBJPList, and then builds a grid of caption and value
 * labels. The value labels are kept in fields so that refreshValues can query again and rewrite
 * them in place. The password button is enabled only when the connection's user name is _SYSTEM,
 * ignoring case. The nested modal dialog asks for the password twice, and a document listener
 * enables OK only while both fields are empty or hold equal text.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.Document;

/**
 * Class for the database information section of the connection panel
 */
public class FBJDatabaseInfoPane extends JPanel implements ActionListener, FBJConstants
{
   /**
    * Holds the most recent successful parse, and stays null until a query succeeds; every display
    * path checks it for null and shows an empty string instead.
    */
   private FBJPList              info;
   private FBJSharedConnection   connection;
   private FBJLabel               dbFile;
   private FBJLabel               fbVersion;
   private FBJLabel               dbVersion;
   private FBJLabel               dbSize;
   private FBJLabel               port;
   private FBJLabel               creationDate;
   private FBJLabel               upTime;
   private FBJLabel               encrypted;
   private FBJLabel               mode;
   private FBJLabel               platform;
   private JFrame               parent;
   private String              currentUserName;
   private ResourceBundle      strings = FBJManager.resbundle;

   /**
    * Constructor 
    *
    * @param conn The shared connection
    */
   public FBJDatabaseInfoPane ( JFrame parent, FBJSharedConnection conn)
   {
      super( new BorderLayout());

      this.connection   = conn;
      this.parent       = parent;
      
      try
      {
         // If the metadata lookup fails for any reason, the name falls back to _SYSTEM, which
         // leaves the password button enabled.
         currentUserName = conn.getConnection().getMetaData().getUserName();
      }
      catch (Exception e)
      {
         currentUserName = "_SYSTEM";
      }

      //
      // get the information from the server
      //
      getInformation();

      //
      // layout elements
      //
      setBorder( BorderFactory.createLoweredBevelBorder());
      // getInfoPane fills its value labels from info, so it must run after getInformation. It also
      // assigns the label fields that refreshValues later writes to.
      add( getInfoPane(), BorderLayout.NORTH);
      add( getButtonPane(), BorderLayout.SOUTH);

      addMouseListener( new MouseInputAdapter()
      {
         // Clicking anywhere on the panel gives it keyboard focus.
         public void mouseClicked (MouseEvent e) { requestFocus(); }
      });
   }

   /**
    * Queries again and rewrites every value label. If the query fails, info keeps its previous
    * contents, so the labels are set to the old values again rather than cleared.
    */
   public void refreshValues()
   {
      long      tmp;
      getInformation();

      dbFile.setText(infoValue("DB FILE"));
      fbVersion.setText(infoValue("FB VERSION"));
      dbVersion.setText(infoValue("DB VERSION"));
      dbSize.setText(infoValue("DB SIZE"));
      port.setText(infoValue("PORT"));

      // CREATED is read as seconds and multiplied by 1000 to get the milliseconds that Timestamp
      // expects; for example, 1000 seconds becomes 1,000,000 ms.
      tmp = info == null ? 0 : Long.valueOf(infoValue("CREATED")).longValue() * 1000;
      creationDate.setText(info == null ? "" : new Timestamp(tmp).toString());

      // The raw UPTIME value is formatted by FBJCommon.formatTime; with no info, the label is left
      // empty.
      upTime.setText(info == null ? "" : FBJCommon.formatTime(infoValue("UPTIME")));

      encrypted.setText(infoValue("ENCRYPTED"));
      mode.setText(infoValue("MODE"));
      platform.setText(infoValue("PLATFORM"));
   }

   /**
    * queries the server for information about the database
    * and stores that information in an FBJPList
    */
   private void getInformation()
   {
      // keeps the previous information if the query fails
      try
      {
         // The answer is read from the statement's message text, not from a result set.
         connection.executeQuery("extract database");
         // info is replaced only after both calls succeed, so a failure keeps the earlier data.
         info = new FBJPList(connection.getStatement().getMessage());
      }
      catch (Exception e)
      {
         // On failure the error is shown through the connection's own dialog with code 30, and
         // info is not changed.
         connection.showErrorDialog(this, e, 30);
      }
   }

   /**
    * returns the value for the given key, or an empty string
    * if no information is available
    */
   private String infoValue(String key)
   {
      // Gives an empty string when nothing has been fetched; otherwise it returns the stored value
      // for the key, converted with toString.
      return info == null ? "" : info.valueForKey(key).toString();
   }

   /**
    * creates the infoPane.
    *
    * @return  the infoPane
    */
   private JPanel getInfoPane()
   {
      // Ten rows match the ten caption and value pairs added below. GridLayout works out the
      // column count from the fixed row count, so adding a pair without raising the row count
      // would change the columns.
      GridLayout  layout = new GridLayout(10, 2);
      layout.setVgap(7);
      layout.setHgap(7);
      long         tmp;

      JPanel pane = new JPanel( layout);
      // The wide top margin pushes the grid down from the panel's edge.
      pane.setBorder(BorderFactory.createEmptyBorder(40, 10, 10, 10));

      //
      // database file
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoFile"), 11));
      // Each value label is kept in a field so that refreshValues can update it without rebuilding
      // the pane.
      dbFile = new FBJLabel(infoValue("DB FILE"));
      pane.add(dbFile);

      //
      // server version
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoServerVersion"), 11));
      fbVersion = new FBJLabel(infoValue("FB VERSION"));
      pane.add(fbVersion);

      //
      // database version
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoDatabaseVersion"), 11));
      dbVersion = new FBJLabel(infoValue("DB VERSION"));
      pane.add(dbVersion);

      //
      // database size
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoSize"), 11));
      dbSize = new FBJLabel(infoValue("DB SIZE"));
      pane.add(dbSize);

      //
      // port
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoPort"), 11));
      port = new FBJLabel(infoValue("PORT"));
      pane.add(port);

      //
      // database creation date
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoCreationDate"), 11));
      // Uses the same seconds-to-milliseconds conversion as refreshValues.
      tmp = info == null ? 0 : Long.valueOf(infoValue("CREATED")).longValue() * 1000;
      creationDate = new FBJLabel(info == null ? "" : new Timestamp(tmp).toString());
      pane.add(creationDate);

      //
      // uptime
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoUpTime"), 11));
      upTime = new FBJLabel(info == null ? "" : FBJCommon.formatTime(infoValue("UPTIME")));
      pane.add(upTime);

      //
      // encrypted
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoEncrypted"), 11));
      encrypted = new FBJLabel(infoValue("ENCRYPTED"));
      pane.add(encrypted);

      //
      // mode
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoMode"), 11));
      mode = new FBJLabel(infoValue("MODE"));
      pane.add(mode);

      //
      // platform
      //
      pane.add(new FBJLabel(strings.getString( "databaseInfoPlatform"), 11));
      platform = new FBJLabel(infoValue("PLATFORM"));
      pane.add(platform);

      return pane;
   }

   /**
    * creates the button pane
    * 
    * @return the button pane
    */
   private JPanel getButtonPane()
   {  
      // actionPerformed compares the event's command with this same text, so the two strings must
      // stay in step.
      JButton changePassword = new FBJButton("Change Database Password");
      // allow only administrators
      if (!currentUserName.toUpperCase().equals("_SYSTEM"))
         changePassword.setEnabled(false);
      // The listener is added even when the button is disabled; a disabled button fires no
      // actions.
      changePassword.addActionListener(this);
      
      //
      // add all buttons to the button panel
      //
      JPanel panel = new JPanel();
      panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));  
      panel.setLayout(new BoxLayout( panel, BoxLayout.X_AXIS));
      // Glue on both sides keeps the single button centred horizontally.
      panel.add( Box.createHorizontalGlue());
      panel.add( changePassword );
      panel.add( Box.createHorizontalGlue());
      
      return panel;
   }
   
   /**
    * handles button actions.
    *
    * @param e The ActionEvent
    */
   public void actionPerformed( ActionEvent e)
   {
      if (e.getActionCommand().equals("Change Database Password"))
      {
         // A new dialog is built on each click. Because it is modal, setVisible blocks until the
         // dialog is hidden.
         FBJChangeDatabasePasswordPanel panel  = new FBJChangeDatabasePasswordPanel(parent);
         panel.setVisible(true);
      }
   }
   
   //---------------------------------------------------------------------------
   /**
    * Class for the panel to change a database password
    */
   public class FBJChangeDatabasePasswordPanel extends JDialog implements ActionListener, FBJConstants
   {
      /**
       * Both fields' documents are watched, and their contents are compared to decide whether OK
       * is enabled.
       */
      private JPasswordField      password;
      private JPasswordField      verify;
      private Document           passwordDocument;
      private Document           verifyDocument;
      private JButton            ok;
      
      /**
       * Constructor
       * 
       * @param parent   The current parent frame.
       */
      public FBJChangeDatabasePasswordPanel ( JFrame parent)
      {
         // Passing true makes the dialog modal over the parent frame.
         super(parent, true);
         
         //
         // set the size of the dialog
         //
         setSize(new Dimension(300,400));

         //
         // center panel
         //
         setLocationRelativeTo(parent);

         //
         // add the title
         //
         setTitle(strings.getString( "databaseInfoChangePasswordTitle"));

         //
         // add the components to the content panel
         //
         getContentPane().add(createInputPanel(), BorderLayout.CENTER);
         getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
         
         // pack resizes the dialog to its preferred size, which replaces the size set earlier.
         pack();
      }
      
      /**
       * creates the input panel
       * 
       * @return   The input panel.
       */
      private JComponent createInputPanel()
      {
         GridBagLayout        layout = new GridBagLayout();
         GridBagConstraints   constraints = new GridBagConstraints();
         JPanel               pane = new JPanel(layout);
         
         pane.setBorder(BorderFactory.createEmptyBorder(20, 40, 0, 40));
         
         //
         // create the password field
         //
         password = new JPasswordField(15);
         // Both documents get a listener that runs the same check, so an edit in either field
         // re-evaluates the OK button.
         passwordDocument = password.getDocument();
         passwordDocument.addDocumentListener(new FBJDocumentListener());
         
         //
         // create the verify field
         //
         verify = new JPasswordField(15);
         verifyDocument = verify.getDocument();
         verifyDocument.addDocumentListener(new FBJDocumentListener());
         
         //
         // layout the components
         //
         constraints.anchor   = GridBagConstraints.EAST;
         constraints.fill     = GridBagConstraints.NONE;
         constraints.insets   = new Insets(0, 0, 10, 10);
         // RELATIVE places the label in the next-to-last cell of its row and REMAINDER ends the
         // row with the field, giving two label and field rows.
         constraints.gridwidth   = GridBagConstraints.RELATIVE;
         constraints.weightx  = 0.0;
         pane.add(new FBJLabel(strings.getString( "databaseInfoPasswordLabel"), 11), constraints);
         
         constraints.anchor   = GridBagConstraints.WEST;
         constraints.fill     = GridBagConstraints.HORIZONTAL;
         constraints.gridwidth   = GridBagConstraints.REMAINDER;
         constraints.weightx  = 1.0;
         pane.add(password, constraints);
         
         constraints.anchor   = GridBagConstraints.EAST;
         constraints.fill     = GridBagConstraints.NONE;
         constraints.gridwidth   = GridBagConstraints.RELATIVE;
         constraints.weightx  = 0.0;
         pane.add(new FBJLabel(strings.getString( "databaseInfoVerifyLabel"), 11), constraints);
         
         constraints.anchor   = GridBagConstraints.WEST;
         constraints.fill     = GridBagConstraints.HORIZONTAL;
         constraints.gridwidth   = GridBagConstraints.REMAINDER;
         constraints.weightx  = 1.0;
         pane.add(verify, constraints);
         
         return pane;
      }
      
      /**
       * creates the control panel
       * 
       * @return the control panel
       */
      private JComponent createControlPanel()
      {
          JPanel      pane = new JPanel();
          JButton button;
      
         //
         // create the buttons
         //
         button = new FBJButton("Cancel", this);
         ok = new FBJButton("OK", this);
         // Starts enabled, which matches the rule for two empty fields.
         ok.setEnabled(true);
         pane.add( button);
         pane.add( ok);
      
         return pane;
      }
      
      /**
       * handles button actions.
       *
       * @param e The ActionEvent
       */
      public void actionPerformed ( ActionEvent e)
      {
         String command = e.getActionCommand();
         
         if (command.equals("Cancel"))
         {
            setVisible(false);
         }
         else if (command.equals("OK"))
         {
            try
            {
               // Only the first field is read; the enabling rule ensures the second field matches
               // whenever OK can be pressed. With both fields empty, OK is enabled, so an empty
               // string can be passed here.
               connection.getConnection().setDatabasePassword(new String(password.getPassword()));
               // The dialog closes only on success; after an error it stays open so the user can
               // try again.
               setVisible(false);
            }
            catch (Exception ex)
            {
               // The failure is reported with code 29, and the dialog stays visible.
               new FBJErrorDialog(this, ex.getMessage(), 29);
            }
         }
      }
      
      
      //-------------------------------------------------------------------------
      /**
       * Class for verifing the password document
       */
      class FBJDocumentListener implements DocumentListener
      {
         /**
          * Insertions, removals and attribute changes all lead to the same check.
          */
         public void changedUpdate(DocumentEvent e) { disableIfEmpty(); }
         public void insertUpdate(DocumentEvent e) { disableIfEmpty(); }
         public void removeUpdate(DocumentEvent e) { disableIfEmpty(); }
      
         public void disableIfEmpty()
         {
            int pl = passwordDocument.getLength();
            int vl = verifyDocument.getLength();
      
            try
            {
               // OK is enabled when both fields are empty, or when both are non-empty and equal.
               // For example, "abc" and "abc" enable it, "abc" and an empty field disable it, and
               // two empty fields enable it.
               ok.setEnabled((pl == 0 && vl == 0) || 
                              (pl > 0 && vl > 0 && passwordDocument.getText(0, pl).equals(verifyDocument.getText(0, vl))));
            }
            catch (Exception e)
            {
               // If getText throws, for example a BadLocationException, the fields are treated as
               // not matching and OK is disabled.
               ok.setEnabled(false);
            }
         }
      }
   }
}
