package com.jalralio.manager.cluster;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class FBJClusterPaneClosure3 extends MouseInputAdapter {

    private final FBJClusterPane.FBJClusterTable table;

    FBJClusterPaneClosure3(FBJClusterPane.FBJClusterTable table) {
        this.table = table;
    }

    public void mouseClicked(MouseEvent e) {
        Point clickPoint = e.getPoint();
        int row = table.rowAtPoint(clickPoint); // get row from clickpoint
        if (row != -1) { // row!=-1 means the click was in the table
            int tcol = table.columnAtPoint(clickPoint); // get tablecolumn from clickpoint
            int mcol = table.convertColumnIndexToModel(tcol); // convert tableColumn to modelColum
            switch (mcol) {
                case 4:
                    table.toggleMajority(row);
                    break;
                case 5:
                    table.toggleReadOnly(row);
                    break;
            }
        }
    }
}
