/*
 * Handles mouse clicks on the column table: a click on a real row toggles the primary-key, null or
 * normalized flag of that row, chosen by the clicked column.
 */
package com.jalralio.manager.connection.objects;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputAdapter;

class FBJEditTablePanelClosure
	extends MouseInputAdapter
{
	private final FBJEditTablePanel.FBJColumnTable columnTable;

	FBJEditTablePanelClosure(FBJEditTablePanel.FBJColumnTable columntable)
	{
		columnTable = columntable;
	}

	public void 
	mouseClicked(MouseEvent mouseevent)
	{
		Point point = mouseevent.getPoint();
		int i = -1;
		int j = columnTable.rowAtPoint(point);
		if (j != -1)
		{
			int k = columnTable.columnAtPoint(point);
			// Maps the on-screen column to the model column, so the right flag is toggled even
			// after the user reorders columns.
			k = columnTable.convertColumnIndexToModel(k);
			// Only model columns 0, 1 and 9 react, and clicks in any other column do nothing.
			switch (k)
			{
				case 0:
					columnTable.togglePKey(j);
					break;

				case 1:
					columnTable.toggleNull(j);
					break;

				case 9:
					columnTable.toggleNormalized(j);
					break;
			}
		}
	}
}
