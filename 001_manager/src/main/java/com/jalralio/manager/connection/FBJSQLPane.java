package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJStatement;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJKeywords;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSessionLog;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
* FBJSQLPane is the panel where you enter and execute raw SQL.
*/

public class FBJSQLPane extends JPanel implements ActionListener, MenuListener, Observer, FBJConstants {

  private ResourceBundle strings = FBJManager.resbundle;

  private FBJSharedConnection connection;
  private JSplitPane splitPane;
  private JTextPane sql;
  JList history;

  private FBJConnectionMenuBar menuBar = null;
  private JFrame parent;

  FBJSessionLog sessionLog;
  private StyledDocument doc;
  private Style def;
  private Style blue;
  private FBJDocumentListener docListener;

/**
* Constructor creates the visual elements of the SQL panel like the division between the
*   history and the actual list of SQL that is in the document.
*
* @param parent the parent <CODE>JFrame</CODE> that this is contained in.
* @param connection the <CODE>FBJSharedConnection</CODE> that this panel is attached to.
* @param menuBar the menubar for this panel.
*/

  public FBJSQLPane(JFrame parent, FBJSharedConnection connection, FBJConnectionMenuBar menuBar) {

    super(new BorderLayout());

    this.connection = connection;
    this.menuBar = menuBar;
    this.parent = parent;
    sql = new JTextPane();
    sql.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

//Set up the styled document that we'll use to highlight SQL
    doc = sql.getStyledDocument();
    // The blue style derives from the default style, so only its foreground differs; the next
    // lines give the whole document the default style.
    def = StyleContext.getDefaultStyleContext().getStyle("default");
    blue = doc.addStyle("blue", def);
    StyleConstants.setForeground(blue, Color.blue);
    doc.setCharacterAttributes(0, doc.getLength(), def, true);
    docListener = new FBJDocumentListener();
    doc.addDocumentListener(docListener);

    JScrollPane sqlScrollPane = new JScrollPane(sql);
    history = new JList();

//Get the session log for this host and database
    sessionLog = FBJSessionLog.getLog(connection.getHostName(), connection.getDatabaseName());
    // The list shows the session log's own model, so entries added to that model in executeSQL
    // appear in the list at once.
    history.setModel(sessionLog.getModel());

    history.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent ke) {
        int keyCode = ke.getKeyCode();
        switch(keyCode){
          case KeyEvent.VK_DELETE:
          case KeyEvent.VK_BACK_SPACE:
            // Removes every selected history entry, not only the one with focus.
            sessionLog.deleteElementsAtIndices(history.getSelectedIndices());
            break;
        }
      }
    });

    history.setCellRenderer(new HistoryListCellRenderer(this));
    history.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // clearSelection in executeSQL fires this listener with nothing selected, and this check
        // keeps the editor from being refilled then.
        if (!history.isSelectionEmpty()){
          try {
            // Replacing the text fires the document listener, which highlights the copied
            // statement again.
            doc.remove(0, doc.getLength());
            doc.insertString(0, (String)history.getSelectedValue(), def);
          }catch (Exception ee){}
        }
      }
    });
    JScrollPane historyScrollPane = new JScrollPane(history);
    history.ensureIndexIsVisible(history.getModel().getSize()-1); //Make sure the last entry is visible

//Add the two previously created components to the main panel
    JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, historyScrollPane, sqlScrollPane);

    split.setResizeWeight(0.5);
    split.setOneTouchExpandable(true);
    split.setContinuousLayout(true);
    add(split, BorderLayout.CENTER);
    add(getButtonPane(), BorderLayout.SOUTH);
    // Registering as observer makes update run whenever preferences change.
    FBJManager.prefs.addObserver(this);
  }

  public void refreshValues() {

  }

  private JPanel getButtonPane() {

    FBJButton executeFileButton = new FBJButton("Execute File", this);
    FBJButton executeSqlButton = new FBJButton("Execute SQL", this);

    JPanel BPanel = new JPanel();
    BPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    BPanel.setLayout(new BoxLayout(BPanel, BoxLayout.X_AXIS));
    BPanel.add(Box.createHorizontalGlue());
    BPanel.add(executeFileButton);
    BPanel.add(Box.createHorizontalStrut(5));
    BPanel.add(executeSqlButton);
    return BPanel;
  }

//Read sql from the passed in file
  private String getSQLFromFile(String filename) throws Exception {

    StringBuffer buf = new StringBuffer("-- SQL from file ");
    buf.append(filename);
    buf.append('\n');
    // Only the name used to open the file is trimmed; the header line keeps the name as passed.
    File f = new File(filename.trim());
    FileReader fr = new FileReader(f);
    try {
      // The buffer holds one char more than the file's length, so a 100-char file gets 101; the
      // loop still covers reads that return fewer chars.
      char sqlc[] = new char[(int) f.length() + 1];
      int n;
      while ((n = fr.read(sqlc)) != -1) {
        buf.append(sqlc, 0, n);
      }
    } finally {
      fr.close();
    }
    return buf.toString();
  }

//Show a file dialog where the user can pick the sql file to be executed
  private String showSQLFileDialog() {

    String filename = "";
    FileDialog fd = new FileDialog(parent, strings.getString("executeFileDialogTitle"));
    if (fd != null) {
      fd.show();
      if (fd.getFile() != null && fd.getFile().length() > 0) {
        // The name stays empty when the dialog is cancelled, and actionPerformed checks for that.
        filename = fd.getDirectory() + fd.getFile();
      }
    }
    return filename;
  }

//Execute the current SQL
  private void executeSQL() {

    // Runs of carriage returns shrink to one, so "\r\r\n" becomes "\r\n".
    String statement = sql.getText().trim().replaceAll("\r+","\r");
    // Clearing the selection before emptying the editor keeps the history listener from copying an
    // entry back in.
    history.clearSelection();
    sql.setText("");
    // The entry is logged before it runs, so failing statements also stay in history; for scripts
    // the "script" command is logged, not the file contents.
    sessionLog.getModel().addElement(statement);
    history.ensureIndexIsVisible(history.getModel().getSize()-1); //Make sure the last entry is visible
System.out.println(statement);
    try {
      // With no space the whole statement is the first word; "script /tmp/a.sql" gives "script"
      // and the path "/tmp/a.sql".
      String firstWord = statement;
      int i = statement.indexOf(" ");
      if (i > 0) {
        firstWord = statement.substring(0, i);
        if (firstWord.compareToIgnoreCase("script") == 0) {
          statement = getSQLFromFile(statement.substring(i + 1).trim());
        }
      }

      FBJStatement stmt = connection.createStatement();
      ResultSet rs = connection.executeConcurrent(stmt, statement);
      // Only result sets with at least one column open the table view; otherwise extract and
      // describe show the statement's message text.
      if (rs != null && rs.getMetaData().getColumnCount() > 0) {

        FBJResultSetFrame resFrame = new FBJResultSetFrame(parent, connection, rs);
        resFrame.setVisible(true);
      } else if (firstWord.compareToIgnoreCase("extract") == 0 || firstWord.compareToIgnoreCase("describe") == 0) {
        String msgs = stmt.getMessage();
        FBJResultSetFrame resFrame = new FBJResultSetFrame(parent, new FBJPList(msgs));
        resFrame.setVisible(true);
      }
    } catch (Exception e) {
      // Any failure, including reading a script file, goes to the error dialog along with the
      // statement, which holds the file contents if a script was expanded.
      connection.showErrorDialog(this, e, statement);
    }
  }

/**
* Receives action events from various places in this panel and processes them appropriately.
*
* @param evt is the <CODE>ActionEvent</CODE> delivered by Swing.
*/
  public void actionPerformed(ActionEvent evt) {

    String command = evt.getActionCommand();
    // The commands match the labels of the buttons built in getButtonPane.
    if (command.equals("Execute SQL")) {
      executeSQL();
    } else  if (command.equals("Execute File")) {
      String filename = showSQLFileDialog();
      if(filename.length() > 0) {
        // Execute File goes through the script path by putting "script <path>" into the editor.
        sql.setText("script " + filename);
        executeSQL();
      }
    }
  }

/**
* Receives a menu selection and enable the appropriate menu item if there is text in the document.
*/

  public void menuSelected(MenuEvent e){
    // The execute menu item is enabled only while the editor holds text.
    if(sql.getText().length() > 0)
      menuBar.enableExecuteSQL();
    else
      menuBar.disableExecuteSQL();
  }

  public void menuCanceled(MenuEvent e){}
  public void menuDeselected(MenuEvent e){}

/**
* The update method that is called when the preferences change.
*/

  public void update(Observable o, Object arg) {
    // Highlights the editor again, and updateUI on the history makes its cells redraw under the
    // new first-line and highlighting settings.
    applySQLHighlighting(doc);
    history.invalidate();
    history.updateUI();
  }
  private void applySQLHighlighting(StyledDocument sdoc){
    // Setting everything back to the default style first makes words that stop being keywords lose
    // their blue; with highlighting off the text stays plain.
    sdoc.setCharacterAttributes(0, sdoc.getLength(), def, true);
    if(FBJManager.prefs.getHighlightSQL()){
      try{
        Vector keywords = FBJKeywords.getKeywordRanges(sdoc.getText(0, sdoc.getLength()));
        for(int ii = 0; ii < keywords.size(); ii ++){
          Vector range = (Vector)keywords.get(ii);
          // Each range is a Vector holding a start offset and then a length, and both go to
          // setCharacterAttributes.
          sdoc.setCharacterAttributes(((Integer)range.get(0)).intValue(),((Integer)range.get(1)).intValue(), blue, true);
        }
      }catch(Exception ee){}
    }
  }

  class FBJDocumentListener implements DocumentListener {
    public void changedUpdate(DocumentEvent e){}
    public void insertUpdate(DocumentEvent e){
      // The work is deferred because Swing throws an exception if a document is changed while it
      // is still notifying its listeners; attribute changes only reach the empty changedUpdate, so
      // no loop follows.
      if(FBJManager.prefs.getHighlightSQL())
        SwingUtilities.invokeLater(new Runnable() {
          public void run(){applySQLHighlighting(doc);}
        });
    }
    public void removeUpdate(DocumentEvent e){
      if(FBJManager.prefs.getHighlightSQL())
        SwingUtilities.invokeLater(new Runnable() {
          public void run(){applySQLHighlighting(doc);}
        });
    }
  }

/**
* The custom cell renderer to render the attributed history text.
*/

  static class HistoryListCellRenderer extends JTextPane implements ListCellRenderer {

    Color blue;
    private final FBJSQLPane owner;

    public HistoryListCellRenderer(FBJSQLPane owner){
      this.owner = owner;
      setOpaque(true);
      // The selection color comes from a JTable's selection background.
      blue = (new JTable()).getSelectionBackground();
    }
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
      String s = (String)value;
      // With the first-line preference on, an entry is cut at its first \n or \r, so "select
      // *\r\nfrom t" shows as "select *".
      if(FBJManager.prefs.getDisplayFirstLine()){
        int index1 = s.indexOf('\n');
        int index2 = s.indexOf('\r');

      //Cut at whichever line break comes first
        if(index2 != -1 && (index1 == -1 || index2 < index1)) index1 = index2;
        if(index1 != -1)
          s = s.substring(0, index1);
      }
      setText(s);
      // When vers contains "win", selected rows use the plain default style with white text and
      // other rows are highlighted; elsewhere every row is highlighted.
      if(FBJManager.vers.indexOf("win") != -1){
        if(!isSelected){
          owner.applySQLHighlighting(getStyledDocument());
        }else{
          getStyledDocument().setCharacterAttributes(0,getStyledDocument().getLength(), owner.def, true);
        }
        setForeground(isSelected ? Color.white : Color.black);
      }else{
        owner.applySQLHighlighting(getStyledDocument());
      }
      setBackground(isSelected ? blue : Color.white);
      setBorder(BorderFactory.createEmptyBorder(0,4,0,4));
      // One component is reused for every cell and gets its text and colors again on each call.
      return this;
    }
  }
}
