/*
 * Label that, on a Mac, resizes its default font to the fontSize value from the application
 * resource bundle; all three constructors apply the same rule.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import javax.swing.JLabel;

public class FBJLabel extends JLabel {
  public FBJLabel() {
    if (FBJCommon.ismac()) {
      // fontSize must parse as a float, or construction throws NumberFormatException.
      setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
    }
  }

  public FBJLabel(String text) {
    super(text);
    if (FBJCommon.ismac()) {
      setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
    }
  }

  public FBJLabel(String text, int alignment) {
    super(text, alignment);
    if (FBJCommon.ismac()) {
      setFont(getFont().deriveFont(Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
    }
  }
}
