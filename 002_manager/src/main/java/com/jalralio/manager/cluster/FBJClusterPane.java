/*
 * Builds a Swing panel for running a cluster of databases. Picking a host lists its databases, and
 * picking one of those seeds an empty member table. Buttons then create the cluster, add, start,
 * stop or remove members, or start or stop all of them. The host combo box and the buttons report
 * to actionPerformed, which dispatches on the action command. Status checks and starts go through
 * FBJExecHandler, stops go through a JDBC connection, and defaultHost and defaultDB hold the
 * selection these handlers share.
 */
package com.jalralio.manager.cluster;

import com.jalralio.jdbc.FBJConnection;
import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.images.FBJImageLocator;
import com.jalralio.manager.monitor.FBJNewMonitorPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMessageDialog;
import com.jalralio.manager.util.FBJPasswordPrompt;
import com.jalralio.manager.util.FBJTextField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Implements Runnable so UpdateThread can hand the pane itself to EventQueue.invokeLater; run then
 * refreshes member status on the event thread.
 */
public class FBJClusterPane extends JPanel implements Runnable, ActionListener, FBJConstants {
  
   /**
    * Model column indexes of the member table; each member row is an Object[6] indexed by these,
    * and lookups through the table convert them to view indexes because headers can be dragged to
    * reorder columns.
    */
   static final int 
      CLUSTER_COLUMN_DATABASE = 0,
      CLUSTER_COLUMN_HOST = 1,
      CLUSTER_COLUMN_STATUS = 2,
      CLUSTER_COLUMN_TRANSACTION = 3,
      CLUSTER_COLUMN_MAJORITY = 4,
      CLUSTER_COLUMN_READ_ONLY = 5;

   private JFrame parent;
   
   private FBJComboBox hosts;
   private FBJClusterTable databases;
   private JCheckBox refresh;
   private FBJTextField refreshCount;
   private FBJClusterTable members;
   
   private ItemListener itemListener;
   /**
    * Host whose databases are listed; updateValues compares against it to decide whether to
    * restore the earlier database selection.
    */
   private String defaultHost;
   /**
    * Database last chosen in the database table; with defaultHost it names the cluster's own
    * database used by createCluster and removeMember.
    */
   private String defaultDB;
   private int defaultDBRow = 0;
   /**
    * View row selected in the member table, or -1 when none is; actionPerformed checks it before
    * removing a member.
    */
   private int currMemberRow = -1;
   /**
    * Its strings label the buttons and are also what actionPerformed compares incoming commands
    * against.
    */
   private ResourceBundle strings = FBJManager.resbundle;
   private UpdateThread refreshThread;
   
   private FBJButton addMember;
   private FBJButton startMember;
   private FBJButton stopMember;
   private FBJButton removeMember;
   private FBJButton startCluster;
   private FBJButton stopCluster;
   private FBJButton synchronize;
   
   public FBJClusterPane(JFrame frame) {
      
      parent = frame;      
      itemListener = new FBJItemListener();
      
      JComponent component;
      GridBagConstraints gbcon = new GridBagConstraints();
      GridBagLayout gbag = new GridBagLayout();
      setLayout(gbag);

      // Host combo box      
      gbcon.fill = GridBagConstraints.HORIZONTAL;
      // gbcon is reused for every component; setConstraints keeps a copy, but any field not reset
      // carries over to the next component, so the gridx of 1 set for the member pane also puts
      // the button pane under it.
      gbcon.weighty = 1.0;
      gbcon.weightx = 1.0;
      gbcon.insets = new Insets(1, 1, 1, 1);    
      hosts = new FBJComboBox(FBJManager.prefs.getRegisteredHostNames());
      hosts.setEditable(true);
      hosts.setRenderer(new FBJComboBoxRenderer());
      gbag.setConstraints(hosts, gbcon);
      add(hosts);
      hosts.addActionListener(this);
      
      // Database pane
      component = getDatabasePane();
      gbcon.gridy = 1;
      gbcon.fill = GridBagConstraints.BOTH;
      gbcon.gridheight = GridBagConstraints.REMAINDER;
      gbcon.weightx = 1.0;
      // The database table starts at row 1 and extends to the bottom of the first column; weighty
      // 8 gives the tables most of the extra height.
      gbcon.weighty = 8.0;
      gbag.setConstraints(component, gbcon);
      add(component);
      
      // Refresh pane
      component = getRefreshPane();
      gbcon.weighty = 1.0;
      gbcon.weightx = 1.0;
      gbcon.gridx = 2;
      gbcon.gridy = 0;
      gbcon.fill = GridBagConstraints.NONE;
      gbcon.gridheight = 1;
      gbcon.gridwidth = 1;
      gbcon.anchor = GridBagConstraints.LINE_END;
      gbag.setConstraints(component, gbcon);
      add(component);

      // Member pane
      gbcon.gridy = 1;
      gbcon.gridx = 1;
      gbcon.weightx = 3.0;
      gbcon.weighty = 8.0;
      gbcon.fill = GridBagConstraints.BOTH;
      gbcon.gridwidth = GridBagConstraints.REMAINDER;
      gbcon.anchor = GridBagConstraints.CENTER;
      component = getMemberPane();
      gbag.setConstraints(component, gbcon);
      add(component);

      // Button pane
      component = getButtonPane();
      gbcon.weighty = 1.0;
      gbcon.weightx = 1.0;
      gbcon.gridy = 2;
      gbcon.fill = GridBagConstraints.NONE;
      gbcon.gridheight = 1;
      gbcon.gridwidth = GridBagConstraints.REMAINDER;
      gbcon.anchor = GridBagConstraints.LINE_START;
      gbag.setConstraints(component, gbcon);
      add(component);
      
      defaultHost = "";
      defaultDB = "";
      
      // Makes the panel its own focus cycle with the host combo box as default component, matching
      // the focus request in setVisible.
      setFocusCycleRoot(true);
      setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
            public Component getDefaultComponent(Container cont) {
                 return hosts;
            }
      });
   }
   
   public void setVisible(boolean visible) {
       super.setVisible(visible);
       if (visible)
           hosts.requestFocusInWindow();
   }

   /**
    * Builds the one-column database table; choosing a row makes that database the cluster
    * candidate, empties the member table and lets checkMembers reset the buttons.
    */
   private JComponent getDatabasePane() {

      Vector name = new Vector(1);
      name.add(strings.getString("databases"));
      
      databases = new FBJClusterTable(name);
      databases.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      databases.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent e) {

            // Intermediate events while the selection is dragged are skipped, so each choice is
            // handled once.
            if (e.getValueIsAdjusting()) return;

            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // An emptied selection, as when setData removes the rows, is ignored so defaultDB
            // keeps its last value.
            if (lsm.isSelectionEmpty())
               return;								

            int row = lsm.getMinSelectionIndex();
                                                                                 
            defaultDBRow = row;
            defaultDB = (String) databases.getValueAt(row, 0);

            // Because the members are cleared right here, checkMembers always takes its
            // empty-table branch from this listener.
            members.setData(new Vector());
            disableButtons();
            checkMembers();
         }
      });
      
      databases.setPreferredScrollableViewportSize(new Dimension(100, 100));
      JScrollPane pane = new JScrollPane(databases, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
         JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
         pane.getViewport().setBackground(Color.white); 

      return pane;
   }
   
   /**
    * Gives the add button its create-cluster role and shows message 4 naming database@host when
    * there are no members; otherwise gives it the add-member role and enables the cluster-wide
    * buttons.
    */
   private void checkMembers() {

      if (members.getRowCount() == 0) {

         addMember.setText(strings.getString("createCluster"));
         addMember.setEnabled(true);
         new FBJMessageDialog(parent, 4, 
            new Object[] {defaultDB + "@" + defaultHost});

      } else {

         addMember.setText(strings.getString("addMember"));
         startCluster.setEnabled(true);
         stopCluster.setEnabled(true);
         synchronize.setEnabled(true);
      }
   }
   
   /**
    * Builds the six-column member table; selecting a row reads that row's status text and passes
    * it to updateButtons.
    */
   private JComponent getMemberPane() {
   
      Vector name = new Vector(4);
      name.add(strings.getString("database"));
      name.add(strings.getString("host"));
      name.add(strings.getString("status"));
      name.add(strings.getString("transactionNumber"));
      name.add(strings.getString("majority"));
      name.add(strings.getString("readOnly"));
      
      members = new FBJClusterTable(name);
      members.setPreferredScrollableViewportSize(new Dimension(300, 100));
      JScrollPane pane = new JScrollPane(members, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
         JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
         pane.getViewport().setBackground(Color.white); 

      members.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         members.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
   
               if (e.getValueIsAdjusting()) return;
   
               ListSelectionModel lsm = (ListSelectionModel) e.getSource();
               if (lsm.isSelectionEmpty()) {
                  currMemberRow = -1;
                  return;
               }

               int row = lsm.getMinSelectionIndex();
               currMemberRow = row;
                  
               // JTable.getValueAt takes a view column, so the model index of the status column is
               // converted first.
               String status = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
               updateButtons(status);
            }
      });
      
      return pane;
   }
   
   /**
    * Builds the auto-refresh row: the check box that starts UpdateThread, the seconds field it
    * reads, and a button that refreshes once.
    */
   private JComponent getRefreshPane() {

      JPanel pane = new JPanel();
      pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
         
      refresh = new FBJCheckBox(strings.getString("refreshEvery"), itemListener);
      refresh.setSelected(false);
      pane.add(refresh);

      refreshCount = new FBJTextField(strings.getString("refreshNo"), 5);
      refreshCount.setHorizontalAlignment(SwingConstants.RIGHT);
      pane.add(refreshCount);

      pane.add(new FBJLabel(strings.getString("refreshSeconds")));

      FBJButton refreshButton = new FBJButton(strings.getString("refreshButton"), this);
      pane.add(refreshButton);

      return pane;
   }

   /**
    * Creates the seven command buttons with this pane as listener and lays them out in two rows of
    * four, glue filling the last slot of the first row.
    */
   private JComponent getButtonPane() {
   
      startMember = new FBJButton(strings.getString("startMember"), this);
         stopMember = new FBJButton(strings.getString("stopMember"), this);
         removeMember = new FBJButton(strings.getString("removeMember"), this);

         addMember = new FBJButton(strings.getString("addMember"), this);
         startCluster = new FBJButton(strings.getString("startCluster"), this);
         stopCluster = new FBJButton(strings.getString("stopCluster"), this);
         synchronize = new FBJButton(strings.getString("synchronize"), this);

      // Buttons start disabled; checkMembers and updateButtons enable them once a database or
      // member is selected.
      disableButtons();

      JPanel pane = new JPanel();
      pane.setLayout(new GridLayout(2, 4, 5, 3));
      pane.add(startMember);
         pane.add(stopMember);
         pane.add(removeMember);
         pane.add(Box.createGlue());
         pane.add(addMember);
         pane.add(startCluster);
         pane.add(stopCluster);
         pane.add(synchronize);

      return pane;
   }
   
   private void disableButtons() {

      startMember.setEnabled(false);
      stopMember.setEnabled(false);
      removeMember.setEnabled(false);

      addMember.setEnabled(false);
      startCluster.setEnabled(false);
      stopCluster.setEnabled(false);
      synchronize.setEnabled(false);
   }
   
   /**
    * Reloads the host list from preferences, reselecting defaultHost if still registered and
    * otherwise the first host, then loads that host's databases once.
    */
   public void update() {

      // Detached while items change so removeAllItems, addItem and setSelectedIndex do not fire
      // comboBoxChanged and reload databases repeatedly.
      hosts.removeActionListener(this);
         hosts.removeAllItems();

      Vector hostNames = FBJManager.prefs.getRegisteredHostNames();

      int i;
      // Stays 0 when defaultHost is not listed: hosts [a, b, c] with defaultHost b select index 1,
      // with z index 0.
      int sel = 0;
      for (i = 0; i < hostNames.size(); i++) {
         hosts.addItem(hostNames.get(i));

         if (((String) hostNames.get(i)).equals(defaultHost))
            sel = i;
      }
      // With no registered hosts nothing is selected and the database table keeps its old rows.
      if (hostNames.size() > 0) {
         hosts.setSelectedIndex(sel);

         updateValues((String) hosts.getSelectedItem());
      }
         hosts.addActionListener(this);
   }

   /**
    * Asks the host's exec handler for its databases and refills the database table; on the same
    * host as before, the row holding defaultDB is reselected, otherwise defaultHost switches and
    * nothing is selected.
    */
   private void updateValues(String targetHost) {
   
      Vector databaseVector = new Vector();
      boolean same = false;
      
      // Any failure is only printed and leaves databaseVector empty, so the table is cleared.
      try {
         FBJExecHandler eh = new FBJExecHandler(targetHost);
            databaseVector = eh.availableDatabases();
         eh.close();
      } catch (Exception e) {
         e.printStackTrace();
         System.out.println(e.getMessage());
      }

      // Compared before defaultHost is overwritten, so same is true only when a host is loaded
      // again, as update does.
      if (defaultHost != null && targetHost.equals(defaultHost))
         same = true;
      else
         defaultHost = targetHost;

      // -1 means no row to restore; it stays so when the host changed or defaultDB is not in the
      // new list.
      defaultDBRow = -1;

      Object[] data;
      Vector newvals = new Vector(databaseVector.size());

      int i;
      for (i = 0; i < databaseVector.size(); i++) {
         data = new Object[1];
         data[0] = databaseVector.get(i);

         String databaseName = (String) data[0];

         if (same && defaultDB.equals(databaseName))
            defaultDBRow = i;

         newvals.add(data);
      }
      
      // Each row is a one-element array for the single column; databases [x, y] with defaultDB y
      // on the same host give rows [x], [y] and defaultDBRow 1.
      databases.setData(newvals);

      // Reselecting fires the database selection listener, which empties the member table again.
      if (defaultDBRow != -1) {
         if (databaseVector.size() > 0)
            databases.setRowSelection(defaultDBRow);
      }
   }

   /**
    * Queries each member's host for its database's status and writes the label into the status
    * column, last row first.
    */
   private void updateMembers() {

      String status = null;
      
      int row;
      for (row = members.getRowCount()-1; row >= 0; row--) {
         String database = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
         String host = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
         
         // One exec-handler round trip per member, on the calling thread, which is the event
         // thread for both the refresh button and UpdateThread's posts.
         status = databaseStatus(host, database);
         members.setValueAt(status, row, members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
      }
   }
   
   /**
    * FBJNewMonitorPane writes the chosen host and database into the two buffers; once setVisible
    * returns, a non-empty pair that is not already running is started and appended as a member.
    */
   private void addMember() {
   
      StringBuffer host = new StringBuffer(50);
      StringBuffer database = new StringBuffer(50);

      new FBJNewMonitorPane(parent, host, database).setVisible(true);

      String selHost = new String(host);
      String selDatabase = new String(database);

      // An empty buffer means nothing was chosen, and no member is added.
      if (selHost.length() > 0 && selDatabase.length() > 0) {
         
         // indexOf(...) == 0 is a prefix test on the label from databaseStatus; a running database
         // is refused with message 6.
         if (databaseStatus(selHost, selDatabase).indexOf("Running") == 0)
            new FBJMessageDialog(parent, 6, 
               new Object[] {selHost+"@"+selDatabase});
         else {
            startDatabase(selHost, selDatabase);

            // Status is read after the start, so the new row may show Starting rather than
            // Running.
            Object[] data = new Object[6];
            data[CLUSTER_COLUMN_DATABASE] = (Object) selDatabase;
            data[CLUSTER_COLUMN_HOST] = (Object) selHost;
            data[CLUSTER_COLUMN_STATUS] = (Object) databaseStatus(selHost, selDatabase); 
            // Labels the row with epoch milliseconds, e.g. "Transaction @ 1000" when
            // currentTimeMillis returns 1000; both flag columns start false.
            data[CLUSTER_COLUMN_TRANSACTION] = (Object) ("Transaction @ " + (new Long(System.currentTimeMillis())).toString());
            data[CLUSTER_COLUMN_MAJORITY] = (Object) new Boolean(false);
            data[CLUSTER_COLUMN_READ_ONLY] = (Object) new Boolean(false);
   
            members.addRow(data);

            addMember.setText(strings.getString("addMember"));
         }
      }
   }
   
   /**
    * Removing the cluster's own database (defaultDB on defaultHost) dissolves the cluster: every
    * row goes, message 7 shows and the add button returns to its create-cluster role; any other
    * member only loses its row.
    */
   private void removeMember() {

      // actionPerformed calls this only when currMemberRow is not -1, so a row is selected.
      int row = members.getSelectedRow();

      String database = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
      String host = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
      if (database.equals(defaultDB) && host.equals(defaultHost)) {
         Vector clear = new Vector();
         members.setData(clear);
            
         new FBJMessageDialog(parent, 7, 
            new Object[] {});

         disableButtons();
         addMember.setText(strings.getString("createCluster"));
         addMember.setEnabled(true);
         
      } else {
         // deleteRow takes a model index; the view row matches it because the table has no row
         // sorter.
         members.deleteRow(row);
      }
   }
   
   /**
    * Starts the selected member's database, writes its freshly read status into the row and
    * updates the member buttons to match.
    */
   private void startMember() {

      int row = members.getSelectedRow();

      String host = (String) FBJClusterPane.this.members.getValueAt(row, FBJClusterPane.this.members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
      String database = (String) FBJClusterPane.this.members.getValueAt(row, FBJClusterPane.this.members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));

      startDatabase(host, database);

      String status = databaseStatus(host, database);
         members.setValueAt(status, row, members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));

      updateButtons(status);
   }
   
   private void stopMember() {

      int row = members.getSelectedRow();

      String host = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
      String database = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));

      stopDatabase(host, database);

      String status = databaseStatus(host, database);
         members.setValueAt(status, row, members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));

      updateButtons(status);
   }
   
   /**
    * Enables member buttons by status prefix: Running allows only stop, Stopped allows start and
    * remove, and Starting or Unknown disables all three.
    */
   private void updateButtons(String status) {

      if (status.indexOf("Running") == 0) {

         startMember.setEnabled(false);
         stopMember.setEnabled(true);
            removeMember.setEnabled(false);

      } else if (status.indexOf("Stopped") == 0) {

         startMember.setEnabled(true);
         stopMember.setEnabled(false);
            removeMember.setEnabled(true);

      } else {

         startMember.setEnabled(false);
         stopMember.setEnabled(false);
            removeMember.setEnabled(false);
      }
   }
   
   /**
    * Starts each member whose status is Stopped, leaving Running, Starting and Unknown ones alone,
    * then rereads every row's status.
    */
   private void startCluster() {

      int row;
      for (row = members.getRowCount()-1; row >= 0; row--) {
         String database = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
         String host = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));

         if (databaseStatus(host, database).indexOf("Stopped") == 0)
            startDatabase(host, database);

         members.setValueAt(databaseStatus(host, database), row, members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
      }
   }
   
	/**
	 * Makes the selected database the first member: unless already running it is started and added
	 * with both flags false, and the add button switches to adding further members.
	 */
	private void createCluster() {   	
	
      // A running database cannot found a cluster; message 6 names it and the table stays empty.
      if (databaseStatus(defaultHost, defaultDB).indexOf("Running") == 0) {
            new FBJMessageDialog(parent, 6, 
               new Object[] {defaultDB+"@"+defaultHost});
	      } else {	

            startDatabase(defaultHost, defaultDB);

            String status = databaseStatus(defaultHost, defaultDB);

            Object[] data = new Object[6];
            data[CLUSTER_COLUMN_DATABASE] = (Object) defaultDB;
            data[CLUSTER_COLUMN_HOST] = (Object) defaultHost;
            data[CLUSTER_COLUMN_STATUS] = (Object) status; 
            data[CLUSTER_COLUMN_TRANSACTION] = (Object) ("Transaction @ " + (new Long(System.currentTimeMillis())).toString());
            data[CLUSTER_COLUMN_MAJORITY] = (Object) new Boolean(false);
            data[CLUSTER_COLUMN_READ_ONLY] = (Object) new Boolean(false);
   
            members.addRow(data);

    	      addMember.setText(strings.getString("addMember"));
	         startCluster.setEnabled(true);
	         stopCluster.setEnabled(true);
	         synchronize.setEnabled(true);
	   }   
	}

   /**
    * Mirrors startCluster: only Running members are stopped, and every row's status is read again.
    */
   private void stopCluster() {

      int row;
      for (row = members.getRowCount()-1; row >= 0; row--) {
         String database = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_DATABASE));
         String host = (String) members.getValueAt(row, members.convertColumnIndexToView(CLUSTER_COLUMN_HOST));
            
         if (databaseStatus(host, database).indexOf("Running") == 0)
            stopDatabase(host, database);

         members.setValueAt(databaseStatus(host, database), row, members.convertColumnIndexToView(CLUSTER_COLUMN_STATUS));
      }
   }
   
   private void synchronize() {
   
   }
   
   // Helper function
   private String databaseStatus(String host, String database) {

      // Stays -1 when the handler cannot be reached or throws, which maps to Unknown below.
      int status = -1;

      try {	
         FBJExecHandler eh = new FBJExecHandler(host);
         status = eh.statusForDatabaseNamed(database);
         eh.close();
      }
      catch (Exception e) {
         e.printStackTrace();
      }

      String dbStatus;
      // Maps the handler's numeric state to the labels the pane matches by prefix: 2 Running, 1
      // Starting, 0 Stopped, anything else Unknown.
      switch(status) { 
         case 2						: dbStatus = "Running";break;
                case 1 		: dbStatus = "Starting";break;
                case 0 				: dbStatus = "Stopped";break;
                default 								: dbStatus = "Unknown";
      }
         
      return dbStatus;
   }

   /**
    * Asks the host's exec handler to start the database, then waits up to two seconds before
    * callers read the status; no code here calls notify, so the wait runs its full time unless
    * interrupted. Failures open error dialog 49.
    */
   private synchronized void startDatabase(String host, String database) {
   
      try {	

         FBJExecHandler eh = new FBJExecHandler(host);
         eh.startDatabaseNamed(database);
                   
         // wait() needs the monitor held by this synchronized method
         this.wait(2000);

      }	catch (Exception e)	{
         new FBJErrorDialog(parent, e.getMessage(), 49);
      }
   }

   /**
    * Stops a database over JDBC as user _SYSTEM with an empty password, then waits four seconds;
    * if the refusal mentions a password, it prompts for database and system passwords and retries
    * once with them.
    */
   private synchronized void stopDatabase(String host, String database) {            

      boolean needsPassword = false;

      try {

         Class.forName("com.jalralio.jdbc.FBJDriver");
      
         FBJConnection conn = (FBJConnection) DriverManager.getConnection(getURL(host, database), "_SYSTEM", "");
         conn.stopDatabase();

         this.wait(4000);

      } catch (SQLException sqle) {
         
         String msg = sqle.getMessage();
         // Case-insensitive, so a message such as "Invalid password" sets needsPassword.
         if (msg.toUpperCase().indexOf("PASSWORD") != -1)
            needsPassword = true;

      } catch (Exception e) {

         new FBJErrorDialog(parent, e.getMessage(), 48);
      }

      if (needsPassword) {

         StringBuffer databasePassword = new StringBuffer(50);
         StringBuffer systemPassword = new StringBuffer(50);
         Vector success = new Vector();

         // The code expects the prompt to fill both buffers and leave a Boolean at index 0 of
         // success; the retry runs only when it is true.
         new FBJPasswordPrompt(parent, databasePassword, systemPassword, success);

            if (((Boolean) success.get(0)).booleanValue()) {
               try {

                  Class.forName("com.jalralio.jdbc.FBJDriver");
                  // The database password travels inside the URL, while the system password is the
                  // connection password.
                  FBJConnection dconn = (FBJConnection) DriverManager.getConnection(getURLWithDbPassword(host, database, databasePassword.toString()), 
                     "_SYSTEM", systemPassword.toString());
                  dconn.stopDatabase();

                  // wait() needs the monitor held by this synchronized method
                  this.wait(4000);

               } catch (Exception e2) {                     		
                  new FBJErrorDialog(parent, e2.getMessage(), 48);
               }               
            }
      }
   }         

   // Helpers to build the JDBC URL used by stopDatabase
   private String getURL(String host, String database) {

      // Produces the fixed scheme prefix followed by host, a slash and database, e.g. host alpha
      // and database sales end in "//alpha/sales".
      StringBuffer urlb = new StringBuffer(50);
      urlb.append("jdbc:frontbase://");
      urlb.append(host);
      urlb.append("/");
      urlb.append(database);

      return urlb.toString();
   }      

   /**
    * Adds the password as a further segment, so "pw" turns "…//alpha/sales" into
    * "…//alpha/sales/dbpasswd=pw".
    */
   private String getURLWithDbPassword(String host, String database, String password) {

      return getURL(host, database) + "/dbpasswd=" + password;
   }

   /**
    * Commands are compared with the same bundle strings used as labels; because the add button's
    * label switches between createCluster and addMember, the branch it reaches follows its current
    * label when its command is its text.
    */
   public void actionPerformed(ActionEvent e) {
      
      String command = e.getActionCommand();

      // Sent after typing in the editable combo box; the typed name is appended even if already
      // listed.
      if (command.equals("comboBoxEdited")) {

         String selHost = (String) hosts.getSelectedItem();

         if (selHost.length() > 0)
            hosts.addItem(selHost);
      }
      else if (command.equals("comboBoxChanged")) { 
         
       	Object obj = hosts.getSelectedItem();
         String host = (String) obj;

         // An empty host name is ignored rather than queried.
         if (host.length() > 0)
            updateValues(host);
      }
      else if (command.equals(strings.getString("refreshButton"))) { 
         
         updateMembers();
      }
      else if (command.equals(strings.getString("addMember"))) { 
         
         addMember();
      }
      else if (command.equals(strings.getString("removeMember"))) { 

         if (currMemberRow != -1) {
            removeMember();
         }
      }
      else if (command.equals(strings.getString("startMember"))) { 

         startMember();
      }
      else if (command.equals(strings.getString("stopMember"))) { 

         stopMember();
      }
      else if (command.equals(strings.getString("createCluster"))) { 

         createCluster();
      }
      else if (command.equals(strings.getString("startCluster"))) { 

         startCluster();
      }
      else if (command.equals(strings.getString("stopCluster"))) { 

         stopCluster();
      }
      else if (command.equals(strings.getString("synchronize"))) { 

         synchronize();
      }
   }

   /**
    * JTable over a Vector of Object[] rows with fixed column names; it serves both the one-column
    * database list and the six-column member list, drawing icons for model columns above 3 and
    * toggling the two flag columns on click.
    */
   private class FBJClusterTable extends JTable {

      private Vector data;
      private Vector columnNames;
      /**
       * Row count last announced to listeners; dataChanged uses it to report removal of exactly
       * the old rows, and addRow and deleteRow keep it in step.
       */
      private int oldRowCount;
      /**
       * Drawn in flag cells whose value is true.
       */
      private final ImageIcon boxIcon = new ImageIcon(FBJImageLocator.class.getResource("box.png"));
            
      public FBJClusterTable(Vector name) {
            
         setDefaultRenderer(Object.class, new CellRenderer());
         setIntercellSpacing(new Dimension(0, 1));
         setRowHeight(18);
         getTableHeader().setDefaultRenderer(new HeaderRenderer());
         setGridColor(Color.white);
      
         // columnNames and data are set before setModel, because installing a model builds the
         // columns from getColumnCount and getColumnName.
         columnNames = name;
      
         dataModel.addTableModelListener(this);
         data = new Vector();

         setModel(new DataInfoModel());
         dataModel.addTableModelListener(this);
      
         // Flag cells are not editable, so a click is how Majority and Read-only change; the
         // switch uses the model column so reordering does not matter, and no click matches in the
         // one-column database table.
         addMouseListener(new MouseInputAdapter() {
            public void mouseClicked(MouseEvent e) {

               int selRow = -1;
               int selCol = -1;
               Point p = e.getPoint();

               if ((selRow = rowAtPoint(p)) != -1) {
                  selCol = columnAtPoint(p);
                  switch (convertColumnIndexToModel(selCol)) {

                     case CLUSTER_COLUMN_MAJORITY: 
                        toggleMajority(selRow); break;
                     case CLUSTER_COLUMN_READ_ONLY: 
                        toggleReadOnly(selRow); break;
                  }
               }
            }
         });
      }

      public void setRowSelection(int rowIndex) {
         this.setRowSelectionInterval(rowIndex, rowIndex);
      }

      /**
       * The caller's vector becomes the model's storage, so later addRow and deleteRow change it
       * in place.
       */
      public void setData(Vector v) {
         data = v;
          ((DataInfoModel) dataModel).dataChanged();
      
      }
      
      public void addRow(Object[] row) {
         ((DataInfoModel) dataModel).addRow(row);
      }

      public void deleteRow(int row) {
         ((DataInfoModel) dataModel).deleteRow(row);
      }
      
      /**
       * Flips the Boolean in model column 4, the majority flag; JTable.setValueAt writes through
       * the model even though isCellEditable is false.
       */
      private void toggleMajority(int row) {
      
         if (((Boolean) getValueAt(row, convertColumnIndexToView(4))).booleanValue())
            setValueAt(new Boolean(false), row, convertColumnIndexToView(4));
         else
            setValueAt(new Boolean(true), row, convertColumnIndexToView(4));
         }

         private void toggleReadOnly(int row) {
      
         if (((Boolean) getValueAt(row, convertColumnIndexToView(5))).booleanValue())
            setValueAt(new Boolean(false), row, convertColumnIndexToView(5));
         else
            setValueAt(new Boolean(true), row, convertColumnIndexToView(5));
         }

      /**
       * Each row is an Object[] at least as long as the column count; values are read and written
       * in place in those arrays.
       */
      class DataInfoModel extends AbstractTableModel {

         public String getColumnName(int i) {
            return columnNames.elementAt(i).toString();
         }

          public int getRowCount() {
             return data.size();
         }

         public int getColumnCount() {
             return columnNames.size();
         }

         public Object getValueAt(int row, int col) {
            Object[] ads = (Object[]) data.elementAt(row);
            Object s = ((Object[])data.elementAt(row))[col];
            return ((Object[])data.elementAt(row))[col];
         }

         public boolean isCellEditable(int row, int column) {
            return false;
         }

         /**
          * Writes into the row array itself and notifies listeners so only that cell repaints.
          */
         public void setValueAt(Object value, int row, int col) {
            ((Object[]) data.elementAt(row))[col] = value;
            fireTableCellUpdated(row, col);
         }      

         /**
          * Reports a full replacement: from 3 old rows to 5 new ones it fires rows 0–2 deleted,
          * then rows 0–4 inserted, and records 5.
          */
         public void dataChanged() {
            int wasRows = oldRowCount;
            int newRows = getRowCount();
            
                if (wasRows > 0)
                    fireTableRowsDeleted(0, wasRows-1);
                
               if (newRows > 0)
                   fireTableRowsInserted(0, newRows-1);
               
               oldRowCount = newRows;
         }         
      
         /**
          * Appends and announces that single index, e.g. with 2 rows the new one is reported as
          * row 2.
          */
         public void addRow(Object[] row) {
            data.addElement(row);
            oldRowCount++;
            fireTableRowsInserted(oldRowCount-1, oldRowCount-1);
         }
      
         /**
          * Removes by model index, shifting later rows up; the count drops so a later dataChanged
          * deletes the right range.
          */
         public void deleteRow(int row) {
            data.remove(row);
            oldRowCount--;
            fireTableRowsDeleted(row, row);
         }
      }
   
      class HeaderRenderer extends FBJDefaultTableCellRenderer {

         public HeaderRenderer() {
            super();
               setOpaque(true);
               setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0,1,0,1)));
            }
         
         public Component getTableCellRendererComponent(JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int row, int column) 
         {
            // Model columns above 3, the two flags, are centred and the rest left-aligned.
            if (table.convertColumnIndexToModel(column) > 3)
               setHorizontalAlignment(SwingConstants.CENTER);
            else
               setHorizontalAlignment(SwingConstants.LEFT);
         
            setValue(value); 

            return this;
         }
      }

      class CellRenderer extends DefaultTableCellRenderer {

         public Component getTableCellRendererComponent(JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int row, int column) 
         {
           // From here on column is the model index, so the > 3 test picks the flag columns
           // wherever they are shown.
           column = table.convertColumnIndexToModel(column);
         
            // hasFocus is passed as false so no cell draws a focus border; FBJCommon then sets
            // colours from selection and table focus.
            Component comp = super.getTableCellRendererComponent(table, value, 
               isSelected, false, row, column);

            FBJCommon.setTableCellColors(comp, isSelected, table.isFocusOwner());
         
            if (column > 3) {
               
               // A model column above 3 must hold a Boolean; text is cleared so only the icon, or
               // nothing, shows.
               boolean indicator = ((Boolean) value).booleanValue();

               if (indicator) {
                  setIcon(boxIcon);
                  setValue(null);
               } else {
                  setIcon(null);
                  setValue(null);
               }
            
               setHorizontalAlignment(this.CENTER);
            }

            else {
               // One renderer paints every cell, so an icon left from a flag cell must be removed
               // before a text cell.
               setIcon(null);
               setHorizontalAlignment(this.LEFT);
            }

            // Unless FBJManager.vers contains "mac", four pixels of side padding are added to each
            // cell.
            if (FBJManager.vers.indexOf("mac") == -1)
               ((JLabel)comp).setBorder(BorderFactory.createEmptyBorder(0,4,0,4));

            return comp;
         }
    }
} // End private class FBJClusterTable
   
   /**
    * Reacts only to the refresh check box, found by its label; selecting it starts a new
    * UpdateThread, while clearing it relies on the running thread seeing the box unchecked after
    * its next sleep.
    */
   class FBJItemListener implements ItemListener {

      public void itemStateChanged(ItemEvent c) {

         AbstractButton ab = (AbstractButton) c.getItemSelectable();
         String command = ab.getText();

         if (command.equals(strings.getString("refreshEvery"))) {

            if (refresh.isSelected()) {

               refreshThread = new UpdateThread();
               refreshThread.start();
            }
         }
      }
   }
   
   public void run() {
   
      updateMembers();
   }

   /**
    * Sleeps for the interval in the seconds field, posts a refresh, and ends once the box is
    * cleared or no database is selected.
    */
   public class UpdateThread extends Thread {
   
      public void run() {

         try {

            while (true) {

               double refreshNo = 0.0;

               try {	
                  // Read anew each cycle, so edits apply at the next sleep; fractions work, e.g.
                  // "2.5" sleeps 2500 ms.
                  refreshNo = (Double.parseDouble(refreshCount.getText()));
               } catch (Exception e) {
                  // Do nothing.
               }

               // Unparsable or zero input falls back to five seconds and writes "5.0" back into
               // the field.
               if (refreshNo == 0.0) {
                  refreshNo = 5.0;
                  refreshCount.setText((new Double(refreshNo)).toString());
               }

               // A negative interval makes sleep throw IllegalArgumentException, which the outer
               // catch prints, ending the thread.
               sleep((long)(refreshNo * 1000));

               // Checked after sleeping, so clearing the box stops updates within one interval.
               if (refresh.isSelected() && defaultDB.length() > 0)
                  EventQueue.invokeLater(FBJClusterPane.this);
               else
                  break;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }
}
