package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJErrorDialog;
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.Document;

/** Shows information about the database. <br>
 * <br>
 * The information pane also has a "Change Password" button that will enable the user
 * to change the database password.
 *
 */
public class FBJDatabaseInfoPane extends JPanel implements ActionListener, FBJConstants {
    private FBJPList info;
    private FBJSharedConnection connection;
    private JLabel dbFile;
    private JLabel fbVersion;
    private JLabel dbVersion;
    private JLabel dbSize;
    private JLabel port;
    private JLabel creationDate;
    private JLabel upTime;
    private JLabel encrypted;
    private JLabel mode;
    private JLabel platform;

    private JFrame parent;
    private String currentUserName;

/** Constructs a database info pane for a connection.
*
* @param parent the parent frame
* @param con the shared connection
*
*/
    public FBJDatabaseInfoPane (JFrame parent, FBJSharedConnection con)  {
        super(new BorderLayout());
        connection = con;
        this.parent = parent;
        try {
            currentUserName = con.getConnection().getMetaData().getUserName();
        } catch (Exception e) {
            currentUserName = "_SYSTEM";
        }
        
        getInformation();
        setBorder(BorderFactory.createLoweredBevelBorder());
        add(getInfoPane(), BorderLayout.NORTH);
        add(getButtonPane(), BorderLayout.SOUTH);
        this.addMouseListener(new MouseInputAdapter(){
            public void mouseClicked(MouseEvent event) {
                FBJDatabaseInfoPane.this.requestFocus();
            }
        });
    }

/** Updates the values of the various fields in the info panel.  
 *
 */ 
    public void refreshValues ()  {
        getInformation ();
        
        dbFile.setText (infoValue("DB FILE"));
        fbVersion.setText (infoValue("FB VERSION"));
        dbVersion.setText (infoValue("DB VERSION"));
        dbSize.setText (infoValue("DB SIZE"));
        port.setText (infoValue("PORT"));

        long l = info == null ? 0 : Long.valueOf (infoValue("CREATED")).longValue() * 1000;
        creationDate.setText (info == null ? "" : new Timestamp(l).toString());

        upTime.setText (infoValue("UPTIME"));
        encrypted.setText (infoValue("ENCRYPTED"));
        mode.setText (infoValue("MODE"));
        platform.setText (infoValue("PLATFORM"));
    }

/** Gets the information about the database.
 *
 */     
    private void getInformation ()  {
        // keeps the previous information if the query fails
        try {
            connection.executeQuery ("extract database");
            info = new FBJPList(connection.getStatement().getMessage());
        } catch (Exception ex) {
	       connection.showErrorDialog(this, ex, 30);
        }    
    }

/** Gets the value for the given key, or an empty string if no information is available.
 *
 */
    private String infoValue (String key)  {
        return info == null ? "" : info.valueForKey(key).toString();
    }

/** Gets the information panel. <br>
 * <br>
 * This method will then hold the info in the panel for display. <br>
 * It is only called during object creation.
 *
 */     
    private JPanel getInfoPane ()  {
        GridLayout layout = new GridLayout(10, 2);
        layout.setVgap(7);
        layout.setHgap(7);

        JPanel thePanel = new JPanel(layout);
        thePanel.setBorder(BorderFactory.createEmptyBorder(40, 10, 10, 10));
        thePanel.add(new JLabel("Database File: ", JLabel.TRAILING));

        dbFile = new JLabel(infoValue("DB FILE"));
        thePanel.add(dbFile);

        thePanel.add(new JLabel("Server Version: ", JLabel.TRAILING));
        fbVersion = new JLabel(infoValue("FB VERSION"));
        thePanel.add(fbVersion);

        thePanel.add(new JLabel("Database Version: ", JLabel.TRAILING));
        dbVersion = new JLabel(infoValue("DB VERSION"));
        thePanel.add(dbVersion);

        thePanel.add(new JLabel("Size: ", JLabel.TRAILING));
        dbSize = new JLabel(infoValue("DB SIZE"));
        thePanel.add(dbSize);

        thePanel.add(new JLabel("Port: ", JLabel.TRAILING));
        port = new JLabel(infoValue("PORT"));
        thePanel.add(port);

        thePanel.add(new JLabel("Creation Date: ", JLabel.TRAILING));
        long l = info == null ? 0 : Long.valueOf (infoValue("CREATED")).longValue() * 1000;
        creationDate = new JLabel(info == null ? "" : new Timestamp(l).toString());
        thePanel.add(creationDate);

        thePanel.add(new JLabel("Up Time: ", JLabel.TRAILING));
        upTime = new JLabel(infoValue("UPTIME"));
        thePanel.add(upTime);

        thePanel.add(new JLabel("Encrypted: ", JLabel.TRAILING));
        encrypted = new JLabel(infoValue("ENCRYPTED"));
        thePanel.add(encrypted);

        thePanel.add(new JLabel("Mode: ", JLabel.TRAILING));
        mode = new JLabel(infoValue("MODE"));
        thePanel.add(mode);

        thePanel.add(new JLabel("Platform: ", JLabel.TRAILING));
        platform = new JLabel(infoValue("PLATFORM"));
        thePanel.add(platform);
        
        return thePanel;
    }
    
/** Gets the button panel and adds the "Change Database Password" button. <br>
 * <br>
 * This method will only enable the button for the SYSTEM user.
 *
 */
    private JPanel getButtonPane ()  {
        JButton change = new JButton ("Change Database Password");

    // Don't enable it if the current user is not SYSTEM
        
        if (!currentUserName.toUpperCase().equals("_SYSTEM")) {
            change.setEnabled(false);
        }

        change.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(change);
        buttonPanel.add(Box.createHorizontalGlue());

        return buttonPanel;
    }

/** Handles button events in this class. <br>
 * <br>
 * This method handles the Change Database Password event.
 *
 * @param event the action event
 *
 */
    public void actionPerformed (ActionEvent event)  {
        if (event.getActionCommand().equals("Change Database Password")) {
            new FBJChangeDatabasePasswordPanel(this, parent).setVisible(true);
        }
    }

/** Dialog for changing the database password.  <br>
 * <br>
 * This class does not have a "Remove password" button or any attempt to do that.
 * Instead, the user must manually enter a blank password to do that.
 *
 */
    public static class FBJChangeDatabasePasswordPanel extends JDialog implements ActionListener, FBJConstants  {
        private JPasswordField password;
        private JPasswordField verify;
        private Document passwordDocument;
        private Document verifyDocument;
        private JButton ok;
        private final FBJDatabaseInfoPane pane;

/** Create a dialog for the user to enter the password and verify field.
 * 
 * @param pane the info pane
 * @param frame the parent frame
 *
 */ 
        public FBJChangeDatabasePasswordPanel(FBJDatabaseInfoPane pane, JFrame frame) {
            super(frame, true);
            
            this.pane = pane;
            
            setSize (new Dimension (300,400));
            setLocationRelativeTo(frame);
            setTitle("Change password");
            
            getContentPane().add(createInputPanel(), BorderLayout.CENTER);
            getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
            pack();
        }

/** Creates a panel that has two password fields. <br>
 * <br>
 * The first is for the password field and the second is for the verify field.
 *
 */     
        private JComponent createInputPanel() {
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            JPanel thePanel = new JPanel(layout);
            thePanel.setBorder(BorderFactory.createEmptyBorder(20, 40, 0, 40));

            password = new JPasswordField(15);
            passwordDocument = password.getDocument();
            passwordDocument.addDocumentListener(new FBJDocumentListener());
            verify = new JPasswordField(15);
            verifyDocument = verify.getDocument();
            verifyDocument.addDocumentListener(new FBJDocumentListener());
            
            constraints.anchor = GridBagConstraints.EAST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets (0, 0, 10, 10);
            constraints.gridwidth = GridBagConstraints.RELATIVE;
            constraints.weightx = 0.0f;

            thePanel.add(new JLabel("Password:", JLabel.TRAILING), constraints);
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.weightx = 1.0f;
            thePanel.add(password, constraints);
            
            constraints.anchor = GridBagConstraints.EAST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.gridwidth = GridBagConstraints.RELATIVE;
            constraints.weightx = 0.0f;
            thePanel.add(new JLabel("Verify:", JLabel.TRAILING), constraints);
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.weightx = 1.0f;
            thePanel.add(verify, constraints);
            
            return thePanel;
        }

/** Creates a panel that has OK and Cancel buttons. <br>
 * <br>
 * The OK button will be disabled while the password fields contain different data.
 *
 */     
        private JComponent createControlPanel() {
            JPanel thePanel = new JPanel();

            FBJButton cancel = new FBJButton("Cancel", this);

            ok = new FBJButton("OK", this);
            ok.setEnabled(true);

            thePanel.add(cancel);
            thePanel.add(ok);

            return thePanel;
        }
    
/** Handles button events in this class. <br>
 * <br>
 * It handles events from the Cancel and OK buttons. <br>
 * <br>
 * When the Cancel button is pressed, just close the dialog and take no action.
 * <br>
 * When the OK button is pressed, change the database password. Close the dialog
 * window if successful.
 *
 * @param event the action event
 *
 */
        public void actionPerformed (ActionEvent event)  {
            String command = event.getActionCommand();

            if (command.equals("Cancel")) {
                this.hide();
            } else if (command.equals("OK")) {
                try {
                    pane.connection.getConnection().setDatabasePassword(new String(password.getPassword()));
                    this.hide();
                } catch (Exception ex) {
                    new FBJErrorDialog(this, ex.getMessage(), 29);
                }
            }
        }
        
        class FBJDocumentListener implements DocumentListener {
        
            public void changedUpdate(DocumentEvent event) {
                disableIfEmpty();
            }
        
            public void insertUpdate(DocumentEvent event) {
                disableIfEmpty();
            }
        
            public void removeUpdate(DocumentEvent event) {
                disableIfEmpty();
            }
    
            public void disableIfEmpty() {
                int passwordLength = passwordDocument.getLength();
                int verifyLength = verifyDocument.getLength();
                
                // Allow the ok button to be disabled. It is enabled IF
                // - the password is blank AND the verify is blank
                // OR
                // - the password and verify are identical AND
                //   the length of both is greater than zero
                // Catch any exceptions that may occur during the equals check
                // and disable the ok button.
                try {
                    ok.setEnabled(
                        (passwordLength == 0 && verifyLength == 0) ||
                        (passwordLength > 0 && verifyLength > 0 &&
                         passwordDocument.getText(0, passwordLength).equals(verifyDocument.getText(0, verifyLength))));
                }
                catch (Exception ex) {
                    ok.setEnabled(false);
                }
            }
        }
    }

}
