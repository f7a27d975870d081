package com.jalralio.manager.connection.objects;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

/** handles clicks on the key, null and normalized columns of FBJColumnTable */
class FBJNewTablePanelClosure extends MouseInputAdapter {

	private final FBJNewTablePanel.FBJColumnTable columnTable;

	FBJNewTablePanelClosure(FBJNewTablePanel.FBJColumnTable aColumnTable) { this.columnTable = aColumnTable; }

	/*
	 * MOUSE LISTENER interface
	 */
	public void mouseClicked(MouseEvent e) {
		// mouse clicked on key, null or normalized column
		int row = -1;
		Point p = e.getPoint();
		if ((row = columnTable.rowAtPoint(p)) != -1) {
			switch (columnTable.columnAtPoint(p)) {
				
				case 0:
					columnTable.togglePKey(row);
					break;
				
				case 1:
					columnTable.toggleNull(row);
					break;
				
				case 9:
					columnTable.toggleNormalized(row);
					break;

				default:
					break;
			}
		}
	}
}
