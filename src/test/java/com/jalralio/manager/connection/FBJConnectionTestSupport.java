package com.jalralio.manager.connection;

import static org.junit.Assert.*;

import com.jalralio.manager.FBJTestSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** How the connection window's tests find, click and wait for the real components. */
public class FBJConnectionTestSupport extends FBJTestSupport
{
    static AbstractButton button(Container c, String text)
    {
        AbstractButton b = (AbstractButton)find(c, x -> x instanceof AbstractButton && text.equals(((AbstractButton)x).getText()));
        assertNotNull("no button " + text, b);
        return b;
    }

    /** clicks later on the event thread, as a user's click that may open a modal dialog */
    static void clickLater(AbstractButton b) throws Exception
    {
        SwingUtilities.invokeLater(b::doClick);
        Thread.sleep(200);
    }

    static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    static void until(BooleanSupplier condition) throws Exception
    {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    static Window window(Predicate<Window> p) throws Exception
    {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && p.test(w))
                    return w;
            Thread.sleep(100);
        }
        throw new AssertionError("window not shown");
    }

    static Component find(Container c, Predicate<Component> p)
    {
        List<Component> found = findAll(c, p);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<Component> findAll(Container c, Predicate<Component> p)
    {
        List<Component> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (p.test(child))
                found.add(child);
            if (child instanceof Container)
                found.addAll(findAll((Container)child, p));
        }
        return found;
    }

    /** the text of the error dialog shown now (FBJErrorDialog), answered with its OK */
    static String answerError() throws Exception
    {
        Window w = window(x -> x instanceof JDialog && find((Container)x, c -> c instanceof JOptionPane) != null);
        StringBuilder text = new StringBuilder();
        for (Component c : findAll((Container)w, c -> c instanceof JLabel || c instanceof JTextArea))
            text.append(c instanceof JLabel ? ((JLabel)c).getText() : ((JTextArea)c).getText()).append('\n');
        AbstractButton ok = button((Container)w, "OK");
        assertTrue("OK is disabled", ok.isEnabled());
        clickLater(ok);
        until(() -> !w.isShowing());
        return text.toString();
    }
}
