/*
 * Shows a connection's transaction settings as one row of labels: isolation, access mode, locking
 * and commit mode, with the session time zone at the far right. The constructor reads the
 * connection's transaction info string, parses it into an FBJPList and builds the labels from it.
 * After that, the pane follows changes as an observer of the connection, and refreshValues rereads
 * the settings on demand. Both paths parse the string anew and rewrite every label, and the last
 * string is kept so that repeated updates can be skipped.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class FBJStatusPane extends JPanel implements Observer, FBJConstants
{
  private FBJLabel transaction;
  private FBJLabel locking;
  private FBJLabel accessMode;
  private FBJLabel commit;
  private FBJLabel timeZone;
  private FBJSharedConnection connection;
  /**
   * Holds the last info string applied to the labels; update compares against it so that an
   * unchanged string does not rewrite them.
   */
  private String lastTransactionStatus = "";
  private FBJPList info;

/**
 * Constructor, builds the status pane and registers it as an observer of the connection.
 * @param c the shared connection
 */
  public FBJStatusPane(FBJSharedConnection c)
  {
    super();

    connection = c;

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    connection.getConnection().addObserver(this);

    lastTransactionStatus = connection.getConnection().getTransactionInfo();

    // A null info string leaves info null, so the labels start empty except the time zone.
    if (lastTransactionStatus != null)
      info = new FBJPList(lastTransactionStatus);

    getInfoPane();
  }

/**
 * Updates the transaction status panel.
 * @param o the observed object
 * @param arg the transaction info string
 */
  public void update(Observable o, Object arg)
  {
    // The argument must be a String; a null argument, or one equal to the last string, is ignored.
    if ((arg != null) && (!((String)arg).equals(lastTransactionStatus)))
    {
      lastTransactionStatus = (String)arg;
      info = new FBJPList(lastTransactionStatus);

      transaction.setText(FBJCommon.capitalizeString(info.valueForKey("ISOLATION").toString()));
      accessMode.setText(FBJCommon.capitalizeString(info.valueForKey("ACCESS").toString()));
      locking.setText(FBJCommon.capitalizeString(info.valueForKey("LOCKING").toString()));
      // Only an exact "YES" gives "Auto Commit"; any other value, such as "NO", shows "Discrete
      // Commit".
      commit.setText((info.valueForKey("AUTO COMMIT").toString().equals("YES")) ? "Auto Commit" : "Discrete Commit");

      timeZone.setText(getTimeZone());
    }
  }

/**
 * Refreshes the entire status pane data.
 */
  public void refreshValues() 
  {
    String transactionInfo = connection.getConnection().getTransactionInfo();

    // Unlike update, this rewrites the labels even when the string has not changed, and does
    // nothing when the connection reports null.
    if (transactionInfo != null)
    {
      lastTransactionStatus = transactionInfo;
      info = new FBJPList(lastTransactionStatus);

      transaction.setText(FBJCommon.capitalizeString(info.valueForKey("ISOLATION").toString()));
      accessMode.setText(FBJCommon.capitalizeString(info.valueForKey("ACCESS").toString()));
      locking.setText(FBJCommon.capitalizeString(info.valueForKey("LOCKING").toString()));
      commit.setText((info.valueForKey("AUTO COMMIT").toString().equals("YES")) ? "Auto Commit" : "Discrete Commit");

      timeZone.setText(getTimeZone());
    }
  }

/*
 * Adds the transaction status labels to this pane and returns it.
 * @return this pane
 */
  private JPanel getInfoPane()
  {
    transaction = new FBJLabel(capitalizedValue("ISOLATION"));
    add(transaction);
    add(new FBJLabel(", "));
    accessMode = new FBJLabel(capitalizedValue("ACCESS"));
    add(accessMode);
    add(new FBJLabel(", "));
    locking = new FBJLabel(capitalizedValue("LOCKING"));
    add(locking);
    add(new FBJLabel(", "));
    commit = new FBJLabel((info == null) ? "" : (info.valueForKey("AUTO COMMIT").toString().equals("YES")) ? "Auto Commit" : "Discrete Commit");
    add(commit);
    // The glue takes the spare width, pushing the time zone label to the right edge.
    add(Box.createHorizontalGlue());
    timeZone = new FBJLabel(getTimeZone());
    add(timeZone);
    return this;
  }

  private String capitalizedValue(String key)
  {
    return (info == null) ? "" : FBJCommon.capitalizeString(info.valueForKey(key).toString());
  }

/**
 * Gets the session time zone.
 * @return a String representation of the session time zone
 */
  private String getTimeZone()
  {
    String id = "";

    // Any failure reading the time zone is printed and leaves the empty id, so the label shows
    // nothing.
    try{ id = (connection.getConnection().getSessionTimeZone()).getID(); }
    catch (Exception e) { e.printStackTrace(); }

    return id;
  }


}
