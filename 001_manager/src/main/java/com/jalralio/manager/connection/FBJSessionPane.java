/*
 * Shows the current session state in a seven-row label grid and lets the user change it through a
 * modal dialog. Values come from a key/value list built from the connection's transaction info
 * (keys USER, SCHEMA, ISOLATION, LOCKING, ACCESS, AUTO COMMIT) plus the session time zone read
 * directly from the connection. The labels are created once by getInfoPane and rewritten in place
 * by refreshValues, so the info list must be loaded before getInfoPane runs. Edit Settings opens
 * the nested dialog seeded with the last loaded values. On OK the dialog sends only what changed,
 * then calls refreshValues on this pane to redraw the labels.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJDatabaseMetaData;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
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
import java.sql.ResultSet;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

//--------------------------------------------------------------------------
/**
 * Session information panel for displaying current session details
 * and editing session settings (isolation level, locking discipline,
 * updatability, time zone, and auto-commit mode).
 */
//--------------------------------------------------------------------------


public class FBJSessionPane extends JPanel implements ActionListener, FBJConstants
{
    /**
     * Snapshot of the transaction info; replaced on each refresh, so the edit dialog is seeded
     * from the most recent refresh rather than from live state.
     */
    private FBJPList info;
    private FBJSharedConnection connection;

    //Information Labels
    private JLabel currentUser;
    /**
     * Each value label is created in getInfoPane and only its text changes afterwards.
     */
    private JLabel currentSchema;
    private JLabel isolationLevel;
    private JLabel lockingDiscipline;
    private JLabel updatability;
    private JLabel commitMode;
    private JLabel timeZone;

    private FBJConnectionFrame parent;

//--------------------------------------------------------------------------
// Constructor
//--------------------------------------------------------------------------

public FBJSessionPane(FBJConnectionFrame parent, FBJSharedConnection connection)
{
	super(new BorderLayout());

	this.connection = connection;
	this.parent = parent;

	// Must come before getInfoPane, which reads every value label's initial text from this list.
	info = new FBJPList(this.connection.getConnection().getTransactionInfo());
	setBorder(BorderFactory.createLoweredBevelBorder());

	add(getInfoPane(), BorderLayout.NORTH);
	add(getButtonPane(), BorderLayout.SOUTH);


	// Clicking anywhere on the panel moves keyboard focus to it.
	addMouseListener(new MouseInputAdapter()
	{
		public void mouseClicked(MouseEvent ev)
		{
			FBJSessionPane.this.requestFocus();
		}
	});
}

//--------------------------------------------------------------------------
/**
 * Refreshes the values of the session info.
 */
//--------------------------------------------------------------------------

public void refreshValues()
{
	// Applies the same transforms as getInfoPane; a change to how one label is formatted must be
	// made in both places.
	info = new FBJPList(connection.getConnection().getTransactionInfo());
	currentUser.setText(info.valueForKey("USER").toString());
	currentSchema.setText(info.valueForKey("SCHEMA").toString());

	isolationLevel.setText(
		FBJCommon.capitalizeString(info.valueForKey("ISOLATION").toString()));
	lockingDiscipline.setText(
		FBJCommon.capitalizeString(info.valueForKey("LOCKING").toString()));
	updatability.setText(
		FBJCommon.capitalizeString(info.valueForKey("ACCESS").toString()));
	commitMode.setText(
		(info.valueForKey("AUTO COMMIT").toString().equals("YES")) ? "Auto Commit" : "Discrete Commit");

	timeZone.setText(getTimeZone());
}

//--------------------------------------------------------------------------
/**
 * Get the info pane.
 */
//--------------------------------------------------------------------------

private JPanel getInfoPane()
{
	// Seven label/value pairs fill the seven rows exactly; adding a row needs a larger row count
	// here.
	GridLayout gridLayout1 = new GridLayout(7,2);
	gridLayout1.setVgap(7);
	gridLayout1.setHgap(7);
	JPanel infoPane = new JPanel(gridLayout1);
	infoPane.setBorder(BorderFactory.createEmptyBorder(40, 10, 10, 10));

	infoPane.add(new JLabel("Current User: ", JLabel.TRAILING));
	currentUser = new JLabel(info.valueForKey("USER").toString());
	infoPane.add(currentUser);

	infoPane.add(new JLabel("Current Schema: ", JLabel.TRAILING));
	currentSchema = new JLabel(info.valueForKey("SCHEMA").toString());
	infoPane.add(currentSchema);

	infoPane.add(new JLabel("Isolation Level: ", JLabel.TRAILING));
	isolationLevel = new JLabel(
		FBJCommon.capitalizeString(info.valueForKey("ISOLATION").toString()));
	infoPane.add(isolationLevel);

	infoPane.add(new JLabel("Locking Discipline: ", JLabel.TRAILING));
	lockingDiscipline = new JLabel(
		FBJCommon.capitalizeString(info.valueForKey("LOCKING").toString()));
	infoPane.add(lockingDiscipline);

	infoPane.add(new JLabel("Updatability: ", JLabel.TRAILING));
	updatability = new JLabel(
		FBJCommon.capitalizeString(info.valueForKey("ACCESS").toString()));
	infoPane.add(updatability);

	infoPane.add(new JLabel("Commit Mode: ", JLabel.TRAILING));
	commitMode = new JLabel((info.valueForKey("AUTO COMMIT").toString().equals("YES")) ? "Auto Commit" : "Discrete Commit");
	infoPane.add(commitMode);

	infoPane.add(new JLabel("Time Zone: ", JLabel.TRAILING));
	timeZone = new JLabel(getTimeZone());
	infoPane.add(timeZone);

	return infoPane;
}

//--------------------------------------------------------------------------
/**
 * Get the button panel.
 */
//--------------------------------------------------------------------------

private JPanel getButtonPane() 
{
	FBJButton editButton = new FBJButton("Edit Settings", this);

	JPanel buttonPane = new JPanel();
	buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));

	buttonPane.add(Box.createHorizontalGlue());
	buttonPane.add(editButton);
	buttonPane.add(Box.createHorizontalGlue());

	return buttonPane;
}

//--------------------------------------------------------------------------
// Action Listener
//--------------------------------------------------------------------------

public void actionPerformed(ActionEvent e)
{
	String command = e.getActionCommand();

	if (command.equals("Edit Settings")) {
		// The dialog compares these strings with its combo box entries to preselect them and to
		// detect changes, so they must come out in the same form as those entries; the commit mode
		// is passed raw.
		final FBJEditSessionPanel dialog = new FBJEditSessionPanel(
			this, parent,
			info.valueForKey("USER").toString(),
			info.valueForKey("SCHEMA").toString(),
			FBJCommon.capitalizeString(info.valueForKey("ISOLATION").toString()),
			FBJCommon.capitalizeString(info.valueForKey("LOCKING").toString()),
			FBJCommon.capitalizeString(info.valueForKey("ACCESS").toString()),
			getTimeZone(),
			info.valueForKey("AUTO COMMIT").toString());
		dialog.setVisible(true);
	}
}

//--------------------------------------------------------------------------

private String getTimeZone()
{
	// Returns the session time zone ID, or an empty string after printing the trace if the lookup
	// fails, leaving the label blank.
	TimeZone timeZone = null;
	try {
		timeZone =
			connection.getConnection().getSessionTimeZone();
		return timeZone.getID();
	} catch (Exception e) {
		e.printStackTrace();
		return "";
	}
}


/**
 * Dialog for editing session settings such as schema, isolation level,
 * locking discipline, updatability, time zone, and auto-commit mode.
 */
public static class FBJEditSessionPanel extends JDialog implements ActionListener, FBJConstants
{
	private JComboBox currentSchema1;
	private JComboBox isolationLevel1;
	private JComboBox lockingDiscipline1;
	private JComboBox updatability1;
	private JComboBox timeZone1;
	private JCheckBox commitMode1;

	/**
	 * These hold the values at the moment the dialog opened; OK compares the selections against
	 * them to decide what to send.
	 */
	private String currentIsolationLevel;
	private String currentLockingDiscipline;
	private String currentUpdatability;
	private String currentTimeZone;
	private String currentCommitMode;

	private String user;
	private String schema;
	private boolean isAutoCommit;
	private final FBJSessionPane sessionPane;

	public FBJEditSessionPanel (FBJSessionPane sessionPane, JFrame parent, 
		String currentUser, String currentSchema, String currentIsolationLevel,
		String currentLockingDiscipline, String currentUpdatability,
		String currentTimeZone, String currentCommitMode) 
	{
		super(parent, true);
		this.sessionPane = sessionPane;

		setSize(new Dimension(300, 400));
		setLocationRelativeTo(parent);
		setTitle("Edit Session Settings");
		this.user = currentUser;
		this.schema = currentSchema;
		this.currentIsolationLevel = currentIsolationLevel;
		this.currentLockingDiscipline = currentLockingDiscipline;
		this.currentUpdatability = currentUpdatability;
		this.currentTimeZone = currentTimeZone;
		this.currentCommitMode = currentCommitMode;
		// Only the exact string "YES" means auto-commit is on.
		isAutoCommit = currentCommitMode.equals("YES");

		getContentPane().add(createInputPanel(), BorderLayout.CENTER);
		getContentPane().add(createControlPanel(), BorderLayout.SOUTH);

		pack();
		setResizable(false);
	}


	private JComponent createInputPanel()
	{
		JPanel panel1 = new JPanel();
		panel1.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		Insets spaceInsets = new Insets(0, 0, 2, 2);
		constraints.insets = spaceInsets;
		constraints.weightx = 0;

		panel1.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));

		constraints.gridx =0;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("Current User: ", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		panel1.add(new JLabel(user), constraints);

		constraints.gridx =0;
		constraints.gridy = 1;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("Current Schema: ", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		Vector schemas = new Vector();
		try {
			// TABLE_SCHEM is the standard JDBC column of getSchemas; any exception is swallowed,
			// leaving the schema box possibly empty.
			ResultSet schemaRows = 
				((FBJDatabaseMetaData)sessionPane.connection.getConnection().getMetaData()).getSchemas();
			while(schemaRows.next())
				schemas.add(schemaRows.getString("TABLE_SCHEM"));
		} catch (Exception ex) {}
		currentSchema1 = new JComboBox(schemas);
		currentSchema1.setSelectedItem(schema);
		currentSchema1.setRenderer(new FBJComboBoxRenderer());
		panel1.add(currentSchema1, constraints);

		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("Isolation Level: ", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		isolationLevel1 = new JComboBox(new Object[] { 
			"Serializable", "Repeatable Read", "Read Committed", "Versioned"});
		isolationLevel1.setSelectedItem(currentIsolationLevel);
		isolationLevel1.setRenderer(new FBJComboBoxRenderer());
		// The listener is added after preselection, so opening the dialog fires no event here;
		// that is why the updatability box is checked explicitly below.
		isolationLevel1.addActionListener(this);
		panel1.add(isolationLevel1, constraints);

		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("Locking Discipline: ", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		lockingDiscipline1 = new JComboBox(new Object[] { 
			"Pessimistic", "Optimistic", "Deferred"});
		lockingDiscipline1.setSelectedItem(currentLockingDiscipline);
		lockingDiscipline1.setRenderer(new FBJComboBoxRenderer());
		panel1.add(lockingDiscipline1, constraints);

		constraints.gridx = 0;
		constraints.gridy = 4;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("Updatability: ", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		updatability1 = new JComboBox(new Object[] { "Read Write", "Read Only"});
		updatability1.setSelectedItem(currentUpdatability);
		updatability1.setRenderer(new FBJComboBoxRenderer());
		// The same isolation test as in actionPerformed, applied once for the values the dialog
		// opened with.
		if (currentIsolationLevel.equals("Read Uncommitted") ||
			currentIsolationLevel.equals("Versioned"))
			updatability1.setEnabled(false);
		panel1.add(updatability1, constraints);

		constraints.gridx = 0;
		constraints.gridy = 5;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("Time Zone: ", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		// Offers every time zone ID the JVM knows, preselecting the session's current one.
		timeZone1 = new JComboBox(TimeZone.getAvailableIDs());
		timeZone1.setSelectedItem(currentTimeZone);
		timeZone1.setRenderer(new FBJComboBoxRenderer());
		panel1.add(timeZone1, constraints);

		constraints.gridx = 0;
		constraints.gridy = 6;
		constraints.anchor = GridBagConstraints.EAST;
		panel1.add(new JLabel("", JLabel.TRAILING), constraints);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.WEST;
		commitMode1 = new JCheckBox("Auto Commit Enabled");
		commitMode1.setSelected(isAutoCommit);
		panel1.add(commitMode1, constraints);

		return panel1;
	}


	private JComponent createControlPanel()
	{
		JPanel panel1 = new JPanel();
		FBJButton restore = new FBJButton("Restore Defaults", this);
		FBJButton cancel = new FBJButton("Cancel", this);
		FBJButton ok = new FBJButton("OK", this);
		panel1.add(restore);
		panel1.add(cancel);
		panel1.add(ok);
		return panel1;
	}


	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// comboBoxChanged is JComboBox's default action command, and only the isolation box has
		// this dialog as listener; picking Versioned forces Read Only and locks the box, any other
		// choice unlocks it.
		if (command.equals("comboBoxChanged")) {
			if ((((String)isolationLevel1.getSelectedItem()).equals("Read Uncommitted")) ||
				(((String)isolationLevel1.getSelectedItem()).equals("Versioned"))) {
				updatability1.setSelectedItem("Read Only");
				updatability1.setEnabled(false);
			}
			else updatability1.setEnabled(true);
		}
		else if (command.equals("Cancel")) hide();
		else if (command.equals("OK")) {
			// First decides whether the set transaction statement is needed, then is reused to
			// mark that anything changed so the pane refreshes.
			boolean transaction = false;
			try {
				String isolation = (String)isolationLevel1.getSelectedItem();
				if (!isolation.equals(currentIsolationLevel)) transaction = true;

				String locking = (String)lockingDiscipline1.getSelectedItem();
				if (!locking.equals(currentLockingDiscipline)) transaction = true;


				String update = (String)updatability1.getSelectedItem();
				if (!update.equals(currentUpdatability)) transaction = true;


				if (transaction) {
					// All three settings go out together even if only one changed, e.g. "set
					// transaction isolation level Read Committed, locking Optimistic, Read
					// Write;".
					String sql = "set transaction isolation level " + isolation + 
						", locking " + locking + ", " + update + ";";
					sessionPane.connection.executeUpdate(sql);
				}

				String schema1 = (String)currentSchema1.getSelectedItem();
				if (!schema1.equals(schema)) {
					String sql = "set schema \"" + schema1.replace("\"", "\"\"") + "\";";
					sessionPane.connection.executeUpdate(sql);
					// The commit uses the auto-commit mode from when the dialog opened, since the
					// mode switch below runs after this step.
					if (!isAutoCommit) sessionPane.connection.commit();
					transaction = true;
				}

				String tz = (String)timeZone1.getSelectedItem();
				if (!tz.equals(currentTimeZone)) {
					// The time zone is set on the connection object rather than through an SQL
					// statement.
					sessionPane.connection.getConnection().setSessionTimeZone(TimeZone.getTimeZone(tz));
					transaction = true;
				}

				boolean commitMode = commitMode1.isSelected();
				if (commitMode != isAutoCommit) {
					sessionPane.connection.getConnection().setAutoCommit(commitMode);
					transaction = true;
				}

				// The pane refreshes only when something changed; an exception skips the refresh
				// and the hide, leaving earlier steps already applied and the dialog open with an
				// error.
				if (transaction) sessionPane.refreshValues();
				hide();
			} catch (Exception ex) {
				sessionPane.connection.showErrorDialog(this, ex, 39);
			}
		}
		else if (command.equals("Restore Defaults")) {
			// Only changes the selections, and nothing is sent until OK; selecting Repeatable Read
			// fires comboBoxChanged, which unlocks updatability before it is set to Read Write,
			// while schema and time zone stay as they are.
			isolationLevel1.setSelectedItem("Repeatable Read");
			lockingDiscipline1.setSelectedItem("Deferred");
			updatability1.setSelectedItem("Read Write");
			commitMode1.setSelected(true);
		}
	}
}
}
