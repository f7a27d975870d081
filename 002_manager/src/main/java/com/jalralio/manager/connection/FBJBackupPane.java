/*
 * Runs a full database backup from a Swing panel over a shared connection. The constructor reads
 * the connected user name from the JDBC metadata, and only the exact name "_SYSTEM" leaves the
 * backup button enabled; any other user sees a localized notice instead. The button opens a modal
 * dialog that asks for a file name and a compression choice. Begin Backup hides that dialog and
 * calls performBackup on a new thread, which shows the progress bar, executes a "write backup to"
 * statement and reports success or a formatted error in the message label.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.DatabaseMetaData;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FBJBackupPane extends JPanel implements ActionListener, FBJConstants {
	
	private FBJConnectionFrame parent;

	private FBJPList info;
	private FBJSharedConnection connection;

	/**
	 * Stays false when the metadata lookup throws, so a failed lookup leaves the backup disabled.
	 */
	private boolean isSystemUser;

	private FBJLabel messageLabel;
	private JProgressBar progressBar;

	private ResourceBundle strings = FBJManager.resbundle;


	// Constructors

	public FBJBackupPane(FBJConnectionFrame par, FBJSharedConnection con) {
		super(new BorderLayout());
		this.connection = con;
		this.parent = par;
		try {
			DatabaseMetaData md = connection.getConnection().getMetaData();
			String un = md.getUserName();
			// The comparison is case-sensitive, and a null user name throws here; the catch below
			// then keeps the flag false.
			isSystemUser = new Boolean(un.equals("_SYSTEM")).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
                setBorder(BorderFactory.createLoweredBevelBorder());
		// Both builders read isSystemUser, so they must run after the metadata lookup above.
		JPanel info = getInfoPanel();
		JPanel buttons = getButtonPane();
		add(info, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		
	}



	// Refresh / Updating View

	public void refreshValues() {
		// Depends on messageLabel and progressBar, which only exist once getInfoPanel has run in
		// the constructor.
		if (isSystemUser) {
			messageLabel.setText("");
		} else {
			messageLabel.setText(strings.getString("backupRequiresSystem"));
		}
		progressBar.setVisible(false);
	}



	// JPanel Construction

        private JPanel getInfoPanel() {
		GridBagConstraints c;
		JPanel p = new JPanel(new GridBagLayout());
		
		c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 2, 2);
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor =  GridBagConstraints.CENTER;

		messageLabel = new FBJLabel("");
		if (!isSystemUser) {
			messageLabel.setText(strings.getString("backupRequiresSystem"));
		}
		p.add(messageLabel, c);

		c.gridy = 1;
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
		// Indeterminate mode animates without progress values, since the backup reports none; the
		// bar stays hidden until performBackup starts.
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		p.add(progressBar, c);
		
		return p;
	}
	
	private JPanel getButtonPane() {
		// The comparison in actionPerformed matches this same text, so changing the label means
		// changing that check too.
		JButton b = new FBJButton("Perform Full Backup", this);
		if (!isSystemUser) {
			b.setEnabled(false);
		}
		JPanel bp = new JPanel();
		bp.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
		bp.setLayout(new BoxLayout(bp, BoxLayout.X_AXIS));
		bp.add(Box.createHorizontalGlue());
		bp.add(b);
		bp.add(Box.createHorizontalGlue());
		return bp;
	}




	// Action!
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		if (command.equals("Perform Full Backup")) {
			// The dialog is modal, so this call returns only after the dialog is hidden.
			ConfirmBackupPanel confirm = new ConfirmBackupPanel(parent);
			confirm.setVisible(true);

		}
	}

	public void performBackup(String filename, boolean compressed) {
		try {
			// quotes in the file name are doubled so they stay inside the SQL string literal
			String safeName = filename == null ? null : filename.replace("'", "''");
			// For example, the name O'Brien.fbk with compression checked gives: write backup to
			// 'O''Brien.fbk' compressed;
			String command = "write backup to '" + safeName + "'";
			if (compressed) {
				command += " compressed;";
			} else {
				command += ";";
			}
			progressBar.setVisible(true);
			// Lays the panel out again so the newly visible progress bar gets space.
			validate();
			connection.execute(command);
			messageLabel.setText(strings.getString("backupCompletionMessage"));
		} catch (Exception e) {
			// Any exception, not only an SQL one, is turned into the label text here.
			messageLabel.setText(connection.formatSQLException(e));
		}
		// Reached after both success and failure, so the bar is hidden in either case.
		progressBar.setVisible(false);
	}

	public class ConfirmBackupPanel extends JDialog implements ActionListener, FBJConstants {

		private JCheckBox compressed;
		private FBJTextField filename;
		private Document filenameDocument;
		private JButton backupButton;

		public ConfirmBackupPanel(JFrame frame) {
			// Passing true makes the dialog modal.
			super(frame, true);
			setSize(new Dimension(300, 400));
			setLocationRelativeTo(frame);
			setTitle(strings.getString("backupPaneTitle"));
			getContentPane().add(createInputPanel(), BorderLayout.CENTER);
			getContentPane().add(createControlPanel(), BorderLayout.SOUTH);
			// Enter presses the backup button, which has effect only once a file name enables it.
			getRootPane().setDefaultButton(backupButton);
			// Packing replaces the size set above with the components' preferred size.
			pack();
			setResizable(false);
		}

		private JComponent createInputPanel() {
			GridBagConstraints c;
			JPanel p = new JPanel();
			p.setLayout(new GridBagLayout());

			c = new GridBagConstraints();
			c.insets = new Insets(0, 0, 2, 2);
			c.weightx = 0;
			p.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

			c.gridx = 0;
			c.gridy = 0;
			c.anchor =  GridBagConstraints.EAST;
			p.add(new FBJLabel(strings.getString("backupFileNameLabel"), FBJLabel.TRAILING), c);

			c.gridx = 1;
			c.anchor = GridBagConstraints.WEST;
			filename = new FBJTextField(16);
			filenameDocument = filename.getDocument();
			filenameDocument.addDocumentListener(new FBJDocumentListener());
			p.add(filename, c);

			c.gridx = 2;
			c.anchor =  GridBagConstraints.EAST;
			compressed = new FBJCheckBox(strings.getString("backupCreateCompressedOption"));
			// Compression is chosen by default.
			compressed.setSelected(true);
			p.add(compressed, c);

			return p;
		}

		private JComponent createControlPanel() {
			JPanel p = new JPanel();
			FBJButton cancelButton = new FBJButton("Cancel", this);
			this.backupButton = new FBJButton("Begin Backup", this);
			// Starts disabled because the file name field starts empty; the document listener
			// enables it.
			backupButton.setEnabled(false);
			p.add(cancelButton);
			p.add(backupButton);
			return p;
		}

		public void actionPerformed(ActionEvent e) {
			String command = e.getActionCommand();

			if (command.equals("Cancel")) {
				setVisible(false);
			} else if (command.equals("Begin Backup")) {
				// The dialog is hidden before the thread starts, and the thread reads the field
				// and checkbox afterwards.
				setVisible(false);
				// the backup runs beside the event thread, which paints the progress bar meanwhile
				new Thread() {
					public void run() {
						performBackup(filename.getText(), compressed.isSelected());
					}
				}.start();
			}
		}

		class FBJDocumentListener implements DocumentListener {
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
			 * Enables the button whenever the field holds at least one character; deleting the
			 * last character makes the length 0 and disables it again.
			 */
			public void disableIfNotEqual() {
				int length = filenameDocument.getLength();
				try {
					backupButton.setEnabled((length > 0) ? true : false);
				} catch (Exception e) {
					backupButton.setEnabled(false);
				}
			}

		}

	}

}
