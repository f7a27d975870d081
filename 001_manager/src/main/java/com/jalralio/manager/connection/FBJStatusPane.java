/*
 * Shows the current transaction's isolation level, access mode, locking mode and commit mode, plus
 * the session time zone, as one row of labels. The constructor registers the panel as an observer
 * of the shared connection's underlying connection. It then reads the transaction info string
 * once, parses it into an FBJPList and builds the labels from it. Afterwards, update handles
 * strings pushed by the observed connection and refreshValues re-reads the string on demand; both
 * parse it again and rewrite every label.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is the status bar that shows the isolation level, access mode, locking mode
 * and commit mode. It also shows the session time zone.
 */
public class FBJStatusPane extends JPanel implements Observer, FBJConstants {
    private JLabel transaction;
    private JLabel locking;
    private JLabel accessMode;
    private JLabel commit;
    private JLabel timeZone;
    private FBJSharedConnection connection;
    /**
     * Starts as an empty string rather than null, so the equals check in update can run before any
     * info has been seen.
     */
    private String lastTransactionStatus = "";
    private FBJPList info;

    public FBJStatusPane(FBJSharedConnection connection) {
        super();

        this.connection = connection;

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Register as an observer
        this.connection.getConnection().addObserver(this);

        // If the connection has no transaction info yet, info stays null and getInfoPane builds
        // blank labels, except for the time zone.
        String tmpInfo = this.connection.getConnection().getTransactionInfo();
        if (tmpInfo != null) {
            lastTransactionStatus = tmpInfo;
            info = new FBJPList(lastTransactionStatus);
        }

        // Creates and adds the labels; update and refreshValues write into these fields, so they
        // depend on this having run.
        getInfoPane();
    }

    /** Every time a transaction starts or stops, this message will send with
     * the new information. If nothing has changed, do nothing.
     */
    public void update(Observable o, Object arg) {
        // The notification argument is treated as the raw info string; a repeat of the last string
        // is ignored, so identical notifications do not rebuild the list.
        if (arg != null && !lastTransactionStatus.equals((String) arg)) {
            lastTransactionStatus = (String) arg;
            info = new FBJPList(lastTransactionStatus);

            transaction.setText(FBJCommon.capitalizeString(info.valueForKey
                        ("ISOLATION").toString()));

            accessMode.setText(FBJCommon.capitalizeString(info.valueForKey
                        ("ACCESS").toString()));

            locking.setText(FBJCommon.capitalizeString(info.valueForKey
                        ("LOCKING").toString()));

            // Only an exact "YES" counts as auto commit; any other value, such as "NO", shows
            // Discrete Commit.
            commit.setText((info.valueForKey("AUTO COMMIT").toString().equals("YES"))
                    ?"Auto Commit" :"Discrete Commit");

            timeZone.setText(getTimeZone());
        }
    }

    /**
     * Polls the connection instead of waiting for a notification, and skips the equality check. A
     * null result leaves both the labels and the remembered string unchanged.
     */
    public void refreshValues() {
        String tmpInfo = connection.getConnection().getTransactionInfo();
        if (tmpInfo != null) {
            lastTransactionStatus = tmpInfo;
            info = new FBJPList(lastTransactionStatus);

            transaction.setText(FBJCommon.capitalizeString(info.valueForKey
                        ("ISOLATION").toString()));

            accessMode.setText(FBJCommon.capitalizeString(info.valueForKey
                        ("ACCESS").toString()));

            locking.setText(FBJCommon.capitalizeString(info.valueForKey
                        ("LOCKING").toString()));

            commit.setText((info.valueForKey("AUTO COMMIT").toString().equals("YES"))
                    ? "Auto Commit" : "Discrete Commit");

            timeZone.setText(getTimeZone());
        }
    }

    private JPanel getInfoPane() {
        transaction = new JLabel(info == null ? "" : FBJCommon.capitalizeString(info.valueForKey
                    ("ISOLATION").toString()));
        add(transaction);

        add(new JLabel(", "));

        accessMode = new JLabel(info == null ? "" : FBJCommon.capitalizeString(info.valueForKey
                    ("ACCESS").toString()));
        add(accessMode);

        add(new JLabel(", "));

        locking = new JLabel(info == null ? "" : FBJCommon.capitalizeString(info.valueForKey
                    ("LOCKING").toString()));
        add(locking);

        add(new JLabel(", "));

        // The conditional operator groups to the right, so this reads as info == null ? "" :
        // (autoCommit ? "Auto Commit" : "Discrete Commit").
        commit = new JLabel(info == null ? "" : (info.valueForKey("AUTO COMMIT").toString().equals("YES"))
                ? "Auto Commit" : "Discrete Commit");
        add(commit);

        // The glue takes up the spare width, pushing the time zone label to the far right of the
        // bar.
        add(Box.createHorizontalGlue());

        timeZone = new JLabel(getTimeZone());
        add(timeZone);

        return this;
    }

    /**
     * Any exception while reading the session time zone is printed and swallowed, so the label
     * shows an empty string instead of failing.
     */
    private String getTimeZone() {
        String timeString = "";

        try {
            timeString = connection.getConnection().getSessionTimeZone().getID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeString;
    }
}
