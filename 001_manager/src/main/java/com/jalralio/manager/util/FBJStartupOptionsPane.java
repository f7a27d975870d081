/*
 * Lets a user view and edit a server startup command line through Swing controls. setOptions
 * splits a space-separated option string, resets every control, and then sets the check boxes,
 * mode radio button and value fields for the flags it knows; anything else goes into a free-text
 * field. Each control change reaches FBJItemListener, which writes the matching flag into the
 * shared options array. toString then joins that array, the value fields and the free text back
 * into one string.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class FBJStartupOptionsPane extends JPanel implements FBJConstants
{
	// Variables
	private JComponent parent;
	private ItemListener itemListener = new FBJItemListener();

	/**
	 * One slot per flag, filled by FBJItemListener and read by toString in slot order: 0 mode
	 * (-rclient or -rmaster, null for standalone), 2 -port=, 3 -rdd=, 4 -sdisk=, 5 -scomm, 6
	 * -localonly, 7 -logSQL; null means the flag is off.
	 */
	private String[] options = new String[8];

	// Components
	private JTextField portValue;
	private JTextField rddValue;
	private JTextField additionaloptions;
	private JTextField sdiskValue;
	private JCheckBox port;
	private JCheckBox rdd;
	private JCheckBox logsql;
	private JCheckBox scomm;
	private JCheckBox sdisk;
	private JCheckBox localonly;
	private JRadioButton standalone;
	private JRadioButton rmaster;
	private JRadioButton rclient;

	// Constructors
	public FBJStartupOptionsPane()
	{
		layoutStartupOptionsPane();
	}

	//--------------------------------------------------------------//
	// Methods
	//--------------------------------------------------------------//

	public void setParent(JComponent parent)
	{
		this.parent = parent;
	}

	/**
	 * Replaces the whole panel state from a command-line string; a null string fails with
	 * NullPointerException at the first indexOf, after the reset has already run.
	 */
	public void setOptions(String options)
	{
		int lastIndex = 0;
		int index = 0;		
		String token;

		// Resetting first means flags absent from the new string end up off; each change fires
		// FBJItemListener, which clears the matching options slot and empties and disables value
		// fields.
		port.setSelected(false);
		rdd.setSelected(false);
		scomm.setSelected(false);
		sdisk.setSelected(false);
		localonly.setSelected(false);
		logsql.setSelected(false);
		standalone.setSelected(true);
		rclient.setSelected(false);
		rmaster.setSelected(false);

		portValue.setText("");
		rddValue.setText("");
		sdiskValue.setText("");
		additionaloptions.setText("");

		// Splits on single spaces: lastIndex marks the start of the current token and index the
		// next space, or -1 for the last token. Example: "-port=3050  -scomm x" gives
		// "-port=3050", "", "-scomm", "x", and the empty token between the two spaces is skipped.
		do
		{
			index = options.indexOf(' ', lastIndex);

			if (index == -1)
				token = options.substring(lastIndex);
			else
				token = options.substring(lastIndex, index);

			if (token.length() > 0)
			{
				if (token.startsWith("-port="))
				{
					String valueString = token.substring(6);
					// A bare "-port=" with nothing after it is dropped: the box stays unchecked
					// and the token is not copied to the additional options either; -rdd= and
					// -sdisk= behave the same way.
					if (valueString.length()>0)
					{
						port.setSelected(true);
						portValue.setText(valueString);
					}
				} else if (token.startsWith("-rdd="))
				{
					String valueString = token.substring(5);
					if (valueString.length()>0)
					{
						rdd.setSelected(true);
						rddValue.setText(valueString);
					}
				} else if (token.startsWith("-sdisk="))
				{
					String valueString = token.substring(7);
					if (valueString.length()>0)
					{
						sdisk.setSelected(true);
						sdiskValue.setText(valueString);
					}
				} else if (token.equals("-scomm"))
				{
					scomm.setSelected(true);
				} else if (token.equals("-localonly"))
				{
					localonly.setSelected(true);
				} else if (token.equals("-logSQL"))
				{
					logsql.setSelected(true);
				} else if (token.equals("-rmaster"))
				{
					// If both -rmaster and -rclient appear, the later token decides the mode.
					rmaster.setSelected(true);
					rclient.setSelected(false);
					standalone.setSelected(false);
				} else if (token.equals("-rclient"))
				{
					rclient.setSelected(true);
					rmaster.setSelected(false);
					standalone.setSelected(false);
				} else
				{
					// Unrecognised tokens keep their order and are joined with single spaces, so
					// "a" then "b" gives "a b".
					String addOps = new String(additionaloptions.getText());
					if (addOps.length() > 0)
						addOps = addOps.concat(" ").concat(token);
					else
						addOps = token;
					additionaloptions.setText(addOps);
				}
			}

			// After the last token, index is -1, so lastIndex becomes 0, but the loop exits on
			// that same -1.
			lastIndex = index + 1;

		} while (index != -1);

		requestFocus();
	}

	/**
	 * Rebuilds the command line in slot order rather than input order, with one space after each
	 * set flag; value flags get their field text right after the =. Example: slot 0 "-rmaster",
	 * slot 2 "-port=" with field "3050" and free text "x" give "-rmaster -port=3050 x"; with no
	 * free text the result ends in a space.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(64);

		for (int i = 0; i < options.length; i++)
		{
			if (options[i] != null)
			{
				sb.append(options[i]);
				if (options[i] == "-port=")
				{
					sb.append(portValue.getText());
				}
				if (options[i] == "-rdd=")
				{
					sb.append(rddValue.getText());
				}
				if (options[i] == "-sdisk=")
				{
					sb.append(sdiskValue.getText());
				}

				sb.append(" ");
			}
		}

		// The free text goes last, unchanged.
		if (additionaloptions.getText() != null && additionaloptions.getText() != "")
		{
			sb.append(additionaloptions.getText());
		}

		return sb.toString();
	}

	//--------------------------------------------------------------//
	// Layout Methods
	//--------------------------------------------------------------//
	private void layoutStartupOptionsPane()
	{
		// Create the componentes.
		port = new FBJCheckBox("Port", itemListener);
		rdd = new FBJCheckBox("Raw Device Driver", itemListener);
		scomm = new FBJCheckBox("Secure Communication", itemListener);
		sdisk = new FBJCheckBox("Secure Disk", itemListener);
		localonly = new FBJCheckBox("Local Connections Only", itemListener);
		logsql = new FBJCheckBox("Log SQL", itemListener);
		standalone = new FBJRadioButton("Standalone", itemListener, true);
		rmaster = new FBJRadioButton("Replication Master", itemListener);
		rclient = new FBJRadioButton("Replication Client", itemListener);

		// Create and fill in the standalone/rmaster/rclient bank.
		ButtonGroup bg = new ButtonGroup();
		// Grouping makes the three mode buttons mutually exclusive, so only one mode is selected
		// at a time.
		bg.add(standalone);
		bg.add(rmaster);
		bg.add(rclient);

		// Create the add on fields.
		portValue = new JTextField(5);					// sized small
		rddValue = new JTextField();
		additionaloptions = new JTextField(); 
		sdiskValue = new JTextField();

		// Layout manager
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(g);
		setBorder(BorderFactory.createTitledBorder("Startup Options"));

		// Begin layout
		portValue.setEnabled(false);
		// When the port field loses focus while empty, its box is unchecked and the field
		// disabled, so an empty value does not leave -port= set; unchecking also fires the item
		// listener, which clears slot 2. The rdd and sdisk fields below do the same.
		portValue.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			}
			public void focusLost(FocusEvent e)
			{
				if (portValue.getText().equals(""))
				{
					port.setSelected(false);
					portValue.setEnabled(false);
				}
			}
		});
		rddValue.setEnabled(false);
		rddValue.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			}
			public void focusLost(FocusEvent e)
			{
				if (rddValue.getText().equals(""))
				{
					rdd.setSelected(false);
					rddValue.setEnabled(false);
				}
			}
		});
		sdiskValue.setEnabled(false);
		sdiskValue.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
			}
			public void focusLost(FocusEvent e)
			{
				if (sdiskValue.getText().equals(""))
				{
					sdisk.setSelected(false);
					sdiskValue.setEnabled(false);
				}
			}
		});

		// The panel is a six-column grid: check boxes start in column 0, value fields span from
		// column 2, and the mode radio buttons sit in column 3 beside the three plain check boxes
		// in rows 3 to 5.
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight= 1;
		c.insets = new Insets(0,0,3,5);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		add(port,g,c);
		c.gridx = 2;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;	
		add(portValue,g, c);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.NONE;
		add(rdd,g,c);
		c.gridx = 2;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;	
		add(rddValue,g, c);
		// The rdd field spans only columns 2 and 3, which leaves column 4 for the MB unit label.
		c.gridx = 4;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.NONE;	
		add(new JLabel("MB"), g, c);
		
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		add(sdisk,g,c);
		c.gridx = 2;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;	
		add(sdiskValue,g, c);
		
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 3;
		add(scomm,g,c);
		c.gridx = 3;
		c.gridwidth = 3;
		add(standalone,g,c);
		
		c.gridx = 0;
		c.gridy = 4;
		c.gridwidth = 3;
		add(localonly,g,c);
		c.gridx = 3;
		c.gridwidth = 3;
		add(rmaster,g,c);

		c.gridx = 0;
		c.gridy = 5;
		c.gridwidth = 3;
		add(logsql,g,c);
		c.gridx = 3;
		c.gridwidth = 3;
		add(rclient,g,c);

		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		// Wider insets set the free-text row apart from the rows above.
		c.insets = new Insets(8,3,8,3);
		add(new JLabel("Additional Options:"), g, c);

		c.gridx = 2;
		c.gridwidth = 4;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(additionaloptions, g, c);

	}

	/**
	 * Reusing one constraints object across all adds works because GridBagLayout.setConstraints
	 * stores a copy, so later changes to c do not move components already added.
	 */
	private void add(JComponent comp, GridBagLayout g,
		GridBagConstraints c)
	{
		g.setConstraints(comp, c);
		add(comp);
	}

	//--------------------------------------------------------------//
	// Listeners
	//--------------------------------------------------------------//

	class FBJItemListener implements ItemListener
	{
		/**
		 * Finds the changed control by its label text and writes its flag into the matching
		 * options slot; check boxes store the flag on SELECTED events and null otherwise.
		 */
		public void itemStateChanged(ItemEvent e)
		{
			AbstractButton o = (AbstractButton)e.getItemSelectable();
			String opt = o.getText();

			if (opt == "Standalone")
			{
				options[0] = null;
			}
			else if (opt == "Replication Client")
			{
				options[0] = "-rclient";
			}
			else if (opt == "Replication Master")
			{
				options[0] = "-rmaster";
			}
			else if (opt == "Port")
			{
				// Checking enables the field and moves focus into it for typing; unchecking clears
				// and disables it, so an old value is not kept.
				options[2] = e.getStateChange() == ItemEvent.SELECTED ? "-port=" : null;
				if (port.isSelected())
				{
					portValue.setEnabled(true);
					portValue.requestFocus();
				} else
				{
					portValue.setText(""); 
					portValue.setEnabled(false);
				}
			}
			else if (opt == "Raw Device Driver")
			{
				options[3] = (e.getStateChange() == ItemEvent.SELECTED) ? "-rdd=" : null;
				if (rdd.isSelected())
				{
					rddValue.setEnabled(true);
					rddValue.requestFocus();
				} else
				{
					rddValue.setText(""); 
					rddValue.setEnabled(false);
				}
			}
			else if (opt == "Secure Disk")
			{
				options[4] = (e.getStateChange() == ItemEvent.SELECTED) ? "-sdisk=" : null;
				if (sdisk.isSelected())
				{
					sdiskValue.setEnabled(true);
					sdiskValue.requestFocus();
				} else
				{
					sdiskValue.setText(""); 
					sdiskValue.setEnabled(false);
				}
			}
			else if (opt == "Secure Communication")
			{
				// Plain flags have no value field, so only the slot changes.
				options[5] = (e.getStateChange() == ItemEvent.SELECTED)  ? "-scomm" : null;
			}
			else if (opt == "Local Connections Only")
			{
				options[6] = (e.getStateChange() == ItemEvent.SELECTED) ? "-localonly" : null;
			}

			else if (opt == "Log SQL")
			{
				options[7] = (e.getStateChange() == ItemEvent.SELECTED) ? "-logSQL" : null;
			}

		}
	}
}
