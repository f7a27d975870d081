/*
 * Builds the backup tab of a connection window and runs a full backup by sending a backup
 * statement over the shared connection. The constructor first decides whether the connected user
 * is the system user, and that flag then decides the status text and whether the backup button is
 * enabled. Pressing the button opens a modal confirmation dialog that collects a file name and a
 * compression choice. Its Begin Backup button hands both values to performBackup, which shows an
 * indeterminate progress bar while the statement runs and reports the outcome in the message
 * label.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FBJBackupPane extends JPanel implements ActionListener, FBJConstants{
    
    private FBJConnectionFrame parent;
    private FBJPList info;
    private FBJSharedConnection connection;
    /**
     * Stays false when reading the user name throws, so any lookup failure is treated as a
     * non-system user.
     */
    private boolean isSystemUser;
    
    private JLabel messageLabel;
    private JProgressBar progressBar;
    
    public FBJBackupPane(FBJConnectionFrame parent, FBJSharedConnection connection){
        super(new BorderLayout());
        this.connection = connection;
        this.parent = parent;
        
        try{
           // Exact, case-sensitive comparison with the user name reported by the connection
           // metadata.
           isSystemUser = connection.getConnection().getMetaData().getUserName().equals("_SYSTEM");
        } catch(Exception e){
            e.printStackTrace();
            System.out.println(e.getMessage());
        }

        // Both panels read isSystemUser, so they are built only after the flag is set above.
        setBorder(BorderFactory.createLoweredBevelBorder());
        add(getInfoPanel(), BorderLayout.CENTER);
        add(getButtonPane(), BorderLayout.SOUTH);
    }
    
    
    /**
     * Needs the label and progress bar created by getInfoPanel, so it only works after
     * construction.
     */
    public void refreshValues(){
        if (isSystemUser)
            messageLabel.setText("");
        else
            messageLabel.setText("Backups can only be performed as _system");
        
        progressBar.setVisible(false);
    }
    
    /**
     * The message label sits in row 0 and the progress bar in row 1 of the same column, both
     * centred.
     */
    private JPanel getInfoPanel(){
        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(0,0,2,2);
        c.weightx = 0.0;
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;

        messageLabel = new JLabel("");
        if (!isSystemUser)
            messageLabel.setText("Backups can only be performed as _system");
        pane.add(messageLabel,c);

        c.gridy = 1;
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        progressBar.setIndeterminate(true);
        progressBar.setVisible(false);
        pane.add(progressBar, c);
        return pane;
    }

    private JPanel getButtonPane(){
        FBJButton backupButton = new FBJButton("Perform Full Backup", this);
        
        // Non-system users see the button but cannot press it, matching the message shown in the
        // info panel.
        if (!isSystemUser) backupButton.setEnabled(false); 

        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(5,0,10,0));
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.add(Box.createHorizontalGlue());
        pane.add(backupButton);
        pane.add(Box.createHorizontalGlue());
        return pane;
    }

    public void actionPerformed(ActionEvent e) {
        // Relies on the action command matching the button's label text.
        if (e.getActionCommand().equals("Perform Full Backup")){
            ConfirmBackupPanel panel;
            panel = new ConfirmBackupPanel(this, parent);
            panel.setVisible(true);
        } 
    }
    
    /**
     * For example, filename it's.bak with compression builds write backup to 'it''s.bak'
     * compressed; and without it ends with just a semicolon.
     */
    public void performBackup(String filename, boolean isCompressed){        
        try{        
            // quotes in the file name are doubled for the SQL string literal
            String quotedName = (filename == null) ? null : filename.replace("'", "''");
            String backupString = "write backup to '"+quotedName+"'"+
                    ((isCompressed)?" compressed;":";");
            progressBar.setVisible(true);
            // Lays the panel out again so the progress bar, hidden until now, gets space before
            // the statement starts.
            validate();
            connection.execute(backupString);    
            messageLabel.setText("Backup complete");
        } catch(Exception e){
            // On any failure the label shows the connection's formatted error text instead of the
            // completion message.
            messageLabel.setText(connection.formatSQLException(e));
        }
        // Outside the try, so the bar is hidden after both success and failure.
        progressBar.setVisible(false);
    }


    
    /**
     * Modal dialog owned by the connection frame; it gathers the backup options and passes them
     * back to the backup pane it was created for.
     */
    public static class ConfirmBackupPanel extends JDialog implements ActionListener, FBJConstants {
        
        
        private JCheckBox   compressed;
        private JTextField  filename;
        private Document	filenameDocument;
        /**
         * Created in createControlPanel, which must run before the default button is set in the
         * constructor.
         */
        private JButton backupButton;
        
        private final FBJBackupPane backupPane;
        
        public ConfirmBackupPanel(FBJBackupPane pane, JFrame parent){
            super(parent, true);
            backupPane = pane;
            
            setSize(new Dimension(300,400));
            setLocationRelativeTo(parent);
            setTitle("Confirm Backup");
            getContentPane().add(createInputPanel(),"Center");
            getContentPane().add(createControlPanel(),"South");
            // Makes Enter trigger Begin Backup, which only does anything once the button has been
            // enabled.
            getRootPane().setDefaultButton(backupButton);
            pack();
            setResizable(false);
        }

        private JComponent createInputPanel(){
            JPanel pane = new JPanel();
            pane.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.insets = new Insets(0,0,2,2);
            c.weightx = 0.0;

            pane.setBorder(BorderFactory.createEmptyBorder(10,20,10,20));

            c.gridx=0; c.gridy=0; c.anchor=GridBagConstraints.EAST;
            pane.add(new JLabel("File Name: ", JLabel.TRAILING), c);

            c.gridx=1; c.anchor=GridBagConstraints.WEST;
            filename = new JTextField(16);
            filenameDocument = filename.getDocument();
            // The listener enables Begin Backup only while the field holds text, so a backup
            // cannot start with an empty file name.
            filenameDocument.addDocumentListener(new FBJDocumentListener());
            pane.add(filename, c);

            c.gridx=2;  c.anchor=GridBagConstraints.EAST;
            compressed = new JCheckBox("Compressed");
            // Compression is on by default, so the statement gets the compressed suffix unless the
            // box is cleared.
            compressed.setSelected(true);
            pane.add(compressed,c);

            return pane;
        }

        class FBJDocumentListener implements DocumentListener{

            public void changedUpdate(DocumentEvent e) {
                disableIfNotEqual();
            }

            public void insertUpdate(DocumentEvent e) {
                disableIfNotEqual();
            }

            public void removeUpdate(DocumentEvent e) {
                disableIfNotEqual();
            }

            /**
             * Typing one character gives length 1 and enables the button; deleting it gives length
             * 0 and disables it again.
             */
            public void disableIfNotEqual() {
                int len = filenameDocument.getLength();
                try{
                    backupButton.setEnabled(len >0);
                } catch(Exception e){
                    backupButton.setEnabled(false);
                }
            }
        }

        private JComponent createControlPanel(){
            JPanel pane = new JPanel();
            FBJButton cancelButton = new FBJButton("Cancel", this);
            // Starts disabled because the file name field starts empty.
            backupButton = new FBJButton("Begin Backup", this); backupButton.setEnabled(false);

            pane.add(cancelButton);
            pane.add(backupButton);
            return pane;
        }

        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if (cmd.equals("Cancel")){
                // Only hides the dialog; nothing is sent to the backup pane on cancel.
                hide();
            } else if (cmd.equals("Begin Backup")){
                hide();
                // the backup runs beside the event thread, which paints the progress bar meanwhile
                new Thread() {
                    public void run() {
                        // Field values are read on the new thread after the dialog has been
                        // hidden.
                        backupPane.performBackup(filename.getText(), compressed.isSelected());
                    }
                }.start();
            }
        }   
    }
}
