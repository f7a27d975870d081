/*
 * Shows a modal confirmation or notice dialog whose text and button set are both chosen by an
 * integer type code. The constructor builds three parts: an icon on the left, a formatted message
 * in the centre and a button row at the bottom. It then calls show(), which for a modal dialog
 * blocks the caller until the dialog is disposed. Pressing any button stores that button's action
 * command and disposes the window, so callers read the choice through getValue once the
 * constructor returns. getMessage and getButtonPane each switch on the type code separately, so
 * the two must agree on what each code means.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.images.FBJImageIcon;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.WindowConstants;

public class FBJMessageDialog extends JDialog
	implements ActionListener, FBJConstants
{
	/**
	 * Message patterns are looked up by key in this bundle for the default locale. A missing
	 * bundle fails when the class initialises, and a missing key fails when the dialog is built.
	 */
	private static final ResourceBundle messages =
		ResourceBundle.getBundle("FBJDialogMessages", Locale.getDefault());

	
	/**
	 * getIcon resolves this name relative to the image locator class, so the image must sit in
	 * that class's package on the class path.
	 */
	private String	iconName = "FrontBaseManagerIcon.png";
	/**
	 * Holds the pressed button's action command. It stays null if the dialog is closed from the
	 * window frame, because that path disposes the window without going through actionPerformed.
	 */
	private String	cmd;

	
	/**
	 * constructor sets up the dialog window and content pane.
	 */
	public  FBJMessageDialog
	(	JFrame      iframe, 
		int         type, 
		Object []   args
	)
{

		// Modal, with iframe as owner, which is what makes the later show() call wait until the
		// dialog is disposed.
		super(iframe, true);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The size is set before setLocationRelativeTo so that centring over the owner uses the
		// final dimensions.
		setSize(new java.awt.Dimension(400,170));
		setLocationRelativeTo(iframe);
		setResizable(false);
		
		JPanel cp = new JPanel(new BorderLayout());
		cp.add(getIcon(),		  BorderLayout.WEST  );
		cp.add(getMessage(type,args), BorderLayout.CENTER);
		cp.add(getButtonPane(type),	  BorderLayout.SOUTH );
		getContentPane().add(cp);
		// Blocks here until actionPerformed or the window close disposes the dialog, so all
		// components must be added before this call.
		show();

	}
	
	/**
	 * Picks the bundle key for the type and fills its {n} placeholders from args with
	 * MessageFormat. For example, a pattern containing {0} with args {"SALES"} yields that text
	 * with SALES in place of {0}. A type outside 1 to 24 matches no case and returns an empty
	 * label.
	 */
	private JLabel	getMessage(int type, Object [] args)
	{

		JLabel content = new JLabel();
		// Top alignment keeps the text level with the icon when the label is taller than the
		// message.
		content.setVerticalAlignment(JLabel.TOP);
		String mess = null;
		
		switch(type)
		{

			case 1:
			{
				mess = MessageFormat.format( messages.getString("stop"), args );
				content.setText(mess);
				break;
			}
				
			case 2:
			{
				mess = MessageFormat.format( messages.getString("delete"), args );
				content.setText(mess);
				break;
			}

			case 3:
			{
				mess = MessageFormat.format( messages.getString("autostart_options"), args );

				content.setText( mess );
				break;
				

			}

			case 4:
			{
				mess = MessageFormat.format( messages.getString("cluster_database_not_member"), args );

				content.setText( mess );
				break;
			

			}

			case 5:
			{
				mess = MessageFormat.format( messages.getString("cluster_database_already_member"), args );

				content.setText( mess );
				break;
			

			}
			case 6:
			{
				mess = MessageFormat.format( messages.getString("cluster_database_running"), args );

				content.setText( mess );
				break;
			

			}
			case 7:
			{
				mess = MessageFormat.format( messages.getString("cluster_database_no_longer_member"), args );

				content.setText( mess );
				break;
			

			}
			
			case 8:
			{
				mess = MessageFormat.format( messages.getString("drop_user"), args );

				content.setText( mess );
				break;
			

			}
			
			case 9:
			{
				mess = MessageFormat.format( messages.getString("drop_schema"), args );

				content.setText( mess );
				break;
			

			}
			
			case 10:
			{
				mess = MessageFormat.format( messages.getString("delete_table"), args );

				content.setText( mess );
				break;
			

			}
			case 11:
			{
				mess = MessageFormat.format( messages.getString("delete_view"), args );

				content.setText( mess );
				break;
			

			}
			case 12:
			{
				mess = MessageFormat.format( messages.getString("delete_procedure"), args );

				content.setText( mess );
				break;
			

			}
			case 13:
			{
				mess = MessageFormat.format( messages.getString("delete_function"), args );

				content.setText( mess );
				break;
			

			}
			case 14:
			{
				mess = MessageFormat.format( messages.getString("delete_domain"), args );

				content.setText( mess );
				break;
			

			}
			case 15:
			{
				mess = MessageFormat.format( messages.getString("delete_collation"), args );

				content.setText( mess );
				break;
			

			}
			case 16:
			{
				mess = MessageFormat.format( messages.getString("incorrect_transaction_settings"), args );

				content.setText( mess );
				break;
			

			}
			case 17:
			{
				mess = MessageFormat.format( messages.getString("transaction_pending"), args );

				content.setText( mess );
				break;
			

			}
			
			case 18:
			{
				mess = MessageFormat.format( messages.getString("drop_column"), args );

				content.setText( mess );
				break;
			

			}
			case 19:
			{
				mess = MessageFormat.format( messages.getString("drop_columns"), args );

				content.setText( mess );
				break;
			

			}
			case 20:
			{
				mess = MessageFormat.format( messages.getString("drop_constraint"), args );

				content.setText( mess );
				break;
			

			}
			case 21:
			{
				mess = MessageFormat.format( messages.getString("drop_constraints"), args );

				content.setText( mess );
				break;
			

			}
			case 22:
			{

				mess = MessageFormat.format( messages.getString("drop_index"), args );

				content.setText( mess );
				break;
			}
			case 23:
			{

				mess = MessageFormat.format( messages.getString("drop_indices"), args );

				content.setText( mess );
				break;
			}

			case 24:
			{

				mess = MessageFormat.format( messages.getString("import_column_count"), args );

				content.setText( mess );
				break;
			}

		}
		

		return content;

	}

	/**
	 * Wraps the icon in a padded panel. The locator class is loaded once and cached in
	 * imageLocatorClass, and its getResource resolves iconName relative to that class.
	 */
	private JPanel	getIcon()
	{

		JPanel ip = new JPanel();
		ip.setBorder(BorderFactory.createEmptyBorder(7,15,0,15));
		ip.add(new JLabel(new FBJImageIcon(((imageLocatorClass == null) ? (imageLocatorClass=loadClass("com.jalralio.manager.images.FBJImageLocator")):imageLocatorClass).getResource(iconName))));
		return ip;

	}

	/**
	 * Creates the buttons the type calls for, installs a focus order over them and lays them out
	 * right-aligned. Types 4 to 7 get OK only; 8 to 14 and 18 to 21 get Cancel, Drop Cascade and
	 * Drop Restrict; 15, 22 and 23 get Drop and Cancel; 16 gets Cancel and Change Settings; 17
	 * gets Cancel, Rollback and Commit. Every other type, including 1 to 3 and 24, falls to OK and
	 * Cancel.
	 */
	private JPanel	getButtonPane(int type)
	{

		FBJButton okButton 				= null;
		FBJButton cancelButton 			= null;
		FBJButton dropButton 			= null;
		FBJButton dropCascadeButton 	= null;
		FBJButton dropRestrictButton 	= null;
		FBJButton changeSettingsButton 	= null;
		FBJButton rollbackButton 		= null;
		FBJButton commitButton 			= null;

		// Declared final so the anonymous focus policy can capture it; every branch of the switch
		// below assigns it exactly once.
		final Component cp[];
		
		switch (type)
		{

			case 4:
			case 5:
			case 6:
			case 7:

			{

				okButton 		= new FBJButton("OK", (ActionListener)this);
				cp = new Component[] { okButton };

				break;

			}
					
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
			{
					
				cancelButton 	= new FBJButton("Cancel", (ActionListener)this);
				dropCascadeButton		= new FBJButton("Drop Cascade", (ActionListener)this);
				dropRestrictButton		= new FBJButton("Drop Restrict", (ActionListener)this);
				cp = new Component[] { cancelButton, dropCascadeButton, dropRestrictButton };
				
				break;
			}
			
			case 15:
			case 22:
			case 23:
			{
					
				cancelButton 	= new FBJButton("Cancel", (ActionListener)this);
				dropButton			= new FBJButton("Drop", (ActionListener)this);
				cp = new Component[] { dropButton, cancelButton };
				
				break;
			}
			
			case 16:
			{
				cancelButton 	= new FBJButton("Cancel", (ActionListener)this);
				changeSettingsButton	= new FBJButton("Change Settings", (ActionListener)this);
				cp = new Component[] { cancelButton, changeSettingsButton };
				
				break;
			}
			
			
			case 17:
			{
				cancelButton 	= new FBJButton("Cancel", (ActionListener)this);
				rollbackButton	= new FBJButton("Rollback", (ActionListener)this);
				commitButton	= new FBJButton("Commit", (ActionListener)this);
				cp = new Component[] { cancelButton, rollbackButton, commitButton };
				
				break;
			}
			
			default:
			{
				okButton 		= new FBJButton("OK", (ActionListener)this);
				cancelButton 	= new FBJButton("Cancel", (ActionListener)this);
				cp = new Component[] { okButton, cancelButton };
			}

		}

		// Tab and Shift-Tab cycle only through the buttons, in cp order, wrapping at both ends.
		// For types 15, 22 and 23 that order is Drop then Cancel, the reverse of the left-to-right
		// order built below.
		setFocusTraversalPolicy(
			new FocusTraversalPolicy()
			{
				List l = Arrays.asList(cp);

				public Component getFirstComponent(Container focusCycleRoot)
				{
					return cp[0];
				}
				
				public Component getLastComponent(Container focusCycleRoot)
				{
					return cp[cp.length-1];
				}
		
				public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
				{
					// Wraps forward: with three buttons, index 2 gives (2+1)%3 = 0. A component
					// not in the list has index -1 and so maps to cp[0].
					int idx = (l.indexOf(aComponent)+1) % cp.length;
					return cp[idx];
				}
				
				public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
				{
					// Adding cp.length keeps the value non-negative: from index 0 with three
					// buttons, (0-1+3)%3 = 2, which is the last button.
					int idx = (l.indexOf(aComponent)-1+cp.length) % cp.length;
					return cp[idx];
				}
				
				public Component getDefaultComponent(Container focusCycleRoot)
				{
					return cp[0];
				}
			}
		);
		
		// The row is glue, then Cancel or a glue filler, then a 5-pixel strut, then the type's
		// action buttons. This keeps the buttons against the right edge with Cancel leftmost.
		JPanel bp = new JPanel();
		bp.setBorder(BorderFactory.createEmptyBorder(0,0,15,15));
		bp.setLayout( new BoxLayout(bp, BoxLayout.X_AXIS) );
		bp.add( Box.createHorizontalGlue() );
		if (cancelButton != null)
			bp.add(cancelButton);
		else
			bp.add( Box.createGlue() );
		bp.add( Box.createHorizontalStrut(5) );

		// Must list the same type groups as the switch above, because each branch adds buttons
		// that only the matching branch there created; any other branch would pass null to add.
		switch(type)
		{

			case 4:
			case 5:
			case 6:
			case 7:
			{
				bp.add(okButton);

				break;
			}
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
			{
				bp.add(dropCascadeButton);		
				bp.add( Box.createHorizontalStrut(5) );
				bp.add(dropRestrictButton);		

				break;
			}
			
			case 15:
			case 22:
			case 23:
			{
				bp.add(dropButton);

				break;
			}
			
			case 16:
			{
				bp.add(changeSettingsButton);		

				break;
			}
			
			case 17:
			{
				bp.add(rollbackButton);		
				bp.add( Box.createHorizontalStrut(5) );
				bp.add(commitButton);		

				break;
			}
			
			default:
			{
				bp.add(okButton);
			}
		}
		
		return bp;

	}

	/**
	 * Returns the stored action command, or null when no button was pressed. The value is
	 * meaningful only after the modal show has returned.
	 */
	public Object	getValue()
	{

		return cmd;

	}

	/**
	 * Records the command before dispose, so getValue sees it once the blocked constructor
	 * returns.
	 */
	public void	actionPerformed(ActionEvent ae)
	{
		
		cmd = ae.getActionCommand();
		dispose();

	}

	
	/**
	 * Loads a class by name and turns a ClassNotFoundException into NoClassDefFoundError, so
	 * callers need no checked-exception handling.
	 */
	static Class loadClass(String className)
	{
			try
			{
				return Class.forName(className);
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
	}

	
    /**
     * Cache filled on first use in getIcon.
     */
    static Class imageLocatorClass;

}
