/*
 * A label styled like a table header cell, using the look and feel's header colours and borders.
 */
package com.jalralio.manager.util;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.UIResource;

public class FBJCornerHeader extends JLabel {

    public FBJCornerHeader() {
    }

    public FBJCornerHeader(String s) {
        super(s);
    }

    /**
     * Runs when the look and feel changes, as well as during construction, so the header styling
     * is applied again each time.
     */
    public void updateUI() {
        super.updateUI();
        setOpaque(true);
        LookAndFeel.installColors(this, "TableHeader.background", "TableHeader.foreground");

        Border b = UIManager.getBorder("TableHeader.border");
        if (b != null) {
            Border b2 = getBorder();
            // The border is replaced only if it is null or was installed by the UI, so a border
            // set by the application is kept.
            if (b2 == null || b2 instanceof UIResource) {
                setBorder(new BorderUIResource.CompoundBorderUIResource(b, UIManager.getBorder("TableHeader.cellBorder")));
            }
        } else {
            // When no header border is defined, the cell border is used with 1 pixel of horizontal
            // padding.
            setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TableHeader.cellBorder"),
                    BorderFactory.createEmptyBorder(0, 1, 0, 1)));
        }
    }
}
