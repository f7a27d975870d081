/*
 * Builds a fixed-size frame that edits the shared FBJManager.prefs object through four titled
 * panels for transaction, fetch, interface and backup settings, with a Restore Defaults / Cancel /
 * OK button row. The constructor only creates the widgets, so update must be called to copy the
 * current preference values into them before the frame is shown to the user. While the frame is
 * open, focusLost checks typed numbers and puts the stored preference back when the text is
 * unparsable or out of range, and actionPerformed keeps dependent controls consistent. Nothing is
 * written to prefs until OK runs setprefs; Cancel disposes without writing, and Restore Defaults
 * only changes the widgets.
 */
package com.jalralio.manager.prefs;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJRadioButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
*  This class is responsible for creating the main Preferences Panel of the
*  FBJManager. You can set the Transaction settings, Fetch settings, Backup settings
*  and visual changes of the GUI.
*/
public class FBJPreferencesPanel extends JFrame 
                                 implements ActionListener, 
                                            FocusListener,
                                            FBJConstants
{
    /**
     * Fixed frame size in pixels; the constructor applies it and turns off resizing, so all four
     * panels and the button row must fit inside it.
     */
    private int             WIDTH  = 350;
    private int             HEIGHT = 750;
    private JComponent      contentPane;
    private JComponent      transactionPane;
    private JComponent      fetchPane;
    private JComponent      interfacePane;
    
    //
    //  Transaction Pane specific 
    //
    private JComboBox       isolationLevel;
    /**
     * These three combo boxes have no listener of their own and are read only by setprefs, though
     * updatability's item list is also edited by actionPerformed when isolationLevel changes.
     */
    private JComboBox       lockingDiscipline;
    private JComboBox       updatability;
    private JComboBox       commitMode;
    
    //
    //  Fetch Pane Specific
    //
    private JTextField      fetchLimit;
    /**
     * Stored by index rather than by text: index 0 is Stop and 1 is Fetch All, matching the int
     * read from prefs.getFetchContinuation in update.
     */
    private JComboBox       continuation;
    private JCheckBox       appendResults;
    
    //
    //  Interface Pane Specific
    //
    private JCheckBox       logDrawer;
    private JCheckBox       modalSheet;
    private JCheckBox       highlightSQL;
    private JCheckBox       uniqueSQLHistory;
    private JCheckBox       displayFirstLine;
    
	//
	// Backup Specific
	//
	private JCheckBox		expiryLimitCheck;            
    /**
     * Enabled only while expiryLimitCheck is selected; focusLost accepts whole numbers of 1 or
     * more and otherwise restores the stored limit.
     */
    private JTextField 		expiryLimit;	
    private JCheckBox		expiryDateCheck;	
    /**
     * The five date fields hold the parts of a 12-character year-month-day-hour-minute string;
     * setprefs joins them in this order and update splits the stored string back at offsets 4, 6,
     * 8 and 10.
     */
    private JTextField 		expiryDateYear;
    private JTextField 		expiryDateMonth;
    private JTextField 		expiryDateDay;
    private JTextField 		expiryDateHour;
    private JTextField 		expiryDateMinute;
    
    /**
     * Both radio buttons are built with itemListener, whose handler sets doubleClickAction from
     * the selected button's label.
     */
    FBJRadioButton      openContent;
	FBJRadioButton		openDefinition;
    // 0 = open content, 1 = open definition
    private int             doubleClickAction = 1;

    /**
     * Kept as a field so update can enable it and give it focus; the other two buttons stay local
     * to getButtonPane.
     */
    FBJButton           ok;    
    
    private ItemListener itemListener = new FBJItemListener();
    
    /**
     * Shared preferences object from FBJManager; this panel reads it in update and focusLost and
     * writes it only in setprefs.
     */
    private FBJPreferences       prefs = FBJManager.prefs;
    
    private FBJMenuBar          menuBar = null;

    /**
    *   This creates the FBJPreferencesPanel
    */
    public FBJPreferencesPanel ()
    {
        super ();
        setTitle ("Preferences");
        setResizable (false);
        setSize (new Dimension (WIDTH, HEIGHT));
                
        //
        //  Define the layout and containers
        //
        contentPane = new JPanel();
        contentPane.setLayout (new BoxLayout (contentPane, BoxLayout.Y_AXIS));
        contentPane.setBorder (BorderFactory.createEmptyBorder (20, 20, 20, 20));
               
        // Panes are built in display order from top to bottom, and each builder assigns the widget
        // fields that update, setprefs and the listeners use, so none of those may run before this
        // sequence finishes.
        contentPane.add(getTransactionPane());
        contentPane.add(getFetchPane());
        contentPane.add(getInterfacePane());        
        contentPane.add(getBackupsPane());        
        contentPane.add(getButtonPane());              
        
        getContentPane().add(contentPane);

        setJMenuBar(menuBar = new FBJMenuBar(this));    
        menuBar.setToolsFromManager();    
        
        // Adds this frame to FBJMenuBar's frame list when the window first opens and removes it
        // when the user asks to close the window.
        addWindowListener (new WindowAdapter ()
        {
            public void windowClosing (WindowEvent event)
            {
                FBJMenuBar.removeFrame(FBJPreferencesPanel.this);
            }
            public void windowOpened (WindowEvent event) 
            {
                FBJMenuBar.addFrame(FBJPreferencesPanel.this);                
            }            
        });        
    }
    
     /**
     *       This updates all the values in the preferences pane to match
     *      those that are currently contained in FBJPreferences.
     */
    public void update()
    {
        // isolationLevel is set first because the selection fires actionPerformed, which removes
        // or restores the Read Write choice; a stored Versioned level leaves only Read Only, so a
        // stored Read Write updatability then finds no match and the selection stays on Read Only.
        isolationLevel.setSelectedItem(prefs.getIsolationLevel());
        lockingDiscipline.setSelectedItem(prefs.getLockingDiscipline());
        updatability.setSelectedItem(prefs.getUpdatability());
        commitMode.setSelectedItem(prefs.getCommitMode());

        fetchLimit.setText(String.valueOf(prefs.getFetchLimit()));
        // The stored continuation is used directly as an index, so it must be 0 or 1 for the two
        // choices.
        continuation.setSelectedIndex(prefs.getFetchContinuation());
        appendResults.setSelected(prefs.getAppendResult());
        
        logDrawer.setSelected(prefs.getLogDrawer());        
        modalSheet.setSelected(prefs.getModalSheet());   
        highlightSQL.setSelected(prefs.getHighlightSQL());
        uniqueSQLHistory.setSelected(prefs.getUniqueSQLHistory());
        displayFirstLine.setSelected(prefs.getDisplayFirstLine());                   
        
        // Copied before the radio buttons are set, so setprefs writes back the stored value even
        // if no item event follows.
        doubleClickAction = prefs.getDoubleClickAction();
        if (doubleClickAction == 0)
            openContent.setSelected(true);
        else
            openDefinition.setSelected(true);
        
		// BACKUPS
		expiryLimitCheck.setSelected(prefs.getUseBackupExpiryLimit());        
        	// The text box's enabled state is set here to match the checkbox because setSelected
        	// raises no action event, so the enabling logic in actionPerformed does not run.
        	expiryLimit.setText(String.valueOf(prefs.getBackupExpiryLimit()));
        	expiryLimit.setEnabled(prefs.getUseBackupExpiryLimit());        
		expiryDateCheck.setSelected(prefs.getUseBackupExpiryDate());        
        	setEnableExpiryDate(prefs.getUseBackupExpiryDate());              
        // The stored date must have at least 12 characters, otherwise substring throws
        // StringIndexOutOfBoundsException and update stops before OK is enabled; characters 0-3 go
        // to the year, then two each to month, day, hour and minute.
        String date = prefs.getBackupExpiryDate();
       		expiryDateYear.setText(date.substring(0, 4));
       		expiryDateMonth.setText(date.substring(4, 6));
       		expiryDateDay.setText(date.substring(6, 8));
       		expiryDateHour.setText(date.substring(8, 10));
       		expiryDateMinute.setText(date.substring(10, 12));

        ok.setEnabled(true);
        ok.requestFocus();        
    }
    
    /**
     * Lays out four label/combo rows on a GridBagLayout, labels in column 0 and combo boxes in
     * column 1, rows 0 to 3, with 5-pixel bottom and right gaps. The same constraints object is
     * changed and reused for every cell, which works because the add helper passes it to
     * setConstraints, which keeps its own copy.
     */
    private JComponent getTransactionPane()
    {
        GridBagLayout       gridbag     = new GridBagLayout();
        GridBagConstraints  c           = new GridBagConstraints();
        JPanel              transactionPane;
            
        transactionPane = new JPanel(gridbag);
        transactionPane.setBorder(BorderFactory.createTitledBorder("Transaction Settings"));
        
        //
        //  Isolation Level
        //
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,0,5,5);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        add(transactionPane, new JLabel("Isolation Level:"), gridbag, c);

        // These display strings are also the values prefs stores through setprefs and update, and
        // actionPerformed checks the selection against the Versioned literal.
        isolationLevel = new JComboBox(new String[]{   "Serializable",
                                                       "Repeatable Read",
                                                       "Read Committed",
                                                       "Versioned"});
        isolationLevel.setRenderer(new FBJComboBoxRenderer());        
        // Only this combo box has the panel as action listener, so changing it is what edits
        // updatability's list.
        isolationLevel.addActionListener(this);
        
        c.gridx = 1;
        c.gridy = 0;
                        
        add(transactionPane, isolationLevel, gridbag, c);
        
        //
        // Locking Discipline
        //
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0,0,5,5);
        
        add(transactionPane, new JLabel("Locking Discipline:"), gridbag, c);

        lockingDiscipline = new JComboBox(new String[]{  "Pessimistic",
                                                         "Optimistic",
                                                         "Deferred"});
                                                         
        lockingDiscipline.setRenderer(new FBJComboBoxRenderer());        
        
        c.gridx = 1;
        c.gridy = 1;
                
        add(transactionPane, lockingDiscipline, gridbag, c);
        
        //
        //  Updatability
        //
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0,0,5,5);
        
        add(transactionPane, new JLabel("Updatability:"), gridbag, c);
        
        updatability = new JComboBox(new String[]{  "Read Only",
                                                    "Read Write"});
                                                    
        updatability.setRenderer(new FBJComboBoxRenderer());                                                    
        
        c.gridx = 1;
        c.gridy = 2;
        add(transactionPane, updatability, gridbag, c);
        
        //
        // Commit Mode
        //
        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(0,0,5,5);
        add(transactionPane, new JLabel("Commit Mode:"), gridbag, c);

        commitMode = new JComboBox(new String[]{    "Auto Commit",
                                                    "Discrete Commit"});
                                         
        commitMode.setRenderer(new FBJComboBoxRenderer());                                                        
                                    
        c.gridx = 1;
        c.gridy = 3;
                                
        add(transactionPane, commitMode, gridbag, c);
        
        return transactionPane;
    }

    /**
     * Same grid scheme as the transaction panel: a fetch limit text field and a continuation combo
     * in rows 0 and 1, then the Append Results checkbox alone in row 2, column 0.
     */
    private JComponent getFetchPane()
    {
        GridBagLayout       gridbag     = new GridBagLayout();
        GridBagConstraints  c           = new GridBagConstraints();
        JPanel              fetchPane;
            
        fetchPane = new JPanel(gridbag);
        fetchPane.setBorder(BorderFactory.createTitledBorder("Fetch Limiting"));
        
        //
        //  Fetch Limit
        //
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,0,5,5);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        
        add(fetchPane, new JLabel("Fetch Limit:"), gridbag, c);

        fetchLimit = new JTextField();
        // focusLost restores the stored limit when this text is not an integer of 1 or more.
        fetchLimit.addFocusListener(this);
        
        c.gridx = 1;
        c.gridy = 0;
                        
        add(fetchPane, fetchLimit, gridbag, c);

        //
        //  Continuation
        //
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0,0,5,5);
        
        add(fetchPane, new JLabel("Continuation:"), gridbag, c);

        continuation = new JComboBox(new String[]{   "Stop", 
                                                     "Fetch All"});

        continuation.setRenderer(new FBJComboBoxRenderer());                                                             
        
        c.gridx = 1;
        c.gridy = 1;
                        
        add(fetchPane, continuation, gridbag, c);

        //
        //  Append Results
        //
        appendResults = new JCheckBox("Append Results");
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0,0,5,5);
        
        add(fetchPane, appendResults, gridbag, c);

        return fetchPane;
    }   
    
    
    /**
     * Stacks five checkboxes, a label and two radio buttons in column 0, rows 0 to 7. The radio
     * buttons share one ButtonGroup, so selecting one clears the other.
     */
    private JComponent getInterfacePane()
    {
		GridBagLayout       gridbag     = new GridBagLayout();
        GridBagConstraints  c           = new GridBagConstraints();
        JPanel              interfacePane;
            
        interfacePane = new JPanel(gridbag);
        interfacePane.setBorder(BorderFactory.createTitledBorder("Interface Details"));
        
        //
        //  Log Drawer Open
        //
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,0,5,5);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
                                      
        logDrawer = new JCheckBox("Log drawer open at startup");
        
        add(interfacePane, logDrawer, gridbag, c);
        
        //
        //  Modal Sheet
        //
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0,0,5,5);
        
        modalSheet = new JCheckBox("Use modal sheet to display SQL errors");
        
        add(interfacePane, modalSheet, gridbag, c);
        
        //
        //  Highlight SQL
        //
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0,0,5,5);
        
        highlightSQL = new JCheckBox("SQL highlighting on");
        
        add(interfacePane, highlightSQL, gridbag, c);
        
        //
        //  Unique SQL History
        //
        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(0,0,5,5);
        
        uniqueSQLHistory = new JCheckBox("Keep SQL history unique");
        
        add(interfacePane, uniqueSQLHistory, gridbag, c);
        
        //
        //  Display only first line of SQL statements in history
        //
        c.gridx = 0;
        c.gridy = 4;
        c.insets = new Insets(0,0,5,5);
        
        displayFirstLine = new JCheckBox("Display only first line in history");
        
        add(interfacePane, displayFirstLine, gridbag, c);
        
        //
        //  Content Browser Double Click Action
        //
        c.gridx = 0;
        c.gridy = 5;
        c.insets = new Insets(0,0,5,5);
        
        add(interfacePane, new JLabel("Content Browser Double Click action:"), gridbag, c);
        
        ButtonGroup group = new ButtonGroup();
        
        openContent =   new FBJRadioButton("Open Content", itemListener);                
        openDefinition = new FBJRadioButton("Open Definition", itemListener);
        
        group.add(openContent);
        group.add(openDefinition);

        c.gridx = 0;
        c.gridy = 6;
        c.insets = new Insets(0,0,5,5);
                
        add(interfacePane, openContent, gridbag, c);
        
        c.gridx = 0;
        c.gridy = 7;
        c.insets = new Insets(0,0,5,5);
                
        add(interfacePane, openDefinition, gridbag, c);
                
        return interfacePane;        
    }
     
    /**
     * Row 0 holds the expiry limit checkbox and a five-column text field, row 1 the expiry date
     * checkbox and a horizontal box of five date/time fields separated by labels, and row 2 a
     * disabled format hint under the box. fill is NONE so the narrow fields keep their preferred
     * width instead of stretching across the cell.
     */
    private JComponent getBackupsPane()
    {
		GridBagLayout       gridbag     = new GridBagLayout();
        GridBagConstraints  c           = new GridBagConstraints();
        JPanel              backupsPane;
            
        backupsPane = new JPanel(gridbag);
        backupsPane.setBorder(BorderFactory.createTitledBorder("Backup Settings"));
        
        //
        //  Backup Expiry Limit
        //
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,0,5,5);
        c.anchor = GridBagConstraints.WEST;
                                              
        expiryLimitCheck = new JCheckBox("Expiry Limit:");
        // Both expiry checkboxes report to actionPerformed, which keeps them mutually exclusive
        // and enables only the chosen group of fields.
        expiryLimitCheck.addActionListener(this);        
        add(backupsPane, expiryLimitCheck, gridbag, c);
        
        //
        //  Backup Expiry Limit
        //
        expiryLimit = new JTextField(5);
        // Starts disabled; update or actionPerformed enables it once the limit checkbox is
        // selected.
        expiryLimit.setEnabled(false);
        expiryLimit.addFocusListener(this);        
        c.gridx = 1;
        c.gridy = 0;
		c.fill = GridBagConstraints.NONE;
        add(backupsPane, expiryLimit, gridbag, c);
		
		//
		//  Backup Expiry Date
		//
		c.weightx = 0;
        c.gridx = 0;
        c.gridy = 1;
                                              
        expiryDateCheck = new JCheckBox("Expiry Date:");
        expiryDateCheck.addActionListener(this);                
		c.fill = GridBagConstraints.NONE;
        add(backupsPane, expiryDateCheck, gridbag, c);
		
        // The year field gets 4 columns when FBJManager.vers contains win and 3 otherwise; the
        // other date parts all get 2.
        if (FBJManager.vers.indexOf("win") != -1)
            expiryDateYear = new JTextField(4);
        else
            expiryDateYear = new JTextField(3);
            
		expiryDateMonth = new JTextField(2);
		expiryDateDay = new JTextField(2);
		expiryDateHour = new JTextField(2);
		expiryDateMinute = new JTextField(2);	
		
		// Must follow the creation of all five fields, since setEnableExpiryDate calls a method on
		// each of them.
		setEnableExpiryDate(false);
        
        expiryDateYear.addFocusListener(this);        
        expiryDateMonth.addFocusListener(this);
        expiryDateDay.addFocusListener(this);
        expiryDateHour.addFocusListener(this);
        expiryDateMinute.addFocusListener(this);
		
		Box expiryDateBox = Box.createHorizontalBox();
		expiryDateBox.setEnabled(false);
		expiryDateBox.add(expiryDateYear);
		expiryDateBox.add(new JLabel("-"));
		expiryDateBox.add(expiryDateMonth);
		expiryDateBox.add(new JLabel("-"));
		expiryDateBox.add(expiryDateDay);
		expiryDateBox.add(Box.createHorizontalStrut(5));
		expiryDateBox.add(expiryDateHour);
		expiryDateBox.add(new JLabel(":"));
		expiryDateBox.add(expiryDateMinute);		
		        
        // c.gridy is still 1 here, so the date box lands beside its checkbox; the hint label in
        // row 2 keeps gridx 1 and sits directly under it.
        c.gridx = 1;
        add(backupsPane, expiryDateBox, gridbag, c);       
		
		c.gridy = 2;		
        JLabel bspLabel = new JLabel("(YYYY-MM-DD HH:SS)");
		bspLabel.setEnabled(false);
		add(backupsPane, bspLabel, gridbag, c);
                
        return backupsPane;                
    }

	/**
	 * Enables or disables the five date fields together; update, setDefaults and actionPerformed
	 * call it so the fields track expiryDateCheck.
	 */
	private void setEnableExpiryDate(boolean enable)
	{
		expiryDateYear.setEnabled(enable);
		expiryDateMonth.setEnabled(enable);
		expiryDateDay.setEnabled(enable);
		expiryDateHour.setEnabled(enable);
		expiryDateMinute.setEnabled(enable);
	}
	
    /**
     * Restore Defaults sits at the left, Cancel and OK at the right, pushed apart by horizontal
     * glue with a 5-pixel strut between Cancel and OK. Each button reports to actionPerformed,
     * which tells them apart by action command.
     */
    private JComponent getButtonPane()
    {
        FBJButton          restore;
        FBJButton          cancel;
        
        restore = new FBJButton("Restore Defaults", this);        
        cancel  = new FBJButton("Cancel", this);        
        ok      = new FBJButton("OK", this);
        
        JPanel pane = new JPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
        pane.add(restore);
        pane.add(Box.createHorizontalGlue());
        pane.add(cancel);
        pane.add(Box.createHorizontalStrut(5));
        pane.add(ok);

        return pane;        
    }
    
    /**
     * Registers the constraints for one component with the given layout and then adds it; since
     * GridBagLayout stores a copy, callers can keep changing the same constraints object for the
     * next cell.
     */
    private void add(JComponent pane, JComponent c, 
                                      GridBagLayout g, 
                                      GridBagConstraints gbc) {
        g.setConstraints(c, gbc);
        pane.add(c);
    }
    
    /**
     * Copies every widget value into prefs and runs only when OK is pressed. Combo selections are
     * stored as their display text, continuation by index, and the double-click choice from
     * doubleClickAction rather than from the radio buttons.
     */
    private void setprefs () 
    {
        //
        //  Transaction Pane
        //
        prefs.setIsolationLevel((String)isolationLevel.getSelectedItem());
        prefs.setLockingDiscipline((String)lockingDiscipline.getSelectedItem());
        prefs.setUpdatability((String)updatability.getSelectedItem());
        prefs.setCommitMode((String)commitMode.getSelectedItem());
        
        //
        //  Fetch Pane
        //
        try
        {
            // Empty or non-numeric text throws NumberFormatException, which is caught so the
            // previous fetch limit in prefs stays as it was.
            prefs.setFetchLimit(Integer.parseInt(fetchLimit.getText()));
        }
        catch (Exception e) 
        {
            // Must be a weird value typed into the field so leave it
        }
        
        prefs.setFetchContinuation(continuation.getSelectedIndex());
        prefs.setAppendResult(appendResults.isSelected());
        
        //
        //  Interface Pane
        //
        prefs.setLogDrawer(logDrawer.isSelected());   
        prefs.setModalSheet(modalSheet.isSelected());
        prefs.setHighlightSQL(highlightSQL.isSelected());
        prefs.setUniqueSQLHistory(uniqueSQLHistory.isSelected());
        prefs.setDisplayFirstLine(displayFirstLine.isSelected());
        prefs.setDoubleClickAction(doubleClickAction);
        
        //
        //  Backups Pane
        //
        prefs.setUseBackupExpiryLimit(expiryLimitCheck.isSelected());
        try
        {
            // As with the fetch limit, an unparsable expiry limit leaves the stored value
            // unchanged while the use-limit flag above is still written.
            prefs.setBackupExpiryLimit(Integer.parseInt(expiryLimit.getText()));
        }
        catch (Exception e)
        {
            // Must be a weird value typed into the field so leave it
        }        
        
        // The five date texts are joined without separators, so parts at their normalised widths
        // of 4+2+2+2+2 give the 12 characters that update's substring calls rely on.
        prefs.setUseBackupExpiryDate(expiryDateCheck.isSelected());
		prefs.setBackupExpiryDate
			(expiryDateYear.getText() + 
			 expiryDateMonth.getText() +
			 expiryDateDay.getText() +
			 expiryDateHour.getText() + 
			 expiryDateMinute.getText());                                
    }
    
    /**
     * Resets only the widgets; prefs is untouched until OK runs setprefs. isolationLevel is set
     * before updatability so its action event restores Read Write if Versioned had removed it,
     * letting Read Write be selected on the next line.
     */
    private void setDefaults () 
    {
        isolationLevel.setSelectedItem("Repeatable Read");
        lockingDiscipline.setSelectedItem("Deferred");
        updatability.setSelectedItem("Read Write");
        commitMode.setSelectedItem("Auto Commit");
        fetchLimit.setText(String.valueOf(1000));
        continuation.setSelectedIndex(0);
        appendResults.setSelected(true);
        logDrawer.setSelected(true);
        modalSheet.setSelected(true);
        highlightSQL.setSelected(true);
        uniqueSQLHistory.setSelected(true);
        displayFirstLine.setSelected(true);
        
        // Only the radio button is set here; doubleClickAction changes through itemListener's
        // handler, not in this method.
        openDefinition.setSelected(true);
                		
		// The limit text is reset while its checkbox is cleared and the field disabled, the same
		// state actionPerformed produces when the box is unticked.
		expiryLimit.setText(String.valueOf(25));
		expiryLimit.setEnabled(false);
		expiryLimitCheck.setSelected(false);
		
        // Default expiry date as YYYYMMDDHHMM
        String date = "200001010000";
        
       		// The default string is split at offsets 4, 6, 8 and 10 exactly as update splits the
       		// stored date.
       		expiryDateYear.setText(date.substring(0, 4));
       		expiryDateMonth.setText(date.substring(4, 6));
       		expiryDateDay.setText(date.substring(6, 8));
       		expiryDateHour.setText(date.substring(8, 10));
       		expiryDateMinute.setText(date.substring(10, 12));
		
		expiryDateCheck.setSelected(false);		
		setEnableExpiryDate(false);
    }
    
    /**
     * Dispatches on the event source: the isolation combo, the two expiry checkboxes, and
     * otherwise the three buttons by action command.
     */
    public void actionPerformed (ActionEvent event)
    {
        Object obj = event.getSource();
        
        if (obj == isolationLevel)
        {
            // The check is by reference and matches because the selected item is the same interned
            // literal used to fill the list. Choosing Versioned removes Read Write and forces Read
            // Only; any other level re-adds Read Write only when the list has shrunk to one item,
            // so it is not added twice.
            if (isolationLevel.getSelectedItem() == "Versioned")
            {
                updatability.removeItem("Read Write");
                updatability.setSelectedIndex(0);
            }
            else if (updatability.getItemCount() == 1)
            {
                updatability.addItem("Read Write");
            }
        }
		else if (obj == expiryLimitCheck)
		{
			// setSelected on the other checkbox raises no action event, so this branch disables
			// the other group's fields itself to keep the two expiry modes exclusive.
			if (expiryLimitCheck.isSelected())
			{
				expiryLimit.setEnabled(true);
				expiryDateCheck.setSelected(false);
                setEnableExpiryDate(false);
			}
			else
			{
				expiryLimit.setEnabled(false);
			}
		}
		else if (obj == expiryDateCheck)
		{
			if (expiryDateCheck.isSelected())
			{
                setEnableExpiryDate(true);
				expiryLimitCheck.setSelected(false);
				expiryLimit.setEnabled(false);
			}
			else
			{
                setEnableExpiryDate(false);
			}
		}
        else
        {
            String arg = event.getActionCommand();
            // Restore Defaults changes only the widgets, Cancel closes without writing anything,
            // and OK writes every value with setprefs before disposing.
            if (arg.equals("Restore Defaults"))
            {
                setDefaults ();
            }
            else if (arg.equals("Cancel"))
            {
                dispose();
            }
            else if (arg.equals("OK"))
            {
                setprefs ();
                dispose();
            }
        }
    }
    
    public void focusGained (FocusEvent event)
    {
    }
    
    /**
     * Validates a field when it loses focus: text that parses to an integer in range is kept, with
     * date parts rewritten in normalised form, and anything else is replaced by the value
     * currently in prefs. x stays -1 when parsing throws, which marks the field for restoring.
     */
    public void focusLost (FocusEvent event)
    {
        Object obj = event.getSource();
        
        if (obj == fetchLimit)
        {
            // Example: 0 or -5 become -1 and abc leaves -1, so the text reverts to
            // prefs.getFetchLimit(); 250 passes and is left as typed.
            int x = -1;
            
            try
            {
                x = Integer.parseInt (fetchLimit.getText());
                if (x < 1)
                    x = -1;
            }
            catch (Exception e) 
            {
            }
            
            if (x < 1)
                fetchLimit.setText(String.valueOf(prefs.getFetchLimit()));
        }
		else if (obj == expiryLimit)
		{
            int x = -1;
            
            try
            {
                x = Integer.parseInt (expiryLimit.getText());
                if (x < 1)
                    x = -1;
            }
            catch (Exception e) 
            {
            }
            
            if (x < 1)
                expiryLimit.setText(String.valueOf(prefs.getBackupExpiryLimit()));                
		}
		else if (obj == expiryDateYear)
		{
            int x = -1;
            
            try
            {
                x = Integer.parseInt (expiryDateYear.getText());
                // Accepts 1995 to 9999 and writes the parsed value back, so 02500 is shown as
                // 2500; anything else reverts to the first four characters of the stored date.
                if (x < 1995 || x > 9999)
                    x = -1;
                else
                    expiryDateYear.setText(String.valueOf(x));                    
            }
            catch (Exception e) 
            {
            }
            
            if (x == -1)
                expiryDateYear.setText(prefs.getBackupExpiryDate().substring(0, 4));
		}
		else if (obj == expiryDateMonth)
		{
            int x = -1;
            
            try
            {
                x = Integer.parseInt (expiryDateMonth.getText());
                // tmp is the parsed value without leading zeros, so 3 or 003 is shown as 03 and 11
                // stays 11; 0 and 13 fall back to offsets 4-5 of the stored date.
                String tmp = String.valueOf(x);
                if (x < 1 || x > 12)
                    x = -1;
                else
                {
                    if (x < 10 && tmp.length() < 2)
                        expiryDateMonth.setText("0" + tmp);                    
                    else
                        expiryDateMonth.setText(tmp);
                }
            }
            catch (Exception e) 
            {
            }
            
            if (x == -1)                        
                expiryDateMonth.setText(prefs.getBackupExpiryDate().substring(4, 6));                
		}
		else if (obj == expiryDateDay)
		{
            int x = -1;
            
            try
            {
                // Days 1 to 31 are accepted for every month, so 31 passes even for a 30-day month;
                // 7 is shown as 07 and 32 reverts to offsets 6-7 of the stored date.
                x = Integer.parseInt (expiryDateDay.getText());
                String tmp = String.valueOf(x);
                if (x < 1 || x > 31)
                    x = -1;
                else
                {
                    if (x < 10 && tmp.length() < 2)
                        expiryDateDay.setText("0" + tmp);                    
                    else
                        expiryDateDay.setText(tmp);
                }
            }
            catch (Exception e) 
            {
            }
            
            if (x == -1)                        
                expiryDateDay.setText(prefs.getBackupExpiryDate().substring(6, 8));
		}
		else if (obj == expiryDateHour)
		{
            int x = -1;
            
            try
            {
                x = Integer.parseInt (expiryDateHour.getText());
                String tmp = String.valueOf(x);
                // Unlike month and day, 0 is a valid hour and is shown as 00; 24 reverts to
                // offsets 8-9 of the stored date.
                if (x < 0 || x > 23)
                    x = -1;
                else
                {
                    if (x < 10 && tmp.length() < 2)
                        expiryDateHour.setText("0" + tmp);                    
                    else
                        expiryDateHour.setText(tmp);
                }
            }
            catch (Exception e) 
            {
            }
            
            if (x == -1)           
                expiryDateHour.setText(prefs.getBackupExpiryDate().substring(8, 10));
		}
		else if (obj == expiryDateMinute)
		{
            int x = -1;
            
            try
            {
                x = Integer.parseInt (expiryDateMinute.getText());
                String tmp = String.valueOf(x);
                // Minutes 0 to 59 are accepted and padded to two digits, so 5 becomes 05; 60
                // reverts to offsets 10-11 of the stored date.
                if (x < 0 || x > 59)
                    x = -1;
                else
                {
                    if (x < 10 && tmp.length() < 2)
                        expiryDateMinute.setText("0" + tmp);
                    else
                        expiryDateMinute.setText(tmp);
                }
            }
            catch (Exception e) 
            {
            }
            
            if (x == -1)            
                expiryDateMinute.setText(prefs.getBackupExpiryDate().substring(10, 12));
		}	    
    }
    
    /**
     * Maps a radio button's label to the double-click code, 0 for Open Content and 1 for Open
     * Definition, and stores it in the outer panel's doubleClickAction for setprefs to read.
     */
    class FBJItemListener implements ItemListener 
    {
		public void itemStateChanged (ItemEvent event)
		{
    		AbstractButton button = (AbstractButton)event.getItemSelectable();
    		
    		String label = button.getText();
    		
    		if (label == "Open Content")
    		    doubleClickAction = 0;
    		else if (label == "Open Definition")
    		    doubleClickAction = 1;
		}
    }    
}
