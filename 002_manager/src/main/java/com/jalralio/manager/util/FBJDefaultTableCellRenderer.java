/*
 * Default table cell renderer whose font, only when FBJCommon.ismac() is true, is resized to the
 * fontSize bundle value, parsed as a float.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import javax.swing.table.DefaultTableCellRenderer;

public class FBJDefaultTableCellRenderer extends DefaultTableCellRenderer
{

    public FBJDefaultTableCellRenderer()
    {
	super();

	if (FBJCommon.ismac()) {
	    setFont(getFont().
		      deriveFont(
			Float.parseFloat(FBJManager.resbundle.getString("fontSize"))));
	}
    }
}
