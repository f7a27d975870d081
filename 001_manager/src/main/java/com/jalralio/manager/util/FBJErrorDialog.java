/*
 * Builds and shows a modal error dialog for the manager's database operations. A constructor sets
 * the message area's background, and init then turns a numeric error type into a localized title
 * and explanation from the FBJDialogMessages bundle. It puts them, with the caller's message, in a
 * wrapped read-only text area and hands the panel to an inner JOptionPane subclass. That subclass
 * creates the dialog, drops the scroll bar and border when the text fits, and shows it, so
 * creating an FBJErrorDialog blocks the caller until the user presses OK. The icon and the bundle
 * are static and shared by every instance.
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 *
 * Display error messages in dialogs
 */
public class FBJErrorDialog implements FBJConstants {
    
    /**
     * Cache for the class the icon is resolved against. It has no initializer, so it is still null
     * when the icon initializer below runs, and loadClass fills it there.
     */
    static Class imageLocatorClass;
    
    /**
     * Resolved relative to the image locator class, so the PNG must sit beside that class on the
     * class path. If that class cannot be loaded, loadClass throws NoClassDefFoundError and
     * initialization of this whole class fails.
     */
    private static final ImageIcon FBJManagerIcon = new ImageIcon((imageLocatorClass  == null ? (imageLocatorClass = loadClass("com.jalralio.manager.images.FBJImageLocator")) : imageLocatorClass).getResource("FrontBaseManagerIconSmall.png"));
    /**
     * Loaded once, for the default locale, at class initialization. getBundle throws
     * MissingResourceException if no FBJDialogMessages bundle is found, and each getString in init
     * throws the same if its key is absent.
     */
    private static final ResourceBundle errors = ResourceBundle.getBundle("FBJDialogMessages", Locale.getDefault());
    
    /**
     * Per-instance text area. Both constructors set its background before init fills in the text
     * and layout.
     */
    private JTextArea messageArea = new JTextArea();
    
    /**
     * Takes its background from parent, so parent must not be null here. The dialog is built and
     * shown before the constructor returns.
     */
    public FBJErrorDialog(Component parent,Object message,int errorType) {
        
        super();
        
        // Matching the parent's background makes the read-only text look like part of the
        // surrounding window rather than an input field.
        messageArea.setBackground(parent.getBackground());
        init(parent,message,errorType);
        
    }
    
    /**
     * Variant for callers that choose the text background. It does not read parent itself and only
     * passes it on to the dialog.
     */
    public FBJErrorDialog(Component parent,Object message,int errorType,Color background) {
        
        super();
        
        messageArea.setBackground(background);
        init(parent,message,errorType);
        
    }
    
    /**
     * Precondition: message is cast to String, so anything other than a String or null fails with
     * ClassCastException. A null message appears as the text "null".
     */
    private void init(Component parent,Object message,int errorType) {
        
        String title;
        String comment;
        
        // Codes 1 to 52 each select a short and long key pair. Any other value, including 0 or a
        // negative number, falls to default and reports a failed SQL execution. For example,
        // errorType 14 gives the privilege-granting title and explanation.
        switch(errorType) {
            
            case 1:
                
                title = errors.getString("error_deleting_rows_short");
                comment = errors.getString("error_deleting_rows_long");
                break;
                
            case 2:
                
                title = errors.getString("error_fetching_rows_short");
                comment = errors.getString("error_fetching_rows_long");
                break;
               
            case 3:
                
                title = errors.getString("error_updating_row_short");
                comment = errors.getString("error_updating_row_long");
                break;
                
            case 4:
                
                title = errors.getString("error_inserting_row_short");
                comment = errors.getString("error_inserting_row_long");
                break;
               
            case 5:
                
                title = errors.getString("error_altering_table_short");
                comment = errors.getString("error_altering_table_long");
                break;
                
            case 6:
                
                title = errors.getString("error_creating_collation_short");
                comment = errors.getString("error_creating_collation_long");
                break;
            
            case 7:
                
                title = errors.getString("error_creating_domain_short");
                comment = errors.getString("error_creating_domain_long");
                break;
                
            case 8:
                
                title = errors.getString("error_creating_function_short");
                comment = errors.getString("error_creating_function_long");
                break;
                
            case 9:
                
                title = errors.getString("error_creating_procedure_short");
                comment = errors.getString("error_creating_procedure_long");
                break;
                
            case 10:
                
                title = errors.getString("error_creating_table_short");
                comment = errors.getString("error_creating_table_long");
                break;
                
            case 11:
                
                title = errors.getString("error_creating_view_short");
                comment = errors.getString("error_creating_view_long");
                break;
                
            case 12:
                
                title = errors.getString("error_fetching_privileges_short");
                comment = errors.getString("error_fetching_privileges_long");
                break;
                
            case 13:
                
                title = errors.getString("error_fetching_user_names_short");
                comment = errors.getString("error_fetching_user_names_long");
                break;
                
            case 14:
                
                title = errors.getString("error_granting_privileges_short");
                comment = errors.getString("error_granting_privileges_long");
                break;
               
            case 15:
                
                title = errors.getString("error_revoking_privileges_short");
                comment = errors.getString("error_revoking_privileges_long");
                break;
                
            case 16:
                
                title = errors.getString("error_dropping_constraint_short");
                comment = errors.getString("error_dropping_constraint_long");
                break;
                
            case 17:
                
                title = errors.getString("error_renaming_column_short");
                comment = errors.getString("error_renaming_column_long");
                break;
                
            case 18:
                
                title = errors.getString("error_dropping_columns_short");
                comment = errors.getString("error_dropping_columns_long");
                break;
               
            case 19:
                
                title = errors.getString("error_creating_constraint_short");
                comment = errors.getString("error_creating_constraint_long");
                break;
                
            case 20:
                
                title = errors.getString("error_fetching_schema_info_short");
                comment = errors.getString("error_fetching_schema_info_long");
                break;
                
            case 21:
                
                title = errors.getString("error_fetching_table_info_short");
                comment = errors.getString("error_fetching_table_info_long");
                break;
              
            case 22:
                
                title = errors.getString("error_dropping_indexes_short");
                comment = errors.getString("error_dropping_indexes_long");
                break;
                
            case 23:
                
                title = errors.getString("error_setting_index_mode_short");
                comment = errors.getString("error_setting_index_mode_long");
                break;
               
            case 24:
                
                title = errors.getString("error_fetching_bw_list_short");
                comment = errors.getString("error_fetching_bw_list_long");
                break;
                
            case 25:
                
                title = errors.getString("error_dropping_rule_short");
                comment = errors.getString("error_dropping_rule_long");
                break;
                
            case 26:
                
                title = errors.getString("error_creating_index_short");
                comment = errors.getString("error_creating_index_long");
                break;
                
            case 27:
                
                title = errors.getString("error_updating_rule_short");
                comment = errors.getString("error_updating_rule_long");
                break;
                
            case 28:
                
                title = errors.getString("error_creating_rule_short");
                comment = errors.getString("error_creating_rule_long");
                break;
               
            case 29:
                
                title = errors.getString("error_setting_password_short");
                comment = errors.getString("error_setting_password_long");
                break;
            
            case 30:
                
                title = errors.getString("error_fetching_db_info_short");
                comment = errors.getString("error_fetching_db_info_long");
                break;
               
            case 31:
                
                title = errors.getString("error_dropping_table_short");
                comment = errors.getString("error_dropping_table_long");
                break;
                
            case 32:
                
                title = errors.getString("error_dropping_view_short");
                comment = errors.getString("error_dropping_view_long");
                break;
               
             case 33:
                
                title = errors.getString("error_dropping_function_short");
                comment = errors.getString("error_dropping_function_long");
                break;
              
            case 34:
                
                title = errors.getString("error_dropping_procedure_short");
                comment = errors.getString("error_dropping_procedure_long");
                break;
                
            case 35:
                
                title = errors.getString("error_dropping_collation_short");
                comment = errors.getString("error_dropping_collation_long");
                break;
                
            case 36:
                
                title = errors.getString("error_dropping_domain_short");
                comment = errors.getString("error_dropping_domain_long");
                break;
                
            case 37:
                
                title = errors.getString("error_dropping_schema_short");
                comment = errors.getString("error_dropping_schema_long");
                break;
                
            case 38:
                
                title = errors.getString("error_creating_schema_short");
                comment = errors.getString("error_creating_schema_long");
                break;
                
            case 39:
                
                title = errors.getString("error_editing_session_short");
                comment = errors.getString("error_editing_session_long");
                break;
                
            case 40:
                
                title = errors.getString("error_fetching_cache_info_short");
                comment = errors.getString("error_fetching_cache_info_long");
                break;
                
            case 41:
                
                title = errors.getString("error_fetching_usage_info_short");
                comment = errors.getString("error_fetching_usage_info_long");
                break;
                
            case 42:
                
                title = errors.getString("error_fetching_users_info_short");
                comment = errors.getString("error_fetching_users_info_long");
                break;
                
            case 43:
                
                title = errors.getString("error_dropping_user_info_short");
                comment = errors.getString("error_dropping_user_info_long");
                break;
               
            case 44:
                
                title = errors.getString("error_editing_user_short");
                comment = errors.getString("error_editing_user_long");
                break;
               
            case 45:
                
                title = errors.getString("error_adding_user_short");
                comment = errors.getString("error_adding_user_long");
                break;
                
            case 46:
                
                title = errors.getString("error_opening_connection_short");
                comment = errors.getString("error_opening_connection_long");
                break;
               
             case 47:
                
                title = errors.getString("error_deleting_db_short");
                comment = errors.getString("error_deleting_db_long");
                break;
                
            case 48:
                
                title = errors.getString("error_stopping_db_short");
                comment = errors.getString("error_stopping_db_long");
                break;
               
            case 49:
                
                title = errors.getString("error_starting_db_short");
                comment = errors.getString("error_starting_db_long");
                break;
               
            case 50:
                
                title = errors.getString("error_restoring_db_short");
                comment = errors.getString("error_restoring_db_long");
                break;
                
            case 51:
                
                title = errors.getString("error_importing_rows_short");
                comment = errors.getString("error_importing_rows_long");
                break;
                
            case 52:
                
                title = errors.getString("error_opening_file_short");
                comment = errors.getString("error_opening_file_long");
                break;
                
            // Catch-all, so an unknown code still gets a title and explanation instead of leaving
            // both unset.
            default:
                
                title = errors.getString("error_executing_sql_short");
                comment = errors.getString("error_executing_sql_long");
                break;
            
        }
        
        JLabel dialogTitle = new JLabel(title);
        dialogTitle.setFont(new Font("SansSerif", Font.BOLD, 16));
        
        // Starts with an empty line, then the explanation followed by a colon, another empty line,
        // and the caller's message. A one-line message therefore produces four text lines.
        messageArea.setText("\n"+comment+":\n\n"+((String)message));
        messageArea.setEditable(false);
        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        // Thirty columns bound the preferred width. Line wrapping is on and horizontal scrolling
        // is turned off below, so long lines wrap at word boundaries instead of widening the
        // dialog.
        messageArea.setColumns(30);
        messageArea.setRows(10);
        // Puts the caret at the start so the scroll pane opens at the top of the text rather than
        // where setText left it.
        messageArea.setCaretPosition(0);
        
        // getLineCount counts lines separated by newline characters, not wrapped display lines.
        // The three leading lines plus a seven-line message give 10, so the preferred height drops
        // to 9 rows. A six-line message gives 9 and keeps 10 rows.
        if (messageArea.getLineCount() > 9) messageArea.setRows(9);
        // Only vertical scrolling is allowed. The resulting pane size decides whether FBJErrorPane
        // later keeps the scroll bar and border.
        JScrollPane messageScrollPane = new JScrollPane(messageArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5,5,10,5));
        
        panel.add(dialogTitle, BorderLayout.NORTH);
        panel.add(messageScrollPane, BorderLayout.CENTER);
        
        // A single OK button. It is also passed as the initial value, which JOptionPane uses to
        // choose the button that starts with focus.
        final Object[] options = new Object[] {"OK"};
        
        // The instance is not kept: its constructor shows the modal dialog and returns only after
        // the dialog is closed.
        new FBJErrorPane(this,parent,panel,messageScrollPane,options);
        
    }
    
    /**
     * Resolves a class by name for the icon lookup. It turns the checked ClassNotFoundException
     * into an Error, which a static field initializer can throw without a try block.
     */
    static Class loadClass(String className) {
        
        try {
            
            return Class.forName(className);
            
        } catch (ClassNotFoundException e) {
            
            // Only the message is carried over; the ClassNotFoundException itself is not attached
            // as the cause.
            throw new NoClassDefFoundError(e.getMessage());
            
        }
        
    }
    
    /**
     * Option pane that builds its own dialog in its constructor, trims the scroll pane when the
     * text fits, and then shows the dialog.
     */
    private static class FBJErrorPane extends JOptionPane {
        
        JDialog edialog;
        private final FBJErrorDialog owner;
        
        FBJErrorPane(FBJErrorDialog owner,Component parent,final JPanel panel,final JScrollPane messageScrollPane,Object[] options){
             
            // The panel with title and text is the message. Passing an explicit options array
            // replaces the default buttons with the single OK button, and the shared manager icon
            // replaces the standard error icon.
            super(panel, JOptionPane.ERROR_MESSAGE,JOptionPane.DEFAULT_OPTION,FBJErrorDialog.FBJManagerIcon,options,options[0]);
            
            this.owner = owner;
            
            // createDialog returns a modal dialog with an empty title and has already packed it.
            // The scroll pane therefore has its laid-out size, and the check below sees whether
            // the text overflows.
            this.edialog = this.createDialog(parent,"");
            
            // When all the text fits, the border and scroll bar are removed so the message reads
            // like plain text. When it overflows, both stay.
            if (!messageScrollPane.getVerticalScrollBar().isVisible()) {
                
                messageScrollPane.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
                messageScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                
            }
            
            // Resizable so the user can enlarge the dialog for long messages; with wrapping on,
            // widening reflows the text.
            edialog.setResizable(true);
            
            // show is the older equivalent of setVisible(true). For this modal dialog it blocks
            // until OK is pressed or the window is closed.
            edialog.show();
            
        }
        
    }
    
}
