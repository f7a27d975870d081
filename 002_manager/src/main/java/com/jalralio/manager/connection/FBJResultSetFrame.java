/*
 * Shows the outcome of one executed SQL statement in its own window. The first constructor wraps a
 * live ResultSet in a FBJResultSetTable, fetches more rows when Fetch Next or Fetch All is
 * pressed, downloads LOB cells on a double click, and closes the result set through the shared
 * connection when the window closes. The second constructor only shows a property list's result
 * text. Both go through init, which sizes the window and disposes it when its controller closes,
 * and both add the frame to the menu bar's frame list on open and remove it on close.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJConnection;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJMenuBar;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJResultSetTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTableColumnAdjuster;
import com.jalralio.manager.util.FBJTextArea;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableModel;

/**
 * Window that displays the result of an SQL statement, either as a
 * FBJResultSetTable with fetch controls or as the text of a FBJPList.
 */
public class FBJResultSetFrame
	extends JFrame
	implements FBJConstants, ActionListener
{
	/**
	 * Built only by the ResultSet constructor; setRowInfo and actionPerformed rely on it being
	 * set.
	 */
	private FBJResultSetTable table;
	private FBJMenuBar menuBar = null;
	private FBJLabel rowInfo, timeInfo;
	private FBJLabel timeZone;
	private FBJLabel downloadLabel;
	private JButton fetchNext, fetchAll;
	private FBJSharedConnection connection;
	/**
	 * Switches the content panel between the "Buttons" and "Progress" cards; it is passed with
	 * content, downloadLabel and progressBar to the LOB download.
	 */
	private CardLayout controlCard;
	private JPanel content;
	private JProgressBar progressBar;
	/**
	 * Recomputes column widths after each fetch adds rows.
	 */
	private FBJTableColumnAdjuster tableAdjuster;

	public FBJResultSetFrame(
		JFrame controller,
		FBJSharedConnection con,
		ResultSet rs)
	{
		// init runs first so title, size and the controller's close listener are in place before
		// the frame's contents are built.
		init(controller);

		connection = con;

		try
		{
			// The session time zone ID is read from the statement's connection, which must be a
			// FBJConnection; any failure here or in building the table is rethrown unchecked, so
			// construction stops before the table is used below.
			timeZone =
				new FBJLabel(
					((FBJConnection) rs
						.getStatement()
						.getConnection())
						.getSessionTimeZone()
						.getID());

			table = new FBJResultSetTable(con, rs, null, controller);
			// Columns keep their own widths, which the adjuster sets, and the scroll pane scrolls
			// horizontally instead of squeezing them.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		}
		catch (Exception e)
		{
			e.printStackTrace();            
            System.out.println(e.getMessage());
			throw new RuntimeException(e.getMessage(), e);
		}

		/*
		 * A double click on a cell of a BLOB, CLOB, LONGVARBINARY or
		 * LONGVARCHAR column downloads its value in the background.
		 */
		table.addMouseListener(new MouseInputAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					Point location = e.getPoint();
					// rowAtPoint gives -1 when the click lands below the last row, and such clicks
					// are ignored.
					final int atRow = table.rowAtPoint(location);

					if (atRow != -1)
					{
						// The view index is converted to the model index so that dragged columns
						// still map to the right ResultSet column; metadata is 1-based, so model
						// column 0 is metadata column 1.
						final int atColumn =
							table.convertColumnIndexToModel(table.columnAtPoint(location));

						// See if the datatype of this column is one we can download
						int type = -1;
						// If the metadata cannot be read, type stays -1 and no download starts.
						try
						{
							type = rs.getMetaData().getColumnType(atColumn + 1);
						}
						catch (Exception exception)
						{
						}

						if (
							type == java.sql.Types.BLOB || type == java.sql.Types.CLOB || type == java.sql.Types.LONGVARBINARY || type == java.sql.Types.LONGVARCHAR)
						{
							// The download runs on its own thread so the window stays responsive;
							// the value is taken from the model's row vector at the clicked row
							// and column.
							new Thread()
							{
								public void run()
								{
									Vector data =
										((DefaultTableModel) table.getModel()).getDataVector();
									FBJResultSetTable.doDownloadLOB(
										FBJResultSetFrame.this,
										((Vector) data.get(atRow)).get(atColumn),
										downloadLabel,
										content,
										controlCard,
										progressBar);
								}
							}
								.start();
						}
					}
				}
			}
		});

		// One constraints object is reused for every add, so each setting carries over to later
		// adds until changed. Row 0 holds the row count (left) and fetch time (right), row 1 the
		// table, row 2 the control cards and the time zone label.
		GridBagConstraints constraints = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.WEST;

		rowInfo = new FBJLabel();
		panel.add(rowInfo, constraints);

		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		timeInfo = new FBJLabel(table.getFetchTime());
		panel.add(timeInfo, constraints);
		constraints.anchor = GridBagConstraints.WEST;

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 8;
		constraints.gridx = 0;
		constraints.gridy = 1;
		JScrollPane tableScroll = new JScrollPane(table);
		tableScroll.getViewport().setBackground(Color.white);
		tableAdjuster = new FBJTableColumnAdjuster(table);
		panel.add(tableScroll, constraints);

		// add a panel for the fetch next and fetch all buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		fetchNext = new FBJButton("Fetch Next", this);
		fetchAll = new FBJButton("Fetch All", this);

		buttonPanel.add(fetchNext);
		buttonPanel.add(fetchAll);
		// If the initial fetch already reached the end, neither fetch button is usable.
		if (!table.moreRows())
		{
			fetchNext.setEnabled(false);
			fetchAll.setEnabled(false);
		}

		//add the progress bar to the panel
		JPanel progressPanel = new JPanel(new GridBagLayout());

		//download label
		constraints.weightx = 0;
		constraints.weighty = 1;

		// The progress panel has its own grid, so gridy restarts at 0; gridx is still 0 from the
		// table's placement.
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.WEST;

		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		downloadLabel = new FBJLabel();
		progressPanel.add(downloadLabel, constraints);

		//progress bar
		constraints.weightx = 1;
		constraints.gridx = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		progressBar = new JProgressBar();
		progressBar.setValue(0);
		progressBar.setStringPainted(true);

		progressPanel.add(progressBar, constraints);

		// "Buttons" is added first, so it is the card shown until something switches cards.
		controlCard = new CardLayout();
		content = new JPanel(controlCard);
		content.add(buttonPanel, "Buttons");
		content.add(progressPanel, "Progress");

		constraints.weightx = 6;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.gridx = 0;
		constraints.gridy = 2;
		panel.add(content, constraints);

		// With fetch continuation 1, setRowInfo reports no fetch limit and only Fetch All is left
		// enabled.
		if (FBJManager.prefs.getFetchContinuation() == 1)
		{
			fetchNext.setEnabled(false);
		}

		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridx = 1;
		panel.add(timeZone, constraints);

		setContentPane(panel);

		setJMenuBar(menuBar = new FBJMenuBar(this));
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e){
				FBJMenuBar.removeFrame(FBJResultSetFrame.this);
				// The result set is closed through the shared connection rather than directly.
				if (rs != null)
					connection.closeResultSet(rs);
			}
            public void windowOpened(WindowEvent e)
			{
				FBJMenuBar.addFrame(FBJResultSetFrame.this);
			}
		});
		// Needs both table and rowInfo, so it runs last.
		setRowInfo();
	}

	/**
	 * No table and no fetch buttons are created here, so setRowInfo and the fetch actions are
	 * never reached; empty time labels keep the same grid shape as the table view.
	 */
	public FBJResultSetFrame(JFrame parent, FBJPList data)
	{
		init(parent);

		GridBagConstraints constraints = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		constraints.weighty = 1;
		constraints.weightx = 1;

		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		timeInfo = new FBJLabel();
		panel.add(timeInfo, constraints);
		constraints.anchor = GridBagConstraints.WEST;

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 8;
		constraints.gridx = 0;
		constraints.gridy = 1;
		FBJTextArea text = new FBJTextArea(data.toResultString());
		text.setEditable(false);
		JScrollPane tableScroll = new JScrollPane(text);
		panel.add(tableScroll, constraints);

		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.gridx = 1;
		timeZone = new FBJLabel();
		panel.add(timeZone, constraints);

		setContentPane(panel);

		setJMenuBar(menuBar = new FBJMenuBar(this));
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e){
				FBJMenuBar.removeFrame(FBJResultSetFrame.this);
			}
            public void windowOpened(WindowEvent e)
			{
				FBJMenuBar.addFrame(FBJResultSetFrame.this);
			}
		});
	}

	/**
	 * Closing the controller window also removes this frame from the menu bar list and disposes
	 * it.
	 */
	private void init(JFrame controller)
	{
		setTitle("SQL Result");
		setSize(new Dimension(650, 400));
		setLocationRelativeTo(null);

		controller.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				FBJMenuBar.removeFrame(FBJResultSetFrame.this);
				dispose();
			}
		});
	}

	/**
	 * Example: 50 rows with a fetch limit of 100 gives "Rows: 50/ Fetch Limit: 100".
	 */
	private void setRowInfo()
	{
		String s = "Rows: " + table.getRowCount() + "/ Fetch Limit: ";

		if (FBJManager.prefs.getFetchContinuation() == 1)
			s += "None";
		else
			s += FBJManager.prefs.getFetchLimit();

		rowInfo.setText(s);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd == "Fetch Next")
		{
			// A false return means no further rows, so both buttons are disabled and the labels
			// keep their values; the columns are re-laid out either way.
			if (table.fetch(false))
			{
				setRowInfo();
				timeInfo.setText(table.getFetchTime());
			}
			else
			{
				fetchNext.setEnabled(false);
				fetchAll.setEnabled(false);
			}
			tableAdjuster.doLayout();
		}
		else if (cmd == "Fetch All")
		{
			// After fetching everything nothing remains, so both buttons are disabled
			// unconditionally.
			table.fetch(true);
			setRowInfo();
			timeInfo.setText(table.getFetchTime());
			fetchNext.setEnabled(false);
			fetchAll.setEnabled(false);
			tableAdjuster.doLayout();
		}
	}
}
