/*
 * A label drawn like a table header cell, with its colours and border reapplied from the current
 * look and feel each time updateUI runs.
 */
package com.jalralio.manager.util;

import javax.swing.BorderFactory;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.UIResource;

public class FBJCornerHeader extends FBJLabel
  {
      public FBJCornerHeader()
      {
          super();
      }
  
      public FBJCornerHeader(String text)
      {
          super(text);
      }
  
      public void updateUI()
      {
          // The superclass call resets the UI delegate first, so the settings below are not
          // overwritten.
          super.updateUI();
  
          // Without opacity, the header background colour would not be painted.
          setOpaque(true);
  
          LookAndFeel.installColors(this, "TableHeader.background", "TableHeader.foreground");
  
          Border border = UIManager.getBorder("TableHeader.border");
  
          if (border != null)
          {
              Border currentBorder = getBorder();
          
              // Only an empty border or one installed by the look and feel is replaced, so a
              // border set by the caller survives a look and feel switch.
              if ((currentBorder == null) || (currentBorder instanceof UIResource))
              {
                  setBorder(new BorderUIResource.CompoundBorderUIResource(border, UIManager.getBorder("TableHeader.cellBorder")));
              }
          }
          else
          {
              // With no TableHeader.border, the cell border is used with one pixel of padding on
              // the left and right.
              setBorder(BorderFactory.createCompoundBorder(
              UIManager.getBorder("TableHeader.cellBorder"), BorderFactory.createEmptyBorder(0, 1, 0, 1)));
          }
      }
  }
