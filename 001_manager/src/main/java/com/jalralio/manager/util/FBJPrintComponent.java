/*
 * Prints a Swing component through the Java print API. The static printComponent builds an
 * instance and calls print(), which opens the print dialog and, if the user accepts, prints with
 * the page format held in FBJMenuBar.pageFormat. The print job then calls print(Graphics,
 * PageFormat, int) once per page index. A JTable or JList is split into pages of whole rows,
 * shrunk to fit the page width, with a page number on each page and the table header repeated at
 * the top. Any other component is painted on a single page, and double buffering is switched off
 * around every paint.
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

/**
* Generic print routine
*/
public class FBJPrintComponent implements Printable {

    /**
     * The component painted onto the pages; its type decides whether rows are split into pages or
     * the whole component goes on one page.
     */
    private Component componentToBePrinted;
    /**
     * Only the title of this frame is used, as the print job name.
     */
    private JFrame parent;
    
     public static void printComponent(Component c, JFrame parent) {
        new FBJPrintComponent(c, parent).print();
     }
     
     public FBJPrintComponent(Component componentToBePrinted, JFrame parent) {
        this.componentToBePrinted = componentToBePrinted;
        this.parent = parent;
    }

    public void print() {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        // The page format comes from a static field of FBJMenuBar, so it is shared with that
        // class.
        printJob.setPrintable(this, FBJMenuBar.pageFormat);
        printJob.setJobName(parent.getTitle());
    
        // Nothing prints if the dialog is cancelled, and a printer failure goes to standard output
        // instead of being thrown.
        if (printJob.printDialog()) try {
            printJob.print();
        } catch(PrinterException pe) {
            System.out.println("Error printing: " + pe);
        }
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    
        //////////////////////
        // Print JTable or JList
        //////////////////////
        if ((componentToBePrinted instanceof JTable) ||
            (componentToBePrinted instanceof JList)) {
         
         Graphics2D g2d = (Graphics2D) g;
         
         //set default color
         g2d.setColor(Color.black);
         
         //TO-DO: Make font user configurable
         int fontHeight=g2d.getFontMetrics().getHeight();
         // The descent places the page-number baseline inside the font line kept free at the
         // bottom of the page.
         int fontDesend=g2d.getFontMetrics().getDescent();
         
         
         //Compute width and hight of print area
         double pageHeight = pageFormat.getImageableHeight()-fontHeight;
         // pageHeight above has already subtracted one font height for the page number.
         double pageWidth = pageFormat.getImageableWidth();
         double tableWidth=0;
         double tableHeaderHeight = 0; 
         double rowHeight = 0;
         int rowCount = 0;
         double scale=1;
         
         if (componentToBePrinted instanceof JTable) {
            JTable table = ((JTable) componentToBePrinted);
            tableWidth = table.getColumnModel().getTotalColumnWidth();
            // Scaling only shrinks: total column width 800 on a 400-wide page gives 0.5, while a
            // 300-wide table stays at 1.
            if (tableWidth>=pageWidth) {
              scale=pageWidth/tableWidth;
            } else {
              scale=1;
            }
            tableHeaderHeight = table.getTableHeader().getHeight()*scale;
            rowHeight = table.getRowHeight()*scale;
            rowCount = table.getRowCount();
         } else if (componentToBePrinted instanceof JList) {
            JList list = ((JList) componentToBePrinted);
            Rectangle bounds = list.getCellBounds(0,0);
            // An empty list has no cell 0, so no page is printed.
            if (bounds == null) return NO_SUCH_PAGE;
            tableWidth = bounds.getWidth();
            if (tableWidth>=pageWidth) {
              scale=pageWidth/tableWidth;
            } else {
              scale=1;
            }
            tableHeaderHeight = 0;
            // Each list row is taken to be as tall as the first cell.
            rowHeight = bounds.getHeight();
            rowCount = list.getModel().getSize();
         }
         double tableWidthScaled=tableWidth*scale;
         
         // For example, pageHeight 700, header 20 and rowHeight 16 give 42 rows per page,
         // pageHeightAdj 672, and 100 rows give 3 pages.
         int rowsPerPage = (int) ((pageHeight-tableHeaderHeight)/rowHeight);
         double pageHeightAdj=rowsPerPage*rowHeight;
         int numPages =(int) Math.ceil(((double) rowCount)/((double) rowsPerPage));
    
         if (pageIndex >= numPages) return NO_SUCH_PAGE;
    
         //Translate to upper left of print area
         g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
         
         //Print page number
         g2d.drawString("Page: " + (pageIndex+1), 
             (int) pageWidth/2-35, (int)(pageHeight+fontHeight-fontDesend));
         //Skip the header and the rows of previous pages
         g2d.translate(0f, tableHeaderHeight);
         // Shifting up by the rows of earlier pages brings this page's rows just below the header.
         g2d.translate(0f,-pageIndex*pageHeightAdj);
         // The last page clips to the remaining rows only; in the example above, page index 2 gets
         // 100-84=16 rows, 256 units tall.
         if (pageIndex+1 == numPages) {
         g2d.setClip(0, (int)(pageHeightAdj*pageIndex),
              (int) Math.ceil(tableWidthScaled),
              (int) Math.ceil(rowHeight*(rowCount-rowsPerPage*pageIndex)));            
         } else {
         g2d.setClip(0, (int)(pageHeightAdj*pageIndex),
              (int) Math.ceil(tableWidthScaled),
              (int) Math.ceil(pageHeightAdj));
         }
         // Scaling comes after the clip, so the clip stays in page units.
         g2d.scale(scale,scale);
         disableDoubleBuffering(componentToBePrinted);
         componentToBePrinted.paint(g2d);
         enableDoubleBuffering(componentToBePrinted);
         // These steps undo the scale and both shifts, back to the printable origin, so the header
         // can be drawn in the strip at the top.
         g2d.scale(1/scale,1/scale);
         g2d.translate(0f,pageIndex*pageHeightAdj);
         g2d.translate(0f, -tableHeaderHeight);
         g2d.setClip(0, 0,
         (int) Math.ceil(tableWidthScaled),
         (int) Math.ceil(tableHeaderHeight));
         g2d.scale(scale,scale);
         // Lists have no header, so for them the header strip stays blank.
         if (componentToBePrinted instanceof JTable) {
            disableDoubleBuffering(componentToBePrinted);
            ((JTable) componentToBePrinted).getTableHeader().paint(g2d);
            enableDoubleBuffering(componentToBePrinted);
         }
         
         return PAGE_EXISTS;
        }
     
     //////////////////////
     // print any other component
     //////////////////////
     if (pageIndex > 0) {
        // Other components take exactly one page, painted at full size with no clip.
        return(NO_SUCH_PAGE);
     } else {
        Graphics2D g2d = (Graphics2D)g;
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        disableDoubleBuffering(componentToBePrinted);
        componentToBePrinted.paint(g2d);
        enableDoubleBuffering(componentToBePrinted);
     }
     return(PAGE_EXISTS);
    }

    /**
     * This changes the shared RepaintManager, so it affects every component that manager serves.
     */
    public static void disableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(false);
    }

    public static void enableDoubleBuffering(Component c) {
        RepaintManager currentManager = RepaintManager.currentManager(c);
        currentManager.setDoubleBufferingEnabled(true);
    }
}
