/*
 * Builds a preferences window that edits the shared preferences object held in FBJManager.prefs:
 * transaction settings, fetch limiting, interface options, the content browser double-click action
 * and backup expiry. The constructor stacks five sections. update() then copies the stored values
 * into the controls, and only the OK button writes them back through setprefs(), so Cancel
 * discards edits. Focus-loss handlers check each typed number as the user leaves the field and
 * restore the stored value when the text is out of range or does not parse. actionPerformed links
 * the controls, for instance making the two backup expiry modes exclusive.
 */
package com.jalralio.manager.prefs;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJRadioButton;
import com.jalralio.manager.util.FBJTextField;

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

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Acts as the action listener for the isolation combo, the backup checkboxes and the buttons, and
 * as the focus listener for every numeric text field, so the handlers below branch on the event
 * source.
 */
public class FBJPreferencesPanel extends JFrame implements ActionListener,FocusListener,FBJConstants
{
    /**
     * Fixed window size in pixels; the frame is made non-resizable, so all five sections must fit
     * in 360 by 750.
     */
    private int WIDTH = 360;
    private int HEIGHT = 750;

    private JComponent contentPane;
    private JComponent transactionPane;
    private JComponent fetchPane;
    private JComponent interfacePane;

    /**
     * Created by the pane builders during construction; update(), setprefs() and setDefaults()
     * assume every one of them already exists.
     */
    private FBJComboBox isolationLevel;
    private FBJComboBox lockingDiscipline;
    private FBJComboBox updatability;
    private FBJComboBox commitMode;
    private FBJTextField fetchLimit;
    private FBJComboBox continuation;
    private FBJCheckBox appendResults;
    private FBJCheckBox logDrawer;
    private FBJCheckBox modalSheet;
    private FBJCheckBox highlightSQL;
    private FBJCheckBox uniqueSQLHistory;
    private FBJCheckBox displayFirstLine;

    private FBJCheckBox expiryLimitCheck;
    private FBJTextField expiryLimit;

    private FBJCheckBox expiryDateCheck;
    private FBJTextField expiryDateYear;
    private FBJTextField expiryDateMonth;
    private FBJTextField expiryDateDay;
    private FBJTextField expiryDateHour;
    private FBJTextField expiryDateMinute;

    /**
     * Radio pair placed in one ButtonGroup by getInterfacePane(); selected by update() and
     * setDefaults().
     */
    FBJRadioButton openContent;
    FBJRadioButton openDefinition;
    /**
     * Action code saved on OK: 0 means open content, 1 means open definition; FBJItemListener
     * keeps it in step with the radio that gets selected.
     */
    private int doubleClickAction = 1;

    FBJButton ok;

    private ItemListener itemListener = new FBJItemListener();

    /**
     * Captured once when the frame is built; every load, save and revert in this class reads or
     * writes this same object.
     */
    private FBJPreferences prefs = FBJManager.prefs;

    private FBJMenuBar menuBar;

    /**
     * Sections are added top to bottom in display order, and each builder creates and stores its
     * controls as fields, so the controls hold no stored values until update() is called.
     */
    public FBJPreferencesPanel()
    {
        setTitle("Preferences");
        setResizable(false);
        setSize(new Dimension(WIDTH,HEIGHT));

        contentPane = new JPanel();
        contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));
        contentPane.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
        contentPane.add(getTransactionPane());
        contentPane.add(getFetchPane());
        contentPane.add(getInterfacePane());
        contentPane.add(getBackupsPane());
        contentPane.add(getButtonPane());
        getContentPane().add(contentPane);

        menuBar = new FBJMenuBar(this);
        setJMenuBar(menuBar);
    }

    /**
     * Registers with FBJMenuBar only on a change from hidden to showing, and unregisters only on a
     * change from showing to hidden, so calls that leave visibility unchanged do not touch the
     * registration.
     */
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            if (!isShowing())
            {
                FBJMenuBar.addFrame(this);
            }
        }
        else if (isShowing())
        {
            FBJMenuBar.removeFrame(this);
        }
        super.setVisible(visible);
    }

    /**
     * Loads every control from prefs, overwriting any edits that were not saved with OK.
     */
    public void update()
    {
        isolationLevel.setSelectedItem(prefs.getIsolationLevel());
        lockingDiscipline.setSelectedItem(prefs.getLockingDiscipline());
        updatability.setSelectedItem(prefs.getUpdatability());
        commitMode.setSelectedItem(prefs.getCommitMode());
        fetchLimit.setText(String.valueOf(prefs.getFetchLimit()));
        // Continuation is stored as a list index: 0 is Stop and 1 is Fetch All.
        continuation.setSelectedIndex(prefs.getFetchContinuation());
        appendResults.setSelected(prefs.getAppendResult());
        logDrawer.setSelected(prefs.getLogDrawer());
        modalSheet.setSelected(prefs.getModalSheet());
        highlightSQL.setSelected(prefs.getHighlightSQL());
        uniqueSQLHistory.setSelected(prefs.getUniqueSQLHistory());
        displayFirstLine.setSelected(prefs.getDisplayFirstLine());
        doubleClickAction = prefs.getDoubleClickAction();
        // Any stored value other than 0 selects Open Definition.
        if (doubleClickAction==0)
        {
            openContent.setSelected(true);
        }
        else
        {
            openDefinition.setSelected(true);
        }
        expiryLimitCheck.setSelected(prefs.getUseBackupExpiryLimit());
        expiryLimit.setText(String.valueOf(prefs.getBackupExpiryLimit()));
        // The limit field is enabled only while its checkbox is ticked, the same rule
        // actionPerformed applies.
        expiryLimit.setEnabled(prefs.getUseBackupExpiryLimit());
        expiryDateCheck.setSelected(prefs.getUseBackupExpiryDate());
        setEnableExpiryDate(prefs.getUseBackupExpiryDate());
        // stored as YYYYMMDDHHMM
        String s = prefs.getBackupExpiryDate();
        expiryDateYear.setText(s.substring(0,4));
        expiryDateMonth.setText(s.substring(4,6));
        expiryDateDay.setText(s.substring(6,8));
        expiryDateHour.setText(s.substring(8,10));
        expiryDateMinute.setText(s.substring(10,12));

        ok.setEnabled(true);

        ok.requestFocus();
    }

    /**
     * Two-column grid with labels in column 0 and combo boxes in column 1, one row per setting.
     * The constraints object is reused, so each row resets gridx, gridy and insets while anchor
     * and fill carry over from the first row.
     */
    private JComponent getTransactionPane()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createTitledBorder("Transaction Settings"));

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,0,5,5);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(panel,new FBJLabel("Isolation Level:"),layout,c);

        isolationLevel = new FBJComboBox(new Object[]{"Serializable","Repeatable Read","Read Committed","Versioned"},false,false);
        isolationLevel.setRenderer(new FBJComboBoxRenderer());
        // Only the isolation combo reports actions, because its choice changes which updatability
        // entries are offered.
        isolationLevel.addActionListener(this);
        c.gridx = 1;
        c.gridy = 0;
        add(panel,isolationLevel,layout,c);

        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0,0,5,5);
        add(panel,new FBJLabel("Locking Discipline:"),layout,c);

        lockingDiscipline = new FBJComboBox(new Object[]{"Pessimistic","Optimistic","Deferred"},false,false);
        lockingDiscipline.setRenderer(new FBJComboBoxRenderer());
        c.gridx = 1;
        c.gridy = 1;
        add(panel,lockingDiscipline,layout,c);

        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0,0,5,5);
        add(panel,new FBJLabel("Updatability:"),layout,c);

        updatability = new FBJComboBox(new Object[]{"Read Only","Read Write"},false,false);
        updatability.setRenderer(new FBJComboBoxRenderer());
        c.gridx = 1;
        c.gridy = 2;
        add(panel,updatability,layout,c);

        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(0,0,5,5);
        add(panel,new FBJLabel("Commit Mode:"),layout,c);

        commitMode = new FBJComboBox(new Object[]{"Auto Commit","Discrete Commit"},false,false);
        commitMode.setRenderer(new FBJComboBoxRenderer());
        c.gridx = 1;
        c.gridy = 3;
        add(panel,commitMode,layout,c);

        return panel;
    }

    /**
     * The limit field is checked on focus loss, not on each keystroke.
     */
    private JComponent getFetchPane()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createTitledBorder("Fetch Limiting"));

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,0,5,5);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(panel,new FBJLabel("Fetch Limit:"),layout,c);

        fetchLimit = new FBJTextField();
        fetchLimit.addFocusListener(this);
        c.gridx = 1;
        c.gridy = 0;
        add(panel,fetchLimit,layout,c);

        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0,0,5,5);
        add(panel,new FBJLabel("Continuation:"),layout,c);

        // Entry order matters because the selected index is what gets stored: 0 for Stop, 1 for
        // Fetch All.
        continuation = new FBJComboBox(new String[]{"Stop","Fetch All"},false,false);
        continuation.setRenderer(new FBJComboBoxRenderer());
        c.gridx = 1;
        c.gridy = 1;
        add(panel,continuation,layout,c);

        // The checkbox sits in column 0 of row 2 and leaves column 1 empty.
        appendResults = new FBJCheckBox("Append Results");
        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0,0,5,5);
        add(panel,appendResults,layout,c);

        // Removed from keyboard focus traversal, so tabbing skips the continuation combo.
        continuation.setFocusable(false);

        return panel;
    }

    /**
     * Single-column list of option checkboxes, followed by a label and the double-click radio
     * pair.
     */
    private JComponent getInterfacePane()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createTitledBorder("Interface Details"));

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,0,5,5);
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;

        logDrawer = new FBJCheckBox("Log drawer open at startup");
        add(panel,logDrawer,layout,c);

        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(0,0,5,5);

        modalSheet = new FBJCheckBox("Use modal sheet to display SQL errors");
        add(panel,modalSheet,layout,c);

        c.gridx = 0;
        c.gridy = 2;
        c.insets = new Insets(0,0,5,5);

        highlightSQL = new FBJCheckBox("SQL highlighting on");
        add(panel,highlightSQL,layout,c);

        c.gridx = 0;
        c.gridy = 3;
        c.insets = new Insets(0,0,5,5);

        uniqueSQLHistory = new FBJCheckBox("Keep SQL history unique");
        add(panel,uniqueSQLHistory,layout,c);

        c.gridx = 0;
        c.gridy = 4;
        c.insets = new Insets(0,0,5,5);

        displayFirstLine = new FBJCheckBox("Display only first line in history");
        add(panel,displayFirstLine,layout,c);

        c.gridx = 0;
        c.gridy = 5;
        c.insets = new Insets(0,0,5,5);
        add(panel,new FBJLabel("Content Browser Double Click action:"),layout,c);

        // The group allows only one of the two radios to be selected; each radio also reports its
        // state changes to itemListener.
        ButtonGroup bg = new ButtonGroup();
        openContent = new FBJRadioButton("Open Content",itemListener);
        openDefinition = new FBJRadioButton("Open Definition",itemListener);
        bg.add(openContent);
        bg.add(openDefinition);

        c.gridx = 0;
        c.gridy = 6;
        c.insets = new Insets(0,0,5,5);
        add(panel,openContent,layout,c);

        c.gridx = 0;
        c.gridy = 7;
        c.insets = new Insets(0,0,5,5);
        add(panel,openDefinition,layout,c);

        return panel;
    }

    /**
     * Backup expiry can be a count limit or a date, each behind its own checkbox. gridx and gridy
     * keep their RELATIVE defaults for the first component, so the limit checkbox takes the first
     * cell before explicit cells are set.
     */
    private JComponent getBackupsPane()
    {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createTitledBorder("Backup Settings"));

        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(0,0,5,5);
        c.anchor = GridBagConstraints.WEST;

        expiryLimitCheck = new FBJCheckBox("Expiry Limit:");
        expiryLimitCheck.addActionListener(this);
        add(panel,expiryLimitCheck,layout,c);

        // Five-column field, disabled until its checkbox is ticked or update() enables it.
        expiryLimit = new FBJTextField(5);
        expiryLimit.setEnabled(false);
        expiryLimit.addFocusListener(this);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        add(panel,expiryLimit,layout,c);

        c.weightx = 0;
        c.gridx = 0;
        c.gridy = 1;
        expiryDateCheck = new FBJCheckBox("Expiry Date:");
        expiryDateCheck.addActionListener(this);
        c.fill = GridBagConstraints.NONE;
        add(panel,expiryDateCheck,layout,c);

        // the year field needs a wider column on Windows
        if (FBJManager.vers.indexOf("win")!=-1) {
            expiryDateYear = new FBJTextField(4);
        }
        else {            
            expiryDateYear = new FBJTextField(3);
        }
        expiryDateMonth = new FBJTextField(2);
        expiryDateDay = new FBJTextField(2);
        expiryDateHour = new FBJTextField(2);
        expiryDateMinute = new FBJTextField(2);

        // The date fields start disabled; the expiry date checkbox or update() enables them.
        setEnableExpiryDate(false);
        expiryDateYear.addFocusListener(this);
        expiryDateMonth.addFocusListener(this);
        expiryDateDay.addFocusListener(this);
        expiryDateHour.addFocusListener(this);
        expiryDateMinute.addFocusListener(this);

        // Lays the fields out as year-month-day, then hour:minute, with separator labels and a
        // 5-pixel strut between the date and the time.
        Box box = Box.createHorizontalBox();
        box.setEnabled(false);
        box.add(expiryDateYear);
        box.add(new FBJLabel("-"));
        box.add(expiryDateMonth);
        box.add(new FBJLabel("-"));
        box.add(expiryDateDay);
        box.add(Box.createHorizontalStrut(5));
        box.add(expiryDateHour);
        box.add(new FBJLabel(":"));
        box.add(expiryDateMinute);
        c.gridx = 1;
        add(panel,box,layout,c);

        // gridx stays 1 from the row above, so the format hint sits under the date fields.
        c.gridy = 2;
        FBJLabel label = new FBJLabel("(YYYY-MM-DD HH:SS)");
        label.setEnabled(false);
        add(panel,label,layout,c);

        return panel;
    }

    /**
     * Turns all five date fields on or off together; the checkbox that controls them stays
     * enabled.
     */
    private void setEnableExpiryDate(boolean flag)
    {
        expiryDateYear.setEnabled(flag);
        expiryDateMonth.setEnabled(flag);
        expiryDateDay.setEnabled(flag);
        expiryDateHour.setEnabled(flag);
        expiryDateMinute.setEnabled(flag);
    }

    /**
     * actionPerformed identifies these buttons by their text, so renaming a label means changing
     * the matching command string there too.
     */
    private JComponent getButtonPane()
    {
        FBJButton defaults = new FBJButton("Restore Defaults",this);
        FBJButton cancel = new FBJButton("Cancel",this);
        ok = new FBJButton("OK",this);

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
        panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
        panel.add(defaults);
        panel.add(Box.createHorizontalGlue());
        panel.add(cancel);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(ok);

        return panel;
    }

    /**
     * GridBagLayout.setConstraints stores a copy of the constraints, which lets the caller change
     * and reuse the same constraints object for the next component.
     */
    private void add(JComponent container,JComponent c,GridBagLayout g,GridBagConstraints gc)
    {
        g.setConstraints(c,gc);
        container.add(c);
    }

    /**
     * Writes every control into prefs and is called only from the OK branch. If the fetch limit or
     * expiry limit text fails to parse, that stored number stays as it was, and the other settings
     * are still saved.
     */
    private void setprefs()
    {
        prefs.setIsolationLevel((String) isolationLevel.getSelectedItem());
        prefs.setLockingDiscipline((String) lockingDiscipline.getSelectedItem());
        prefs.setUpdatability((String) updatability.getSelectedItem());
        prefs.setCommitMode((String) commitMode.getSelectedItem());
        try {
            prefs.setFetchLimit(Integer.parseInt(fetchLimit.getText()));
        }catch (Exception e){}
        prefs.setFetchContinuation(continuation.getSelectedIndex());
        prefs.setAppendResult(appendResults.isSelected());
        prefs.setLogDrawer(logDrawer.isSelected());
        prefs.setModalSheet(modalSheet.isSelected());
        prefs.setHighlightSQL(highlightSQL.isSelected());
        prefs.setUniqueSQLHistory(uniqueSQLHistory.isSelected());
        prefs.setDisplayFirstLine(displayFirstLine.isSelected());
        prefs.setDoubleClickAction(doubleClickAction);
        prefs.setUseBackupExpiryLimit(expiryLimitCheck.isSelected());
        try {
            prefs.setBackupExpiryLimit(Integer.parseInt(expiryLimit.getText()));
        }catch (Exception e){}
        prefs.setUseBackupExpiryDate(expiryDateCheck.isSelected());
        // Joins the fields in the YYYYMMDDHHMM order that update() slices. focusLost pads month,
        // day, hour and minute to two digits (typed "5" becomes "05"), which keeps each part at
        // its expected offset.
        prefs.setBackupExpiryDate(expiryDateYear.getText()+expiryDateMonth.getText()+expiryDateDay.getText()+expiryDateHour.getText()+expiryDateMinute.getText());
    }

    /**
     * Resets the controls only; nothing reaches prefs until OK is pressed, so Cancel after Restore
     * Defaults keeps the old stored values.
     */
    private void setDefaults()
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
        openDefinition.setSelected(true);
        expiryLimit.setText(String.valueOf(25));
        expiryLimit.setEnabled(false);
        expiryLimitCheck.setSelected(false);
        // The default date string is sliced at the same offsets update() uses for the stored one.
        expiryDateYear.setText("200001010000".substring(0,4));
        expiryDateMonth.setText("200001010000".substring(4,6));
        expiryDateDay.setText("200001010000".substring(6,8));
        expiryDateHour.setText("200001010000".substring(8,10));
        expiryDateMinute.setText("200001010000".substring(10,12));
        expiryDateCheck.setSelected(false);
        setEnableExpiryDate(false);
    }

    /**
     * Checks the source first for the isolation combo and the two backup checkboxes; any other
     * event is routed by its action command text.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        if (source==isolationLevel)
        {
            // Versioned allows only Read Only, so Read Write is removed and index 0 is selected.
            // Leaving Versioned adds Read Write back only when a single entry remains, so
            // switching back and forth never adds it twice.
            if (isolationLevel.getSelectedItem()=="Versioned")
            {
                updatability.removeItem("Read Write");
                updatability.setSelectedIndex(0);
            }
            else
            {
                if (updatability.getItemCount()==1)
                {
                    updatability.addItem("Read Write");
                }
            }
            return;
        }
        // Ticking one expiry mode unticks the other and disables its fields, so these handlers
        // never leave both selected; unticking a mode only disables its own fields.
        if (source==expiryLimitCheck) {
            if (expiryLimitCheck.isSelected()) {
                expiryLimit.setEnabled(true);
                expiryDateCheck.setSelected(false);
                setEnableExpiryDate(false);
                expiryLimit.requestFocus();
            }
            else {
                expiryLimit.setEnabled(false);
            }
            return;
        }
        if (source==expiryDateCheck) {
            if (expiryDateCheck.isSelected()) {
                setEnableExpiryDate(true);
                expiryLimitCheck.setSelected(false);
                expiryLimit.setEnabled(false);
                expiryDateYear.requestFocus();
            }
            else {
                setEnableExpiryDate(false);
            }
            return;
        }


        String command = e.getActionCommand();
        // Cancel hides the window without touching prefs; OK saves first and then hides.
        if (command.equals("Restore Defaults"))
        {
            setDefaults();
        }
        else if (command.equals("Cancel"))
        {
            setVisible(false);
        }
        else if (command.equals("OK"))
        {
            setprefs();
            setVisible(false);
        }
    }

    /**
     * Maps the text of the selected radio to the action code, 0 for Open Content and 1 for Open
     * Definition, and setprefs() later saves it.
     */
    class FBJItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent e)
        {
            AbstractButton button = (AbstractButton) e.getItemSelectable();
            String command = button.getText();
            if (command=="Open Content")
            {
                doubleClickAction = 0;
            }
            else if (command=="Open Definition")
            {
                doubleClickAction = 1;
            }
        }
    }

    public void focusGained(FocusEvent e) {

    }

    /**
     * On bad input, restores the field that lost focus from prefs rather than from its previous
     * text, so earlier edits to that field that were not saved are lost as well.
     */
    public void focusLost(FocusEvent e) {
        Object source = e.getSource();
        if (source == fetchLimit) {
            // -1 marks the entry invalid; values below 1 and text that does not parse both revert.
            // For example "0" or "abc" brings back the stored limit, while "250" stays in the
            // field.
            int limit=-1;
            try {
                limit = Integer.parseInt(fetchLimit.getText());
                if (limit<1) {
                    limit=-1;
                }
            }catch (Exception ex){}            
            if (limit<1) {
                fetchLimit.setText(String.valueOf(prefs.getFetchLimit()));
            }
        }
        else if (source == expiryLimit) {
            int limit=-1;
            try {
                limit = Integer.parseInt(expiryLimit.getText());
                if (limit<1) {
                    limit=-1;
                }
            }catch (Exception ex){}
            if (limit<1) {
                expiryLimit.setText(String.valueOf(prefs.getBackupExpiryLimit()));
            }
        }
        else if (source == expiryDateYear) {
            // Accepts 1995 through 9999 and rewrites the text as the parsed number, so "01999"
            // becomes "1999"; any other input restores the first four stored characters.
            int fieldValue=-1;
            try {
                fieldValue = Integer.parseInt(expiryDateYear.getText());
                if (fieldValue<1995 || fieldValue>9999) {
                    fieldValue=-1;
                }
                else {
                    expiryDateYear.setText(String.valueOf(fieldValue));
                }
            }catch (Exception ex){}
            if (fieldValue==-1) {
                expiryDateYear.setText(prefs.getBackupExpiryDate().substring(0,4));
            }
        }
        else if (source == expiryDateMonth) {
            int fieldValue=-1;
            try {
                fieldValue = Integer.parseInt(expiryDateMonth.getText());
                // Rebuilding the text from the parsed number drops extra leading zeros and pads
                // one digit: "007" and "7" both become "07", and "13" or "x" revert to stored
                // characters 4-5.
                String checkString = String.valueOf(fieldValue);
                if (fieldValue<1 || fieldValue>12) {
                    fieldValue=-1;
                }
                else {
                    if (fieldValue<10 && checkString.length()<2) {
                        expiryDateMonth.setText("0"+checkString);
                    }
                    else {
                        expiryDateMonth.setText(checkString);
                    }
                }
            }catch (Exception ex){}
            if (fieldValue==-1) {
                expiryDateMonth.setText(prefs.getBackupExpiryDate().substring(4,6));
            }
        }
        else if (source == expiryDateDay) {
            int fieldValue=-1;
            try {
                fieldValue = Integer.parseInt(expiryDateDay.getText());
                String checkString = String.valueOf(fieldValue);
                // Accepts any day from 1 to 31 whatever the month, padded the same way as the
                // month; other input reverts to stored characters 6-7.
                if (fieldValue<1 || fieldValue>31) {
                    fieldValue=-1;
                }
                else {
                    if (fieldValue<10 && checkString.length()<2) {
                        expiryDateDay.setText("0"+checkString);
                    }
                    else {
                        expiryDateDay.setText(checkString);
                    }
                }
            }catch (Exception ex){}
            if (fieldValue==-1) {
                expiryDateDay.setText(prefs.getBackupExpiryDate().substring(6,8));
            }
        }
        else if (source == expiryDateHour) {
            int fieldValue=-1;
            try {
                fieldValue = Integer.parseInt(expiryDateHour.getText());
                String checkString = String.valueOf(fieldValue);
                // Accepts hours 0 to 23, so a typed "0" is kept and shown as "00"; other input
                // reverts to stored characters 8-9.
                if (fieldValue<0 || fieldValue>23) {
                    fieldValue=-1;
                }
                else {
                    if (fieldValue<10 && checkString.length()<2) {
                        expiryDateHour.setText("0"+checkString);
                    }
                    else {
                        expiryDateHour.setText(checkString);
                    }
                }
            }catch (Exception ex){}
            if (fieldValue==-1) {
                expiryDateHour.setText(prefs.getBackupExpiryDate().substring(8,10));
            }
        }
        else if (source == expiryDateMinute) {
            int fieldValue=-1;
            try {
                fieldValue = Integer.parseInt(expiryDateMinute.getText());
                String checkString = String.valueOf(fieldValue);
                // Accepts minutes 0 to 59, padded to two digits; other input reverts to stored
                // characters 10-11.
                if (fieldValue<0 || fieldValue>59) {
                    fieldValue=-1;
                }
                else {
                    if (fieldValue<10 && checkString.length()<2) {
                        expiryDateMinute.setText("0"+checkString);
                    }
                    else {
                        expiryDateMinute.setText(checkString);
                    }
                }
            }catch (Exception ex){}
            if (fieldValue==-1) {
                expiryDateMinute.setText(prefs.getBackupExpiryDate().substring(10,12));
            }
        }
    }
}
