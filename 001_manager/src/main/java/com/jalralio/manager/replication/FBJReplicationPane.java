/*
 * Shows and controls database replication for one host in a Swing panel: a host combo box, a
 * database table, a label for the master version, refresh controls, a client table and four action
 * buttons. Picking a host calls updateValues, which lists that host's databases and selects a row.
 * The database table's selection listener then calls updateReplicator, which reads the replicator
 * status through FBJExecHandler and FBJReplicatorHandler, fills the client table and sets the
 * buttons. Buttons and the optional UpdateThread all end in updateReplicator. Most backend
 * failures are printed to standard output and swallowed.
 */
package com.jalralio.manager.replication;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.jdbc.FBJReplicatorHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.monitor.FBJNewMonitorPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJPasswordPrompt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class FBJReplicationPane extends JPanel
   implements Runnable,
              ActionListener,
              FBJConstants {

   /**
    * Owner window for the add-client and password prompts.
    */
   private JFrame parent;
   private JComboBox hosts;
   private FBJReplicationTable databases;
   private JLabel masterVersion;
   /**
    * Index of the database row to select after a reload; 0 unless the same database is found again
    * on the same host.
    */
   private int currDBRow = 0;
   /**
    * Selected client row, or -1 when none is selected; alterButtonState uses it to enable Remove
    * Client.
    */
   private int currClientRow = -1;
   private JCheckBox refresh;
   private JTextField refreshCount;
   private FBJReplicationTable clients;
   private ItemListener itemListener;
   private String currHost;
   private String currDB;
   /**
    * Set to 0 and not read anywhere in this class.
    */
   private int clientVersionCount = 0;

   /**
    * True only while the selected database is a confirmed running master; it decides which buttons
    * alterButtonState enables.
    */
   private boolean repStarted = false;
   private String replicationMasters;

   private ResourceBundle strings = FBJManager.resbundle;

   private UpdateThread refreshThread;


   private FBJButton addClient, removeClient,
                     startReplicator, stopReplicator;

   public FBJReplicationPane(JFrame parent) {
      this.parent = parent;
      itemListener = new FBJItemListener();

      GridBagLayout gb = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      setLayout(gb);

      // Row 0 holds the host box, the master version and the refresh controls, row 1 the two
      // tables, and row 2 the buttons; the tables get weighty 8 against 1 so they take most of the
      // extra height.
      gbc.fill = gbc.HORIZONTAL;
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.insets = new Insets(1, 1, 1, 1);
      hosts = new JComboBox(FBJManager.prefs.getRegisteredHostNames());
      hosts.setEditable(true);
      hosts.setRenderer(new FBJComboBoxRenderer());
      gb.setConstraints(hosts, gbc);
      add(hosts);
      hosts.addActionListener(this);

// databases
      JComponent databasePane = getDatabasePane();
      gbc.gridy = 1;
      gbc.fill = gbc.BOTH;
      // A gridheight of 0 is GridBagConstraints.REMAINDER, so the database table runs down to the
      // last row.
      gbc.gridheight = 0;
      gbc.weightx = 1.0;
      gbc.weighty = 8.0;
      gb.setConstraints(databasePane, gbc);
      add(databasePane);

// master version and refresh option
      JComponent masterVersionPane = getMasterVersionPane();
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.fill = gbc.NONE;
      gbc.gridheight = 1;
      gbc.gridwidth = 1;
      gbc.anchor = gbc.LINE_START;
      gb.setConstraints(masterVersionPane, gbc);
      add(masterVersionPane);

      JComponent refreshPane = getRefreshPane();
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.gridx = 2;
      gbc.gridy = 0;
      gbc.fill = gbc.NONE;
      gbc.gridheight = 1;
      gbc.gridwidth = 1;
      gbc.anchor = gbc.LINE_END;
      gb.setConstraints(refreshPane, gbc);
      add(refreshPane);

// replication client table

      gbc.gridy = 1;
      gbc.gridx = 1;
      gbc.weightx = 3.0;
      gbc.weighty = 8.0;
      gbc.fill = gbc.BOTH;
      gbc.gridwidth = gbc.REMAINDER;
      gbc.anchor = gbc.CENTER;
      JComponent clientPane = getClientPane();
      gb.setConstraints(clientPane, gbc);
      add(clientPane);

// replication buttons
      JComponent buttonPane = getButtonPane();
      gbc.weighty = 1.0;
      gbc.weightx = 1.0;
      gbc.gridy = 2;
      gbc.fill = gbc.NONE;
      gbc.gridheight = 1;
      gbc.gridwidth = gbc.REMAINDER;
      gbc.anchor = gbc.LINE_END;
      gb.setConstraints(buttonPane, gbc);
      add(buttonPane);

      // Start empty rather than null, so the equals calls in updateValues and UpdateThread have a
      // value to work on before any host or database is chosen.
      currHost = "";
      currDB = "";
   }

   private JComponent getDatabasePane() {
      Vector v = new Vector(1);
      v.add(strings.getString("databases"));
      databases = new FBJReplicationTable(this, v);
      databases.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      databases.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            if (evt.getValueIsAdjusting())
               return;

            // Buttons go off first, so an emptied selection leaves them all disabled;
            // updateReplicator turns the right ones back on through alterButtonState.
            disableButtons();
            ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
            if (lsm.isSelectionEmpty())
               return;
            int row = lsm.getMinSelectionIndex();
            currDBRow = row;
            currDB = (String)databases.getValueAt(row, 0);
            // Clears the needsUpdate token saved for the previous database, so the next comparison
            // in updateReplicator is made against the new selection.
            repStatus = -1;
            updateReplicator();
         }
      });
      databases.setPreferredScrollableViewportSize(new Dimension(100, 100));
      JScrollPane scrollPane = new JScrollPane(databases,
                                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      scrollPane.getViewport().setBackground(Color.white);

      return scrollPane;
   }

   /**
    * Stores the raw replicator list for currHost in the replicationMasters field; a failure leaves
    * the field unchanged.
    */
   private void getReplicationMasters() {
      try {
         FBJExecHandler execHandler = new FBJExecHandler(currHost);
         replicationMasters = execHandler.getReplicators();
         execHandler.close();
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
   }

   /**
    * Single open handler for currHost and currDB; it is closed before any replacement is opened.
    */
   private FBJReplicatorHandler repHandler = null;
   /**
    * Last value returned by needsUpdate; updateReplicator rebuilds the client list only when the
    * handler returns something different.
    */
   private long repStatus = -1;
   /**
    * Closes any previous handler before opening a new one; if the constructor throws, repHandler
    * stays null.
    */
   private void getReplicatorHandler() {
      try {
         if (repHandler != null) {
            repHandler.close();
            repHandler = null;
         }
         repHandler = new FBJReplicatorHandler(currHost, currDB);
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
   }

   /**
    * Returns the client rows now shown: either the table's existing data or the rows built in this
    * call. The label colour is reset to black first, so red is shown only when a branch below sets
    * it again.
    */
   private Vector updateReplicator() {
      // Defaults to true, so a missing handler or a failing needsUpdate call forces a rebuild.
      boolean repChanged = true;
      Vector v = clients.getData();
      masterVersion.setForeground(Color.black);
      // check if replicator has changed & regenerate data if so
      try {
         if ((repHandler != null) &&
             (repStatus == repHandler.needsUpdate()))
            repChanged = false;
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }

      switch (getReplicatorStatus()) {
         case 0: // replicator stopped on database
            masterVersion.setText(strings.getString("repStopped"));
            repStarted = false;
            clients.setData(new Vector());
            break;
         // A running replicator whose data has not changed skips this block, leaving the table,
         // the label and repStarted as they were.
         case 1: // replication master
            if (repChanged) {
               try {
                  repStarted = false;
                  if (repHandler != null) {
                     repHandler.close();
                     repHandler = null;
                  }
                  // A fresh handler is opened so the client list is read from the replicator's
                  // current state.
                  repHandler = new FBJReplicatorHandler(currHost, currDB);
                  if ((repHandler != null) &&
                      repHandler.getMasterDatabaseName().equals(currDB)) {
                     repStatus = repHandler.needsUpdate();
                     int clientCount = repHandler.getNumberOfClients();
                     v = new Vector();
                     for (int i = 0; i < clientCount; i++) {
                        // Each row holds database, host, status and version, in the order of the
                        // client table's columns; removeClient and addClient read columns 0 and 1
                        // by that order.
                        Object data[] = { repHandler.getClientDatabaseNameAtIndex(i),
                                          repHandler.getClientHostNameAtIndex(i),
                                          repHandler.getClientStatusAtIndex(i),
                                          new Long(repHandler.getClientVersionAtIndex(i)).toString()
                                        };
                        v.add(data);
                     }
                     clients.setData(v);
                     masterVersion.setText(strings.getString("masterVersion") + ":" +
                                           repHandler.getMaxVersion());
                     repStarted = true;
                  }
                  else {
                     masterVersion.setForeground(Color.red);
                     masterVersion.setText(strings.getString("invalidMaster"));
                     clients.setData(new Vector());
                  }
               } catch (Exception e) {
                  // re-check the status to tell a stopped replicator from an invalid master
                  System.out.println(e.getMessage());
                  if (getReplicatorStatus() == 0)
                     masterVersion.setText(strings.getString("repStopped"));
                  else {
                     masterVersion.setForeground(Color.red);
                     masterVersion.setText(strings.getString("invalidMaster"));
                  }
                  clients.setData(new Vector());
               }
            }
            break;
         // Also covers a database that is missing from the replicator list, since
         // getReplicatorStatus returns -1 then.
         case -1: // error
         default:
            repStarted = false;
            masterVersion.setForeground(Color.red);
            masterVersion.setText(strings.getString("invalidMaster"));
            clients.setData(new Vector());
            break;
      }
      alterButtonState();

      return v;
   }

   // 0 = replicator stopped, 1 = replicator running, -1 = not found or error
   private int getReplicatorStatus() {
      int retStat = -1;
      String replicationMasters = "";

      try {
         FBJExecHandler execHandler = new FBJExecHandler(currHost);
         replicationMasters = execHandler.getReplicators();
         execHandler.close();
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
      // The list is "$"-separated: a count followed by name and status pairs. Example:
      // "2$db1$1$db2$0" splits into [2, db1, 1, db2, 0]; with currDB "db2" the match is at s[3],
      // and s[4] is "0", so the result is 0 (stopped).
      String[] s = replicationMasters.split("\\$");
      // An empty or failed fetch gives a single element, so the method returns -1.
      if (s.length > 1) {
         int count = Integer.parseInt(s[0]);
         for (int i = 0; i < count*2; i++)
            if (s[i+1].equals(currDB))
               return s[i+2].equals("0") ? 0 : 1;
      }

      return retStat;
   }

   /**
    * Starts the replicator with an empty login and password. wait(1000) holds the monitor as a
    * pause of up to one second, so the updateReplicator call that follows in actionPerformed sees
    * the new state.
    */
   private synchronized void startReplicator() {
      try {
         FBJReplicatorHandler.startReplicatorForDatabaseNamed(currHost, currDB,"","");
         wait(1000);
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
   }

   /**
    * Uses the open handler; if it is null, the exception is caught and only printed.
    */
   private synchronized void stopReplicator() {
      try {
         repHandler.stopReplicator();
         wait(1000);
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
   }

   private JComponent getClientPane() {
      Vector v = new Vector(4);
      v.add(strings.getString("database"));
      v.add(strings.getString("host"));
      v.add(strings.getString("status"));
      v.add(strings.getString("version"));
      clients = new FBJReplicationTable(this, v);
      clients.setPreferredScrollableViewportSize(new Dimension(300, 100));
      JScrollPane scrollPane = new JScrollPane(clients,
                                    JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                    JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      scrollPane.getViewport().setBackground(Color.white);
      clients.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      clients.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         public void valueChanged(ListSelectionEvent evt) {
            if (evt.getValueIsAdjusting())
               return;

            ListSelectionModel lsm = (ListSelectionModel)evt.getSource();
            // An empty selection resets currClientRow to -1, so Remove Client is disabled.
            if (lsm.isSelectionEmpty()) {
               currClientRow = -1;
               alterButtonState();
               return;
            }

            int row = lsm.getMinSelectionIndex();
            currClientRow = row;
            alterButtonState();
         }
      });

      return scrollPane;
   }

   private JComponent getMasterVersionPane() {
      JPanel p = new JPanel();
      masterVersion = new JLabel("");
      p.add(masterVersion);

      return p;
   }

   private JComponent getRefreshPane() {
      JPanel p = new JPanel();
      p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

      // The check box reports to FBJItemListener, which starts UpdateThread when the box is
      // ticked.
      p.add(refresh = new FBJCheckBox(strings.getString("refreshEvery"), itemListener));
      refresh.setSelected(false);
      p.add(refreshCount = new JTextField(strings.getString("refreshNo"), 5));
      refreshCount.setHorizontalAlignment(refreshCount.RIGHT);
      p.add(new JLabel(strings.getString("refreshSeconds")));
      // This button has no field of its own; actionPerformed recognises it by its label string.
      p.add(new FBJButton(strings.getString("refreshButton"), this));

      return p;
   }

   private JComponent getButtonPane() {
      startReplicator = new FBJButton(strings.getString("startReplicator"), this);
      stopReplicator = new FBJButton(strings.getString("stopReplicator"), this);
      addClient = new FBJButton(strings.getString("addClient"), this);
      removeClient = new FBJButton(strings.getString("removeClient"), this);
      // All four buttons start disabled until a database is chosen and its status is read.
      disableButtons();

      JPanel p = new JPanel();
      // One row of four cells with a 5-pixel horizontal gap and a 3-pixel vertical gap.
      p.setLayout(new GridLayout(1, 4, 5, 3));
      p.add(startReplicator);
      p.add(stopReplicator);
      p.add(addClient);
      p.add(removeClient);

      return p;
   }

   private void disableButtons() {
      startReplicator.setEnabled(false);
      stopReplicator.setEnabled(false);
      addClient.setEnabled(false);
      removeClient.setEnabled(false);
   }

   /**
    * Running: stop and add are enabled, and remove only when a client row is selected. Otherwise
    * only start is enabled.
    */
   private void alterButtonState() {
      if (repStarted) {
         stopReplicator.setEnabled(true);
         startReplicator.setEnabled(false);
         addClient.setEnabled(true);
         if (currClientRow == -1)
            removeClient.setEnabled(false);
         else
            removeClient.setEnabled(true);
      }
      else {
         startReplicator.setEnabled(true);
         stopReplicator.setEnabled(false);
         addClient.setEnabled(false);
         removeClient.setEnabled(false);
      }
   }

   /**
    * Reloads the host list from preferences. The listener is removed first, so adding items and
    * changing the selection fire no comboBoxChanged events; updateValues is then called once,
    * directly.
    */
   public void update() {
      hosts.removeActionListener(this);
      hosts.removeAllItems();
      Vector v = FBJManager.prefs.getRegisteredHostNames();
      // Keeps the previous host selected if it is still registered, otherwise falls back to the
      // first entry.
      int index = 0;
      for (int i = 0; i < v.size(); i++) {
         hosts.addItem(v.get(i));
         if (((String)v.get(i)).equals(currHost))
            index = i;
      }
      hosts.setSelectedIndex(index);
      updateValues((String)hosts.getSelectedItem());
      hosts.addActionListener(this);
   }

   /**
    * Lists newHost's databases and fills the database table. If the fetch fails, the table is
    * emptied. Selecting a row fires the database selection listener, which loads the replicator
    * state.
    */
   private void updateValues(String newHost) {
      boolean sameHost = false;
      Vector v = new Vector();
      try {
         FBJExecHandler execHandler = new FBJExecHandler(newHost);
         v = execHandler.availableDatabases();
         execHandler.close();
      } catch (Exception ex) { System.out.println(ex.getMessage()); }

      // Only a repeat of the same host keeps currDB's row selected; a new host always starts at
      // row 0.
      if ((currHost != null) && newHost.equals(currHost))
         sameHost = true;
      else
         currHost = newHost;

      currDBRow = 0;
      Vector data = new Vector(v.size());
      for (int i = 0; i < v.size(); i++) {
         Object[] dataRow = { v.get(i) };
         String db = (String)dataRow[0];

         // Example: re-listing the same host with currDB "db2" and databases [db1, db2] selects
         // row 1.
         if (sameHost && currDB.equals(db))
            currDBRow = i;
         data.add(dataRow);
      }
      databases.setData(data);
      // With no databases, no row is selected, so the client view is not refreshed.
      if (v.size() > 0)
         databases.setRowSelection(currDBRow);
   }

   /**
    * Asks for a client host and database through two StringBuffers filled by the prompt, and reads
    * them after setVisible returns. An empty host or database skips the add.
    */
   public synchronized void addClient() {
      StringBuffer host = new StringBuffer(50);
      StringBuffer db = new StringBuffer(50);

      FBJNewMonitorPane promptFrame = new FBJNewMonitorPane(parent, host, db);
      promptFrame.setVisible(true);

      String hostName = new String(host);
      String dbName = new String(db);

      if ((hostName.length() > 0) &&
          (dbName.length() > 0)) {
         try {
            // The first add uses an empty login and password; credentials are asked for only if
            // the new client reports a password problem.
            repHandler.addClientWithHost(hostName, dbName, "", "");
            // Pauses up to one second so the reloaded client list includes the new client.
            wait(1000);
            Vector data;
            data = updateReplicator();
            String status = "";
            // Searches from the last row, so the most recently listed matching client decides the
            // status.
            for (int i = data.size()-1; i >= 0; i--) {
               Object[] oldData = (Object[])data.elementAt(i);
               if (oldData[0].equals(dbName) && oldData[1].equals(hostName)) {
                  status = ((String)oldData[2]).toUpperCase();
                  break;
               }
            }
            if (status.indexOf("PASSWORD") != -1) {
               // if a password has been set on the target we may need to alter it to make the replication client work
               StringBuffer login = new StringBuffer(50);
               StringBuffer password = new StringBuffer(50);
               // The prompt puts a Boolean in the first element of doIt to show whether the user
               // confirmed.
               Vector doIt = new Vector();
               new FBJPasswordPrompt(parent, login, password, doIt);
               if ((Boolean)doIt.get(0)) {
                  // The client is removed and added again, because the credentials can only be
                  // passed when it is added.
                  repHandler.removeClientWithHost(hostName, dbName);
                  repHandler.addClientWithHost(hostName, dbName, login.toString(), password.toString());
                  wait(1000);
               }
            }
         } catch (Exception e) {
            System.out.println(e.getMessage());
         }
      }
   }

   /**
    * Column 1 holds the host and column 0 the database, so the arguments are passed as host, then
    * database.
    */
   public void removeClient() {
      try {
         repHandler.removeClientWithHost((String)clients.getValueAt(currClientRow, 1),
                                        (String)clients.getValueAt(currClientRow, 0));
      } catch (Exception e) {
         System.out.println(e.getMessage());
      }
   }

   /**
    * Combo box events come with Swing's fixed command names. Button commands are matched against
    * the resource strings the buttons were built with, so those labels must stay distinct.
    */
   public void actionPerformed(ActionEvent evt) {
      String command = evt.getActionCommand();
      if (command.equals("comboBoxEdited")) {
         String host = (String)hosts.getSelectedItem();
         // A typed, non-empty host is added to the list; the same name can be added more than
         // once.
         if (host.length() > 0)
           hosts.addItem(host);
      }
      else if (command.equals("comboBoxChanged")) {
         // On a host change, the old clients, replicator state and buttons are cleared before the
         // new host's databases load.
         clients.setData(new Vector());
         repStarted = false;
         disableButtons();
         Object newHost = hosts.getSelectedItem();
         if (((String)newHost).length() > 0)
            updateValues((String)newHost);
      }
      else if (command.equals(strings.getString("refreshButton"))) {
         updateReplicator();
      }
      else if (command.equals(strings.getString("startReplicator"))) {
         startReplicator();
         updateReplicator();
      }
      else if (command.equals(strings.getString("stopReplicator"))) {
         stopReplicator();
         updateReplicator();
      }
      else if (command.equals(strings.getString("addClient"))) {
         addClient();
         updateReplicator();
      }
      else if (command.equals(strings.getString("removeClient"))) {
         // Without a selected client row, nothing is removed.
         if (currClientRow != -1) {
            removeClient();
            updateReplicator();
         }
      }
   }

   /**
    * Called through EventQueue.invokeLater by UpdateThread, so each timed refresh runs on the
    * event dispatch thread.
    */
   public void run() {
      updateReplicator();
   }

   /**
    * Loops until the refresh box is unticked or no database is selected; that condition is checked
    * only after each sleep, so unticking takes effect at the end of the current interval.
    */
   public static class UpdateThread extends Thread {
      private FBJReplicationPane owner;

      public UpdateThread(FBJReplicationPane owner) {
         this.owner = owner;
      }

      public void run() {
         try {
            while (true) {
               double refreshVal = 0;
               long milliSeconds = 0;

               try {
                  // The interval is read again on each pass, so edits take effect on the next
                  // cycle; text that cannot be parsed leaves the value at 0.
                  refreshVal = Double.parseDouble(owner.refreshCount.getText());
               } catch (Exception e) { }
               // Zero or unreadable input becomes 5 seconds and is written back as "5.0".
               if (refreshVal == 0) {
                  refreshVal = 5.0;
                  owner.refreshCount.setText(new Double(refreshVal).toString());
               }
               // Fractional seconds are allowed: "2.5" gives 2500 ms.
               milliSeconds = (long)(1000.0 * refreshVal);
               sleep(milliSeconds);
               if ((owner.refresh.isSelected()) && (owner.currDB.length() > 0))
                  EventQueue.invokeLater(owner);
               else
                  break;
            }
         } catch (Exception e) { }
      }
   }

   class FBJItemListener implements ItemListener {

      /**
       * A new UpdateThread starts each time the refresh box is ticked; unticking starts nothing
       * and lets the running thread end.
       */
      public void itemStateChanged(ItemEvent e) {
         AbstractButton box = (AbstractButton)e.getItemSelectable();
         if (box.getText().equals(strings.getString("refreshEvery"))) {
            if (refresh.isSelected()) {
               refreshThread = new UpdateThread(FBJReplicationPane.this);
               refreshThread.start();
            }
         }
      }
   }

   /**
    * Table whose model reads a Vector of Object[] rows kept in this table's fields. setData
    * replaces the whole list, and oldRowCount tracks how many rows listeners have been told about.
    */
   private static class FBJReplicationTable extends JTable {
      private Vector data;
      private Vector columnNames;
      private int oldRowCount;
      private FBJReplicationPane owner;

      public FBJReplicationTable(FBJReplicationPane owner, Vector colNames) {
         this.owner = owner;
         // Caches Object's Class in a static field, so later tables reuse it.
         Class objectClass = (FBJReplicationPane.objectClass == null)
            ? (FBJReplicationPane.objectClass = classForName("java.lang.Object"))
            : FBJReplicationPane.objectClass;
         // The renderer is registered for Object, so it is used for all cells whose column class
         // has no more specific renderer.
         setDefaultRenderer(objectClass, new FBJReplicationTable.CellRenderer(this));
         setIntercellSpacing(new Dimension(0, 1));
         setRowHeight(18);
         getTableHeader().setDefaultRenderer(new FBJReplicationTable.HeaderRenderer(this));
         setGridColor(Color.white);

         columnNames = colNames;
         data = new Vector();
         setModel(new FBJReplicationTable.DataInfoModel(this));
         dataModel.addTableModelListener(this);
      }

      /**
       * Selects exactly one row; on the database table this fires the selection listener.
       */
      public void setRowSelection(int rowToSelect) {
         setRowSelectionInterval(rowToSelect, rowToSelect);
      }

      /**
       * The Vector is stored as passed, not copied, so later changes to it by the caller show in
       * the table.
       */
      public void setData(Vector v) {
         data = v;
         ((FBJReplicationTable.DataInfoModel)dataModel).dataChanged();
      }

      public Vector getData() {
         return data;
      }

      public void addRow(Object[] o) {
         ((FBJReplicationTable.DataInfoModel)dataModel).addRow(o);
      }

      public void deleteRow(int row) {
         ((FBJReplicationTable.DataInfoModel)dataModel).deleteRow(row);
      }

      static class DataInfoModel extends AbstractTableModel {
         private FBJReplicationTable table;

         DataInfoModel(FBJReplicationTable table) {
            this.table = table;
         }

         public String getColumnName(int col) {
            return table.columnNames.elementAt(col).toString();
         }

         public int getRowCount() {
            return table.data.size();
         }

         public int getColumnCount() {
            return table.columnNames.size();
         }

         public Object getValueAt(int row, int col) {
            Object dataRow[] = ((Object[])table.data.elementAt(row));
            return ((Object[])table.data.elementAt(row))[col];
         }

         /**
          * The class comes from the value in row 0 of that column.
          */
         public Class getColumnClass(int col) {
            return getValueAt(0, col).getClass();
         }

         public boolean isCellEditable(int row, int col) {
            return false;
         }

         /**
          * Reports a full replacement: all old rows removed, then all new rows inserted. Example:
          * going from 3 rows to 2 fires a delete of rows 0–2 and an insert of rows 0–1, then sets
          * oldRowCount to 2.
          */
         public void dataChanged() {
            int rowCount = getRowCount();
            if (table.oldRowCount > 0)
               fireTableRowsDeleted(0, table.oldRowCount - 1);
            if (rowCount > 0)
               fireTableRowsInserted(0, rowCount - 1);
            table.oldRowCount = rowCount;
         }

         public void addRow(Object[] o) {
            table.data.addElement(o);
            // Keeps oldRowCount equal to the row count, so the next dataChanged deletes the right
            // range.
            table.oldRowCount++;
            fireTableRowsInserted(table.oldRowCount - 1, table.oldRowCount - 1);
         }

         public void deleteRow(int row) {
            table.data.remove(row);
            table.oldRowCount--;
            fireTableRowsDeleted(row, row);
         }
      }

      /**
       * Draws header cells as left-aligned, opaque labels with the platform header border plus 1
       * pixel of padding on each side. Only the value is updated per cell, so selection and focus
       * do not change the look.
       */
      static class HeaderRenderer extends DefaultTableCellRenderer {
         private FBJReplicationTable table;

         public HeaderRenderer(FBJReplicationTable table) {
            this.table = table;

            setHorizontalAlignment(JLabel.LEFT);
            setOpaque(true);
            setBorder(BorderFactory.createCompoundBorder(
                      UIManager.getBorder("TableHeader.cellBorder"),
                      BorderFactory.createEmptyBorder(0, 1, 0, 1)));
         }

         public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                        boolean hasFocus, int row, int column) {
            setValue(value);
            return this;
         }
      }

      static class CellRenderer extends DefaultTableCellRenderer {
         private FBJReplicationTable table;

         CellRenderer(FBJReplicationTable table) {
            this.table = table;
         }

         public Component getTableCellRendererComponent(JTable t, Object value,
             boolean isSelected, boolean hasFocus, int row, int col) {
            // Focus is passed as false, so the focused cell gets no focus border and looks like
            // the other cells.
            Component c = super.getTableCellRendererComponent(t, value, isSelected, false, row, col);

            // A 4-pixel padding is added on each side unless FBJManager.vers contains "mac".
            if (FBJManager.vers.indexOf("mac") == -1)
               ((JLabel)c).setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
            return c;
         }
      }
   }

   /**
    * Filled on first use by FBJReplicationTable's constructor.
    */
   static Class objectClass;

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
    * message.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
