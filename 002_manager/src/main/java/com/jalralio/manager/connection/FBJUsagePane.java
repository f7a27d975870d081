/*
 * Displays the agents using a database connection as a table, and lets the user force-quit or
 * interrupt the selected agent. getInfo runs "extract usage" on the shared connection and parses
 * the reply into a Vector of FBJUsageEntry in data. The table model stores only a row count with
 * empty cells; UsageRenderer reads each cell's text from data by row index, so data and the row
 * count must always be replaced together. When the refresh box is ticked, UpdateThread sleeps for
 * the entered interval and then queues this pane on the event thread, whose run calls
 * refreshValues.
 */
package com.jalralio.manager.connection;

import com.jalralio.manager.FBJConstants;
import com.jalralio.manager.FBJManager;
import com.jalralio.manager.connection.model.FBJUsageEntry;
import com.jalralio.manager.util.FBJButton;
import com.jalralio.manager.util.FBJCheckBox;
import com.jalralio.manager.util.FBJCommon;
import com.jalralio.manager.util.FBJDefaultTableCellRenderer;
import com.jalralio.manager.util.FBJLabel;
import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJReadOnlyTable;
import com.jalralio.manager.util.FBJSharedConnection;
import com.jalralio.manager.util.FBJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 Class for displaying usage information.
 */
public class FBJUsagePane extends JPanel implements Runnable, ActionListener, FBJConstants {
    /**
     * Model column indexes, matching the positions in columnNames; index 14 has no case of its own
     * and is drawn by the renderer's default branch.
     */
    static final int USAGE_USER_COLUMN = 0;
    static final int USAGE_ATIME_COLUMN = 1;
    static final int USAGE_STATE_COLUMN = 2;
    static final int USAGE_TCOUNT_COLUMN = 3;
    static final int USAGE_CALLS_COLUMN = 4;
    static final int USAGE_SESSION_COLUMN = 5;
    static final int USAGE_SYSTEM_USER_COLUMN = 6;
    static final int USAGE_SCHEMA_COLUMN = 7;
    static final int USAGE_TRANSACTION_DURATION = 8;
    static final int USAGE_AUTO_COMMIT_COLUMN = 9;
    static final int USAGE_ISOLATION_LEVEL_COLUMN = 10;
    static final int USAGE_BUSY_COLUMN = 11;
    static final int USAGE_LOCKING_DISCIPLINE_COLUMN = 12;
    static final int USAGE_UPDATABILITY_COLUMN = 13;
    static final int USAGE_HAST_COLUMN = 14;
    /**
     * Header labels in model-column order; an added column needs a label here, a constant above
     * and a renderer case.
     */
    private String[] columnNames =
            {"User@Host","Time","State","Transaction #","Calls","Session ID","OS User","Schema","Transaction Duration","Auto Commit","Isolation","Busy","Locking","Updatability","Transaction"};
    private FBJReadOnlyTable table;
    private DefaultTableModel model;
    private FBJSharedConnection connection;
    private JButton quitButton;
    private JButton interruptButton;
    private JCheckBox refresh;
    private FBJTextField refreshCount;
    private ItemListener itemListener;
    /**
     * Null until the refresh box is first ticked; stopRefreshThread checks for null before
     * interrupting.
     */
    private UpdateThread refreshThread;
    private ResourceBundle strings = FBJManager.resbundle;
    /**
     * FBJUsageEntry rows that the renderer draws, replaced as a whole on each reload.
     */
    private Vector data;

    public FBJUsagePane( FBJSharedConnection connection ) {
        super( new BorderLayout() );
        this.connection = connection;
        itemListener = new FBJItemListener();
        table = new FBJReadOnlyTable();
        model = (DefaultTableModel)table.getModel();
        model.setColumnIdentifiers( columnNames );
        
        table.setDefaultRenderer( Object.class, new UsageRenderer() );
        table.setSelectionMode( DefaultListSelectionModel.SINGLE_SELECTION );
        table.getTableHeader().setDefaultRenderer( new UsageHeaderRenderer() );
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        // On a first failed load data is still null, so getInfo returns an empty Vector and the
        // table starts with no rows.
        data = getInfo();
        // setRowCount adds rows of null cells, and the event makes the table repaint so the
        // renderer fills them from data.
        model.setRowCount( data.size() );
        model.newDataAvailable( new TableModelEvent( model ) );
        JScrollPane jScrollPane = new JScrollPane( table );
        jScrollPane.getViewport().setBackground( Color.white );
        add( jScrollPane, BorderLayout.CENTER );
        add( getButtonPane(), BorderLayout.SOUTH );

        table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            public void valueChanged( ListSelectionEvent e ) {
                // Ignores intermediate events while a selection is still being dragged, acting
                // only on the final one.
                if ( e.getValueIsAdjusting() ) {
                    return;
                }

                ListSelectionModel lsm = (ListSelectionModel)e.getSource();
                if ( lsm.isSelectionEmpty() ) {
                    quitButton.setEnabled( false );
                    interruptButton.setEnabled( false );
                } else {
                    // Both buttons are enabled only for the _SYSTEM user or for the selected
                    // agent's own user, compared case-insensitively; for example user "scott" on a
                    // row of "SCOTT" enables them.
                    String myName = connection.getUserName().toUpperCase();
                    String pidName = (
                            (FBJUsageEntry)data.get( lsm.getMinSelectionIndex() )
                    ).userName().toUpperCase();
                    if ( !myName.equals( "_SYSTEM" ) && !myName.equals( pidName ) ) {
                        quitButton.setEnabled( false );
                        interruptButton.setEnabled( false );
                    } else {
                        quitButton.setEnabled( true );
                        interruptButton.setEnabled( true );
                    }
                }
            }
        } );
    }


/**
 Stop the refresh thread.
 */

    public void stopRefreshThread() {
        // The interrupt wakes UpdateThread from sleep with an InterruptedException, which its
        // outer catch reports, ending the thread.
        if ( refreshThread != null && refreshThread.isAlive() )
            refreshThread.interrupt();
    }


/**
 Reload the usage table, keeping the selected row.
 */

    public void refreshValues() {
        // The selection is remembered by the entry's acid rather than its index, because the
        // reloaded rows may come back in a different order.
        int row = table.getSelectedRow();
        String acid = "";
        if ( row >= 0 )
            acid = ( (FBJUsageEntry)data.get( row ) ).acid();

        // getInfo already handles its own failures, so this catch only guards the model update.
        try {
            data = getInfo();
            model.setRowCount( data.size() );
            model.newDataAvailable( new TableModelEvent( model ) );
        } catch ( Exception e ) {
            e.printStackTrace();
            System.out.println( e.getMessage() );
        }

        // If the remembered acid is no longer present, no row is reselected.
        if ( row >= 0 ) {
            for ( int i = 0; i < data.size(); ++i )
                if ( ( (FBJUsageEntry)data.get( i ) ).acid().equals( acid ) ) {
                    table.setRowSelectionInterval( i, i );
                    break;
                }
        }


        // Restarts auto-refresh after stopAgent or interruptAgent stopped it, but only while the
        // box is ticked and the pane is on screen; the isAlive check avoids starting a second
        // thread.
        if ( refresh.isSelected() && isShowing() && !refreshThread.isAlive() ) {
            refreshThread = new UpdateThread();
            refreshThread.start();
        }
    }


    private Vector getInfo() {
        try {
            // The reply to the command is read from the statement's message and parsed as a
            // property list into entries.
            connection.execute( "extract usage" );
            return FBJUsageEntry.getUsageEntries( new FBJPList( connection.getStatement().getMessage() ) );
        } catch ( Exception e ) {
            // After showing the error, the previous rows are kept so the table does not go blank
            // on a transient failure.
            connection.showErrorDialog( this, e, 41 );
            return data != null ? data : new Vector();
        }
    }


    private JPanel getButtonPane() {

        // The action command strings must match those tested in actionPerformed.
        quitButton = new FBJButton( "Force Quit Agent" );
        quitButton.setEnabled( false );
        quitButton.setActionCommand( "Force Quit Agent" );
        quitButton.addActionListener( this );
        interruptButton = new FBJButton( "Interrupt Operation" );
        interruptButton.setEnabled( false );
        interruptButton.setActionCommand( "Interrupt Operation" );
        interruptButton.addActionListener( this );

        JPanel buttonPane = new JPanel();
        buttonPane.setBorder( BorderFactory.createEmptyBorder( 5, 0, 0, 0 ) );
        buttonPane.setLayout( new BoxLayout( buttonPane, BoxLayout.X_AXIS ) );
        buttonPane.add( quitButton );
        buttonPane.add( Box.createHorizontalStrut( 5 ) );
        buttonPane.add( interruptButton );
        buttonPane.add( Box.createHorizontalGlue() );
        // Ticking this box starts UpdateThread through FBJItemListener; it starts unticked.
        refresh = new FBJCheckBox( strings.getString( "refreshEvery" ), itemListener );
        refresh.setSelected( false );
        buttonPane.add( refresh );
        // Holds the refresh interval in seconds, parsed as a double by UpdateThread.
        refreshCount = new FBJTextField( strings.getString( "refreshNo" ), 5 );
        refreshCount.setHorizontalAlignment( JTextField.RIGHT );
        buttonPane.add( refreshCount );
        buttonPane.add( new FBJLabel( strings.getString( "refreshSeconds" ) ) );

        return buttonPane;
    }

    /**
     * Dispatches on the action command set in getButtonPane; other commands are ignored.
     */
    public void actionPerformed( ActionEvent e ) {
        String action = e.getActionCommand();
        if ( action.equals( "Force Quit Agent" ) )
            stopAgent();
        else if ( action.equals( "Interrupt Operation" ) )
            interruptAgent();
    }


    /**
     * Relies on a selected row, which holds because the buttons are disabled while the selection
     * is empty.
     */
    private void stopAgent() {
        int row = table.getSelectedRow();
        String acid = ( (FBJUsageEntry)data.get( row ) ).acid();
        try {
            connection.stopAgent( acid );
            // The refresh thread is stopped before reloading, so that refreshValues can start a
            // new one if the box is still ticked.
            stopRefreshThread();
            refreshValues();
        } catch ( Exception e ) {
            System.out.println( "BUTTON_FORCE_QUIT_AGENT " + acid + ":" + e.getMessage() );
        }
    }


    /**
     * synchronized is needed because wait requires this object's monitor; without it wait throws
     * IllegalMonitorStateException.
     */
    private synchronized void interruptAgent() {
        int row = table.getSelectedRow();
        String acid = ( (FBJUsageEntry)data.get( row ) ).acid();
        try {
            connection.stopAgentsBusyCondition( acid );
            stopRefreshThread();
            // Pauses up to 250 ms before re-reading usage, so the reload runs after the interrupt
            // request has been sent.
            wait( 250 );
            refreshValues();
        } catch ( Exception e ) {
            System.out.println( "BUTTON_INTERRUPT_AGENT " + acid + ":" + e.getMessage() );
        }
    }


    class FBJItemListener implements ItemListener {
        public void itemStateChanged( ItemEvent e ) {
            // Only ticking is handled; unticking is noticed by UpdateThread after its current
            // sleep.
            if ( e.getItem() == refresh && e.getStateChange() == ItemEvent.SELECTED ) {
                stopRefreshThread();
                refreshThread = new UpdateThread();
                refreshThread.start();
            }
        }
    }


    /**
     * Refreshes once at start, then loops: read the interval, sleep, stop if the box was unticked,
     * otherwise queue another refresh.
     */
    public class UpdateThread extends Thread {
        public void run() {
            try {
                EventQueue.invokeLater( FBJUsagePane.this );
                while ( true ) {
                    double secs = 0.0;
                    try {
                        // An empty or non-numeric field leaves secs at 0.0; for example "abc"
                        // gives 0.0, which becomes 5.0 and is written back as "5.0", while "2.5"
                        // sleeps 2500 ms.
                        secs = ( new Double( refreshCount.getText() ) ).doubleValue();
                    } catch ( Exception connE ) {
                    }
                    if ( secs == 0.0 ) {
                        secs = 5.0;
                        // A final copy is needed for the anonymous class, and the field is updated
                        // on the event thread because Swing components are not thread-safe.
                        final double shown = secs;
                        EventQueue.invokeLater( new Runnable() {
                            public void run() {
                                refreshCount.setText( ( new Double( shown ) ).toString() );
                            }
                        } );
                    }
                    // A negative interval makes sleep throw IllegalArgumentException, ending the
                    // thread through the outer catch.
                    sleep( (long)( secs * 1000 ) );

                    // Checked only after the sleep, so unticking takes effect at the end of the
                    // current interval.
                    if ( refresh.isSelected() == false )
                        break;
                    // Queues this pane as a Runnable so refreshValues runs on the event thread
                    // rather than on this worker.
                    EventQueue.invokeLater( FBJUsagePane.this );
                }                     // while true
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }     // run
    }

    /**
     * Runnable entry point used by UpdateThread through EventQueue.invokeLater.
     */
    public void run() {

        refreshValues();
    }

    /**
     * Left-aligned header cells with the look-and-feel header border plus 1-pixel side padding;
     * selection and focus are ignored.
     */
    class UsageHeaderRenderer extends FBJDefaultTableCellRenderer {

        public UsageHeaderRenderer() {

            super();
            setHorizontalAlignment( SwingConstants.LEFT );
            setOpaque( true );
            setBorder( BorderFactory.createCompoundBorder( UIManager.getBorder( "TableHeader" +
                    ".cellBorder" ),
                    BorderFactory.createEmptyBorder( 0, 1, 0, 1 ) ) );
        }

        public Component getTableCellRendererComponent( JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column ) {
            // Only the label text changes per column; the border and alignment set in the
            // constructor are reused.
            setValue( value );
            return this;
        }
    }

    /**
     * Draws every body cell, ignoring the table's null cell values and taking text from the data
     * entry for the row.
     */
    class UsageRenderer extends DefaultTableCellRenderer {
        public UsageRenderer() {

            super();
            setHorizontalAlignment( SwingConstants.LEFT );

            setOpaque( true );
        }

        public Component getTableCellRendererComponent( JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column ) {


            // focus is never painted on a cell
            Component comp = super.getTableCellRendererComponent( table, value, isSelected,
                    false, row,
                    column );
            // Converts the view column to the model index so the switch still picks the right
            // field after the user drags columns into a new order.
            int usageColumn = table.convertColumnIndexToModel( column );
            // The view row is used directly as an index into data, which is why data must stay in
            // step with the model's row count.
            FBJUsageEntry entry = (FBJUsageEntry)data.get( row );
            switch ( usageColumn ) {
                case USAGE_USER_COLUMN:
                    setValue( entry.user() );
                    break;
                case USAGE_ATIME_COLUMN:
                    setValue( FBJCommon.formatTime( entry.aTime() ) );
                    break;
                case USAGE_STATE_COLUMN:
                    setValue( entry.state() );
                    break;
                case USAGE_TCOUNT_COLUMN:
                    setValue( entry.tCount() );
                    break;
                case USAGE_CALLS_COLUMN:
                    setValue( entry.calls() );
                    break;
                case USAGE_SESSION_COLUMN:
                    setValue( entry.session() );
                    break;
                case USAGE_SYSTEM_USER_COLUMN:
                    setValue( entry.systemUser() );
                    break;
                case USAGE_SCHEMA_COLUMN:
                    setValue( entry.schema() );
                    break;
                case USAGE_TRANSACTION_DURATION:
                    setValue( FBJCommon.formatTime( entry.tTime() ) );
                    break;
                case USAGE_AUTO_COMMIT_COLUMN:
                    setValue( entry.isAutoCommitEnabled() );
                    break;
                case USAGE_ISOLATION_LEVEL_COLUMN:
                    setValue( entry.isolationLevel() );
                    break;
                case USAGE_BUSY_COLUMN:
                    setValue( entry.isBusy() );
                    break;
                case USAGE_LOCKING_DISCIPLINE_COLUMN:
                    setValue( entry.lockingDiscipline() );
                    break;
                case USAGE_UPDATABILITY_COLUMN:
                    setValue( entry.updatability() );
                    break;
                // Covers model column 14, the transaction column.
                default:
                    setValue( entry.hast() );
                    break;
            }
            // Adds 4-pixel side padding unless FBJManager.vers contains "mac".
            if ( FBJManager.vers.indexOf( "mac" ) == -1 )
                ( (JLabel)comp ).setBorder( BorderFactory.createEmptyBorder( 0, 4, 0, 4 ) );

            // Colours depend on selection and on whether the table itself holds focus, through the
            // shared helper.
            FBJCommon.setTableCellColors( comp, isSelected, table.isFocusOwner() );

            return comp;
        }
    }

}
