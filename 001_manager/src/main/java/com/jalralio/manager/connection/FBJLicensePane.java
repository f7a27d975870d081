/*
 * Shows one host's license details and its feature list, and lets the user replace that host's
 * license string. Both constructors build a card panel that switches between a details grid and a
 * "No FBExec found on host" message, plus a feature table; only the frame constructor adds the
 * host combo box and the Edit License button. updateValues is the one path that fetches license
 * data through an FBJExecHandler, wraps it in an FBJPList and fills the labels and table. It runs
 * at construction, on a combo selection, from refreshValues and after the edit dialog closes. The
 * nested modal dialog splits the current license string into license and check fields and writes
 * them back joined by a colon.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJLicenseTable;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
*<code>FBJLicensePane</code> is a pane that
*shows the license of a host and lets it
*be edited.
*/
public class FBJLicensePane
extends JPanel
implements ActionListener, FBJConstants
{
    /**
     * Owner frame for the modal edit dialog; only the frame constructor sets it, so it stays null
     * in a pane built from a host name.
     */
    private JFrame parent;
    private JLabel mechanismLabel;
    private JLabel mechanism;
    private JLabel addressLabel;
    private JLabel address;
    private JLabel version;
    private JLabel type;
    private JLabel expires;
    private JComboBox hosts;
    private JTable table;
    /**
     * The card layout of licenseInfo; its card names "LicenseInfo" and "NoFBExec" are the same
     * keys updateValues passes to show.
     */
    private CardLayout card;
    private JPanel licenseInfo;
    /**
     * Last host passed to updateValues, recorded even when the fetch fails, so refreshValues can
     * reselect the same host after reloading the names.
     */
    private String currHost;

    /**
    * Create the pane with the given parent
    * frame.
    */
    public FBJLicensePane(JFrame parent)
    {
        BorderLayout layout = new BorderLayout();
        layout.setVgap(5);
        this.setLayout(layout);

        card = new CardLayout();
        licenseInfo = new JPanel(card);
        // These card names must match the strings updateValues uses to switch cards.
        licenseInfo.add(this.getLicenseInfoPane(), "LicenseInfo");
        licenseInfo.add(this.getNoFBExecPane(), "NoFBExec");
        this.add(licenseInfo, BorderLayout.NORTH);
        this.add(this.getFeatureInfoPane(), BorderLayout.CENTER);

        this.parent = parent;
        this.add(this.getControlPane(), BorderLayout.SOUTH);

        // This depends on getControlPane having just created hosts, which holds no registered
        // names until refreshValues fills it.
        this.updateValues((String)hosts.getSelectedItem());
    }

    /**
    * Create the pane for the given host,
    * without the host selection controls.
    */
    public FBJLicensePane(String initHost)
    {
        // hosts is never created on this path, so refreshValues returns at once and no Edit
        // License button exists.
        BorderLayout layout = new BorderLayout();
        layout.setVgap(5);
        this.setLayout(layout);

        card = new CardLayout();
        licenseInfo = new JPanel(card);
        licenseInfo.add(this.getLicenseInfoPane(), "LicenseInfo");
        licenseInfo.add(this.getNoFBExecPane(), "NoFBExec");
        this.add(licenseInfo, BorderLayout.NORTH);
        this.add(this.getFeatureInfoPane(), BorderLayout.CENTER);

        this.updateValues(initHost);
    }

    /**
    * Refresh the values and recall all the
    * stored host names.
    */
    public void refreshValues()
    {
        // no host controls were created
        if(hosts == null)
            return;

        // turn off listener while the items change
        hosts.removeActionListener(this);

        // index stays 0 unless currHost matches a name, so an unknown host falls back to the first
        // entry; e.g. names [a, b, c] with currHost "b" gives index 1.
        hosts.removeAllItems();
        Vector names = FBJManager.prefs.getRegisteredHostNames();
        int index = 0;
        for(int i = 0; i < names.size(); i++)
        {
            hosts.addItem(names.get(i));
            if(((String)names.get(i)).equals(currHost))
                index = i;
        }

        // plant initial value and update view
        // as if user had selected it.
        hosts.setSelectedIndex(index);
        // The listener is detached here, so the view is refreshed by calling updateValues directly
        // instead of through a comboBoxChanged event.
        this.updateValues((String)hosts.getSelectedItem());

        // turn listener back on
        hosts.addActionListener(this);
    }

    private JComponent getLicenseInfoPane()
    {
        // Five rows of two cells, filled in add order, each a right-aligned caption followed by
        // its value label.
        GridLayout layout = new GridLayout(5, 2);
        layout.setVgap(5);
        layout.setHgap(15);

        mechanism = new JLabel();
        // Its caption is set later by updateValues, to a hardware or an IP address caption
        // depending on the verification type.
        addressLabel = new JLabel();
        addressLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        address = new JLabel();
        version = new JLabel();
        type = new JLabel();
        expires = new JLabel();
        JPanel pane = new FBJPanel(layout);
        pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        pane.add(new JLabel("Verification Mechanism: ",
                                   SwingConstants.TRAILING));
        pane.add(mechanism);

        pane.add(addressLabel);
        pane.add(address);

        pane.add(new JLabel("Version: ", SwingConstants.TRAILING));
        pane.add(version);

        pane.add(new JLabel("Type: ", SwingConstants.TRAILING));
        pane.add(type);

        pane.add(new JLabel("Expires: ", SwingConstants.TRAILING));
        pane.add(expires);

        return pane;
    }

    private JComponent getNoFBExecPane()
    {
        JPanel pane = new JPanel(new GridBagLayout());
        pane.add(new JLabel("No FBExec found on host"));

        return pane;
    }

    private JComponent getFeatureInfoPane()
    {
        Vector columns = new Vector(2);
        columns.add("Feature");
        columns.add("Licensed");

        // Two columns; updateValues supplies the rows as Object[2] arrays of feature name and
        // licensed state.
        table = new FBJLicenseTable(columns);

        table.setPreferredScrollableViewportSize(new Dimension(100, 70));
        JScrollPane scrollPane = new JScrollPane(table,
                                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
                                        JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.getViewport().setBackground(Color.white);

        return scrollPane;
    }

    private JComponent getControlPane()
    {
        JLabel label = new JLabel("Host:");

        // An empty starting value matches no registered name, so the first refreshValues selects
        // index 0.
        currHost = "";
        hosts = new JComboBox();
        // Typing a name fires comboBoxEdited, which actionPerformed only prints.
        hosts.setEditable(true);
        // set cell renderer for combo box
        hosts.setRenderer(new FBJComboBoxRenderer());
        hosts.addActionListener(this);

        // The button label doubles as the action command that actionPerformed compares against.
        FBJButton button = new FBJButton("Edit License", this);

        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 0));
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.add(label);
        pane.add(Box.createHorizontalStrut(5));
        pane.add(hosts);
        pane.add(Box.createHorizontalGlue());
        pane.add(button);

        return pane;
    }

    /**
     * Fetches the host's license plist, shows MAC- or IP-based details, version, kind and expiry,
     * then builds one table row per licensable option.
     */
    private void updateValues(String host)
    {
        FBJExecHandler exec = null;
        FBJPList list = null;

        currHost = host;

        try
        {
            // Any exception from connecting, fetching or wrapping the data shows the NoFBExec card
            // and empties the table, leaving the labels with the previous host's text.
            exec = new FBJExecHandler(host);
            list = new FBJPList(exec.getLicenseInfo());
            exec.close();
            card.show(licenseInfo, "LicenseInfo");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println(e.getMessage());
            // clear license info
            card.show(licenseInfo, "NoFBExec");
            ((FBJLicenseTable)table).setData(new Vector());
            return;
        }

        // Only TYPE "MAC ADDRESS" selects the hardware-address display; every other type is shown
        // as IP-based.
        if(list.valueForKey("TYPE").equals("MAC ADDRESS"))
        {
            mechanism.setText("MAC Address");

            addressLabel.setText("Hardware Address:");
            address.setText(list.valueForKey("MAC").toString());
        }
        else
        {
            mechanism.setText("IP Address");

            addressLabel.setText("IP Address:");
            String ip = list.valueForKey("IP").toString();
            address.setText((ip != null && ip.length() > 0)
                                ? ip : "Unknown Address");
        }

        version.setText(list.valueForKey("VERSION").toString());
        type.setText(list.valueForKey("KIND").toString());
        String exp = list.valueForKey("EXPIRATION").toString();
        // e.g. "Perpetual" or "" displays "Never"; any other value, such as a date string, is
        // shown unchanged.
        expires.setText((exp.startsWith("Perpetual") || exp.length() == 0)
                            ? "Never" : exp);

        // lopt must be read before list is reassigned to the licensable options below.
        FBJPList lopt = (FBJPList)list.valueForKey("LICENSED OPTIONS");
        list = (FBJPList)list.valueForKey("LICENSABLE OPTIONS");

        // A row is marked Licensed when its name string equals any licensed option's string; e.g.
        // licensable [A, B] and licensed [B] give rows (A, Unlicensed) and (B, Licensed).
        Vector data = new Vector(list.size());
        for(int i = 0; i < list.size(); i++)
        {
            Object[] row = new Object[2];
            data.add(row);
            row[0] = list.valueAtIndex(i).toString();
            row[1] = "Unlicensed";

            for(int j = 0; j < lopt.size(); j++)
                if(row[0].equals(lopt.valueAtIndex(j).toString()))
                {
                    row[1] = "Licensed";
                    break;
                }
        }

        ((FBJLicenseTable)table).setData(data);
    }

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        if(command.equals("comboBoxChanged"))
        {
            // Fired when the user picks another entry; refreshValues detaches this listener so its
            // own selection changes do not land here.
            this.updateValues((String)hosts.getSelectedItem());
        }
        else if(command.equals("comboBoxEdited"))
        {
            // An edited host name is only printed, not stored in the list.
            System.out.println("Add "
                                + hosts.getSelectedItem()
                                + " to list");
        }
        else if(command == "Edit License")
        {
            // The dialog constructor shows the modal dialog and blocks until it is disposed, so
            // updateValues then reloads whatever license the dialog wrote.
            String host = (String)hosts.getSelectedItem();
            // modal dialog, returns once it is closed
            new FBJSetLicensePane(this, host);
            this.updateValues(host);
        }
    }

    /**
     * Modal dialog that edits one host's license string through its own FBJExecHandler.
     */
    static class FBJSetLicensePane
    extends JDialog
    implements ActionListener
    {
        JTextArea license;
        JTextField check;
        /**
         * Opened once in the constructor and used by both the read and the write; if the
         * connection fails it stays null, and getLicenseInfo's catch leaves both fields empty.
         */
        FBJExecHandler exec;
        private final FBJLicensePane owner;

        FBJSetLicensePane(FBJLicensePane owner, String host)
        {
            // The owning pane's frame becomes the dialog owner, and true makes the dialog modal.
            super(owner.parent, true);
            this.owner = owner;
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(new Dimension(400, 165));
            this.setLocationRelativeTo(this.getParent());
            this.setResizable(false);
            this.setModal(true);

            license = new JTextArea(3, 20);
            license.setLineWrap(true);
            check = new JTextField(20);

            try
            {
                exec = new FBJExecHandler(host);
            }
            catch(Exception e)
            {
                System.err.print(e.getMessage());
            }

            // The fields are filled before the layout is built, so the dialog opens showing the
            // current license.
            this.getLicenseInfo();

            JPanel contentPanel = new JPanel(new BorderLayout());
            contentPanel.add(this.getLicensePane(), BorderLayout.CENTER);
            contentPanel.add(this.getButtonPane(), BorderLayout.SOUTH);
            this.getContentPane().add(contentPanel);

            // Because the dialog is modal, show blocks here until dispose is called from
            // actionPerformed.
            this.show();
        }

        private void getLicenseInfo()
        {
            try
            {
                String licenseStr = exec.licenseString();

                // The first 64 characters go to the license area and everything after index 64 to
                // the check field; e.g. a 70-character string yields 64 characters and characters
                // 65 to 69, and a shorter string throws into the empty catch.
                license.setText(licenseStr.substring(0, 64));
                check.setText(licenseStr.substring(65, licenseStr.length()));
            }
            catch(Exception e) { }
        }

        private void setLicenseInfo() throws Exception
        {
            // Rebuilds the "license:check" form; the initial capacity of 90 is only a sizing hint.
            StringBuffer buffer = new StringBuffer(90);
            buffer.append(license.getText());
            buffer.append(':');
            buffer.append(check.getText());

            exec.setLicenseString(buffer.toString());
        }

        /**
         * GridBagLayout takes a copy of the constraints, so callers can keep changing one
         * constraints object between components.
         */
        private void add(JComponent parent, JComponent comp,
                            GridBagLayout layout,
                            GridBagConstraints constraints)
        {
            layout.setConstraints(comp, constraints);
            parent.add(comp);
        }

        private JComponent getLicensePane()
        {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            JPanel pane = new JPanel(layout);
            pane.setBorder(BorderFactory.createEmptyBorder(15, 15, 0, 15));

            constraints.anchor = GridBagConstraints.NORTHEAST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 0, 10, 10);
            constraints.weightx = 0;
            // Zero horizontal weight keeps the caption at its natural width so the text area takes
            // the extra space.
            this.add(pane, new JLabel("License:"), layout, constraints);

            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // REMAINDER ends the first row after the license area.
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.weightx = 1;
            this.add(pane, license, layout, constraints);

            constraints.anchor = GridBagConstraints.EAST;
            constraints.fill = GridBagConstraints.NONE;
            // RELATIVE makes the Check caption the next-to-last cell of the second row, with the
            // field as the last.
            constraints.gridwidth = GridBagConstraints.RELATIVE;
            constraints.weightx = 0;
            this.add(pane, new JLabel("Check:"), layout, constraints);

            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.weightx = 1;
            this.add(pane, check, layout, constraints);

            return pane;
        }

        private JComponent getButtonPane()
        {
            FBJButton cancel = new FBJButton("Cancel", this);
            FBJButton ok = new FBJButton("Set License", this);

            JPanel pane = new JPanel();
            pane.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 15));
            pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
            pane.add(Box.createHorizontalGlue());
            pane.add(cancel);
            pane.add(Box.createHorizontalStrut(5));
            pane.add(ok);

            return pane;
        }

        public void actionPerformed(ActionEvent e)
        {
            String command = e.getActionCommand();
            // Cancel closes the dialog without writing anything.
            if(command == "Cancel")
            {
                this.dispose();
            }
            else if(command == "Set License")
            {
                try
                {
                    this.setLicenseInfo();
                }
                catch(Exception ex)
                {
                    System.err.print(ex.getMessage());
                }

                // The dialog closes after Set License whether or not the write succeeded; a
                // failure is only printed.
                this.dispose();
            }
        }
    }
}
