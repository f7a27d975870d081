/*
 * Holds the manager's shared constants as compile-time static finals. There are integer codes for
 * server status, confirmation messages, error dialogs, tab positions, table-edit origins and
 * transaction outcomes. There are also display strings for transaction settings, preferences,
 * buttons and options, together with the defaults chosen among them. Any class that implements
 * this interface, as the about dialog does, can use these names unqualified. Java inlines every
 * one of these values into the code that reads it, so changing a value means recompiling those
 * users as well as this interface.
 */
package com.jalralio.manager;

/**
 *	
 *	Defines symbolic constants for use by the Manager.
 */
public interface FBJConstants {

	/*
	 * Generic "undefined" index.
	 */
	public static final int FBJ_UNDEFINED = -1;
		
	/*
	 * Database server status.
	 */
	public static final int STATUS_UNKNOWN = -1;
	/**
	 * Status codes run from -1 to 3 and are distinct within this group. STATUS_UNKNOWN has the
	 * same value, -1, as FBJ_UNDEFINED and TRAN_STATE_CHANGE_FAILED, so an int alone cannot show
	 * which group it came from.
	 */
	public static final int STATUS_STOPPED = 0;
	public static final int STATUS_STARTING = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_STOPPING = 3;
	
	/*
	 * Messages used for message boxes
	 */	 
	public static final int MESSAGE_STOP_DB = 1;
	/**
	 * Message codes run from 1 to 24 with no gaps and none at 0, so 0 never names a message. A new
	 * message takes 25 to keep the values in this group unique.
	 */
	public static final int MESSAGE_DELETE_DB = 2;
	public static final int MESSAGE_APPLY_AUTOSTART_OPTIONS = 3;
	public static final int MESSAGE_CLUSTER_DATABASE_NOT_MEMBER = 4;
	public static final int MESSAGE_CLUSTER_DATABASE_ALREADY_MEMBER = 5;
	public static final int MESSAGE_CLUSTER_DATABASE_RUNNING = 6;
	public static final int MESSAGE_CLUSTER_DATABASE_NO_LONGER_MEMBER = 7;
	public static final int MESSAGE_DROP_USER = 8;
	public static final int MESSAGE_DROP_SCHEMA = 9;
	public static final int MESSAGE_DELETE_TABLE = 10;
	public static final int MESSAGE_DELETE_VIEW = 11;
	public static final int MESSAGE_DELETE_PROCEDURE = 12;
	public static final int MESSAGE_DELETE_FUNCTION = 13;
	public static final int MESSAGE_DELETE_DOMAIN = 14;
	public static final int MESSAGE_DELETE_COLLATION = 15;
	public static final int MESSAGE_INCORRECT_TRANSACTION_SETTINGS = 16;
	public static final int MESSAGE_TRANSACTION_PENDING = 17;
	public static final int MESSAGE_DROP_COLUMN = 18;
	public static final int MESSAGE_DROP_COLUMNS = 19;
	public static final int MESSAGE_DROP_CONSTRAINT = 20;
	public static final int MESSAGE_DROP_CONSTRAINTS = 21;
	public static final int MESSAGE_DROP_INDEX = 22;
	public static final int MESSAGE_DROP_INDICES = 23;
	public static final int MESSAGE_IMPORT_COLUMN_COUNT = 24;
		
	/*
	 * Errors used for error dialogs.
	 */
	public static final int ERROR_EXECUTING_SQL = 0;
	/**
	 * Error codes run from 0 to 53 with no gaps, which overlaps the message range 1 to 24. For
	 * example, ERROR_DELETING_ROWS and MESSAGE_STOP_DB are both 1, so an error code and a message
	 * code cannot be told apart by value.
	 */
	public static final int ERROR_DELETING_ROWS = 1;
	public static final int ERROR_FETCHING_ROWS = 2;
	public static final int ERROR_UPDATING_ROW = 3;
	public static final int ERROR_INSERTING_ROW = 4;
	public static final int ERROR_ALTERING_TABLE = 5;
	public static final int ERROR_CREATING_COLLATION = 6;
	public static final int ERROR_CREATING_DOMAIN = 7;
	public static final int ERROR_CREATING_FUNCTION = 8;
	public static final int ERROR_CREATING_PROCEDURE = 9;
	public static final int ERROR_CREATING_TABLE = 10;
	public static final int ERROR_CREATING_VIEW = 11;
	public static final int ERROR_FETCHING_PRIVILEGES = 12;
	public static final int ERROR_FETCHING_USER_NAMES = 13;
	public static final int ERROR_GRANTING_PRIVILEGES = 14;
	public static final int ERROR_REVOKING_PRIVILEGES = 15;
	public static final int ERROR_DROPPING_CONSTRAINT = 16;
	public static final int ERROR_RENAMING_COLUMN = 17;
	public static final int ERROR_DROPPING_COLUMNS = 18;
	public static final int ERROR_CREATING_CONSTRAINT = 19;
	public static final int ERROR_FETCHING_SCHEMA_INFO = 20;
	public static final int ERROR_FETCHING_TABLE_INFO = 21;
	public static final int ERROR_DROPPING_INDEXES = 22;
	public static final int ERROR_SETTING_INDEX_MODE = 23;
	public static final int ERROR_FETCHING_BW_LIST = 24;
	public static final int ERROR_DROPPING_RULE = 25;
	public static final int ERROR_CREATING_INDEX = 26;
	public static final int ERROR_UPDATING_RULE = 27;
	public static final int ERROR_CREATING_RULE = 28;
	public static final int ERROR_SETTING_PASSWORD = 29;
	public static final int ERROR_FETCHING_DB_INFO = 30;
	public static final int ERROR_DROPPING_TABLE = 31;
	public static final int ERROR_DROPPING_VIEW = 32;
	public static final int ERROR_DROPPING_FUNCTION = 33;
	public static final int ERROR_DROPPING_PROCEDURE = 34;
	public static final int ERROR_DROPPING_COLLATION = 35;
	public static final int ERROR_DROPPING_DOMAIN = 36;
	public static final int ERROR_DROPPING_SCHEMA = 37;
	public static final int ERROR_CREATING_SCHEMA = 38;
	public static final int ERROR_EDITING_SESSION = 39;
	public static final int ERROR_FETCHING_CACHE_INFO = 40;
	public static final int ERROR_FETCHING_USAGE_INFO = 41;
	public static final int ERROR_FETCHING_USERS_INFO = 42;
	public static final int ERROR_DROPPING_USER = 43;
	public static final int ERROR_EDITING_USER = 44;
	public static final int ERROR_ADDING_USER = 45;
	public static final int ERROR_OPENING_CONNECTION = 46;
	public static final int ERROR_DELETING_DB = 47;
	public static final int ERROR_STOPPING_DB = 48;
	public static final int ERROR_STARTING_DB = 49;
	public static final int ERROR_RESTORING_DB = 50;
	public static final int ERROR_CREATING_DB = 51;
	public static final int ERROR_IMPORTING_ROWS = 52;
	public static final int ERROR_OPENING_FILE = 53;
	
	/*
	 * Isolation levels.
	 */
	public static final String ISOLATION_SERIALIZABLE = "Serializable";
	/**
	 * The isolation-level strings are the exact text of each choice. ISOLATION_DEFAULT refers to
	 * ISOLATION_REPEATABLE_READ, so it holds "Repeatable Read". Equal compile-time string
	 * constants are interned by Java, so even an identity test against either name gives the same
	 * result.
	 */
	public static final String ISOLATION_REPEATABLE_READ ="Repeatable Read";
	public static final String ISOLATION_READ_COMMITTED = "Read Committed";
	public static final String ISOLATION_READ_UNCOMMITTED = "Read Uncommitted";
	public static final String ISOLATION_VERSIONED = "Versioned";
	/**
	 * To make another level the default, point this line at a different one of the five constants
	 * above; no string has to be retyped.
	 */
	public static final String ISOLATION_DEFAULT = ISOLATION_REPEATABLE_READ;

	/*
	 * Locking options.
	 */
	public static final String LOCKING_PESSIMISTIC = "Pessimistic";
	/**
	 * Locking offers three named modes, and LOCKING_DEFAULT refers to the deferred one, using the
	 * same aliasing as the isolation default.
	 */
	public static final String LOCKING_OPTIMISTIC = "Optimistic";
	public static final String LOCKING_DEFERRED = "Deferred";
	public static final String LOCKING_DEFAULT = LOCKING_DEFERRED;

	/*
	 * Update options.
	 */
	public static final String UPDATE_READ_ONLY = "Read Only";
	public static final String UPDATE_READ_WRITE = "Read Write";
	/**
	 * The update mode has only two choices, and the default refers to read-write.
	 */
	public static final String UPDATE_DEFAULT = UPDATE_READ_WRITE;

	/*
	 * Commit mode options.
	 */
	public static final String COMMIT_MODE_AUTO_COMMIT = "Auto Commit";
	/**
	 * There are two commit modes, and COMMIT_MODE_DEFAULT refers to the auto-commit string.
	 */
	public static final String COMMIT_MODE_DISCRETE_COMMIT = "Discrete Commit";
	public static final String COMMIT_MODE_DEFAULT = COMMIT_MODE_AUTO_COMMIT;

	/*
	 * Fetch limit options.
	 */
	public static final int FETCH_LIMIT_DEFAULT = 1000;
	
	/*
	 * Continuation fetch type options.
	 */
	public static final int CONT_FETCH_STOP_ID = 0;
	/**
	 * Continuation fetch keeps parallel int ids and display strings: id 0 pairs with "Stop" and id
	 * 1 with "Fetch All". Each id therefore equals the position of its string when the strings are
	 * listed in this order. CONT_DEFAULT_ID is 0, which is the stop choice.
	 */
	public static final int CONT_FETCH_ALL_ID = 1;
	public static final int CONT_DEFAULT_ID = CONT_FETCH_STOP_ID;
	/**
	 * CONTENT_FETCH_ALL has the same text, "Fetch All", as BUTTON_FETCH_ALL. They are separate
	 * constants, so editing one leaves the other unchanged.
	 */
	public static final String CONTENT_FETCH_STOP = "Stop";
	public static final String CONTENT_FETCH_ALL = "Fetch All";
	
	/*
	 * Editor options.
	 */
	public static final boolean APPEND_RESULT_DEFAULT = true;
	/**
	 * All six editor preference defaults are true.
	 */
	public static final boolean LOG_DRAWER_DEFAULT = true;
	public static final boolean MODAL_SHEET_DEFAULT = true;
	public static final boolean HIGHLIGHT_SQL_DEFAULT = true;
	public static final boolean UNIQUE_SQL_HISTORY_DEFAULT = true;
	public static final boolean DISPLAY_FIRST_LINE_DEFAULT = true;

	/*
	 * Objects browser options.
	 */

	/*
	 * Double click behaiour.
	 */
	public static final int DBL_CLK_OPEN_CONTENT_ID = 0;
	/**
	 * Double-click behaviour uses the same id-and-string pairing: 0 goes with "Open Content" and 1
	 * with "Open Definition". DBL_CLK_DEFAULT_ID is 1, which opens the definition.
	 */
	public static final int DBL_CLK_OPEN_DEF_ID = 1;
	public static final int DBL_CLK_DEFAULT_ID = DBL_CLK_OPEN_DEF_ID;
	/**
	 * These two strings match BUTTON_OPEN_CONTENT and BUTTON_OPEN_DEFINITION, but they are
	 * separate constants and must be kept in step by hand.
	 */
	public static final String DBL_CLK_OPEN_CONTENT = "Open Content";
	public static final String DBL_CLK_OPEN_DEF = "Open Definition";
	
	/*
	 *	Backup options key defaults.
	 */
	public static final boolean BACKUP_USE_EXPIRY_LIMIT_DEFAULT = false;
	/**
	 * Each backup expiry default pairs a use flag with a value. Both flags start false; the limit
	 * value is 25 and the date value is a twelve-character string.
	 */
	public static final int BACKUP_EXPIRY_LIMIT_DEFAULT = 25;
	public static final boolean BACKUP_USE_EXPIRY_DATE_DEFAULT = false;
	public static final String BACKUP_EXPIRY_DATE_DEFAULT = "200001010000";						

	/*
	 * Button Titles.
	 */
	public static final String BUTTON_ADD = "Add";
	/**
	 * Button titles are the visible label text. A constant's name does not always match its text:
	 * BUTTON_DELETE_SCHEMA holds "Drop Schema". Search by the string when tracing a label back to
	 * its constant.
	 */
	public static final String BUTTON_ADVANCED = "Advanced";
	public static final String BUTTON_APPLY_CHANGES = "Apply Changes";
	public static final String BUTTON_BEGIN_BACKUP = "Begin Backup";
	public static final String BUTTON_BLACK_LISTED = "Black Listed";
	public static final String BUTTON_CANCEL = "Cancel"; 
	public static final String BUTTON_CASCADE = "Cascade";
	public static final String BUTTON_CHANGE_DATABASE_PASSWORD = "Change Database Password";
	public static final String BUTTON_CHANGE_SETTINGS = "Change Settings";
	public static final String BUTTON_COMMIT = "Commit";
	public static final String BUTTON_CONNECT = "Connect";
	public static final String BUTTON_CREATE = "Create";
	public static final String BUTTON_CREATE_CHECK = "Create Check Constraint";
	public static final String BUTTON_CREATE_DEFAULT_SCHEMA = "Create Default Schema";
	public static final String BUTTON_CREATE_FKEY = "Create Foreign Key Constraint";
	public static final String BUTTON_CREATE_INDEX = "Create Index";
	public static final String BUTTON_CREATE_PKEY = "Create Primary Key Constraint";
	public static final String BUTTON_CREATE_UNIQUE = "Create Unique Constraint";
	public static final String BUTTON_CREATE_FULL_TEXT_INDEX = "Create Full Text Index";
	public static final String BUTTON_DEFAULT = "Default";
	/**
	 * Several of these titles, such as "Deferrable", "Initially Immediate" and "Initially
	 * Deferred", name constraint settings rather than actions. A title is simply whatever text a
	 * control shows.
	 */
	public static final String BUTTON_DEFERRABLE = "Deferrable";	
	public static final String BUTTON_DELETE = "Delete";
	public static final String BUTTON_DELETE_ROW = "Delete Row";
	public static final String BUTTON_DELETE_SCHEMA = "Drop Schema";
	public static final String BUTTON_DEMONITOR = "De-monitor"; 
	public static final String BUTTON_DROP = "Drop"; 
	public static final String BUTTON_DROP_CASCADE = "Drop Cascade";
	public static final String BUTTON_DROP_FILTER_RULE = "Drop Filter Rule";
	public static final String BUTTON_DROP_RESTRICT = "Drop Restrict";
	public static final String BUTTON_DROP_USER = "Drop User"; 
	public static final String BUTTON_EDIT = "Edit";
	public static final String BUTTON_EDIT_FILTER_RULE = "Edit Filter Rule"; 
	public static final String BUTTON_EDIT_LICENSE = "Edit License";	
	public static final String BUTTON_EDIT_SETTINGS = "Edit Settings";	
	public static final String BUTTON_EDIT_USER = "Edit User"; 
	public static final String BUTTON_EXECUTE_FILE = "Execute File";
	public static final String BUTTON_EXECUTE_SQL = "Execute SQL";
	public static final String BUTTON_FETCH = "Fetch";
	public static final String BUTTON_FETCH_NEXT = "Fetch Next"; 
	public static final String BUTTON_FETCH_ALL = "Fetch All"; 
	public static final String BUTTON_FORCE_QUIT_AGENT = "Force Quit Agent";
	public static final String BUTTON_FULL_MATCH = "Full Match";
	public static final String BUTTON_GRANT = "Grant"; 
	public static final String BUTTON_HTML = "HTML";
	public static final String BUTTON_INITIALLY_IMMEDIATE = "Initially Immediate";
	public static final String BUTTON_INITIALLY_DEFERRED = "Initially Deferred";
	public static final String BUTTON_INSERT = "Insert";
	public static final String BUTTON_INSERT_ROW = "Insert Row";	
	public static final String BUTTON_INTERRUPT_OPERATION = "Interrupt Operation";
	/**
	 * These two titles use lower case after the first word, unlike most others here. Any code that
	 * compares label text must use the exact casing.
	 */
	public static final String BUTTON_MIN_WORD_LENGTH = "Min word length";
	public static final String BUTTON_MAX_WORD_LENGTH = "Max word length";
	public static final String BUTTON_MONITOR = "Monitor";
	public static final String BUTTON_NEW = "New"; 
	public static final String BUTTON_NEW_COLLATION = "New Collation";	
	public static final String BUTTON_NEW_DOMAIN = "New Domain"; 
	public static final String BUTTON_NEW_FILTER_RULE = "New Filter Rule";	
	public static final String BUTTON_NEW_FUNCTION = "New Function";	
	public static final String BUTTON_NEW_PROCEDURE = "New Procedure";	
	public static final String BUTTON_NEW_SCHEMA = "New Schema";	
	public static final String BUTTON_NEW_TABLE = "New Table";	
	public static final String BUTTON_NEW_UNKNOWN = "New...";	
	public static final String BUTTON_NEW_USER = "New User";	
	public static final String BUTTON_NEW_VIEW = "New View"; 
	public static final String BUTTON_NO_ACTION = "No Action";
	public static final String BUTTON_NONE = "None";
	public static final String BUTTON_OK = "OK"; 
	public static final String BUTTON_ONLY = "Only";
	public static final String BUTTON_OPEN = "Open";
	public static final String BUTTON_OPEN_CONTENT = "Open Content";
	public static final String BUTTON_OPEN_DEFINITION = "Open Definition";
	public static final String BUTTON_PARTIAL_MATCH = "Partial Match"; 
	public static final String BUTTON_PERFORM_FULL_BACKUP = "Perform Full Backup"; 
	public static final String BUTTON_PLAIN_TEXT = "Plain Text"; 
	public static final String BUTTON_PRESERVE_SPACE = "Preserve Space"; 
	public static final String BUTTON_PRESERVE_TIME = "Preserve Time"; 
	public static final String BUTTON_RENAME = "Rename"; 
	public static final String BUTTON_RENAME_VIEW_COLUMN = "Rename View Column"; 
	public static final String BUTTON_RESTORE = "Restore"; 
	public static final String BUTTON_RESTORE_DEFAULTS = "Restore Defaults"; 
	public static final String BUTTON_REVOKE = "Revoke";
	/**
	 * BUTTON_REVOKE_CASCADE and BUTTON_REVOKE_RESTRICT follow the same Cascade and Restrict
	 * pattern as BUTTON_DROP_CASCADE and BUTTON_DROP_RESTRICT.
	 */
	public static final String BUTTON_REVOKE_CASCADE = "Revoke Cascade"; 
	public static final String BUTTON_REVOKE_RESTRICT = "Revoke Restrict";
	public static final String BUTTON_ROLLBACK = "Rollback"; 
	public static final String BUTTON_SECURE = "Secure";
	public static final String BUTTON_SET_DEFAULT = "Set Default"; 
	public static final String BUTTON_SET_INDEX_MODE = "Set Index Mode"; 
	public static final String BUTTON_SET_LICENSE = "Set License"; 
	public static final String BUTTON_SET_NULL = "Set Null"; 
	public static final String BUTTON_SKIP = "Skip";	
	public static final String BUTTON_START = "Start";	
	public static final String BUTTON_STOP = "Stop";
	public static final String BUTTON_TOGGLE_NULL = "Toggle Null"; 
	public static final String BUTTON_TYPE_IN_COLUMN = "Type in column";
	public static final String BUTTON_UPDATE = "Update";
	public static final String BUTTON_UPDATE_ROW = "Update Row";	
	public static final String BUTTON_WHITE_LISTED = "White Listed";
	public static final String BUTTON_XHTML = "XHTML"; 
	public static final String BUTTON_XML = "XML"; 

	/*
	 * Option titles.
	 */
	public static final String OPTION_AUTOSTART = "0";
	/**
	 * Option titles are the label text for server option settings, from local-only connections
	 * through replication and security to unconditional creation.
	 */
	public static final String OPTION_LOCALONLY = "Local Connections Only";
	public static final String OPTION_LOGSQL = "Log SQL";
	public static final String OPTION_PORT = "Port";
	public static final String OPTION_RDD = "Raw Device Driver";
	public static final String OPTION_REPC = "Replication Client";
	public static final String OPTION_REPM = "Replication Master";
	public static final String OPTION_ROWLEVELPRIV = "Row Level Privileges";
	public static final String OPTION_SCOMM = "Secure Communication";
	public static final String OPTION_SDISK = "Secure Disk";
	public static final String OPTION_STANDALONE = "Standalone";
	public static final String OPTION_UNCONDITIONAL = "Create Unconditionally";

	/*
	 * Schema types.
	 */
	public static final String SCHEMA_TYPE_TABLES = "Tables";
	/**
	 * The six schema-type strings match the object kinds covered by the MESSAGE_DELETE_* and
	 * ERROR_DROPPING_* codes: tables, views, procedures, functions, domains and collations.
	 */
	public static final String SCHEMA_TYPE_VIEWS = "Views";
	public static final String SCHEMA_TYPE_PROCEDURES = "Procedures";
	public static final String SCHEMA_TYPE_FUNCTIONS = "Functions";
	public static final String SCHEMA_TYPE_DOMAINS = "Domains";
	public static final String SCHEMA_TYPE_COLLATIONS = "Collations";

	/*
	 * The indices corespond with the odering of the tabs in the pane.
	 */
	public static final int MONITOR_PANE = 0;
	/**
	 * Tab positions 0 to 4 follow the tab order: monitor, license, autostart, replication, backup.
	 * Inserting a tab means renumbering every constant after it.
	 */
	public static final int LICENSE_PANE = 1;
	public static final int AUTOSTART_PANE = 2;
	public static final int REPLICATION_PANE = 3;
	/**
	 * CLUSTER_PANE is -1, the same value as FBJ_UNDEFINED and outside 0 to 4, so it names no tab
	 * position. BACKUP_PANE takes 4, directly after replication.
	 */
	public static final int CLUSTER_PANE = -1;
	public static final int BACKUP_PANE = 4;
	
	/*
	 * Orgin panes.
	 */


	public static final int ORIGIN_TABLE_COLUMN_EDIT = 0;
	/**
	 * Origin codes 0 to 15 are distinct and mostly come in create/drop pairs: primary key 2 and 3,
	 * unique 4 and 5, check 6 and 7, foreign key 8 and 9, index 11 and 12. New table and drop
	 * table close the range at 14 and 15.
	 */
	public static final int ORIGIN_TABLE_COLUMN_DROP = 1;
	public static final int ORIGIN_TABLE_CREATE_PKEY = 2;
	public static final int ORIGIN_TABLE_DROP_PKEY = 3;
	public static final int ORIGIN_TABLE_CREATE_UNIQUE = 4;	
	public static final int ORIGIN_TABLE_DROP_UNIQUE = 5;	
	public static final int ORIGIN_TABLE_CREATE_CHECK = 6;	
	public static final int ORIGIN_TABLE_DROP_CHECK = 7;	
	public static final int ORIGIN_TABLE_CREATE_FKEY = 8;	
	public static final int ORIGIN_TABLE_DROP_FKEY = 9;	
	public static final int ORIGIN_TABLE_SET_INDEX_MODE = 10;	
	public static final int ORIGIN_TABLE_CREATE_INDEX = 11;	
	public static final int ORIGIN_TABLE_DROP_INDEX = 12;	
	public static final int ORIGIN_TABLE_CREATE_FULL_TEXT_INDEX = 13;	
	public static final int ORIGIN_NEW_TABLE = 14;	
	public static final int ORIGIN_DROP_TABLE = 15;	

	/*
	 * Transactional pane options.
	 */
	public static final int TRAN_STATE_CHANGE_FAILED = -1;
	/**
	 * A transaction state change returns -1 for failed, 0 for ok and 1 for cancelled. Only failure
	 * is negative, and its -1 coincides with FBJ_UNDEFINED and STATUS_UNKNOWN.
	 */
	public static final int TRAN_STATE_CHANGE_OK = 0;
	public static final int TRAN_STATE_CHANGE_CANCEL = 1;

	/*
	 * Chunk size for binary content.
	 */
	public static final int LOB_CHUNK_SIZE = 262144; 
}
