/*
 * Prints a Swing component through the Java print API, using the page format held in FBJMenuBar.
 * The caller uses printComponent, or the constructor followed by print(), which shows the print
 * dialog; the printer job then calls print(Graphics, PageFormat, int) once for each page index. A
 * JTable or JList is split into pages by row height and shrunk to fit the page width, with a page
 * number at the bottom and, for a table, its column header repeated at the top. Any other
 * component is painted as a single page.
 */
package com.jalralio.manager.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.RepaintManager;

public class FBJPrintComponent implements Printable {
    private Component componentToBePrinted;
    private JFrame parent;

    public static void printComponent(Component componentToBeHeaded, JFrame parent) {
        new FBJPrintComponent(componentToBeHeaded, parent).print();
    }

    public FBJPrintComponent(Component componentToBePrinted, JFrame parent) {
        this.componentToBePrinted = componentToBePrinted;
        this.parent = parent;
    }

    public void print() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        printJob.setPrintable(this, FBJMenuBar.pageFormat);
        printJob.setJobName(parent.getTitle());
        // printDialog returns false when the user cancels, and then nothing is printed.
        if (printJob.printDialog()) {
            try {
                printJob.print();
            } catch (PrinterException pe) {
                // A printing failure is only written to standard output and is not passed back to
                // the caller.
                System.out.println("Error printing: " + pe);
            }
        }
    }

    /**
     * The printer job calls this with page indexes 0, 1, 2 and so on until it returns
     * NO_SUCH_PAGE.
     */
    public int print(Graphics g,PageFormat pageFormat,
                     int pageIndex) {
        if (componentToBePrinted instanceof JTable ||
            componentToBePrinted instanceof JList) {
            Graphics2D g2d = (Graphics2D)g;
            g2d.setColor(Color.black);

            int fontHeight=g2d.getFontMetrics().getHeight();
            int fontDesent=g2d.getFontMetrics().getDescent();

            //leave room for page kount
            double pageHeight = pageFormat.getImageableHeight()-fontHeight;
            double pageWidth = pageFormat.getImageableWidth();

            double tableWidth = 0;
            double tableHeaderHeight = 0;
            double tableRowHeight = 0;
            int rowKount = 0;
            double scale = 1;

            if (componentToBePrinted instanceof JTable) {
                JTable table = (JTable)componentToBePrinted;
                tableWidth = (double)table.getColumnModel().getTotalColumnWidth();

                //if width of table is too long for page, scale it
                if (tableWidth >= pageWidth) {
                    // Scaling only shrinks the table and never enlarges it: a 1000-point-wide
                    // table on a 500-point page gives a scale of 0.5.
                    scale = pageWidth/tableWidth;
                }

                // A list leaves the header height at 0, so its rows start at the top of the page.
                tableHeaderHeight = table.getTableHeader().getHeight()*scale;
                tableRowHeight = table.getRowHeight()*scale;
                rowKount = table.getRowCount();
            } else if (componentToBePrinted instanceof JList) {
                JList list = (JList)componentToBePrinted;
                // The bounds of the first cell supply the width and the row height for every row
                // of the list.
                Rectangle r = list.getCellBounds(0,0);
                if (r == null) { //no rows, nothing to print
                    return Printable.NO_SUCH_PAGE;
                }
                tableWidth = r.getWidth();
                if (tableWidth >= pageWidth) {
                    scale = pageWidth/tableWidth;
                }
                tableRowHeight = r.getHeight();
                rowKount = list.getModel().getSize();
            }

            //calc width & height of table & column headers to be printed
            double tableWidthScaled = tableWidth * scale;
            // For example, a 700-point imageable height minus a 14-point font leaves 686; taking
            // off a 20-point header leaves 666; with 16-point rows that gives 41 rows per page,
            // and 100 rows then make ceil(100/41) = 3 pages.
            int rowsPerPage = (int)((pageHeight-tableHeaderHeight)/tableRowHeight);
            // Counting only whole rows keeps a row from being cut at the bottom of a page.
            double pageHeightScaled = tableRowHeight * rowsPerPage;
            int pageKount = (int)Math.ceil((double)rowKount/rowsPerPage);

            if (pageIndex >= pageKount) { //signal no more pages
                return Printable.NO_SUCH_PAGE;
            }

            g2d.translate(pageFormat.getImageableX(),pageFormat.getImageableY()); //set 0,0
            // The page number goes in the band kept free below the rows, placed slightly left of
            // the centre.
            g2d.drawString("Page: "+(pageIndex+1),
                    ((int)pageWidth/2)-35, (int)(pageHeight + fontHeight-fontDesent));//bottom center

            g2d.translate(0,tableHeaderHeight);            //translate to table offset on real page
            // Shifting up by the rows of earlier pages moves this page's rows into the visible
            // area. The clip below is set in the same shifted coordinates.
            g2d.translate(0,-(pageIndex*pageHeightScaled)); //translate up by pages already done

            //if last set of rows only print them
            if (pageIndex+1 == pageKount) {
                // On the last page the clip covers only the rows that remain: with 100 rows at 41
                // per page, page index 2 shows 18 rows.
                g2d.setClip(0,(int)(pageHeightScaled*(pageIndex)),(int)Math.ceil(tableWidthScaled),
                        (int)Math.ceil(tableRowHeight*(rowKount-(rowsPerPage*(pageIndex)))));
            }
            else { //else print next set of rows
                g2d.setClip(0,(int)(pageHeightScaled*pageIndex),(int)Math.ceil(tableWidthScaled),
                        (int)Math.ceil(pageHeightScaled));
            }

            // The scale is applied after the clip, so the clip is measured in page units while the
            // component paints at its own size.
            g2d.scale(scale,scale);
            disableDoubleBuffering(componentToBePrinted);
            componentToBePrinted.paint(g2d);
            enableDoubleBuffering(componentToBePrinted);
            g2d.scale(1/scale,1/scale);

            // These two translations undo the row offsets and put the origin back at the header
            // band above the rows.
            g2d.translate(0,(pageIndex*pageHeightScaled));
            g2d.translate(0,-tableHeaderHeight);
            g2d.setClip(0,0,(int)Math.ceil(tableWidthScaled),(int)Math.ceil(tableHeaderHeight));

            g2d.scale(scale,scale);
            // A list has no header, so for a list only the zero-height header clip is set.
            if (componentToBePrinted instanceof JTable) {
                disableDoubleBuffering(componentToBePrinted);
                ((JTable)componentToBePrinted).getTableHeader().paint(g2d); //paint header at top
                enableDoubleBuffering(componentToBePrinted);
            }
            return Printable.PAGE_EXISTS;
        } else { //print 1 page
            // A non-table component always fits on page index 0 only.
            if (pageIndex > 0) {
                return NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D)g;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
            disableDoubleBuffering(componentToBePrinted);
            componentToBePrinted.paint(g2d);
            enableDoubleBuffering(componentToBePrinted);
            return Printable.PAGE_EXISTS;
        }
    }

    /**
     * This setting applies to the RepaintManager returned for c, not only to c itself.
     */
    public static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }

    public static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }

}//class
