/*
 * Stand-in for FrontBase's JDBC database meta data: H2's, with the schema calls answered the
 * FrontBase way (the current schema; the schemas of the database, without the stand-in's own).
 */
package com.jalralio.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

public class FBJDatabaseMetaData implements DatabaseMetaData
{
    private final FBJConnection conn;
    private final DatabaseMetaData md;

    FBJDatabaseMetaData(FBJConnection conn, DatabaseMetaData md)
    {
        this.conn = conn;
        this.md = md;
    }

    public String getCurrentSchema() throws SQLException
    {
        return conn.getSchema();
    }

    public ResultSet getSchemas() throws SQLException
    {
        return conn.createStatement().executeQuery("select \"schema_name\" as TABLE_SCHEM, '"
            + conn.getCatalog() + "' as TABLE_CATALOG from information_schema.schemata order by 1");
    }

    public Connection getConnection() throws SQLException { return conn; }
    public String getUserName() throws SQLException { return conn.getUserName(); }

    public boolean allProceduresAreCallable() throws SQLException { return md.allProceduresAreCallable(); }
    public boolean allTablesAreSelectable() throws SQLException { return md.allTablesAreSelectable(); }
    public String getURL() throws SQLException { return md.getURL(); }
    public boolean isReadOnly() throws SQLException { return md.isReadOnly(); }
    public boolean nullsAreSortedHigh() throws SQLException { return md.nullsAreSortedHigh(); }
    public boolean nullsAreSortedLow() throws SQLException { return md.nullsAreSortedLow(); }
    public boolean nullsAreSortedAtStart() throws SQLException { return md.nullsAreSortedAtStart(); }
    public boolean nullsAreSortedAtEnd() throws SQLException { return md.nullsAreSortedAtEnd(); }
    public String getDatabaseProductName() throws SQLException { return md.getDatabaseProductName(); }
    public String getDatabaseProductVersion() throws SQLException { return md.getDatabaseProductVersion(); }
    public String getDriverName() throws SQLException { return md.getDriverName(); }
    public String getDriverVersion() throws SQLException { return md.getDriverVersion(); }
    public int getDriverMajorVersion() { return md.getDriverMajorVersion(); }
    public int getDriverMinorVersion() { return md.getDriverMinorVersion(); }
    public boolean usesLocalFiles() throws SQLException { return md.usesLocalFiles(); }
    public boolean usesLocalFilePerTable() throws SQLException { return md.usesLocalFilePerTable(); }
    public boolean supportsMixedCaseIdentifiers() throws SQLException { return md.supportsMixedCaseIdentifiers(); }
    public boolean storesUpperCaseIdentifiers() throws SQLException { return md.storesUpperCaseIdentifiers(); }
    public boolean storesLowerCaseIdentifiers() throws SQLException { return md.storesLowerCaseIdentifiers(); }
    public boolean storesMixedCaseIdentifiers() throws SQLException { return md.storesMixedCaseIdentifiers(); }
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return md.supportsMixedCaseQuotedIdentifiers(); }
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return md.storesUpperCaseQuotedIdentifiers(); }
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return md.storesLowerCaseQuotedIdentifiers(); }
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return md.storesMixedCaseQuotedIdentifiers(); }
    public String getIdentifierQuoteString() throws SQLException { return md.getIdentifierQuoteString(); }
    public String getSQLKeywords() throws SQLException { return md.getSQLKeywords(); }
    public String getNumericFunctions() throws SQLException { return md.getNumericFunctions(); }
    public String getStringFunctions() throws SQLException { return md.getStringFunctions(); }
    public String getSystemFunctions() throws SQLException { return md.getSystemFunctions(); }
    public String getTimeDateFunctions() throws SQLException { return md.getTimeDateFunctions(); }
    public String getSearchStringEscape() throws SQLException { return md.getSearchStringEscape(); }
    public String getExtraNameCharacters() throws SQLException { return md.getExtraNameCharacters(); }
    public boolean supportsAlterTableWithAddColumn() throws SQLException { return md.supportsAlterTableWithAddColumn(); }
    public boolean supportsAlterTableWithDropColumn() throws SQLException { return md.supportsAlterTableWithDropColumn(); }
    public boolean supportsColumnAliasing() throws SQLException { return md.supportsColumnAliasing(); }
    public boolean nullPlusNonNullIsNull() throws SQLException { return md.nullPlusNonNullIsNull(); }
    public boolean supportsConvert() throws SQLException { return md.supportsConvert(); }
    public boolean supportsConvert(int a0, int a1) throws SQLException { return md.supportsConvert(a0, a1); }
    public boolean supportsTableCorrelationNames() throws SQLException { return md.supportsTableCorrelationNames(); }
    public boolean supportsDifferentTableCorrelationNames() throws SQLException { return md.supportsDifferentTableCorrelationNames(); }
    public boolean supportsExpressionsInOrderBy() throws SQLException { return md.supportsExpressionsInOrderBy(); }
    public boolean supportsOrderByUnrelated() throws SQLException { return md.supportsOrderByUnrelated(); }
    public boolean supportsGroupBy() throws SQLException { return md.supportsGroupBy(); }
    public boolean supportsGroupByUnrelated() throws SQLException { return md.supportsGroupByUnrelated(); }
    public boolean supportsGroupByBeyondSelect() throws SQLException { return md.supportsGroupByBeyondSelect(); }
    public boolean supportsLikeEscapeClause() throws SQLException { return md.supportsLikeEscapeClause(); }
    public boolean supportsMultipleResultSets() throws SQLException { return md.supportsMultipleResultSets(); }
    public boolean supportsMultipleTransactions() throws SQLException { return md.supportsMultipleTransactions(); }
    public boolean supportsNonNullableColumns() throws SQLException { return md.supportsNonNullableColumns(); }
    public boolean supportsMinimumSQLGrammar() throws SQLException { return md.supportsMinimumSQLGrammar(); }
    public boolean supportsCoreSQLGrammar() throws SQLException { return md.supportsCoreSQLGrammar(); }
    public boolean supportsExtendedSQLGrammar() throws SQLException { return md.supportsExtendedSQLGrammar(); }
    public boolean supportsANSI92EntryLevelSQL() throws SQLException { return md.supportsANSI92EntryLevelSQL(); }
    public boolean supportsANSI92IntermediateSQL() throws SQLException { return md.supportsANSI92IntermediateSQL(); }
    public boolean supportsANSI92FullSQL() throws SQLException { return md.supportsANSI92FullSQL(); }
    public boolean supportsIntegrityEnhancementFacility() throws SQLException { return md.supportsIntegrityEnhancementFacility(); }
    public boolean supportsOuterJoins() throws SQLException { return md.supportsOuterJoins(); }
    public boolean supportsFullOuterJoins() throws SQLException { return md.supportsFullOuterJoins(); }
    public boolean supportsLimitedOuterJoins() throws SQLException { return md.supportsLimitedOuterJoins(); }
    public String getSchemaTerm() throws SQLException { return md.getSchemaTerm(); }
    public String getProcedureTerm() throws SQLException { return md.getProcedureTerm(); }
    public String getCatalogTerm() throws SQLException { return md.getCatalogTerm(); }
    public boolean isCatalogAtStart() throws SQLException { return md.isCatalogAtStart(); }
    public String getCatalogSeparator() throws SQLException { return md.getCatalogSeparator(); }
    public boolean supportsSchemasInDataManipulation() throws SQLException { return md.supportsSchemasInDataManipulation(); }
    public boolean supportsSchemasInProcedureCalls() throws SQLException { return md.supportsSchemasInProcedureCalls(); }
    public boolean supportsSchemasInTableDefinitions() throws SQLException { return md.supportsSchemasInTableDefinitions(); }
    public boolean supportsSchemasInIndexDefinitions() throws SQLException { return md.supportsSchemasInIndexDefinitions(); }
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return md.supportsSchemasInPrivilegeDefinitions(); }
    public boolean supportsCatalogsInDataManipulation() throws SQLException { return md.supportsCatalogsInDataManipulation(); }
    public boolean supportsCatalogsInProcedureCalls() throws SQLException { return md.supportsCatalogsInProcedureCalls(); }
    public boolean supportsCatalogsInTableDefinitions() throws SQLException { return md.supportsCatalogsInTableDefinitions(); }
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return md.supportsCatalogsInIndexDefinitions(); }
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return md.supportsCatalogsInPrivilegeDefinitions(); }
    public boolean supportsPositionedDelete() throws SQLException { return md.supportsPositionedDelete(); }
    public boolean supportsPositionedUpdate() throws SQLException { return md.supportsPositionedUpdate(); }
    public boolean supportsSelectForUpdate() throws SQLException { return md.supportsSelectForUpdate(); }
    public boolean supportsStoredProcedures() throws SQLException { return md.supportsStoredProcedures(); }
    public boolean supportsSubqueriesInComparisons() throws SQLException { return md.supportsSubqueriesInComparisons(); }
    public boolean supportsSubqueriesInExists() throws SQLException { return md.supportsSubqueriesInExists(); }
    public boolean supportsSubqueriesInIns() throws SQLException { return md.supportsSubqueriesInIns(); }
    public boolean supportsSubqueriesInQuantifieds() throws SQLException { return md.supportsSubqueriesInQuantifieds(); }
    public boolean supportsCorrelatedSubqueries() throws SQLException { return md.supportsCorrelatedSubqueries(); }
    public boolean supportsUnion() throws SQLException { return md.supportsUnion(); }
    public boolean supportsUnionAll() throws SQLException { return md.supportsUnionAll(); }
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return md.supportsOpenCursorsAcrossCommit(); }
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return md.supportsOpenCursorsAcrossRollback(); }
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return md.supportsOpenStatementsAcrossCommit(); }
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return md.supportsOpenStatementsAcrossRollback(); }
    public int getMaxBinaryLiteralLength() throws SQLException { return md.getMaxBinaryLiteralLength(); }
    public int getMaxCharLiteralLength() throws SQLException { return md.getMaxCharLiteralLength(); }
    public int getMaxColumnNameLength() throws SQLException { return md.getMaxColumnNameLength(); }
    public int getMaxColumnsInGroupBy() throws SQLException { return md.getMaxColumnsInGroupBy(); }
    public int getMaxColumnsInIndex() throws SQLException { return md.getMaxColumnsInIndex(); }
    public int getMaxColumnsInOrderBy() throws SQLException { return md.getMaxColumnsInOrderBy(); }
    public int getMaxColumnsInSelect() throws SQLException { return md.getMaxColumnsInSelect(); }
    public int getMaxColumnsInTable() throws SQLException { return md.getMaxColumnsInTable(); }
    public int getMaxConnections() throws SQLException { return md.getMaxConnections(); }
    public int getMaxCursorNameLength() throws SQLException { return md.getMaxCursorNameLength(); }
    public int getMaxIndexLength() throws SQLException { return md.getMaxIndexLength(); }
    public int getMaxSchemaNameLength() throws SQLException { return md.getMaxSchemaNameLength(); }
    public int getMaxProcedureNameLength() throws SQLException { return md.getMaxProcedureNameLength(); }
    public int getMaxCatalogNameLength() throws SQLException { return md.getMaxCatalogNameLength(); }
    public int getMaxRowSize() throws SQLException { return md.getMaxRowSize(); }
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return md.doesMaxRowSizeIncludeBlobs(); }
    public int getMaxStatementLength() throws SQLException { return md.getMaxStatementLength(); }
    public int getMaxStatements() throws SQLException { return md.getMaxStatements(); }
    public int getMaxTableNameLength() throws SQLException { return md.getMaxTableNameLength(); }
    public int getMaxTablesInSelect() throws SQLException { return md.getMaxTablesInSelect(); }
    public int getMaxUserNameLength() throws SQLException { return md.getMaxUserNameLength(); }
    public int getDefaultTransactionIsolation() throws SQLException { return md.getDefaultTransactionIsolation(); }
    public boolean supportsTransactions() throws SQLException { return md.supportsTransactions(); }
    public boolean supportsTransactionIsolationLevel(int a0) throws SQLException { return md.supportsTransactionIsolationLevel(a0); }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return md.supportsDataDefinitionAndDataManipulationTransactions(); }
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return md.supportsDataManipulationTransactionsOnly(); }
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return md.dataDefinitionCausesTransactionCommit(); }
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return md.dataDefinitionIgnoredInTransactions(); }
    public ResultSet getProcedures(String a0, String a1, String a2) throws SQLException { return md.getProcedures(a0, a1, a2); }
    public ResultSet getProcedureColumns(String a0, String a1, String a2, String a3) throws SQLException { return md.getProcedureColumns(a0, a1, a2, a3); }
    public ResultSet getTables(String a0, String a1, String a2, String[] a3) throws SQLException { return md.getTables(a0, a1, a2, a3); }
    public ResultSet getCatalogs() throws SQLException { return md.getCatalogs(); }
    public ResultSet getTableTypes() throws SQLException { return md.getTableTypes(); }
    public ResultSet getColumns(String a0, String a1, String a2, String a3) throws SQLException { return md.getColumns(a0, a1, a2, a3); }
    public ResultSet getColumnPrivileges(String a0, String a1, String a2, String a3) throws SQLException { return md.getColumnPrivileges(a0, a1, a2, a3); }
    public ResultSet getTablePrivileges(String a0, String a1, String a2) throws SQLException { return md.getTablePrivileges(a0, a1, a2); }
    public ResultSet getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws SQLException { return md.getBestRowIdentifier(a0, a1, a2, a3, a4); }
    public ResultSet getVersionColumns(String a0, String a1, String a2) throws SQLException { return md.getVersionColumns(a0, a1, a2); }
    public ResultSet getPrimaryKeys(String a0, String a1, String a2) throws SQLException { return md.getPrimaryKeys(a0, a1, a2); }
    public ResultSet getImportedKeys(String a0, String a1, String a2) throws SQLException { return md.getImportedKeys(a0, a1, a2); }
    public ResultSet getExportedKeys(String a0, String a1, String a2) throws SQLException { return md.getExportedKeys(a0, a1, a2); }
    public ResultSet getCrossReference(String a0, String a1, String a2, String a3, String a4, String a5) throws SQLException { return md.getCrossReference(a0, a1, a2, a3, a4, a5); }
    public ResultSet getTypeInfo() throws SQLException { return md.getTypeInfo(); }
    public ResultSet getIndexInfo(String a0, String a1, String a2, boolean a3, boolean a4) throws SQLException { return md.getIndexInfo(a0, a1, a2, a3, a4); }
    public boolean supportsResultSetType(int a0) throws SQLException { return md.supportsResultSetType(a0); }
    public boolean supportsResultSetConcurrency(int a0, int a1) throws SQLException { return md.supportsResultSetConcurrency(a0, a1); }
    public boolean ownUpdatesAreVisible(int a0) throws SQLException { return md.ownUpdatesAreVisible(a0); }
    public boolean ownDeletesAreVisible(int a0) throws SQLException { return md.ownDeletesAreVisible(a0); }
    public boolean ownInsertsAreVisible(int a0) throws SQLException { return md.ownInsertsAreVisible(a0); }
    public boolean othersUpdatesAreVisible(int a0) throws SQLException { return md.othersUpdatesAreVisible(a0); }
    public boolean othersDeletesAreVisible(int a0) throws SQLException { return md.othersDeletesAreVisible(a0); }
    public boolean othersInsertsAreVisible(int a0) throws SQLException { return md.othersInsertsAreVisible(a0); }
    public boolean updatesAreDetected(int a0) throws SQLException { return md.updatesAreDetected(a0); }
    public boolean deletesAreDetected(int a0) throws SQLException { return md.deletesAreDetected(a0); }
    public boolean insertsAreDetected(int a0) throws SQLException { return md.insertsAreDetected(a0); }
    public boolean supportsBatchUpdates() throws SQLException { return md.supportsBatchUpdates(); }
    public ResultSet getUDTs(String a0, String a1, String a2, int[] a3) throws SQLException { return md.getUDTs(a0, a1, a2, a3); }
    public boolean supportsSavepoints() throws SQLException { return md.supportsSavepoints(); }
    public boolean supportsNamedParameters() throws SQLException { return md.supportsNamedParameters(); }
    public boolean supportsMultipleOpenResults() throws SQLException { return md.supportsMultipleOpenResults(); }
    public boolean supportsGetGeneratedKeys() throws SQLException { return md.supportsGetGeneratedKeys(); }
    public ResultSet getSuperTypes(String a0, String a1, String a2) throws SQLException { return md.getSuperTypes(a0, a1, a2); }
    public ResultSet getSuperTables(String a0, String a1, String a2) throws SQLException { return md.getSuperTables(a0, a1, a2); }
    public ResultSet getAttributes(String a0, String a1, String a2, String a3) throws SQLException { return md.getAttributes(a0, a1, a2, a3); }
    public boolean supportsResultSetHoldability(int a0) throws SQLException { return md.supportsResultSetHoldability(a0); }
    public int getResultSetHoldability() throws SQLException { return md.getResultSetHoldability(); }
    public int getDatabaseMajorVersion() throws SQLException { return md.getDatabaseMajorVersion(); }
    public int getDatabaseMinorVersion() throws SQLException { return md.getDatabaseMinorVersion(); }
    public int getJDBCMajorVersion() throws SQLException { return md.getJDBCMajorVersion(); }
    public int getJDBCMinorVersion() throws SQLException { return md.getJDBCMinorVersion(); }
    public int getSQLStateType() throws SQLException { return md.getSQLStateType(); }
    public boolean locatorsUpdateCopy() throws SQLException { return md.locatorsUpdateCopy(); }
    public boolean supportsStatementPooling() throws SQLException { return md.supportsStatementPooling(); }
    public RowIdLifetime getRowIdLifetime() throws SQLException { return md.getRowIdLifetime(); }
    public ResultSet getSchemas(String a0, String a1) throws SQLException { return md.getSchemas(a0, a1); }
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return md.supportsStoredFunctionsUsingCallSyntax(); }
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return md.autoCommitFailureClosesAllResultSets(); }
    public ResultSet getClientInfoProperties() throws SQLException { return md.getClientInfoProperties(); }
    public ResultSet getFunctions(String a0, String a1, String a2) throws SQLException { return md.getFunctions(a0, a1, a2); }
    public ResultSet getFunctionColumns(String a0, String a1, String a2, String a3) throws SQLException { return md.getFunctionColumns(a0, a1, a2, a3); }
    public ResultSet getPseudoColumns(String a0, String a1, String a2, String a3) throws SQLException { return md.getPseudoColumns(a0, a1, a2, a3); }
    public boolean generatedKeyAlwaysReturned() throws SQLException { return md.generatedKeyAlwaysReturned(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { return md.unwrap(iface); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return md.isWrapperFor(iface); }
}
