package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class FBJTransactionStatusPane extends JPanel implements Observer, FBJConstants
{
  private FBJLabel transaction;
  private FBJSharedConnection connection;
  private String lastTransactionStatus = "";
  private FBJPList info;
  private ResourceBundle strings = FBJManager.resbundle;

/**
 * Constructor, builds the pane and registers it as an observer of the connection.
 * @param c the shared connection
 */
  public FBJTransactionStatusPane(FBJSharedConnection c)
  {
    super();

    connection = c;

    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    connection.getConnection().addObserver(this);

    // May be null, in which case the label starts empty.
    lastTransactionStatus = connection.getConnection().getTransactionInfo();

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
    // arg must be a String. Null or unchanged info is skipped.
    if ((arg != null) && (!((String)arg).equals(lastTransactionStatus)))
    {
      lastTransactionStatus = (String)arg;
      info = new FBJPList(lastTransactionStatus);

      // The pending text appears only when "HAST" is exactly "YES"; otherwise the label is
      // cleared.
      transaction.setText((info.valueForKey("HAST").toString().equals("YES")) ? strings.getString("transactionPending") : "");
    }
  }

/**
 * Refreshes the entire status pane data.
 */
  public void refreshValues() 
  {
    String transactionInfo = connection.getConnection().getTransactionInfo();

    // Null info leaves the label as it was.
    if (transactionInfo != null)
    {
      lastTransactionStatus = transactionInfo;
      info = new FBJPList(lastTransactionStatus);
      transaction.setText((info.valueForKey("HAST").toString().equals("YES")) ? strings.getString("transactionPending") : "");
    }
  }

/*
 * Adds the pending transaction label to this pane and returns it.
 * @return this pane
 */
  private JPanel getInfoPane()
  {
    // Guards the null info left by the constructor.
    transaction = new FBJLabel((info != null && info.valueForKey("HAST").toString().equals("YES")) ? strings.getString("transactionPending") : "");
    add(transaction);

    return this;
  }
}
