/*
 * Stand-in for Apple's apple.laf.AquaBorder (Mac OS X's Aqua look and feel, served by no
 * registry). Only the member the manager calls; off a Mac there is no Aqua border to repaint.
 */
package apple.laf;

import javax.swing.JComponent;

public class AquaBorder
{
    public static void repaintBorder(JComponent c)
    {
        c.repaint();
    }
}
