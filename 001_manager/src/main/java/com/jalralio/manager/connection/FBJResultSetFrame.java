/*
 * Displays the result of a SQL statement in a window, either as a table over a live ResultSet or,
 * from an FBJPList, as read-only text. Both constructors call init first, which closes this frame
 * when the menu source frame closes. Each frame adds itself to FBJMenuBar's frame list when opened
 * and removes itself when closing. In table mode, rows arrive in batches bounded by the preferred
 * fetch limit. Fetch Next and Fetch All pull more rows through the table, update the row label and
 * disable the buttons once nothing remains, and closing the frame hands the result set back to the
 * shared connection to close.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJConnection;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJResultSetTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 <code>FBJResultSetFrame</code> creates a
 container for a table that shows the results
 of a SQL query. The table shows each
 result row, and labels show the row count,
 the fetch limit and the session time zone.
 
 Rows are fetched from the server up to the
 fetch limit; more can be fetched on request.
 */
public class FBJResultSetFrame
extends JFrame
implements FBJConstants, ActionListener
{
    private FBJResultSetTable table;
	private FBJMenuBar menuBar = null;
    private JLabel rowInfo;
    private JLabel timeInfo;
    private JLabel timeZone;
    private JButton fetchNext;
    private JButton fetchAll;
    /**
     * Held for the closing listener, which returns the result set to this connection.
     */
    FBJSharedConnection connection;
    
    /**
     * Create a frame that displays the results
     * from a SQL statement, in the form of a table.
     * @param menuSource frame whose closing also closes this frame
     * @param c the connection the result set belongs to
     * @param set the result set from an executed SQL statement
     */
    public FBJResultSetFrame(JFrame menuSource, FBJSharedConnection c, final ResultSet set)
    {
        init(menuSource);
        connection = c;
        try
        {
            // The session time zone is read from the FBJConnection behind the statement; any
            // failure here or in building the table is only printed.
            timeZone = new JLabel(((FBJConnection)set.getStatement().getConnection())
                                        .getSessionTimeZone().getID());
            table = new FBJResultSetTable(c, set, null);
			// With auto-resize off, columns keep their widths and wide results scroll
			// horizontally.
			table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }

        GridBagConstraints constraints = new GridBagConstraints();
        JPanel pane = new JPanel(new GridBagLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        constraints.weighty = 1.0;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        rowInfo = new JLabel();
        // Row 0 holds the row-count label on the west and timeInfo on the east.
        pane.add(rowInfo, constraints);

        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        timeInfo = new JLabel();
        pane.add(timeInfo, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        // A vertical weight of 8 against 1 for the other rows gives the table about eight tenths
        // of any extra height.
        constraints.weighty = 8.0;
        constraints.gridx = 0;
        constraints.gridy = 1;

        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.getViewport().setBackground(Color.white);
		new FBJTableColumnAdjuster(table);
        pane.add(scrollPane, constraints);

        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 2;

        Box box = Box.createHorizontalBox();
        fetchNext = new FBJButton("Fetch Next", this);
        fetchAll = new FBJButton("Fetch All", this);

        box.add(fetchNext);
        box.add(fetchAll);

        // If the first batch already consumed every row, both fetch buttons start disabled.
        if(!table.moreRows())
        {
            fetchNext.setEnabled(false);
            fetchAll.setEnabled(false);
        }

        pane.add(box, constraints);
        // When fetch continuation is 1, Fetch Next is always disabled and setRowInfo shows the
        // fetch limit as "None".
        if (FBJManager.prefs.getFetchContinuation() == 1)
            fetchNext.setEnabled(false);
            
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridx = 1;
        pane.add(timeZone, constraints);

        this.setContentPane(pane);
		this.setJMenuBar(menuBar = new FBJMenuBar(this));
		menuBar.setToolsFromManager();

        addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					FBJMenuBar.removeFrame(FBJResultSetFrame.this);
					// set is final so this anonymous listener can close it when the window closes.
					if (set != null)
						connection.closeResultSet(set);
				}
				
				public void windowOpened(WindowEvent e)
				{
					FBJMenuBar.addFrame(FBJResultSetFrame.this);
				}
			});
		
		// Runs after the table exists, so the first label shows the rows of the initial batch.
		setRowInfo();
	}
    
    /**
     * Create a frame that displays the given
     * property list as text.
     * @param menuSource frame whose closing also closes this frame
     * @param plist the result to display
     */
    public FBJResultSetFrame(JFrame menuSource, FBJPList plist)
    {
        init(menuSource);
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel pane = new JPanel(new GridBagLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        constraints.weighty = 1.0;
        constraints.weightx = 1.0;
        constraints.gridx = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        timeInfo = new JLabel();
        pane.add(timeInfo, constraints);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 8.0;
        constraints.gridx = 0;
        constraints.gridy = 1;

        // Plist results are shown as plain text, with no fetch buttons and no row label.
        JTextArea tArea = new JTextArea(plist.toResultString());
        tArea.setEditable(false);
        pane.add(new JScrollPane(tArea), constraints);

        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridx = 1;
        // An empty label keeps the same east-side cell as in the table layout.
        timeZone = new JLabel();
        pane.add(timeZone, constraints);

        this.setContentPane(pane);
		this.setJMenuBar(menuBar = new FBJMenuBar(this));
		menuBar.setToolsFromManager();

        addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					FBJMenuBar.removeFrame(FBJResultSetFrame.this);
				}
				
				public void windowOpened(WindowEvent e)
				{
					FBJMenuBar.addFrame(FBJResultSetFrame.this);
				}
			});
	}
    
    private void init(JFrame menuSource)
    {
        this.setTitle("SQL Result");
        this.setSize(new Dimension(650, 400));
        // A null reference centers the frame on the screen.
        this.setLocationRelativeTo(null);

		// The listener is attached to menuSource, so closing that frame also unregisters and
		// disposes this one.
		menuSource.addWindowListener(
			new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					FBJMenuBar.removeFrame(FBJResultSetFrame.this);
					FBJResultSetFrame.this.dispose();
				}
			});
	}

	private void setRowInfo()
	{
		// e.g. 100 rows with a limit of 100 gives "Rows: 100/ Fetch Limit: 100", and with
		// continuation 1 gives "Rows: 100/ Fetch Limit: None".
		String s = "Rows: " + table.getRowCount() + "/ Fetch Limit: ";
		if (FBJManager.prefs.getFetchContinuation() == 1)
			s += "None";
		else
			s += FBJManager.prefs.getFetchLimit();
		rowInfo.setText(s);
	}
	
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        if(command == "Fetch Next")
        {
            // fetch(false) loads the next batch; a false result means no rows remain, so both
            // buttons are disabled and the row label is left unchanged.
            if(table.fetch(false))
			{
                setRowInfo();
            }
            else
            {
                fetchNext.setEnabled(false);
                fetchAll.setEnabled(false);
            }
        }
        else if(command == "Fetch All")
        {
            // fetch(true) reads the remaining rows, so neither button has anything left to fetch
            // afterward.
            table.fetch(true);
            setRowInfo();
            fetchNext.setEnabled(false);
            fetchAll.setEnabled(false);
        }
    }
}
