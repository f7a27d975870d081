/*
 * A modal dialog that asks for a file name, pre-filled with the name passed in. The constructor
 * builds the layout and then calls show(), which blocks until the dialog is hidden, so the caller
 * can read getFileName as soon as the constructor returns. Any action other than OK hides the
 * dialog without storing a name.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FBJSaveAsFileDialog extends JDialog implements ActionListener
 ,FBJConstants
{

    /**
     * Stays null unless the OK action is handled, and null tells the caller the dialog was
     * cancelled.
     */
    private String resultFileName;
    private JTextField fileTextField;

    public FBJSaveAsFileDialog(JFrame f, String sqlFileName){
        super(f, true);
        setTitle("Save As");
        setSize(new Dimension(400,150));
        setLocationRelativeTo(f);
        setResizable(true);
        ((JComponent)getContentPane()).setBorder(
                        BorderFactory.createEmptyBorder(10,10,10,10));


        getContentPane().add(getFilePane(sqlFileName), BorderLayout.CENTER);
        getContentPane().add(getButtonPane(), BorderLayout.SOUTH);
        show();
    }

    public void actionPerformed(ActionEvent ae){
        if(ae.getActionCommand()=="OK")
            resultFileName = fileTextField.getText();
        hide();
    }

    public String getFileName(){
        return resultFileName;
    }

    /**
     * The label column has zero weight, while the field takes all extra width with horizontal fill
     * and REMAINDER width, so resizing the dialog widens only the text field.
     */
    private JComponent getFilePane(String name){

        JPanel p = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.weightx = 0.0;
        c.weighty = 1.0;
        p.add(new JLabel("Save As: "), c);

        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileTextField = new JTextField(name);
        p.add(fileTextField, c);
        return p;
    }

    private JComponent getButtonPane(){
        JPanel p = new JPanel();
        FBJButton cancel = new FBJButton("Cancel", this);
        FBJButton ok = new FBJButton("OK", this);
        p.add(cancel);
        p.add(ok);

        return p;
    }

}
