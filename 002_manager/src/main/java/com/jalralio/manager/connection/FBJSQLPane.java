/*
 * Editing pane for running SQL on one shared connection: a history list of earlier statements sits
 * above a text editor, with buttons to execute the text or a chosen file. executeSQL records each
 * statement in the session log kept per host and database, runs it concurrently, and opens a
 * FBJResultSetFrame for results that have columns or for the message of extract and describe.
 * Choosing a history entry copies it into the editor, and a double click or Enter runs it; the
 * keyEvent and listChanged flags let the selection, mouse and key listeners agree on when to
 * reload the editor. As a preferences Observer, the pane reapplies highlighting when settings
 * change.
 */
package com.jalralio.manager.connection;

import com.jalralio.jdbc.FBJStatement;
import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSessionLog;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextPane;
import com.jalralio.manager.util.FBJTextUndoManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class FBJSQLPane
	extends JPanel
	implements
		ActionListener,
		MenuListener,
		Observer,
		FBJConstants
{
	private ResourceBundle strings = FBJManager.resbundle;

	private FBJSharedConnection connection;
	private JSplitPane splitPane;
	private FBJTextPane sql;
	private JList history;
	private JFrame parent;
	private FBJSessionLog sessionLog;
	private StyledDocument doc;
	private Style def, blue;
	private FBJDocumentListener docListener;
	private FBJTextUndoManager undoManager;

	/**
	 * A key press sets keyEvent so the following selection change is not flagged as listChanged;
	 * listChanged tells the mouse handler that the selection listener already loaded the editor.
	 */
	private boolean keyEvent = false;
	private boolean listChanged = false;

	public FBJSQLPane(JFrame parent, FBJSharedConnection connection)
	{
		super(new BorderLayout());
		this.connection = connection;
		this.parent = parent;

		sql = new FBJTextPane();

		sql.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		doc = sql.getStyledDocument();
		// def is the shared default style, used for plain text in the editor and in selected
		// history rows.
		def = StyleContext.getDefaultStyleContext().getStyle("default");
		blue = doc.addStyle("blue", def);
		StyleConstants.setForeground(blue, Color.blue);
		doc.setCharacterAttributes(0, doc.getLength(), def, true);

		docListener = new FBJDocumentListener();
		doc.addDocumentListener(docListener);

		JScrollPane sqlPane = new JScrollPane(sql);

		// history list
		history = new JList();

		// The history list shows the log's own model, so entries added or deleted through the log
		// appear in the list directly.
		sessionLog =
			FBJSessionLog.getLog(
				connection.getHostName(),
				connection.getDatabaseName());
		history.setModel(sessionLog.getModel());

		// Backspace or Delete removes every selected entry from the session log.
		history.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				switch (evt.getKeyCode())
				{
					case KeyEvent.VK_BACK_SPACE:
					case KeyEvent.VK_DELETE :
						sessionLog.deleteElementsAtIndices(
							history.getSelectedIndices());
						break;
				}
			}
		});
		history.setCellRenderer(new HistoryListCellRenderer());
		history.getSelectionModel().addListSelectionListener(
			new ListSelectionListener()
		{
			// Clicking a new entry loads it here and sets listChanged; a key-driven change loads
			// it without setting the flag.
			public void valueChanged(ListSelectionEvent evt)
			{
				if (!keyEvent)
					listChanged = true;
				keyEvent = false;
				if (!history.isSelectionEmpty())
					updateSQL();
			}
		});
		history.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				// A click on an already selected entry fires no selection change, so the text is
				// reloaded here, undoing any edits made since.
				if (!listChanged)
					updateSQL();
				keyEvent = listChanged = false;
				if (evt.getClickCount() == 2)
					if (history.getSelectedIndex() != -1)
						executeSQL();
			}
		});
		// Both key listeners on the list receive each key press.
		history.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				keyEvent = true;
				listChanged = false;
				if (evt.getKeyCode() == KeyEvent.VK_ENTER)
					if (history.getSelectedIndex() != -1)
						executeSQL();
			}
		});

		JScrollPane historyPane = new JScrollPane(history);
		// Scrolls to the newest entry, which is the last one in the model.
		history.ensureIndexIsVisible(history.getModel().getSize() - 1);

		JSplitPane splitter =
			new JSplitPane(JSplitPane.VERTICAL_SPLIT, historyPane, sqlPane);
		splitter.setResizeWeight(.5);
		splitter.setOneTouchExpandable(true);
		splitter.setContinuousLayout(true);

		add(splitter, BorderLayout.CENTER);
		add(getButtonPane(), BorderLayout.SOUTH);

		FBJManager.prefs.addObserver(this);
		undoManager = new FBJTextUndoManager(sql);

		// Command-Return or Control-Return, chosen by the platform's menu shortcut key, runs the
		// editor text.
		sql.getActionMap().put("Execute", new AbstractAction("Execute")
		{
			public void actionPerformed(ActionEvent evt)
			{
				executeSQL();
			}
		});

		sql
			.getInputMap()
			.put(
				KeyStroke.getKeyStroke(
					KeyEvent.VK_ENTER,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				"Execute");

	}

	/**
	 * Replaces the editor's whole text with the selected history entry in the default style and
	 * clears the undo history, so undo cannot bring back the replaced text; location errors are
	 * ignored.
	 */
	private void updateSQL()
	{
		try
		{
			doc.remove(0, doc.getLength());
			doc.insertString(0, (String) history.getSelectedValue(), def);
			undoManager.discardAllEdits();
		}
		catch (Exception e)
		{
		} // catch bad location exceptions
	}

	private JPanel getButtonPane()
	{
		FBJButton executeFileButton = new FBJButton("Execute File", this);
		FBJButton executeSqlButton = new FBJButton("Execute SQL", this);
		JPanel buttonPane = new JPanel();
		FBJLabel keyCaption = new FBJLabel();

		buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
		buttonPane.add(keyCaption);

		if (FBJCommon.ismac()) 
			keyCaption.setText("Command-Return will also execute");
		else
			keyCaption.setText("Control-Return will also execute");
		
		keyCaption.setForeground(Color.gray);

		buttonPane.add(Box.createHorizontalGlue());
		buttonPane.add(executeFileButton);
		buttonPane.add(Box.createHorizontalStrut(5));
		buttonPane.add(executeSqlButton);

		return buttonPane;
	}

	/**
	 * Returns a "-- SQL from file <name>" header line followed by the file's text decoded as
	 * UTF-8; the buffer is sized by the stream's available byte count and filled by a single read.
	 */
	private String getSQLFromFile(String fileName) throws Exception
	{
		StringBuffer sql = new StringBuffer("-- SQL from file ");

		sql.append(fileName);
		sql.append('\n');

		// The name is trimmed for opening, but the header keeps it as given.
		FileInputStream fis = new FileInputStream(fileName.trim());
		try
		{
			InputStreamReader reader = new InputStreamReader(fis, Charset.forName("UTF-8"));
			int len = fis.available();
			char[] script = new char[len];

			// multi-byte characters decode to fewer chars than the byte count
			int count = reader.read(script, 0, len);
			if (count > 0)
				sql.append(script, 0, count);
		}
		finally
		{
			fis.close();
		}

		return sql.toString();
	}

	/**
	 * Returns an empty string when the dialog is cancelled, otherwise the directory joined to the
	 * file name.
	 */
	private String showSQLFileDialog() 
	{
		String file = "";
		FileDialog dialog =
			new FileDialog(parent, strings.getString("executeFileDialogTitle"));

		if (dialog != null) 
		{
			dialog.setVisible(true);
			if (dialog.getFile() != null && dialog.getFile().length() > 0) 
				file = dialog.getDirectory() + dialog.getFile();
		}
		
		return file;
	}

	private void executeSQL()
	{
		// Runs of carriage returns collapse to one. The editor is cleared and the statement logged
		// before it runs, so failing statements stay in the history too.
		String statement = sql.getText().trim().replaceAll("\r+", "\r");
		history.clearSelection();
		sql.setText("");

		sessionLog.getModel().addElement(statement);
		history.ensureIndexIsVisible(history.getModel().getSize() - 1);

		try 
		{
			ResultSet rs;
			String command;
			// The command is the text before the first space, or the whole statement when there is
			// none. For "script /tmp/a.sql" the filename is "/tmp/a.sql" and the file's contents
			// become the statement.
			int spaceamt = statement.indexOf(" ");
			if (spaceamt > 0) 
			{
				command = statement.substring(0, spaceamt);
				if (command.compareToIgnoreCase("script") == 0) 
				{
					String filename = statement.substring(spaceamt + 1).trim();
					statement = getSQLFromFile(filename);
				}
			} 
			else 
			{
				command = statement;
			}
			FBJStatement stmt = connection.createStatement();
			rs = connection.executeConcurrent(stmt, statement);
			// Only a result with at least one column opens a table window; otherwise extract and
			// describe show the statement's message, and any other command opens nothing.
			if (rs != null && rs.getMetaData().getColumnCount() > 0) 
			{
				new FBJResultSetFrame(parent, connection, rs).setVisible(
					true);
			} 
			else if (
				(command.compareToIgnoreCase("extract") == 0)
					|| (command.compareToIgnoreCase("describe") == 0)) 
			{
				// If it is extract or describe, show the message
				new FBJResultSetFrame(parent, new FBJPList(stmt.getMessage()))
					.setVisible(true);
			}
		} 
		catch (Exception e) 
		{
			// Errors, including an unreadable script file, are reported with the statement being
			// run.
			connection.showErrorDialog(this, e, statement);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		if (cmd.equals("Execute SQL"))
		{
			executeSQL();
		}
		else if (cmd.equals("Execute File"))
		{
			String filename = showSQLFileDialog();
			if (filename.length() > 0)
			{
				// Going through "script <path>" reuses executeSQL's file handling and records the
				// script command in the history.
				sql.setText("script " + filename);
				executeSQL();
			}
		}
	}

	/**
	 * Enables the Execute SQL menu item only while the editor holds text; the parent's menu bar
	 * must be a FBJConnectionMenuBar.
	 */
	public void menuSelected(MenuEvent e)
	{
		String txt = sql.getText();
		FBJConnectionMenuBar cmb =
			(FBJConnectionMenuBar) parent.getJMenuBar();
		if (txt.length() > 0)
			cmb.enableExecuteSQL();
		else
			cmb.disableExecuteSQL();
	}
	public void menuCanceled(MenuEvent e)
	{
	}
	public void menuDeselected(MenuEvent e)
	{
	}

	/**
	 * Called when preferences change; rehighlights the editor and refreshes the list so its
	 * renderer picks up the new settings.
	 */
	public void update(Observable o, Object arg)
	{
		FBJCommon.applySQLHighlighting(sql);
		history.invalidate();
		history.updateUI();
	}

	class FBJDocumentListener implements DocumentListener
	{
		public void changedUpdate(DocumentEvent e)
		{
		}

		public void insertUpdate(DocumentEvent e)
		{
			// Highlighting is deferred until the event queue runs it, because Swing forbids
			// changing a document from inside its own change notification.
			if (FBJManager.prefs.getHighlightSQL())
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run() {
						FBJCommon.applySQLHighlighting(sql);
					}
				});
		}

		public void removeUpdate(DocumentEvent e)
		{
			if (FBJManager.prefs.getHighlightSQL())
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run() {
						FBJCommon.applySQLHighlighting(sql);
					}
				});
		}

	} // End class FBJDocumentListener

	/**
	 * One instance paints every history row, so each call sets its text, styles and colors afresh.
	 */
	class HistoryListCellRenderer
		extends FBJTextPane
		implements ListCellRenderer
	{
		Color blue;

		public HistoryListCellRenderer()
		{
			super();
			setOpaque(true);
		}
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
		{
			String item = (String) value;
			// Only the first line is shown, cut at the earlier of '\n' and '\r': "select *\r\nfrom
			// t" shows "select *".
			if (FBJManager.prefs.getDisplayFirstLine())
			{
				int firstEOL = item.indexOf('\n');
				int firstCR = item.indexOf('\r');
				if (firstCR != -1 && (firstEOL == -1 || firstCR < firstEOL))
					firstEOL = firstCR;
				if (firstEOL != -1)
					item = item.substring(0, firstEOL);
			}
			setText(item);
			// When vers contains "win", selected rows are shown in the plain default style;
			// otherwise every row is highlighted.
			if (FBJManager.vers.indexOf("win") != -1)
			{
				if (!isSelected)
					FBJCommon.applySQLHighlighting(this);
				else
					getStyledDocument().setCharacterAttributes(
						0,
						getStyledDocument().getLength(),
						FBJSQLPane.this.def,
						true);
			}
			else
			{
				FBJCommon.applySQLHighlighting(this);
			}
			FBJCommon.setTableCellColors(this, isSelected, list.isFocusOwner());
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			return this;
		}
	}
}
