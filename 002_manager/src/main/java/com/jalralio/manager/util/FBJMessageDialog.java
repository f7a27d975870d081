/*
 * Shows a modal, non-resizable notice or confirmation whose text and set of buttons are both
 * chosen by an integer message type, and records which button closed it. The constructor builds
 * the icon, the message formatted from the FBJDialogMessages bundle and the button row, wires
 * Return and Escape, then calls setVisible(true). Because the dialog is modal, that call blocks
 * until the dialog is disposed, so a caller reads getValue only after the constructor returns.
 * Each button reports to actionPerformed, which stores the button's action command in cmd and
 * closes the dialog.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.images.FBJImageIcon;
import com.jalralio.manager.images.FBJImageLocator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * This is a simple modal dialog for displaying and controlling most user
 * interations.
 * 
 * @see JDialog
 */
public class FBJMessageDialog extends JDialog implements ActionListener, FBJConstants {

	/**
	 * Loaded once for the class with the default locale; a key looked up in getMessage that the
	 * bundle lacks throws MissingResourceException while the dialog is being built.
	 */
	private static final ResourceBundle messages = ResourceBundle.getBundle("FBJDialogMessages", Locale.getDefault());

	private String iconName = "FrontBaseManagerIcon.png";

	/**
	 * Stays "Cancel" when the dialog is closed without a button, by the close box or by Escape in
	 * the Mac branch, so callers read those closes as a cancel.
	 */
	private String cmd = "Cancel";

	/**
	 * Assigned only in getButtonPane and read only in the Mac branch of the constructor, where
	 * Return clicks it.
	 */
	private FBJButton defaultButton;
	
	public FBJMessageDialog(JFrame frame, int messageType, Object[] args) {
		super(frame, true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setSize(new Dimension(400, 170));
		setLocationRelativeTo(frame);
		setResizable(false);

		JPanel sub1 = new JPanel(new BorderLayout());
		sub1.add(getIcon(), BorderLayout.WEST);
		sub1.add(getMessage(messageType, args), BorderLayout.CENTER);
		// getButtonPane has to run before the Return handling below, because it is where
		// defaultButton gets assigned.
		sub1.add(getButtonPane(messageType), BorderLayout.SOUTH);
		getContentPane().add(sub1);

		// on the Mac, Return and Escape are handled by a key listener
		if (FBJCommon.ismac()) {
			if (defaultButton != null) {
				getRootPane().setDefaultButton(defaultButton);
			}
			// Return clicks the default button, so its action command reaches cmd exactly as a
			// mouse click would; Escape disposes the dialog without touching cmd, which leaves
			// "Cancel".
			addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						if (defaultButton != null) {
							defaultButton.doClick();
						}
						break;
					case KeyEvent.VK_ESCAPE:
						dispose();
						break;
					}
				}
			});
		} else {
			FBJCommon.cancelDialogByEscapeKey(this, true);
		}

		// Blocks here until actionPerformed or a key handler disposes the dialog.
		setVisible(true);
	}

	private FBJLabel getMessage(int messageType, Object[] args) {

		FBJLabel message = new FBJLabel();
		message.setVerticalAlignment(SwingConstants.TOP);

		// Types 1 to 24 each pick one bundle pattern, and MessageFormat fills its {0}, {1}
		// placeholders from args in order; any other type leaves the label without text.
		switch (messageType) {
		case 1:
			message.setText(MessageFormat.format(messages.getString("stop"), args));
		break;
		case 2:
			message.setText(MessageFormat.format(messages.getString("delete"), args));
		break;
		case 3:
			message.setText(MessageFormat.format(messages.getString("autostart_options"), args));
		break;
		case 4:
			message.setText(MessageFormat.format(messages.getString("cluster_database_not_member"), args));
		break;
		case 5:
			message.setText(MessageFormat.format(messages.getString("cluster_database_already_member"), args));
		break;
		case 6:
			message.setText(MessageFormat.format(messages.getString("cluster_database_running"), args));
		break;
		case 7:
			message.setText(MessageFormat.format(messages.getString("cluster_database_no_longer_member"), args));
		break;
		case 8:
			message.setText(MessageFormat.format(messages.getString("drop_user"), args));
		break;
		case 9:
			message.setText(MessageFormat.format(messages.getString("drop_schema"), args));
		break;
		case 10:
			message.setText(MessageFormat.format(messages.getString("delete_table"), args));
		break;
		case 11:
			message.setText(MessageFormat.format(messages.getString("delete_view"), args));
		break;
		case 12:
			message.setText(MessageFormat.format(messages.getString("delete_procedure"), args));
		break;
		case 13:
			message.setText(MessageFormat.format(messages.getString("delete_function"), args));
		break;
		case 14:
			message.setText(MessageFormat.format(messages.getString("delete_domain"), args));
		break;
		case 15:
			message.setText(MessageFormat.format(messages.getString("delete_collation"), args));
		break;
		case 16:
			message.setText(MessageFormat.format(messages.getString("incorrect_transaction_settings"), args));
		break;
		case 17:
			message.setText(MessageFormat.format(messages.getString("transaction_pending"), args));
		break;
		case 18:
			message.setText(MessageFormat.format(messages.getString("drop_column"), args));
		break;
		case 19:
			message.setText(MessageFormat.format(messages.getString("drop_columns"), args));
		break;
		case 20:
			message.setText(MessageFormat.format(messages.getString("drop_constraint"), args));
		break;
		case 21:
			message.setText(MessageFormat.format(messages.getString("drop_constraints"), args));
		break;
		case 22:
			message.setText(MessageFormat.format(messages.getString("drop_index"), args));
		break;
		case 23:
			message.setText(MessageFormat.format(messages.getString("drop_indices"), args));
		break;
		case 24:
			message.setText(MessageFormat.format(messages.getString("import_column_count"), args));
		break;
		}

		return message;
	}

	private JPanel getIcon() {
		JPanel icon = new JPanel();
		icon.setBorder(BorderFactory.createEmptyBorder(7, 15, 0, 15));
		icon.add(new JLabel(new FBJImageIcon(FBJImageLocator.class.getResource(iconName))));
		return icon;
	}

	/**
	 * Creates the buttons for a message type and picks defaultButton, on the Mac only except for
	 * type 16. Types 4 to 7 get OK alone; 8 to 14 and 18 to 21 get Cancel, Drop Cascade and Drop
	 * Restrict; 15, 22 and 23 get Drop and Cancel; 16 gets Cancel and Change Settings; 17 gets
	 * Cancel, Rollback and Commit; every other type, including 1, 2, 3 and 24, gets OK and Cancel.
	 */
	private JPanel getButtonPane(int messageType) {

		FBJButton ok = null;
		FBJButton cancel = null;

		FBJButton b1 = null;
		FBJButton b2 = null;

		final Component order[];

		switch (messageType) {

		case 4: // cluster notices: OK only
		case 5:
		case 6:
		case 7:
			ok = new FBJButton("OK", this);
			if (FBJCommon.ismac()) {
				defaultButton = ok;
			}
			order = new Component[] { ok };
		break;
		case 8: // drop cascade / drop restrict
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 18:
		case 19:
		case 20:
		case 21:
			cancel = new FBJButton("Cancel", this);
			b1 = new FBJButton("Drop Cascade", this);
			b2 = new FBJButton("Drop Restrict", this);
			if (FBJCommon.ismac()) {
				defaultButton = b2;
			}
			order = new Component[] { cancel, b1, b2 };
		break;
		case 15: // plain drop
		case 22:
		case 23:
			cancel = new FBJButton("Cancel", this);
			b1 = new FBJButton("Drop", this);
			if (FBJCommon.ismac()) {
				defaultButton = b1;
			}
			order = new Component[] { b1, cancel };
		break;
		case 16: // incorrect transaction settings
			cancel = new FBJButton("Cancel", this);
			b1 = new FBJButton("Change Settings", this);
			defaultButton = b1;
			order = new Component[] { cancel, b1 };
		break;
		case 17: // transaction pending
			cancel = new FBJButton("Cancel", this);
			b1 = new FBJButton("Rollback", this);
			b2 = new FBJButton("Commit", this);
			if (FBJCommon.ismac()) {
				defaultButton = b2;
			}
			order = new Component[] { cancel, b1, b2 };
		break;
		default /* ok and cancel buttons */:
			ok = new FBJButton("OK", this);
			cancel = new FBJButton("Cancel", this);
			if (FBJCommon.ismac()) {
				defaultButton = ok;
			}
			order = new Component[] { ok, cancel };
		}
		new FocusTraversalPolicy() {
			List list = Arrays.asList(order);
			public Component getFirstComponent(Container focusCycleRoot) {
				return order[0];
			}

			public Component getLastComponent(Container focusCycleRoot) {
				return order[order.length - 1];
			}

			public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
				int idx = list.indexOf(aComponent);
				return order[(idx + 1) % order.length];
			}

			public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
				int idx = list.indexOf(aComponent);
				return order[(idx - 1 + order.length) % order.length];
			}

			public Component getDefaultComponent(Container focusCycleRoot) {
				return order[0];
			}
		};

		// The leading glue pushes the row to the right edge; when there is no Cancel button (types
		// 4 to 7), a second glue takes its place before the strut.
		JPanel buttons = new JPanel();
		buttons.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 15));
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		buttons.add(Box.createHorizontalGlue());
		if (cancel != null) {
			buttons.add(cancel);
		} else {
			buttons.add(Box.createGlue());
		}
		buttons.add(Box.createHorizontalStrut(5));
		// This switch must group the types exactly as the one above does, since b1, b2 and ok stay
		// null outside their own group. For type 17 the row reads Cancel, Rollback, Commit from
		// left to right.
		switch (messageType) {
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 18:
		case 19:
		case 20:
		case 21:
			buttons.add(b1);
			buttons.add(Box.createHorizontalStrut(5));
			buttons.add(b2);
		break;
		case 15:
		case 22:
		case 23:
			buttons.add(b1);
		break;
		case 16:
			buttons.add(b1);
		break;
		case 17:
			buttons.add(b1);
			buttons.add(Box.createHorizontalStrut(5));
			buttons.add(b2);
		break;
		default:
			buttons.add(ok);
		break;
		}
		return buttons;
	}

	public Object getValue() {
		return cmd;
	}

	/**
	 * Any button ends the dialog: the clicked button's action command becomes the value that
	 * getValue returns.
	 */
	public void actionPerformed(ActionEvent e) {
		cmd = e.getActionCommand();
		dispose();
	}
}
