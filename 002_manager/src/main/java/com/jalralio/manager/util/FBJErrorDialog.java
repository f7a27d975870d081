/*
 * Builds and shows an error dialog from a numeric error code and a message object. The code
 * selects a short and a long text from the FBJDialogMessages bundle. The short text becomes a bold
 * heading. The long text prefixes the message in a read-only, word-wrapping text area inside a
 * scroll pane. The inner FBJErrorPane puts both into an error option pane with one OK button and
 * shows its dialog from its own constructor, so callers only construct FBJErrorDialog.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class FBJErrorDialog implements FBJConstants
{
    /**
     * Icon shown instead of the standard error glyph; it is resolved relative to FBJImageLocator's
     * package and loaded once for the class.
     */
    private static final ImageIcon FBJManagerIcon =
	new ImageIcon(com.jalralio.manager.images.FBJImageLocator.
		      class.getResource("FrontBaseManagerIconSmall.png"));

    /**
     * Texts come from the FBJDialogMessages bundle for the JVM's default locale, loaded once when
     * the class loads. Every code needs both a _short and a _long key, or getString throws
     * MissingResourceException.
     */
    private static final ResourceBundle errors =
	ResourceBundle.getBundle("FBJDialogMessages", Locale.getDefault());

    /**
     * Per-instance message body; each constructor sets its background before init fills it.
     */
    private FBJTextArea messageArea = new FBJTextArea();

    /**
     * Copies the parent's background onto the message area; parent is dereferenced directly here,
     * so it must not be null.
     */
    public FBJErrorDialog(Component parent, Object message, int title)
    {
	messageArea.setBackground(parent.getBackground());
	init(parent, message, title);
    }

    /**
     * Takes the message-area background explicitly; this constructor does not read parent itself
     * and only passes it on to JOptionPane.createDialog.
     */
    public FBJErrorDialog(Component parent, Object message, int title,
			  Color background)
    {
	messageArea.setBackground(background);
	init(parent, message, title);
    }

    /**
     * message is cast to String, so any other type throws ClassCastException, while null
     * concatenates as the text null.
     */
    private void init(Component parent, Object message, int title)
    {
	String shortError;
	String error;

	/* Select the messages for the error type */
	switch (title)
	{
        // Codes 1 to 53 each select a matching key pair; for example, title 7 reads
        // error_creating_domain_short for the heading and error_creating_domain_long for the body.
        case 1:
	    shortError = errors.getString("error_deleting_rows_short");
	    error = errors.getString("error_deleting_rows_long");
	    break;
        case 2:
	    shortError = errors.getString("error_fetching_rows_short");
	    error = errors.getString("error_fetching_rows_long");
	    break;
        case 3:
	    shortError = errors.getString("error_updating_row_short");
	    error = errors.getString("error_updating_row_long");
	    break;
        case 4:
	    shortError = errors.getString("error_inserting_row_short");
	    error = errors.getString("error_inserting_row_long");
	    break;
        case 5:
	    shortError = errors.getString("error_altering_table_short");
	    error = errors.getString("error_altering_table_long");
	    break;
        case 6:
	    shortError = errors.getString("error_creating_collation_short");
	    error = errors.getString("error_creating_collation_long");
	    break;
        case 7:
	    shortError = errors.getString("error_creating_domain_short");
	    error = errors.getString("error_creating_domain_long");
	    break;
        case 8:
	    shortError = errors.getString("error_creating_function_short");
	    error = errors.getString("error_creating_function_long");
	    break;
        case 9:
	    shortError = errors.getString("error_creating_procedure_short");
	    error = errors.getString("error_creating_procedure_long");
	    break;
        case 10:
	    shortError = errors.getString("error_creating_table_short");
	    error = errors.getString("error_creating_table_long");
	    break;
        case 11:
	    shortError = errors.getString("error_creating_view_short");
	    error = errors.getString("error_creating_view_long");
	    break;
        case 12:
	    shortError = errors.getString("error_fetching_privileges_short");
	    error = errors.getString("error_fetching_privileges_long");
	    break;
        case 13:
	    shortError = errors.getString("error_fetching_user_names_short");
	    error = errors.getString("error_fetching_user_names_long");
	    break;
        case 14:
	    shortError = errors.getString("error_granting_privileges_short");
	    error = errors.getString("error_granting_privileges_long");
	    break;
        case 15:
	    shortError = errors.getString("error_revoking_privileges_short");
	    error = errors.getString("error_revoking_privileges_long");
	    break;
        case 16:
	    shortError = errors.getString("error_dropping_constraint_short");
	    error = errors.getString("error_dropping_constraint_long");
	    break;
        case 17:
	    shortError = errors.getString("error_renaming_column_short");
	    error = errors.getString("error_renaming_column_long");
	    break;
        case 18:
	    shortError = errors.getString("error_dropping_columns_short");
	    error = errors.getString("error_dropping_columns_long");
	    break;
        case 19:
	    shortError = errors.getString("error_creating_constraint_short");
	    error = errors.getString("error_creating_constraint_long");
	    break;
        case 20:
	    shortError = errors.getString("error_fetching_schema_info_short");
	    error = errors.getString("error_fetching_schema_info_long");
	    break;
        case 21:
	    shortError = errors.getString("error_fetching_table_info_short");
	    error = errors.getString("error_fetching_table_info_long");
	    break;
        case 22:
	    shortError = errors.getString("error_dropping_indexes_short");
	    error = errors.getString("error_dropping_indexes_long");
	    break;
        case 23:
	    shortError = errors.getString("error_setting_index_mode_short");
	    error = errors.getString("error_setting_index_mode_long");
	    break;
        case 24:
	    shortError = errors.getString("error_fetching_bw_list_short");
	    error = errors.getString("error_fetching_bw_list_long");
	    break;
        case 25:
	    shortError = errors.getString("error_dropping_rule_short");
	    error = errors.getString("error_dropping_rule_long");
	    break;
        case 26:
	    shortError = errors.getString("error_creating_index_short");
	    error = errors.getString("error_creating_index_long");
	    break;
        case 27:
	    shortError = errors.getString("error_updating_rule_short");
	    error = errors.getString("error_updating_rule_long");
	    break;
        case 28:
	    shortError = errors.getString("error_creating_rule_short");
	    error = errors.getString("error_creating_rule_long");
	    break;
        case 29:
	    shortError = errors.getString("error_setting_password_short");
	    error = errors.getString("error_setting_password_long");
	    break;
        case 30:
	    shortError = errors.getString("error_fetching_db_info_short");
	    error = errors.getString("error_fetching_db_info_long");
	    break;
        case 31:
	    shortError = errors.getString("error_dropping_table_short");
	    error = errors.getString("error_dropping_table_long");
	    break;
        case 32:
	    shortError = errors.getString("error_dropping_view_short");
	    error = errors.getString("error_dropping_view_long");
	    break;
        case 33:
	    shortError = errors.getString("error_dropping_function_short");
	    error = errors.getString("error_dropping_function_long");
	    break;
        case 34:
	    shortError = errors.getString("error_dropping_procedure_short");
	    error = errors.getString("error_dropping_procedure_long");
	    break;
        case 35:
	    shortError = errors.getString("error_dropping_collation_short");
	    error = errors.getString("error_dropping_collation_long");
	    break;
        case 36:
	    shortError = errors.getString("error_dropping_domain_short");
	    error = errors.getString("error_dropping_domain_long");
	    break;
        case 37:
	    shortError = errors.getString("error_dropping_schema_short");
	    error = errors.getString("error_dropping_schema_long");
	    break;
        case 38:
	    shortError = errors.getString("error_creating_schema_short");
	    error = errors.getString("error_creating_schema_long");
	    break;
        case 39:
	    shortError = errors.getString("error_editing_session_short");
	    error = errors.getString("error_editing_session_long");
	    break;
        case 40:
	    shortError = errors.getString("error_fetching_cache_info_short");
	    error = errors.getString("error_fetching_cache_info_long");
	    break;
        case 41:
	    shortError = errors.getString("error_fetching_usage_info_short");
	    error = errors.getString("error_fetching_usage_info_long");
	    break;
        case 42:
	    shortError = errors.getString("error_fetching_users_info_short");
	    error = errors.getString("error_fetching_users_info_long");
	    break;
        case 43:
	    shortError = errors.getString("error_dropping_user_info_short");
	    error = errors.getString("error_dropping_user_info_long");
	    break;
        case 44:
	    shortError = errors.getString("error_editing_user_short");
	    error = errors.getString("error_editing_user_long");
	    break;
        case 45:
	    shortError = errors.getString("error_adding_user_short");
	    error = errors.getString("error_adding_user_long");
	    break;
        case 46:
	    shortError = errors.getString("error_opening_connection_short");
	    error = errors.getString("error_opening_connection_long");
	    break;
        case 47:
	    shortError = errors.getString("error_deleting_db_short");
	    error = errors.getString("error_deleting_db_long");
	    break;
        case 48:
	    shortError = errors.getString("error_stopping_db_short");
	    error = errors.getString("error_stopping_db_long");
	    break;
        case 49:
	    shortError = errors.getString("error_starting_db_short");
	    error = errors.getString("error_starting_db_long");
	    break;
        case 50:
	    shortError = errors.getString("error_restoring_db_short");
	    error = errors.getString("error_restoring_db_long");
	    break;
        case 51:
	    shortError = errors.getString("error_creating_db_short");
	    error = errors.getString("error_creating_db_long");
	    break;
        case 52:
	    shortError = errors.getString("error_importing_rows_short");
	    error = errors.getString("error_importing_rows_long");
	    break;
        case 53:
	    shortError = errors.getString("error_opening_file_short");
	    error = errors.getString("error_opening_file_long");
	    break;
	// Any other code, including 0, negatives and values above 53, falls back to the SQL execution
	// texts.
	default:
	    shortError = errors.getString("error_executing_sql_short");
	    error = errors.getString("error_executing_sql_long");
	}

	FBJLabel short_label = new FBJLabel(shortError);
	short_label.setFont(new Font("SansSerif", Font.BOLD, 16));

	// With long text A and message B, the area holds four lines: an empty one, then A:, then
	// another empty one, then B.
	messageArea.setText("\n" + error + ":\n\n" + (String)message);
	messageArea.setEditable(false);
	// Word wrapping, together with the scroll pane's HORIZONTAL_SCROLLBAR_NEVER, keeps long
	// messages within the 30 columns set below, so they grow downward instead.
	messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
	messageArea.setColumns(30);
	messageArea.setRows(10);
	// Moving the caret to 0 after setText keeps the start of the text in view.
	messageArea.setCaretPosition(0);
	// getLineCount counts newline-separated lines, not wrapped ones, and the prefix already adds
	// three. With a one-line long text, the message must span seven or more lines before the
	// preferred height drops from 10 rows to 9.
	if (messageArea.getLineCount() > 9)
	    messageArea.setRows(9);

	// The vertical bar appears only when the text exceeds the visible rows; FBJErrorPane may
	// switch it off entirely.
	JScrollPane message_pane =
	    new JScrollPane(messageArea,
			    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	JPanel pane = new JPanel(new BorderLayout());
	// Leaves 5 pixels of space at the top, left and right and 10 below the scroll pane.
	pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        pane.add(short_label, BorderLayout.NORTH);
        pane.add(message_pane, BorderLayout.CENTER);

	// A single OK button, which is also the initial selection through options[0].
	Object[] options = { "OK" };
	// The pane is not kept, because its constructor creates and shows the dialog.
	new FBJErrorPane(parent, pane, message_pane, options);
    }

    /**
     * Option pane that builds and displays its own dialog during construction.
     */
    private class FBJErrorPane extends JOptionPane
    {
	/**
	 * Used only inside the constructor.
	 */
	JDialog edialog;

	FBJErrorPane(Component parentComponent, JPanel pane,
		     JScrollPane scrollPane, Object[] options)
	{

	    // The custom icon and the one-entry options array replace the standard error icon and the
	    // DEFAULT_OPTION buttons.
	    super(pane, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION,
		  FBJManagerIcon, options, options[0]);

	    // Empty title; createDialog places the pane in a dialog positioned relative to
	    // parentComponent, and a null parent is accepted.
	    edialog = this.createDialog(parentComponent, "");
	    // Checked after createDialog has built the dialog; when no vertical bar is showing, the
	    // border is removed and the bar disabled, so a short message reads as plain text.
	    if ((scrollPane.getVerticalScrollBar()).isVisible() == false)
	    {
		scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
	    }
	    // Dialogs from createDialog are not user-resizable by default, so resizing is enabled
	    // before showing to let long messages be enlarged.
	    edialog.setResizable(true);
	    edialog.setVisible(true);
	}
    }
}
