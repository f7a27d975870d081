/*
 * A modal dialog that collects a host and database name plus creation options, creates the
 * database, and adds it to the monitor table. The constructor builds the basic form and shows the
 * dialog. Because the dialog is modal, the constructor returns only after the dialog is disposed.
 * The Advanced button toggles two extra panes into the layout. Checkbox toggles write flags into
 * the options array through the item listener. Create joins those flags with the startup pane's
 * text and passes the result to the new entry. Emptying the database name disables Create through
 * the document listener.
 */
package com.jalralio.manager.monitor;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJDatabaseEntry;
import com.jalralio.manager.util.FBJErrorDialog;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMonitorTable;
import com.jalralio.manager.util.FBJStartupOptionsPane;
import com.jalralio.manager.util.FBJTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FBJNewDatabasePane extends JDialog implements ActionListener, FBJConstants
{
    /**
     * Dialog width, plus the heights used in the basic layout and in the expanded (Advanced)
     * layout.
     */
    private int WIDTH = 350;
    private int HEIGHT_MIN = 175;
    private int HEIGHT_MAX = 465;
    
    private JComponent createOptionPane;
    private JComponent startupOptionPane;
    private JComponent contentPane;
    private JButton createButton;
    
    private JCheckBox autostart;
    private FBJComboBox hostValue
  ;
    private FBJTextField databaseValue;
    private Document databaseDocument;
    
    private ItemListener itemListener;
    private FBJMonitorTable table;
    
    /**
     * Slots for command-line flags set by the checkboxes. Only slots 0 and 1 are written, and null
     * slots are skipped when the option string is built.
     */
    private String options[] = new String[10];
   /**
    * Host list used when preferences hold no registered hosts.
    */
   String[] hostNames={"localhost"};
    
    public FBJNewDatabasePane( JFrame parent, FBJMonitorTable table )
    {
        super( parent, true );
        this.setTitle("New Database");
        this.setResizable(false);
        this.setSize (new Dimension( WIDTH, HEIGHT_MIN ));
        this.setLocationRelativeTo( parent );
        this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
        
        // Created before the checkboxes that take it are built below.
        itemListener = new FBJItemListener();
        this.table = table;
        
        contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.setBorder( BorderFactory.createEmptyBorder(20,20,20,20) );
        
        startupOptionPane = new FBJStartupOptionsPane();
        // Built now but added to the layout only when Advanced is pressed.
        setCreateOptionsPane();
        contentPane.add( getInputPane());
        contentPane.add( getAutoStartOptionPane());
        contentPane.add( getButtonPane() );
        getRootPane().setDefaultButton( createButton );
        
        this.getContentPane().add( contentPane );
        // Modal, so this call blocks until the dialog is disposed.
        this.setVisible ( true );
    }
    
    private JComponent getInputPane()
    {
        GridBagLayout l = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel contentPane = new JPanel( l );
        
        Vector data = FBJManager.prefs.getRegisteredHostNames();
        
        // Both branches give a non-empty list, so selecting index 0 below cannot fail.
        if ( data == null || data.size() == 0)
	{
             hostValue = new FBJComboBox( hostNames, true);
	}
	else
	{
	     hostValue = new FBJComboBox( data, true);
	}

        hostValue.setSelectedIndex( 0 );
        
        hostValue.setEditable( true );
        hostValue.setRenderer( new FBJComboBoxRenderer() );
        
        databaseValue = new FBJTextField( 15 );
        // The listener is attached after the initial text is set, because createButton does not
        // exist yet and the listener dereferences it.
        databaseValue.setText("New");
        databaseDocument = databaseValue.getDocument();
        databaseDocument.addDocumentListener( new FBJDocumentListener() );
               
        constraints.gridx = 0; constraints.gridy = 0;                    
        constraints.insets = new Insets( 0, 0, 5, 5);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill   = GridBagConstraints.NONE;
        add( contentPane, new FBJLabel("Host Name:"), l, constraints );

        constraints.gridx = 1; constraints.gridy = 0;                    
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill   = GridBagConstraints.HORIZONTAL;
        add( contentPane, hostValue, l, constraints );
        
        constraints.gridx = 0; constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill   = GridBagConstraints.NONE;
        add( contentPane, new FBJLabel("Database Name:"), l, constraints );
        
        constraints.gridx = 1; constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill   = GridBagConstraints.HORIZONTAL;
        add( contentPane, databaseValue, l, constraints );
        
        return contentPane;
    }
    
    /**
     * Builds the Create Options panel with two checkboxes side by side and keeps it in
     * createOptionPane for later insertion.
     */
    private JComponent setCreateOptionsPane()
    {
        GridBagLayout l = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel contentPane = new JPanel( l );
        contentPane.setBorder( BorderFactory.createTitledBorder("Create Options"));
        
        JCheckBox dbpriv  = new FBJCheckBox("Row Level Privileges", itemListener);
        JCheckBox dbcre  = new FBJCheckBox("Create Unconditionally", itemListener);
        
        constraints.gridx = 0; constraints.gridy = 0;
        constraints.gridwidth  = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets( 0, 0, 8, 5);
        constraints.anchor = GridBagConstraints.EAST;
        constraints.fill   = GridBagConstraints.NONE;
        add( contentPane, dbcre, l, constraints );
        
        constraints.gridx = 1; constraints.gridy = 0;
        add( contentPane, dbpriv, l, constraints );        
        createOptionPane = contentPane;
        
        return contentPane;
    }
    
    private JComponent getAutoStartOptionPane()
    {
        JPanel contentPane = new JPanel();
                
        // Selected by default, so new databases are set to autostart unless the user clears it.
        autostart = new FBJCheckBox("Start database when computer starts", itemListener);
        autostart.setSelected( true );
        contentPane.add(autostart);
        
        return contentPane;
    }
    
    private JComponent getButtonPane()
    {
        FBJButton advancedButton = new FBJButton("Advanced", this);
        FBJButton cancelButton = new FBJButton("Cancel", this);
        createButton = new FBJButton("Create", this);
        
        JPanel contentPane = new JPanel();
        contentPane.setBorder( BorderFactory.createEmptyBorder(5,0,0,0));
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.X_AXIS));
        contentPane.add( advancedButton );
        // Glue pushes Cancel and Create to the right edge, away from Advanced.
        contentPane.add(Box.createHorizontalGlue());
        contentPane.add( cancelButton );
        contentPane.add(Box.createHorizontalStrut(5));
        contentPane.add( createButton );
                
        return contentPane;
    }

    private void add
    (
        JComponent parent,  JComponent p, 
        GridBagLayout l, GridBagConstraints gbc
    )
    {
        // GridBagLayout copies the constraints here, so callers can keep changing one constraints
        // object between calls.
        l.setConstraints(p, gbc);
        parent.add(p);
    }
    
    public void actionPerformed(ActionEvent e)
    {
      
        String command = e.getActionCommand();
        
        if (command.equals("Advanced")) // EXPAND FUNCTION
        {
            this.setSize ( new Dimension( WIDTH, HEIGHT_MAX ));
            // Inserted at positions 1 and 2, between the input pane at 0 and the autostart pane,
            // which moves down. The same button then switches to the Default command so the next
            // press collapses the dialog.
            contentPane.add( createOptionPane, 1 );
            contentPane.add( startupOptionPane, 2 );
            validate();
            
            JButton b = (JButton) e.getSource();
            b.setText("Default");
            b.setActionCommand("Default");
        }
        else if (command.equals("Default")) // RESTORE FUNCTION
        {
            this.setSize ( new Dimension( WIDTH, HEIGHT_MIN ));
            contentPane.remove( createOptionPane );
            contentPane.remove( startupOptionPane );
            validate();
            
            JButton b = (JButton) e.getSource();
            b.setText("Advanced");
            b.setActionCommand("Advanced");
        }
        else if (command.equals("Cancel")) // WINDOW CLOSE FUNCTION
        {
            this.dispose();
        }
        else if (command.equals("Create")) // CREATE NEW DATABASE
        {
            StringBuffer options = new StringBuffer(64);
            // For example, with only Create Unconditionally checked, the text is "-create "
            // followed by the startup pane's text.
            for (int i = 0; i < this.options.length; i++)
            if (this.options[i] != null)
                options.append(this.options[i]).append(" ");
            
            options.append(startupOptionPane.toString());
            // A typed host that is not in the list is still used, because the combo box is
            // editable.
            FBJDatabaseEntry newDatabase = new FBJDatabaseEntry((String) hostValue.getSelectedItem(), databaseValue.getText(), false);
            try
            {
                // Autostart is set and the table updated only after creation succeeds. On any
                // exception, an error with code 51 is shown. The dialog is disposed in both cases.
                newDatabase.createDatabase( options.toString() );
                if (autostart.isSelected())
                    newDatabase.setAutoStartInfo();
                this.table.addElement(newDatabase);
            }
            
            catch ( Exception ex )
            {
                ex.printStackTrace();
                new FBJErrorDialog(  this, ex.getMessage(), 51 );
            }
            
            this.dispose();
        }
    }
    
    
    class FBJItemListener implements ItemListener
    {
        public void itemStateChanged( ItemEvent e)
        {
            // Picks the option slot from the caption of the box that changed; a cleared box sets
            // its slot back to null so it is left out of the option string.
            String text = ((AbstractButton) e.getItemSelectable()).getText();
            if ( text == "Create Unconditionally")
                options[0] = (( e.getStateChange() == ItemEvent.SELECTED ) ? "-create": null);
            else if ( text == "Row Level Privileges")
                options[1] = (( e.getStateChange() == ItemEvent.SELECTED ) ? "-rlpriv": null);
            else if ( text == "0")
                System.out.println("autostart");
        }
    }
    class FBJDocumentListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent e){ disableIfEmpty(); }
        public void insertUpdate (DocumentEvent e){ disableIfEmpty(); }
        public void removeUpdate (DocumentEvent e){ disableIfEmpty(); }
        /**
         * Every change to the name re-checks the length, so Create is enabled exactly when the
         * database name is non-empty.
         */
        public void disableIfEmpty(){ createButton.setEnabled( databaseDocument.getLength() > 0 ); }
    }
    
    
}
