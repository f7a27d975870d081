/*
 * A combo box whose constructors all go through init. init sets focusability (false unless asked),
 * can attach an FBJTextUndoManager, and applies the bundle font size when FBJCommon.ismac() is
 * true. getText reads the editor field directly. handleDefaultButton binds ENTER in that field to
 * commit the typed text and click the root pane's default button, or only to close the popup if it
 * is open.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class FBJComboBox extends JComboBox {

	public FBJComboBox() {
	  super();
		init(false, true);
	}
	
	public FBJComboBox(Object[] objects) {
	  super(objects);
		init(false, true);
	}
	
	public FBJComboBox(Vector vector) {
	  super(vector);
		init(false, true);
	}

	public FBJComboBox(Object[] objects, boolean focu) {
	  super(objects);
		init(focu, true);
	}
	
	public FBJComboBox(Vector vector, boolean focu) {
	  super(vector);
		init(focu, true);
	}
	
	public FBJComboBox(Object[] objects, boolean focu, boolean displayUndo) {
	  super(objects);
		init(focu, displayUndo);
	}
	
	public FBJComboBox(Vector vector, boolean focu, boolean displayUndo) {
	  super(vector);
		init(focu, displayUndo);
	}
	
	public String getText() {
		// This assumes the editor component is a JTextField, and it returns the typed text even
		// before it is committed as the selection.
		return ((JTextField)getEditor().getEditorComponent()).getText();
	}
  
  public void handleDefaultButton() {
    KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    myAction action = new myAction();
    ((JTextField)getEditor().getEditorComponent()).registerKeyboardAction(action, "someAct",  enter, JComponent.WHEN_FOCUSED);
  }

	
	private void init(boolean focu, boolean displayUndo) {
		setFocusable(focu);

		if (displayUndo) {
			new FBJTextUndoManager(this);
		}
		
		if (FBJCommon.ismac())
			setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
	}
	
	class myAction implements ActionListener {

	  public void actionPerformed(ActionEvent e) {

	          if (!isPopupVisible()) {
	              // The text typed so far becomes the selected item before the default button
	              // acts.
	              setSelectedItem(((JTextField)e.getSource()).getText());
	              
	              // invokeLater delays the click until the events from the selection change have
	              // been handled.
	              SwingUtilities.invokeLater(
	                      new Runnable() {
	                          public void run() {
	                              JRootPane rootPane = ((JTextField)e.getSource()).getRootPane();
	                              
	                              if (rootPane != null) {
	                                  JButton button = rootPane.getDefaultButton();
	                                  
	                                  if (button != null) {
	                                      button.doClick(); 
	                                  }
	                              }
	                          }
	                      }
	              );
	          } else {
	              // With the popup open, ENTER only closes it and the default button is not
	              // clicked.
	              hidePopup();
	          }
	      }
	}
	
}
