/*
 * Modal dialog for typing a CREATE PROCEDURE statement for one schema and running it on the shared
 * connection. The constructor lays out an editor prefilled with a template above Cancel and Create
 * buttons and registers for preference changes, but it does not show itself; the caller must call
 * setVisible. Editing and preference updates both reapply SQL highlighting to the editor. Create
 * runs the whole editor text as an update, refreshes the parent's procedure list and hides the
 * dialog. On failure it reports the error and stays open for correction.
 */
package com.jalralio.manager.connection.objects;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.FBJConnectionFrame;
import com.jalralio.manager.connection.FBJSchemaObjectsPane;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextPane;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.StyledDocument;

public class FBJNewProcedurePanel extends JDialog implements ActionListener, Observer, FBJConstants
{
	/**
	 * Shown read-only at the top, put into the template, and passed back when the object list is
	 * refreshed.
	 */
	private String schemaName;
	private FBJSchemaObjectsPane parent;
	private FBJConnectionFrame parentFrame;
	private FBJSharedConnection connection;

	private FBJTextPane definition;
	/**
	 * The listener is attached here so that typing triggers highlighting.
	 */
	private StyledDocument definitionDocument;

	public FBJNewProcedurePanel(	String schemaName,
									FBJSchemaObjectsPane parent,
									FBJConnectionFrame parentFrame,
									FBJSharedConnection connection)
	{
		super(parentFrame, true);

		this.parent = parent;
		this.parentFrame = parentFrame;
		this.schemaName = schemaName;
		this.connection = connection;

		this.setSize(new Dimension(500, 400));
		// The dialog is centred on the schema objects pane, while the modal owner is the enclosing
		// frame.
		this.setLocationRelativeTo(parent);

		String base = connection.getDatabaseName();
		this.setTitle(base + " on " + connection.getHostName() + " as " + connection.getUserName());

		Container cp = this.getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		// The editor row takes all spare space; the button row below keeps its preferred size.
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		cp.add(this.createInputPanel(), gbc);

		gbc.weighty = 0.0;
		gbc.weightx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;
		cp.add(this.createControlPanel(), gbc);

		// Registers this dialog as a preferences observer, so update() reapplies highlighting
		// whenever preferences notify.
		FBJManager.prefs.addObserver(this);
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Create panel

	private JComponent createInputPanel()
	{
		JPanel cp = new JPanel();
		cp.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0, 0, 5, 5);
		gbc.weightx = 0;

		cp.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 20));
		gbc.gridx = 0;
		gbc.gridy = 0;

		gbc.anchor = GridBagConstraints.WEST;
		cp.add(new FBJLabel("Schema Name: "), gbc);

		gbc.gridx = 1;
		cp.add(new FBJLabel(schemaName), gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		cp.add(new FBJLabel("Definition: "), gbc);

		// The definition editor spans every column of row 2 and grows in both directions.
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		definition = new FBJTextPane();
		definitionDocument = definition.getStyledDocument();

		FBJDocumentListener listener = new FBJDocumentListener();
		definitionDocument.addDocumentListener(listener);

		// Set after the listener is attached, so the template itself fires an insert and gets
		// highlighted when highlighting is on.
		definition.setText("CREATE PROCEDURE \"" + schemaName + "\".\"MY_PROCEDURE\" ()\nBEGIN\n\nEND");

		// No horizontal scroll bar, so the text pane wraps to the visible width.
		cp.add(new JScrollPane(definition,
							   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
							   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER),
							   gbc);

		return cp;
	}

	/**
	 * Buttons pass this dialog as listener; their labels are the commands matched in
	 * actionPerformed.
	 */
	private JComponent createControlPanel()
	{
		JPanel cp = new JPanel();
		FBJButton cancel = new FBJButton("Cancel", this);
		FBJButton create = new FBJButton("Create", this);
		cp.add(cancel);
		cp.add(create);
		return cp;
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Action performed

	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();

		// Cancel only hides the dialog.
		if (command.equals("Cancel"))
			this.setVisible(false);
		else if (command.equals("Create"))
		{
			// The whole editor text is sent as one statement, whatever the user typed.
			String sql = definition.getText();
			try
			{
				connection.executeUpdate(sql);
				// Runs only after a successful update, so the list shows the new procedure before
				// the dialog hides.
				parent.refreshObjectList(schemaName, "Procedures");
				this.setVisible(false);
			}
			catch (Exception ex)
			{
				// The dialog stays visible on failure, so the user can correct the definition and
				// try again.
				connection.showErrorDialog(this, ex, 9);
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Observable methods

	public void update(Observable sender, Object arg)
	{
		// Runs on any preferences notification, whatever changed.
		FBJCommon.applySQLHighlighting(definition);
	}

	//----------------------------------------------------------------------------------------------------------------
	// ! Document listener so highlighting is applied as we go.

	class FBJDocumentListener implements DocumentListener
	{
		/**
		 * changedUpdate does nothing, so attribute-only changes never trigger another highlighting
		 * pass.
		 */
		public void changedUpdate(DocumentEvent event) {}
		public void insertUpdate(DocumentEvent event)
		{
			if (FBJManager.prefs.getHighlightSQL())
			{
				// Deferred with invokeLater because Swing forbids changing a document while it is
				// still notifying its listeners.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						FBJCommon.applySQLHighlighting(definition);
					}
				});
			}
		}

		public void removeUpdate(DocumentEvent event)
		{
			// Deletions get the same deferred pass as inserts, but only while the preference is
			// on.
			if (FBJManager.prefs.getHighlightSQL())
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						FBJCommon.applySQLHighlighting(definition);
					}
				});
			}
		}
	}
}
