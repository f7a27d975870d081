/*
 * Shows the license of a host picked from the registered host names: it asks an FBJExecHandler for
 * the license, fills labels for verification mechanism, address, version, type and expiry, and
 * lists licensable features with their licensed state in a table. When the query fails, a
 * CardLayout swaps in a message card and the table is emptied. The field currHost is the host last
 * queried; it lets a repeat query keep the selected row and lets a list reload reselect that host.
 * A modal inner dialog edits the license as a 64-character license part and a 16-character check
 * part joined by ':', writes it back, then refreshes this pane.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJComboBox;
import com.jalralio.manager.util.FBJComboBoxRenderer;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJLicenseTable;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJPanel;
import com.jalralio.manager.util.FBJTableColumnAdjuster;
import com.jalralio.manager.util.FBJTextArea;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FBJLicensePane
	extends JPanel
	implements ActionListener, FBJConstants
{
	/**
	 * Only the frame constructor sets this; the host-only constructor leaves it null but also
	 * builds no control pane, so the edit dialog cannot be opened there.
	 */
	private JFrame parent; 		// For centering edit licence dialog
	private FBJLabel mechanismLabel;
	private FBJLabel mechanism;
	private FBJLabel addressLabel;
	private FBJLabel address;
	private FBJLabel version;
	private FBJLabel type;
	private FBJLabel expires;
	private FBJComboBox hosts;
	private JTable table;
	private CardLayout card;
	private JPanel licenseInfo;
	/**
	 * Host of the last updateLicenseInfo call, set even when that query fails.
	 */
	private String currHost;
	private JScrollPane scrollPane;
	
	private ResourceBundle strings = FBJManager.resbundle;
	/**
	 * The stored license string is the license part, a separator, then the check part, so the
	 * check part starts at index 65.
	 */
	private static final int LICENSE_SIZE = 64;
	private static final int CHECK_SIZE = 16;

	/**
	 * Order matters: init builds the info cards and table while hosts is still null,
	 * getControlPane then creates hosts, and refreshValues fills it. The last call queries the
	 * selected host a second time, this time as a repeat of currHost.
	 */
	public FBJLicensePane (JFrame parent)
	{
		this.init ();

		this.parent = parent;
		this.add (this.getControlPane (), BorderLayout.SOUTH);

		refreshValues ();
		updateLicenseInfo
			((String)hosts.getSelectedItem ());
	}

	/**
	 * No control pane is built here, so hosts stays null and refreshValues and the focus request
	 * in setVisible do nothing.
	 */
	public FBJLicensePane (String host)
	{
		this.init ();
		updateLicenseInfo (host);
	}

	public void setVisible (boolean aFlag)
	{
		super.setVisible (aFlag);

		if (aFlag && hosts != null)
			hosts.requestFocus ();
	}

	/**
	 * The north area holds two cards, the license details and the unreachable message, and
	 * updateLicenseInfo picks between them. The focus policy makes the host combo the default
	 * focus inside this pane.
	 */
	private void init ()
	{
		BorderLayout gb = new BorderLayout ();
		gb.setVgap (5);
		this.setLayout (gb);
		
		card = new CardLayout ();
		licenseInfo = new JPanel (card);
		licenseInfo.add (getLicenseInfoPane (), "LicenseInfo");
		licenseInfo.add (getNoFBExecPane (), "NoFBExec");

		this.add (licenseInfo, BorderLayout.NORTH);
		this.add (getFeatureInfoPane (), BorderLayout.CENTER);

		currHost = "";

		setFocusCycleRoot(true);

		setFocusTraversalPolicy 
			(new LayoutFocusTraversalPolicy ()
			{
				public Component 
					getDefaultComponent (Container focusCycleRoot) 
				{  
					return hosts;
				}
			});
	}

	public void refreshValues ()
	{
		if (hosts == null)
			return;

		// Removing, adding and selecting items fire action events, so the listener is detached
		// until the list is rebuilt to avoid one query per item.
		hosts.removeActionListener (this);
		hosts.removeAllItems ();

		Vector hnames = FBJManager.prefs.getRegisteredHostNames ();
		// Reselects the previous host by position, e.g. names [a, b, c] with currHost "b" give
		// index 1; a host no longer registered falls back to index 0.
		int idx = 0;
		for (int i = 0; i < hnames.size (); i ++)
		{
			hosts.addItem (hnames.get (i));
			if (((String)hnames.get (i)).equals (this.currHost))
				idx = i;
		}
		hosts.setSelectedIndex (idx);
		updateLicenseInfo ((String)hosts.getSelectedItem ());
		hosts.addActionListener (this);
	}

	private JComponent getLicenseInfoPane ()
	{
		// Five label/value rows: verification, address, version, type, expiry. The address label
		// text is set later because it depends on the mechanism.
		GridLayout gb = new GridLayout (5, 2);
		gb.setVgap (5);
		gb.setHgap(15);

		mechanism = new FBJLabel ();

		addressLabel = new FBJLabel ();
		addressLabel.setHorizontalAlignment (SwingConstants.TRAILING);
		address = new FBJLabel ();

		version = new FBJLabel ();
		type = new FBJLabel ();
		expires = new FBJLabel ();

		FBJPanel licenseInfo;

		// This local panel shadows the field of the same name and becomes the "LicenseInfo" card
		// inside it.
		licenseInfo = new FBJPanel (gb);

		licenseInfo.setBorder (BorderFactory.createEmptyBorder 
				(10, 10, 10, 10));
		licenseInfo.add (new FBJLabel 
				(strings.getString("licensePaneVerificationLabel") + " ", 
				 SwingConstants.TRAILING));
		licenseInfo.add (mechanism);
		licenseInfo.add (addressLabel);
		licenseInfo.add (address);
		licenseInfo.add (new FBJLabel 
				(strings.getString("licensePaneVersionLabel") + " ", 
				 SwingConstants.TRAILING));
		licenseInfo.add (version);
		licenseInfo.add (new FBJLabel 
				(strings.getString("licensePaneTypeLabel") + " ", 
				 SwingConstants.TRAILING));
		licenseInfo.add (type);
		licenseInfo.add (new FBJLabel 
				(strings.getString("licensePaneExpiresLabel") + " ", 
				 SwingConstants.TRAILING));
		licenseInfo.add (expires);

		return licenseInfo;
	}

	private JComponent getNoFBExecPane ()
	{
		// A GridBagLayout with default constraints centres the single message label.
		JPanel noFBExecPanel = 
			new JPanel (new GridBagLayout ());
		FBJLabel label = 
			new FBJLabel (strings.getString ("licensePaneNoFBExecMessage"));

		noFBExecPanel.add (label);
		return noFBExecPanel;
	}

	private JComponent getFeatureInfoPane ()
	{
		Vector columnNames = new Vector (2);
		columnNames.add (strings.getString ("licensePaneFeatureColumnLabel"));
		columnNames.add (strings.getString ("licensePaneLicensedColumnLabel"));

		// Created as FBJLicenseTable because updateLicenseInfo casts the field to call setData.
		table = new FBJLicenseTable( columnNames);
		table.setPreferredScrollableViewportSize(new Dimension(100, 70));
		scrollPane = new JScrollPane
			(table, 
			 ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, 
			 ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		// The white viewport fills the area below short tables.
		scrollPane.getViewport ().setBackground (Color.white);
		
		new FBJTableColumnAdjuster(table);

		return scrollPane;
	}

	private JComponent getControlPane ()
	{
		// Combo box containing a list of previously accessed hosts.
		//
		FBJLabel hostLabel = new FBJLabel (strings.getString("licensePaneHostLabel"));

		currHost = ""; // Used to detect updates needed

		hosts = new FBJComboBox ();
		// Editable so a host name can be typed; finishing an edit fires "comboBoxEdited", which
		// actionPerformed only logs.
		hosts.setEditable (true);
		hosts.setRenderer (new FBJComboBoxRenderer ());

		FBJButton editLicense = new FBJButton ("Edit License", this);

		JPanel controlPane = new JPanel ();
		controlPane.setBorder (BorderFactory.createEmptyBorder 
				(3, 0, 3, 0));

		BoxLayout lb = new BoxLayout (controlPane, BoxLayout.X_AXIS);
		controlPane.setLayout (lb);
		controlPane.add (hostLabel);
		controlPane.add (Box.createHorizontalStrut (5));
		controlPane.add (hosts);
		controlPane.add (Box.createHorizontalGlue ());
		controlPane.add (editLicense);

		return (controlPane);
	}

	/**
	 * A repeat query of currHost remembers the selected row so it can be restored after the table
	 * is rebuilt; a new host just becomes currHost. The handler is opened, read and closed per
	 * call. On any failure the message card is shown, the table is emptied and the earlier label
	 * texts stay unchanged behind the hidden card.
	 */
	private void updateLicenseInfo (String host)
	{
		FBJExecHandler exec;
		FBJPList properties = null;

		int previousLeftmost = -1;

		if (currHost.equals(host)) {
			previousLeftmost = table.getSelectedRow ();
		} else {
			currHost = host;
		}

		FBJPList licensed;
		FBJPList licensable;

		try {
			exec = new FBJExecHandler (host);
			properties = new FBJPList (exec.getLicenseInfo ());
			exec.close();
			card.show(licenseInfo, "LicenseInfo");
		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println (e.getMessage());

			// No FBExec reachable

			card.show(licenseInfo, "NoFBExec");

			// Reset Table

			((FBJLicenseTable)table).setData (new Vector ());

			return;
		}

		// Update
		if (properties.valueForKey ("TYPE").equals ("MAC ADDRESS"))
		{
			mechanism.setText 
				(strings.getString("licensePaneMacAddressMechLabel"));
			addressLabel.setText 
				(strings.getString("licensePaneHardwareAddressLabel"));
			address.setText (properties.valueForKey("MAC").toString ());
		}
		else if (properties.valueForKey("TYPE").equals ("IP ADDRESS"))
		{
			mechanism.setText 
				(strings.getString("licensePaneIPAddressMechLabel"));
			addressLabel.setText 
				(strings.getString("licensePaneIPAddressLabel"));
			String tmp = (properties.valueForKey("IP")).toString ();
			if (tmp != null && tmp.length () > 0)
				address.setText (tmp);
			else
				address.setText ("Unknown Address");
		}
		else
		{
			mechanism.setText 
				(strings.getString("licensePaneEmbeddedMechLabel"));
			addressLabel.setText 
				(strings.getString("licensePaneHardwareAddressLabel"));
			address.setText (strings.getString("licensePaneUnknownAddress"));
		}

		version.setText (properties.valueForKey("VERSION").toString ());
		type.setText (properties.valueForKey("KIND").toString ());

		// Any value starting with "Perpetual", or an empty one, shows as "Never"; other expiry
		// strings are shown as given.
		String aStr = properties.valueForKey("EXPIRATION").toString ();
		if (aStr.startsWith ("Perpetual") || aStr.length () == 0)
			aStr = "Never";
		expires.setText (aStr);

		licensed = properties.valueForKey("LICENSED OPTIONS");
		licensable = properties.valueForKey("LICENSABLE OPTIONS");
		
		// One row per licensable option; options only in the licensed list get no row. E.g.
		// licensable [A, B, C] and licensed [B] give A unlicensed, B licensed, C unlicensed.
		Vector data = new Vector (licensable.size ());

		// Check which licensables are licensed
		Object[] nextLineValues;
		String aFeature;
		for (int i = 0; i < licensable.size (); i ++)
		{
			nextLineValues = new Object[2];
			aFeature = licensable.valueAtIndex(i).toString ();
			nextLineValues[0] = aFeature;
			nextLineValues[1] = 
				strings.getString("licensePaneUnLicensedColumnLabel");
			// The row is added before the inner loop may change column 1; the vector holds this
			// same array, so the later change still shows.
			data.add (nextLineValues);

			for (int j = 0; j < licensed.size (); j ++)
			{
				if (aFeature.equals (licensed.valueAtIndex(j).toString ()))
				{
					nextLineValues[1] = 
						strings.getString("licensePaneLicensedColumnLabel");
					break;
				}
			}
		}

		((FBJLicenseTable)table).setData (data);

		// Only a repeat query of the same host with a selected row gets the selection back.
		if (previousLeftmost >= 0)
			table.setRowSelectionInterval (previousLeftmost, previousLeftmost);
	}

	/**
	 * A selection change re-queries the host. "Edit License" first refreshes the pane for the host
	 * text, then opens the dialog, which is modal, so the call returns once it closes.
	 */
	public void actionPerformed( ActionEvent event ) 
	{
		String action = event.getActionCommand ();

		if (action.equals("comboBoxChanged")) {
			updateLicenseInfo 
				((String)hosts.getSelectedItem ());
		}
		else if (action.equals ("comboBoxEdited")) {
			System.out.println ("Add " + hosts.getSelectedItem() + " to list");
		}
		else if (action == "Edit License") {
			String theHost = hosts.getText();
			updateLicenseInfo (theHost);
			new FBJSetLicensePane (theHost);
		}
	}

	/****************************************************************
	 * Edit License Panel
	 *
	 ****************************************************************/
	class FBJSetLicensePane extends JDialog implements ActionListener
	{
		/**
		 * Modal editor for the license of one host; the license area and check field mirror the
		 * two parts of the stored string.
		 */
		private FBJTextArea license;
		private FBJTextField check;

		private Document licenseDoc;
		private Document checkDoc;

		private FBJExecHandler exec;
		private JButton ok;
		private String host;

		/**
		 * The dialog has its own FBJExecHandler; if it cannot be created, exec stays null and the
		 * read below fails inside getLicenseInfo, leaving both fields empty. Document listeners
		 * are added only after the fields are prefilled and after getButtonPane has created ok,
		 * which disableOnLength uses.
		 */
		FBJSetLicensePane (String host)
		{
			super (FBJLicensePane.this.parent, true);

			this.setDefaultCloseOperation (DISPOSE_ON_CLOSE);
			this.setSize (new Dimension (400, 135 + 30));
			this.setLocationRelativeTo (this.getParent ());
			this.setResizable (false);
			this.setModal (true);

			this.host = host;

			license = new FBJTextArea (2, 20);
			license.setLineWrap (true);
			// Tab and Enter would otherwise insert a tab or newline into the text area; here Tab
			// moves focus (Shift+Tab backwards) and Enter submits.
			license.addKeyListener (new KeyAdapter ()
			{
				public void keyPressed (KeyEvent e)
				{
					switch (e.getKeyCode ())
					{
						case KeyEvent.VK_TAB:
							KeyboardFocusManager m =
								KeyboardFocusManager.getCurrentKeyboardFocusManager ();
							if (e.isShiftDown ())
								m.focusPreviousComponent ();
							else
								m.focusNextComponent ();
							e.consume ();
							break;

						case KeyEvent.VK_ENTER:
							e.consume ();
							setLicenseInfo ();
							break;
					}	
				}
			});

			check = new FBJTextField (20);
		
			FBJDocumentListener docListener = new FBJDocumentListener ();
			licenseDoc = license.getDocument ();
			checkDoc = check.getDocument ();

			try 
			{
				exec = new FBJExecHandler (host);
			}
			catch (Exception e) 
			{
				System.err.print (e.getMessage ());
			}

			getLicenseInfo ();
			
			JPanel contentPane = new JPanel (new BorderLayout ());
			contentPane.add (getLicensePane (), BorderLayout.CENTER);
			contentPane.add (getButtonPane (), BorderLayout.SOUTH);
			
			licenseDoc.addDocumentListener(docListener);
			checkDoc.addDocumentListener(docListener);
			
			this.getContentPane ().add (contentPane);
			// Enter in the check field triggers ok as the default button even though ok cannot
			// take focus.
			this.getRootPane ().setDefaultButton (ok);

			FBJCommon.cancelDialogByEscapeKey (this, true);

			this.setVisible (true);
		}

		/**
		 * Splits the stored string around the separator at index 64, e.g. an 81-character string
		 * gives characters 0–63 to the license and 65–80 to the check. A string shorter than 64
		 * characters throws, and the fields stay as they were.
		 */
		private void getLicenseInfo ()
		{
			try 
			{
				String licenseString = exec.licenseString ();
				license.setText (licenseString.substring (0, LICENSE_SIZE));
				check.setText (licenseString.substring (LICENSE_SIZE + 1, 
						licenseString.length ()));
			} 
			catch (Exception e) 
			{
				System.out.println (e.getMessage ());
			}
		}

		/**
		 * Rebuilds the string in the format getLicenseInfo splits; 90 covers the 81 characters.
		 * The dialog closes and the outer pane refreshes only when the write succeeds; on failure
		 * the message is printed and the dialog stays open.
		 */
		private void setLicenseInfo ()
		{
			try 
			{
				StringBuffer licenseString = new StringBuffer (90);
				licenseString.append (license.getText ());
				licenseString.append (':');
				licenseString.append (check.getText ());

				exec.setLicenseString (licenseString.toString ());
				this.dispose ();
				updateLicenseInfo (host);
			} 
			catch (Exception e) 
			{
				System.out.println (e.getMessage ());
			}
		}

		/**
		 * GridBagLayout stores a copy of the constraints, so one constraints object can be changed
		 * and reused for every component.
		 */
		private void add (JComponent aPanel, JComponent aComponent, 
				GridBagLayout layout, GridBagConstraints constraints)
		{
			layout.setConstraints (aComponent, constraints);
			aPanel.add (aComponent);
		}
		
		private JComponent getLicensePane ()
		{
			GridBagLayout layout = new GridBagLayout ();
			GridBagConstraints constraints = new GridBagConstraints ();

			JPanel licensePane = new JPanel (layout);
			licensePane.setBorder (BorderFactory.createEmptyBorder 
					(15, 15, 0, 15));

			// Row one is the license label, pinned top-right, and the license area filling the
			// rest; row two is the check label, as RELATIVE, and the check field, as REMAINDER.
			constraints.anchor = GridBagConstraints.NORTHEAST;
			constraints.fill = GridBagConstraints.NONE;
			constraints.insets = new Insets (0, 0, 10, 10);
			constraints.weightx = 0.0;

			add (licensePane, 
					new FBJLabel 
					(FBJLicensePane.this.strings.getString
					 ("licensePaneEditLicenseLabel")),
					layout, constraints);

			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.weightx = 1.0;

			add (licensePane, license, layout, constraints);
			
			// Gives the text area the same border as the text field so both inputs look alike.
			license.setBorder (check.getBorder ());

			constraints.anchor = GridBagConstraints.EAST;
			constraints.fill = GridBagConstraints.NONE; 
			constraints.gridwidth = GridBagConstraints.RELATIVE;
			constraints.weightx = 0.0; 

			add (licensePane, 
					new FBJLabel 
					(FBJLicensePane.this.strings.getString
					 ("licensePaneEditLicenseCheckLabel")),
					layout, constraints);

			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.gridwidth = GridBagConstraints.REMAINDER;
			constraints.weightx = 1.0;

			add (licensePane, check, layout, constraints);

			return licensePane;
		}

		private JComponent getButtonPane ()
		{
			JButton cancel = new FBJButton ("Cancel", this);

			ok = new FBJButton ("Set License", this);

			JPanel buttonPane = new JPanel();
			buttonPane.setBorder (BorderFactory.createEmptyBorder 
					(0, 0, 15, 15));

			BoxLayout lb = 
				new BoxLayout (buttonPane, BoxLayout.X_AXIS);
			buttonPane.setLayout (lb);
			buttonPane.add (Box.createHorizontalGlue ());
			buttonPane.add (cancel);
			buttonPane.add (Box.createHorizontalStrut (5));
			buttonPane.add (ok);

			// With both buttons unfocusable, Tab cycles only between the two inputs.
			ok.setFocusable(false);
			cancel.setFocusable(false);

			return (buttonPane);
		}

		public void actionPerformed (ActionEvent event)
		{
			String action = event.getActionCommand ();

			if (action == "Cancel") 
			{
				this.dispose ();
			}
			else if (action == "Set License")
			{
				setLicenseInfo ();
			}
		}

		/**
		 * Shared by both documents; insertUpdate trims text past the fixed sizes, and every change
		 * re-evaluates ok.
		 */
		class FBJDocumentListener implements DocumentListener  
		{
			public void changedUpdate (DocumentEvent e) 
			{
				disableOnLength (e);
			}
			
			public void insertUpdate(DocumentEvent e) 
			{
				if (e.getDocument () == licenseDoc)
				{
					final int len = licenseDoc.getLength ();
					if (len > LICENSE_SIZE)
					{
						// A document cannot be changed from inside its own notification, so the
						// trim runs later. E.g. pasting 70 characters gives len 70 and removes 6
						// characters from offset 64.
						SwingUtilities.invokeLater(new Runnable() 
						{ 	
							public void run() 
							{
								try
								{
									licenseDoc.remove 
										(LICENSE_SIZE, 
										 len - LICENSE_SIZE);
								}
								catch (Exception ex)
								{
									System.out.println (ex.getMessage ());
								}
							} 
						});
					}
				}
				else
				{
					final int len = checkDoc.getLength ();
					if (len > CHECK_SIZE)
					{
						SwingUtilities.invokeLater(new Runnable() 
						{ 	
							public void run() 
							{
								try
								{
									checkDoc.remove 
										(CHECK_SIZE, 
										 len - CHECK_SIZE);
								}
								catch (Exception ex)
								{
									System.out.println (ex.getMessage ());
								}
							} 
						});
					}
				}
				// This runs with the untrimmed length, so ok is disabled at first; the deferred
				// removal fires removeUpdate, which enables ok when both lengths are exact.
				disableOnLength (e);
			}

			public void removeUpdate(DocumentEvent e) 
			{
				disableOnLength (e);
			}
			
			public void disableOnLength (DocumentEvent e)
			{
				try
				{
					// ok is enabled only when the license part has exactly 64 characters and the
					// check part exactly 16.
					ok.setEnabled ((licenseDoc.getLength () == LICENSE_SIZE 
							&& checkDoc.getLength () == CHECK_SIZE));
				}
				catch (Exception ex)
				{
					ok.setEnabled (false);
				}
			}
		}
	}
};
