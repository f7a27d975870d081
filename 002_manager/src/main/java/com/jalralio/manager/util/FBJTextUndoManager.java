/*
 * Gives a Swing text component step-wise undo and redo. Consecutive typed characters and
 * backspaces are merged into one CompoundEdit, while cut, paste, forward delete and removal of a
 * selection each become a single step. Key listeners and the actions bound to the shortcut keys
 * decide when a step starts by calling addEdit with a label. The document's edit listener then
 * sends each resulting document change either into the open typing group or straight into the
 * inherited UndoManager list. A parallel vector of labels, indexed by editIndex, tracks the same
 * steps to supply the undo and redo names, and all history is cleared when the value is committed
 * or focus moves within the same focus cycle.
 */
package com.jalralio.manager.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class FBJTextUndoManager extends UndoManager {
	//FBJTextUndoManager listens to key Events
    private final String TYPING_EDIT = "Typing";
    private final String CUT_EDIT = "Cut";
    private final String PASTE_EDIT = "Paste";
    private final String DELETE_EDIT = "Delete";

    /**
     * Labels of the recorded steps, oldest first; editIndex points at the label of the step the
     * next undo would reverse, and is -1 when nothing can be undone.
     */
    private Vector edits;
    private int editIndex = -1;
    private JTextComponent txtComp = null;
    private Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
    /**
     * Collects the document changes of the current run of typing and backspaces until
     * endTypingEdit closes it and hands it to the UndoManager as one step.
     */
    private CompoundEdit typingEdit = null;
    private AbstractAction cut = null;
    private AbstractAction paste = null;
    private AbstractAction delete = null;
    private AbstractAction backspace = null;

    /**
     * True from addEdit(String) until the step's document changes are stored; while false,
     * document changes are not recorded at all.
     */
    private boolean editInProgress = false;
    private boolean endTypingEdit = false;
    /**
     * Set in keyPressed and cleared by the keyTyped event that follows, so keyTyped can tell which
     * key produced it.
     */
    private boolean deleteKeyPressed = false;
    private boolean enterKeyPressed = false;
    /**
     * Caret position expected at the next keystroke if the user keeps editing at the same spot; a
     * larger jump starts a new typing step.
     */
    private int lastCaretPosition = 0;

    private String strCurrentEdit = "";
    /**
     * Decides in init which commit and focus events clear the history.
     */
    private Object parent = null;

	public FBJTextUndoManager(JTextComponent txtComp) {
		parent = txtComp.getParent();
		init(txtComp);
	}

	public FBJTextUndoManager(JComboBox cb) {
		parent = cb;
		// The cast throws ClassCastException unless the combo box editor component is a
		// JTextComponent.
		txtComp = (JTextComponent) cb.getEditor().getEditorComponent();
		init(txtComp);
	}

	public FBJTextUndoManager(DefaultCellEditor dce) {
		parent = dce;
		txtComp = (JTextComponent) dce.getComponent();
		init(txtComp);
	}

	private void init(JTextComponent txtComp) {
        Document doc = txtComp.getDocument();
        this.txtComp = txtComp;		
 		// Stores this manager as a document property under the key UndoManager, so code holding
 		// only the Document can reach it.
 		doc.putProperty("UndoManager", this);
        // Each commit path below empties the history, so after committing, undo starts from the
        // committed value.
        if (parent instanceof DefaultCellEditor) {
            ((DefaultCellEditor)parent).addCellEditorListener(
                new CellEditorListener() {
                          public void editingCanceled(ChangeEvent e) {
                              discardAllEdits();
                          }
                          public void editingStopped(ChangeEvent e) {
                              discardAllEdits();
                          }
                      }
            );        
        } else if (txtComp instanceof JTextField) {
            if (parent instanceof JComboBox) {
                JComboBox cb = (JComboBox)parent;
                cb.addActionListener(
                    new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                discardAllEdits();
                            }
                        }
                );                    	
            };
            JTextField oldtxtComp = (JTextField) txtComp;
            // Enter in the field fires this action, so committing the text clears the history.
            oldtxtComp.addActionListener(
                new ActionListener() {
                          public void actionPerformed(ActionEvent e) {
                              discardAllEdits();
                          }
                      }
            );
            // Both handlers clear history only when the opposite component has the same focus
            // cycle root as this field. Moving to another window, or an opposite component that is
            // null, leaves the history intact, and so does any exception, which leaves a container
            // null.
            txtComp.addFocusListener(
                new FocusListener () {
                    	public void focusLost(FocusEvent e) {
                    		Component c = e.getOppositeComponent();
                            Container oldc_container = null;
                      		Container c_container = null;
                      		try {
                      			oldc_container = txtComp.getFocusCycleRootAncestor();
                      		} catch (Exception ex) {}
                      		if (c != null) {
                      			try {                    			
                      				c_container = c.getFocusCycleRootAncestor();
                      			} catch (Exception ex) {}                    			
                      		};
                      		if (oldc_container != null && c_container != null) {
                      			if (oldc_container==c_container) {
                      				discardAllEdits();
                      			}
                      		}
                    	}
                        public void focusGained(FocusEvent e) {
                    		Component c = e.getOppositeComponent();
                            Container oldc_container = null;
                      		Container c_container = null;
                      		try {
                      			oldc_container = txtComp.getFocusCycleRootAncestor();
                      		} catch (Exception ex) {}
                      		if (c != null) {
                      			try {                    			
                      				c_container = c.getFocusCycleRootAncestor();
                      			} catch (Exception ex) {}                    			
                      		};
                      		if (oldc_container != null && c_container != null) {
                      			if (oldc_container==c_container) {
                      				discardAllEdits();
                      			}
                      		}
                        }
                    }
            );        
        } 		
 		// Changes made while no step is open are ignored. In a typing step every change joins
 		// typingEdit, as does a change named style change in any step; any other step takes the
 		// first change directly into the UndoManager and then closes.
 		doc.addUndoableEditListener(
       		new UndoableEditListener() {
                public void undoableEditHappened(UndoableEditEvent e) {
                    UndoableEdit undoable_edit = e.getEdit();
                    String edit_name = undoable_edit.getPresentationName();

                    if (editInProgress) {
                    	if (strCurrentEdit.equals(TYPING_EDIT) || edit_name.equals("style change")) { // application is already in typing mode
                            typingEdit.addEdit(undoable_edit);
                    	} else {
                            addEdit(undoable_edit);
                            editInProgress = false;
                    	}
                    }
                }
       		}
   		);       
        txtComp.getActionMap().put("Undo",
             new AbstractAction("Undo") {
               public void actionPerformed(ActionEvent e) {
                 try {
                 	// Closing the open typing group first adds it to the UndoManager, so it
                 	// becomes the step this undo reverses; editIndex moves back together with
                 	// undo() to keep the labels aligned.
                 	endTypingEdit();
                	if (canUndo()) {
                            editToBeUndone();
                        	editIndex-=1;
                        	undo();
                        	// Recording the caret after undo gives the next keystroke a fresh
                        	// reference point.
                        	lastCaretPosition = txtComp.getCaretPosition();;
                	}
                 } catch (CannotUndoException cu) {}
               }
             }
        );
        // The menu shortcut mask is Ctrl or Command depending on the platform; the same chord with
        // Shift redoes.
        KeyStroke undoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        txtComp.getInputMap().put(undoKeyStroke, "Undo");  
        
        txtComp.getActionMap().put("Redo",
            new AbstractAction("Redo") {
              public void actionPerformed(ActionEvent e) {
                try {
                    // If this adds a pending typing group, UndoManager.addEdit drops the redoable
                    // steps, so canRedo is then false.
                    endTypingEdit();
                    if (canRedo() ) {
                        editIndex+=1;
                        redo();
                        lastCaretPosition = txtComp.getCaretPosition();;
                    }
                } catch (CannotRedoException cr) {}
              }
            }
        );        
        KeyStroke redoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z,InputEvent.SHIFT_MASK |Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        txtComp.getInputMap().put(redoKeyStroke, "Redo"); 

        //"cut" action
        txtComp.getActionMap().put("Cut",getCutAction());        
        // Binding these actions to the shortcut keys replaces the component's default handlers, so
        // each change opens its step before the document changes.
        KeyStroke cutKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_X,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        txtComp.getInputMap().put(cutKeyStroke, "Cut"); 
        //"paste" action
        txtComp.getActionMap().put("Paste",getPasteAction());        
        KeyStroke pasteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_V,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        txtComp.getInputMap().put(pasteKeyStroke, "Paste"); 
        
        //BackSPace key
        txtComp.getActionMap().put("BackSpace", getBackSpaceAction());
        KeyStroke backSpaceKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE,0);
        txtComp.getInputMap().put(backSpaceKeyStroke,"BackSpace");

        //Delete Key
        txtComp.getActionMap().put("Delete",getDeleteAction());        
        KeyStroke deleteKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0);
        txtComp.getInputMap().put(deleteKeyStroke, "Delete");                 
        
        txtComp.addKeyListener(
            new KeyAdapter() {
            	// Only records which key was pressed; the actions bound to these keys do the
            	// editing.
            	public void keyPressed(KeyEvent e) {
            		if (e.getKeyCode()==KeyEvent.VK_DELETE || e.getKeyCode()==KeyEvent.VK_BACK_SPACE) {
            			deleteKeyPressed=true;
            			return;
            		};                    		                	                    		                        		
            		if (e.getKeyCode()==KeyEvent.VK_ENTER) {
            			enterKeyPressed = true;
            			// invokeLater clicks the default button only after the current key event
            			// has been fully processed.
            			if (txtComp instanceof JTextField && !(txtComp.getParent() instanceof JComboBox)) {//click the default button after the key event has been handled
                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                    	public void run() {
                                    		JRootPane rp = txtComp.getRootPane();
                                        	if (rp!=null) {
                                        		JButton defaultButton = rp.getDefaultButton();
                                        		if (defaultButton !=null) {
                                        			defaultButton.doClick();
                                        		}
                                        	}                	               		
                                    	}
                                    }
                            );                                    		
            			}
            		}
            	}
                public void keyTyped(KeyEvent e) {
                	// Shortcut chords, action keys, the character that follows a Delete press
                	// while a Delete step is labelled, and Enter in a text field open no typing
                	// step; they only reset the flags and the label.
                	if ((e.isControlDown() || e.isMetaDown() || e.isActionKey()) || (strCurrentEdit == DELETE_EDIT && deleteKeyPressed)|| enterKeyPressed  && (txtComp instanceof JTextField)) {
                        enterKeyPressed = deleteKeyPressed = false;
                        strCurrentEdit = TYPING_EDIT;
                	} else {
                        int currentCaretPosition = txtComp.getCaretPosition();
                        if (editInProgress) {
                	        // Typing continues the group only while the caret is within one
                	        // position of where the last keystroke left it: after typing at 4 the
                	        // expected position is 5, so a click to 9 followed by a key gives a
                	        // distance of 4, which closes the group and opens a new step.
                	        if (Math.abs(lastCaretPosition-currentCaretPosition)>1 && editInProgress) {
                		        endTypingEdit();
                	        }
                        }
                        // After a backspace the action has already set the expected position, so
                        // it is not overwritten here.
                        if (!enterKeyPressed && !deleteKeyPressed) {
                            // The caret is expected one position further once the typed character
                            // is inserted.
                            lastCaretPosition = currentCaretPosition + 1;
                        }
                        if (!editInProgress) {
                		    addEdit(TYPING_EDIT);
                        }
                        enterKeyPressed = deleteKeyPressed = false;
                	}
                }
            }
        );        
        edits = new Vector(10);
        typingEdit = new CompoundEdit();		
	}
	
	/**
	 * Creates one shared action on first call. Cutting needs an editable component and a non-empty
	 * selection, and it closes any typing group before opening a Cut step, so the removal is
	 * undone on its own.
	 */
	public AbstractAction getCutAction() {
		if (cut==null){
		    cut = new AbstractAction("Cut") {
		            public void actionPerformed(ActionEvent e) {
				if (txtComp.isEditable()) {
		                if (txtComp.getSelectionStart() >=0 && txtComp.getSelectionStart() < txtComp.getSelectionEnd()) {//if no text is selected nothing is cut
		              	  endTypingEdit();
		                  addEdit(CUT_EDIT);
		                  txtComp.cut();
		                  lastCaretPosition = txtComp.getCaretPosition();
		                };
                                } 
		            }
		         };                                        	
		};
		return cut;
	}
	public AbstractAction getPasteAction() {
		if (paste==null) {
		      paste = new AbstractAction("Paste") {
		          public void actionPerformed(ActionEvent e) {
		              // Only string content is pasted; any other clipboard content leaves the text
		              // and the history unchanged.
		              Transferable available = sysClip.getContents(this);
		              if (available.isDataFlavorSupported(DataFlavor.stringFlavor)) {
		                  endTypingEdit();
		                  addEdit(PASTE_EDIT);
		                  txtComp.paste();
		                  lastCaretPosition = txtComp.getCaretPosition();
		              }
		          }
		        };		
		};
		return paste;
	}
	/**
	 * Removes a selection as a Delete step; otherwise it removes the character before the caret
	 * inside the typing group, so typing and backspacing undo together. For example, typing up to
	 * caret 6 leaves the expected position at 6; a backspace there has distance 0, continues the
	 * group and sets the expected position to 5.
	 */
	public AbstractAction getBackSpaceAction() {
		if (backspace==null) {
			backspace = new AbstractAction("BackSpace") {
				public void actionPerformed(ActionEvent e) {
				    int currentCaretPosition = txtComp.getCaretPosition();
				    if (txtComp.getSelectionStart() >=0 && txtComp.getSelectionStart() < txtComp.getSelectionEnd()) {//remove the selected text
				  	    endTypingEdit();
				  	    addEdit(DELETE_EDIT);
				  	    txtComp.replaceSelection("");
		                lastCaretPosition = txtComp.getCaretPosition();
		            } else {
                    	if (currentCaretPosition > 0 && txtComp.isEditable()) {
		                    try {
		      		            // Any caret move since the last keystroke, even by one position,
		      		            // closes the group here, unlike the one-position tolerance for
		      		            // typed characters.
		      		            if (Math.abs(lastCaretPosition-currentCaretPosition) >0 && editInProgress) {
		      			            endTypingEdit();
		      		            }
		      		            if (!editInProgress) {
		      			            addEdit(TYPING_EDIT);
		      		            }
		      		            lastCaretPosition = currentCaretPosition - 1;
		      		            txtComp.getDocument().remove(lastCaretPosition,1);
		              	    } catch(Exception ex) {
		                          System.out.println("Exception with backspace "+ex.getMessage());
                            }
                        }
		            }
                }
			};			
		};
		return backspace;
	}
	/**
	 * Each forward delete closes typing and is its own Delete step, whether it removes a selection
	 * or the single character after the caret; with the caret at the end of the text nothing
	 * happens.
	 */
	public AbstractAction getDeleteAction() {
		if (delete==null) {
      		delete = new AbstractAction("Delete") {
                public void actionPerformed(ActionEvent e) {
                    int currentCaretPosition = txtComp.getCaretPosition();
                    if (txtComp.getSelectionStart() >=0 && txtComp.getSelectionStart() < txtComp.getSelectionEnd()) {//remove the selected text
                  	    endTypingEdit();
                  	    addEdit(DELETE_EDIT);
                  	    txtComp.replaceSelection("");
                        lastCaretPosition = txtComp.getCaretPosition();
                    } else {
                        try {
                            if (txtComp.isEditable() && currentCaretPosition >=0 && currentCaretPosition<txtComp.getText().length()) {
                                endTypingEdit();
                                addEdit(DELETE_EDIT);
                                lastCaretPosition = currentCaretPosition;
                                txtComp.getDocument().remove(lastCaretPosition,1);
                            }
                		} catch(Exception ex) {
                              System.out.println("Exception when deleting "+ex.getMessage());
                        }
                    }
                }
              };			
		};
		return delete;
	}
    /**
     * Names the undo step from the stored label instead of the edit itself, or returns an empty
     * string when nothing can be undone.
     */
    public String getUndoPresentationName() {
      if ( editIndex != -1 ) {
        return (String)edits.get(editIndex);
      } else {
        return "";
      }
    }

    public String getRedoPresentationName() {
      // The label after editIndex, if any, names the step redo would restore.
      if ( edits.size() - 1 > editIndex ) {
        return (String)edits.get(editIndex + 1);
      } else {
        return "";
      }
    }
    
    /**
     * Public so callers can close the typing group, making the text typed so far undoable as one
     * step.
     */
    public void end() { //closes the current typing edit
        endTypingEdit();
    }
    
    /**
     * Resets both histories and all tracking state, and gives typing a new empty group.
     */
    public void discardAllEdits() { //Empties the edit queue
        super.discardAllEdits();
        edits.removeAllElements();
        editIndex = -1;
        endTypingEdit = editInProgress = false;
        lastCaretPosition = 0;
        strCurrentEdit = "";
        typingEdit = new CompoundEdit();
    }

    /**
     * Opens a step with the given label. Labels past editIndex belong to undone steps and are
     * dropped first, as UndoManager drops redoable edits: with Typing, Cut, Paste and editIndex 0
     * after two undos, adding Delete leaves Typing, Delete with editIndex 1.
     */
    private void addEdit(String strCurrentEdit) {
    	editInProgress = true;
        this.strCurrentEdit = strCurrentEdit;
        if ( editIndex < edits.size() - 1 ) {
            edits.setSize(editIndex + 1);
        }
        edits.add(strCurrentEdit);
      	editIndex += 1;  
    }
    /**
     * Only a typing step is closed here; an open Cut, Paste or Delete step stays open until its
     * document change arrives.
     */
    private void endTypingEdit() {	
        if (editInProgress) { //while typing, close the compound edit and add it as one undoable edit
        	if (strCurrentEdit.equals(TYPING_EDIT)) {
		typingEdit.end();
                addEdit(typingEdit);
                editInProgress = false;
                typingEdit = new CompoundEdit();
        	}	
        }	
    }	
}
