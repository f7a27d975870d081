/*
 * Loads a table's structure from the server's "extract table" output and hands out its sections on
 * demand. The constructor builds the extract statement and a privilege query, then calls refresh,
 * which runs the extract and keeps the parsed property list in tableInfo after clearing every
 * cached section. Each accessor looks up its section in tableInfo on first use, converts it with
 * the matching definition class, and caches both the raw section and the result. When tableInfo is
 * null, the accessors return empty results. nullable works out not-null columns from check
 * conditions and the primary key.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

import java.sql.ResultSet;
import java.util.Vector;

public class FBJTableDefinition extends FBJSchemaObject
{
    static final String TABLE_DEFINITION_COLUMNS_KEY =  "COLUMNS";
    static final String TABLE_DEFINITION_CHECK_KEY =  "CHECK";
    static final String TABLE_DEFINITION_PKEY_KEY =  "PRIMARY KEY";
    static final String TABLE_DEFINITION_FKEY_KEY =  "FOREIGN KEY";
    static final String TABLE_DEFINITION_UNIQUE_KEY =  "UNIQUE";
    static final String TABLE_DEFINITION_INDEX_KEY =  "INDEXES";
    static final String TABLE_DEFINITION_INDEX_MODE_KEY = "INDEX MODE";
    static final String TABLE_DEFINITION_LOOK_SEE_KEY = "LOOK SEE";

    private Vector columnDefinitions; 
    private Vector checkDefinitions; 
    private Vector notNullColumns; 
    private FBJPrimaryKeyDefinition pKeyDefinition; 
    private Vector fKeyDefinitions; 
    private Vector uniqueDefinitions; 
    private Vector indexDefinitions; 
    private Vector lookSeeIndexDefinitions; 
    private String indexMode; 
    private String privilegeSQL;
    private String sql;
    private FBJSharedConnection connection;
    private FBJPList tableInfo;
    private FBJPList columnsInfo;
    private FBJPList checksInfo;
    private FBJPList pKeyInfo;
    private FBJPList fKeysInfo;
    private FBJPList uniquesInfo;
    private FBJPList indexModeInfo;
    private FBJPList indexesInfo;
    private FBJPList lookSeeInfo;
    private Vector columnNames;

    public FBJTableDefinition(String schemaName, String name, 
                              FBJSharedConnection connection)
    {
        setSchemaName(schemaName);
        setName(name);
        this.connection = connection;
        // The extract statement is built once here and reused by every refresh.
        sql = new StringBuffer().
            append("extract table ").
            append(qualifiedName()).
            append(";").toString();
        // Lists grantee, grantor, privilege type and grantable flag for this table, sorted by
        // grantee and then privilege type. Schema and table names pass through escapeLiteral so a
        // quote in either stays inside its string literal.
        privilegeSQL = new StringBuffer().
            append("select t2.\"user_name\", t3.\"user_name\", ").
            append("t0.\"privilege_type\", t0.\"is_grantable\" ").
            append("from \"information_schema\".\"table_privileges\" t0, ").
            append("\"information_schema\".\"tables\" t1, ").
            append("\"information_schema\".\"users\" t2, ").
            append("\"information_schema\".\"users\" t3, ").
            append("\"information_schema\".\"schemata\" t4 ").
            append("where t0.\"table_pk\" = t1.\"table_pk\" and ").
            append("t0.\"grantee_pk\" = t2.\"user_pk\" and ").
            append("t0.\"grantor_pk\" = t3.\"user_pk\" and ").
            append("t1.\"schema_pk\" = t4.\"schema_pk\" and ").
            append("t4.\"schema_name\" = '").
            append(escapeLiteral(schemaName())).
            append("' and t1.\"table_name\" = '").
            append(escapeLiteral(name())).
            append("' order by t2.\"user_name\", t0.\"privilege_type\";").toString();
        // Must run after sql is assigned, since refresh executes it.
        refresh();
    }

    /**
    * Doubles single quotes so the value can sit inside an SQL string literal.
    */
    private static String escapeLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public void refresh()
    {
        // Clearing the raw sections makes each accessor look them up again from the new tableInfo.
        // notNullColumns and columnNames are cleared so they are rebuilt from the fresh data.
        lookSeeInfo = null;
        indexesInfo = null;
        indexModeInfo = null;
        uniquesInfo = null;
        fKeysInfo = null;
        pKeyInfo = null;
        checksInfo = null;
        columnsInfo = null;
        tableInfo = null;
        notNullColumns = null;
        columnNames = null;
        try { 
            connection.executeQuery(sql);
            // If the extract fails, tableInfo stays null and every accessor falls back to its
            // empty value.
            tableInfo = new 
                FBJPList(connection.getStatement().getMessage()); 
        } catch (Exception ex) {
            connection.formatSQLException(ex);
        }
    }

    public Vector columnDefinitions()
    {
        if (tableInfo != null) {
            // The cache is keyed on the raw section. Once the section is found, later calls return
            // the stored vector. When the section is absent, columnsInfo stays null, so each call
            // looks it up again and returns a new empty Vector.
            if (columnsInfo == null) {
                columnsInfo = tableInfo.
                    valueForKey(TABLE_DEFINITION_COLUMNS_KEY);
 
                if (columnsInfo != null) {
                    columnDefinitions = FBJColumnDefinition.getColumns(
                        columnsInfo, false);
                } else {
                    columnDefinitions = new Vector(); 
                }
            }
        } else {
            columnDefinitions = new Vector(); 
        }
        return columnDefinitions;
    }


    public Vector columnNames()
    {
        // Calling columnDefinitions() here also fills the columnDefinitions field that the loop
        // below reads directly.
        if (columnNames == null && columnDefinitions() != null) { 
            columnNames = new Vector(); 
            for (int i = 0; i < columnDefinitions.size(); i++) {
                FBJColumnDefinition temp = (FBJColumnDefinition)
                    columnDefinitions.get(i);
                columnNames.add(temp.name());
            }
        }
        return columnNames;
    }

    /**
     * Unlike columnNames, this list is not cached; it is rebuilt from the column definitions on
     * every call.
     */
    public Vector charColumnNames()
    {
        Vector tempColumns = new Vector(); 
        if (columnDefinitions() != null) {
            for (int i = 0; i < columnDefinitions.size(); i++) {
                FBJColumnDefinition temp = (FBJColumnDefinition)
                    columnDefinitions.get(i);
                // category 2 holds the character types
                if (temp.dataType().category() == 2) {
                    tempColumns.add(temp.name());
                }
            }
        }
        return tempColumns;
    }
    
    public Vector checkDefinitions()
    {
        if (tableInfo != null) {
            if (checksInfo == null) {
                checksInfo = tableInfo.
                    valueForKey(TABLE_DEFINITION_CHECK_KEY);
                if (checksInfo != null) {
                    checkDefinitions = FBJCheckDefinition.getConditions(
                        checksInfo);
                } else {
                    checkDefinitions = new Vector(); 
                }
            }
        } else {
            checkDefinitions = new Vector(); 
        }
        return checkDefinitions;
    }

    /**
     * Unlike the other accessors, a missing primary key yields null rather than an empty object,
     * so callers must check for it.
     */
    public FBJPrimaryKeyDefinition pKeyDefinition()
    {
        if (tableInfo != null) {
            if (pKeyInfo == null) {
                pKeyInfo = tableInfo.
                    valueForKey(TABLE_DEFINITION_PKEY_KEY);
                if (pKeyInfo != null) {
                    pKeyDefinition = new FBJPrimaryKeyDefinition(pKeyInfo);
                } else {
                    pKeyDefinition = null;
                }
            }
        } else {
            pKeyDefinition = null;
        }
        return pKeyDefinition;
    }

    public Vector fKeyDefinitions()
    {
        if (tableInfo != null) {
            if (fKeysInfo == null) {
                fKeysInfo = tableInfo.
                    valueForKey(TABLE_DEFINITION_FKEY_KEY);
                if (fKeysInfo != null) {
                    fKeyDefinitions = FBJForeignKeyDefinition.getForeignKeys(
                        fKeysInfo);
                } else {
                    fKeyDefinitions = new Vector(); 
                }
            }
        } else {
            fKeyDefinitions = new Vector(); 
        }
        return fKeyDefinitions;
    }

    public Vector uniqueDefinitions()
    {
        if (tableInfo != null) {
            if (uniquesInfo == null) {
                uniquesInfo = tableInfo.
                    valueForKey(TABLE_DEFINITION_UNIQUE_KEY);
                if (uniquesInfo != null) {
                    uniqueDefinitions = FBJUniqueDefinition.getUniques(
                        uniquesInfo);
                } else {
                    uniqueDefinitions = new Vector(); 
                }
            }
        } else {
            uniqueDefinitions = new Vector(); 
        }
        return uniqueDefinitions;
    }

    public Vector indexDefinitions()
    {
        if (tableInfo != null) {
            if (indexesInfo == null) {
                indexesInfo = tableInfo.
                    valueForKey(TABLE_DEFINITION_INDEX_KEY);
                if (indexesInfo != null) {
                    indexDefinitions = FBJIndexDefinition.getIndexes(
                        indexesInfo);
                } else {
                    indexDefinitions = new Vector(); 
                }
            }
        } else {
            indexDefinitions = new Vector(); 
        }
        return indexDefinitions;
    }

    /**
     * The index mode is the section's string form, or "" when the section or the whole extract is
     * missing.
     */
    public String indexMode()
    {
        if (tableInfo != null) {
            if (indexModeInfo == null) {
                indexModeInfo = tableInfo.
                    valueForKey(TABLE_DEFINITION_INDEX_MODE_KEY);
                if (indexModeInfo != null) {
                    indexMode = indexModeInfo.toString();
                } else {
                    indexMode = "";
                }
            }
        } else {
            indexMode =  "";
        }
        return indexMode;
    }

    public Vector lookSeeIndexDefinitions()
    {
        if (tableInfo != null) {
            if (lookSeeInfo == null) {
                lookSeeInfo = tableInfo.
                    valueForKey(TABLE_DEFINITION_LOOK_SEE_KEY);
                if (lookSeeInfo != null) {
                    lookSeeIndexDefinitions = FBJLookSeeIndexDefinition.
                        getIndexes(lookSeeInfo);
                } else {
                    lookSeeIndexDefinitions = new Vector(); 
                }
            }
        } else {
            lookSeeIndexDefinitions = new Vector(); 
        }
        return lookSeeIndexDefinitions;
    }

    /**
     * The lookup is case-insensitive because both the stored names and the argument are
     * uppercased: "id" matches a stored "ID". The not-null set is built once per refresh.
     */
    public boolean nullable(String columnName)
    {
        boolean nullable = true;
        if (notNullColumns == null) setNotNullColumns();
        if (notNullColumns.contains(columnName.toUpperCase())) nullable = false;
        return nullable;
    }

    public String privilegeSQL()
    {
        return privilegeSQL;
    }

    /**
     * Returns null when the query throws; the exception is swallowed here rather than formatted.
     */
    public ResultSet privileges()
    {
        ResultSet rs = null;
        try { rs = connection.executeQuery(privilegeSQL);
        } catch (Exception ex) {}
        return rs;
    }

    public FBJSharedConnection connection()
    {
        return connection;
    }

    /**
     * Builds the set of uppercased column names that cannot hold null, from two sources: check
     * conditions and primary-key membership.
     */
    private void setNotNullColumns()
    {
        notNullColumns = new Vector(); 
        if (checkDefinitions() != null) {
            for (int i = 0; i < checkDefinitions.size(); i++) {
                FBJCheckDefinition temp = (FBJCheckDefinition)
                    checkDefinitions.get(i);
                String condition = temp.condition().toUpperCase();
                // Example: the condition "\"PRICE\" IS NOT NULL" gives start 0 and stop 6, so
                // "PRICE" is added. The first quoted identifier in the condition is taken, which
                // requires the condition to contain a quoted column name.
                int index = condition.indexOf("IS NOT NULL");
                if (index != -1) {
                    int start = condition.indexOf("\"");
                    int stop = condition.indexOf("\"", start+1);
                    notNullColumns.add(condition.substring(start+1, stop));
                }
            }
        }
        // Primary-key columns are not null as well. A column counts as part of the key when
        // columnOrder returns a positive value, and names already added from checks are skipped to
        // avoid duplicates.
        if (pKeyDefinition() != null && columnDefinitions() != null) {
            int keyNumber = 0; 
            for (int i = 0; i < columnDefinitions.size(); i++) {
                FBJColumnDefinition temp = (FBJColumnDefinition)
                    columnDefinitions.get(i);
                String columnName = temp.name().toUpperCase();
                if (!notNullColumns.contains(columnName) && 
                    (keyNumber = pKeyDefinition.columnOrder(columnName)) > 0) {
                    notNullColumns.add(columnName);
                }
            }
        }
    }
}
