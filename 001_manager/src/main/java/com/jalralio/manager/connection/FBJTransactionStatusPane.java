/*
 * Shows one label that holds the localized "transactionPending" text while the connection's
 * transaction info has HAST set to YES, and is blank otherwise. It registers as an observer of the
 * shared connection and parses the info string into an FBJPList. update reacts to pushed strings
 * and refreshValues polls the connection; both recompute the label.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FBJTransactionStatusPane extends JPanel implements Observer, FBJConstants {
    private JLabel transaction;
    private FBJSharedConnection connection;
    private String lastTransactionStatus = "";
    private FBJPList info;
    /**
     * Read once when the pane is created. The "transactionPending" key must exist in this bundle,
     * or getString throws MissingResourceException.
     */
    private ResourceBundle strings = FBJManager.resbundle;

    public FBJTransactionStatusPane(FBJSharedConnection connection) {
        super();

        this.connection = connection;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Register as an observer
        this.connection.getConnection().addObserver(this);

        // A null info string is replaced with "" so the equals call in update never runs on null.
        lastTransactionStatus = this.connection.getConnection().getTransactionInfo();
        if (lastTransactionStatus != null)
            info = new FBJPList(lastTransactionStatus);
        else
            lastTransactionStatus = "";

        getInfoPane();
    }

    /** Every time a transaction starts or stops, this message will send with
     * the new information. If nothing has changed, do nothing.
     */
    public void update(Observable o, Object arg) {
        if (arg != null && !lastTransactionStatus.equals((String) arg)) {
            lastTransactionStatus = (String) arg;
            info = new FBJPList(lastTransactionStatus);

            // For example, HAST = "YES" shows the pending text, while "NO" or any other value
            // clears the label.
            transaction.setText((info.valueForKey("HAST").toString().equals("YES"))
                    ? strings.getString("transactionPending") : "");
        }
    }

    /**
     * Re-reads the info directly without comparing it to the last string. A null result leaves the
     * label as it was.
     */
    public void refreshValues() {
        String tmpInfo = connection.getConnection().getTransactionInfo();
        if (tmpInfo != null) {
            lastTransactionStatus = tmpInfo;
            info = new FBJPList(lastTransactionStatus);

            transaction.setText((info.valueForKey("HAST").toString().equals("YES"))
                    ? strings.getString("transactionPending") : "");
        }
    }

    private JPanel getInfoPane() {
        // With no info yet, the label starts blank.
        transaction = new JLabel((info != null && info.valueForKey("HAST").toString().equals("YES"))
                ? strings.getString("transactionPending") : "");
        add(transaction);

        return this;
    }
}
