/*
 * Turns the server's description of a stored procedure or function into readable text and a query
 * for its execute privileges. The constructor does all the work: it splits the full name into the
 * routine name and its parameter profile, runs an extract statement on the shared connection, and
 * parses the returned message into a property list. From that list it takes the specific name,
 * body, parameter list and, for functions, the return type. buildDefinition then assembles these
 * into the definition text, and the privilege query is keyed on the specific name. The getters
 * only return values stored at construction.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

public class FBJRoutineDefinition extends FBJSchemaObject
{
    static final String ROUTINE_DEFINITION_SPECIFIC_NAME_KEY = "SPECIFIC_NAME";
    static final String ROUTINE_DEFINITION_BODY_KEY = "BODY";
    static final String ROUTINE_DEFINITION_PARAMETERS_KEY = "PARAMETERS";
    static final String ROUTINE_DEFINITION_DATATYPE_KEY = "DATATYPE";

    static final String ROUTINE_DEFINITION_PARAMETER_DATATYPE_KEY = "DATATYPE";
    static final String ROUTINE_DEFINITION_PARAMETER_NAME_KEY = "NAME";
    static final String ROUTINE_DEFINITION_PARAMETER_MODE_KEY = "MODE";
    static final String ROUTINE_DEFINITION_PARAMETER_WIDTH_KEY = "WIDTH";
    static final String ROUTINE_DEFINITION_PARAMETER_SCALE_KEY = "SCALE";

    private String fullName; 
    private String specificName;
    private String profile;
    private String body; 
    private String dataType; 
    private String definition;
    private String privilegeSQL;
    private String sql;
    private FBJSharedConnection connection;
    private boolean isProcedure;
    private FBJPList parameters;

    public FBJRoutineDefinition(String schemaName, String fullName, 
                                         boolean isProcedure, FBJSharedConnection connection)
    {
        setSchemaName(schemaName);
        this.fullName = fullName;
        this.isProcedure = isProcedure;
        this.connection = connection;
        // The full name must contain "(": for "ADD_ONE(INTEGER)" the index is 7, so the name
        // becomes "ADD_ONE" and the profile "(INTEGER)", which is appended again after the
        // qualified name in the extract statement.
        int index = this.fullName.indexOf("(");
        setName(this.fullName.substring(0, index));
        profile = this.fullName.substring(index);
        sql = new StringBuffer().
            append("extract ").
            append(isProcedure ? "procedure" : "function").
            append(qualifiedName()).
            append(profile).
            append(";").toString();
	
        // tmp stays null when the query or parsing throws; the exception goes to
        // formatSQLException, and the else branch below then fills empty defaults so the rest of
        // the constructor can still run.
        FBJPList tmp = null;
        try { 
            connection.executeQuery(sql);
            tmp = new FBJPList(connection.getStatement().getMessage()); 
        } catch (Exception ex) {
            connection.formatSQLException(ex);
        }
        if (tmp != null) {
            specificName = tmp.valueForKey(
                ROUTINE_DEFINITION_SPECIFIC_NAME_KEY).toString();
            body = tmp.valueForKey(ROUTINE_DEFINITION_BODY_KEY).toString();
            parameters = tmp.valueForKey(
                ROUTINE_DEFINITION_PARAMETERS_KEY);
            // Only functions carry a return type; for a procedure read from the server, dataType
            // is left unset because buildDefinition never reads it on the procedure path.
            if (!isProcedure) {
                dataType = tmp.valueForKey(
                    ROUTINE_DEFINITION_DATATYPE_KEY).toString();
            }
        } else {
            specificName = "";
            body = ""; 
            dataType = "";
            // An empty parameter list, rather than null, lets buildDefinition still call size on
            // it after a failed extract.
            parameters = new FBJPList("");
        }
        // This must come after every field above is set, because buildDefinition reads parameters,
        // body, dataType and isProcedure.
        definition = buildDefinition();
        // The query joins execute privileges to routines, to the users table twice (grantee and
        // grantor) and to schemata. It returns grantee, grantor, the literal 'EXECUTE' and the
        // grantable flag, sorted by grantee. Single quotes in the specific name are doubled so it
        // stays inside the string literal.
        privilegeSQL = new StringBuffer().
            append("select t2.\"user_name\", t3.\"user_name\", 'EXECUTE', ").
            append("t0.\"is_grantable\" from ").
            append("\"information_schema\".\"execute_privileges\" t0, ").
            append("\"information_schema\".\"psm_routines\" t1, ").
            append("\"information_schema\".\"users\" t2, ").
            append("\"information_schema\".\"users\" t3, ").
            append("\"information_schema\".\"schemata\" t4 ").
            append("where t0.\"routine_pk\" = t1.\"psm_definition_pk\" and ").
            append("t0.\"grantee_pk\" = t2.\"user_pk\" and ").
            append("t0.\"grantor_pk\" = t3.\"user_pk\" and ").
            append("t0.\"schema_pk\" = t4.\"schema_pk\" and ").
            append("t1.\"specific_name\" = '").
            append(specificName.replace("'", "''")).
            append("' order by t2.\"user_name\";").toString();
   }

   public String fullName()
   {
        return fullName;
   }

   public String specificName()
   {
        return specificName;
   }

   /**
    * Example: a function ADD_ONE with one parameter of mode IN, name X, type NUMERIC, width 10 and
    * scale 2, returning INTEGER, gives "FUNCTION ADD_ONE (IN :X NUMERIC(10, 2)) RETURNS INTEGER",
    * then BEGIN, the body and END on separate lines.
    */
   public String buildDefinition()
   {
        int params = parameters.size();
        StringBuffer buffer = new StringBuffer();
        buffer.append(new StringBuffer().
                            append(isProcedure ? 
                                "PROCEDURE " : "FUNCTION ").
                            append(name()).
                            append(" (").toString());
        for (int i = 0; i < params; i++) {
            FBJPList temp = parameters.valueAtIndex(i);
            buffer.append(new StringBuffer().
                append(temp.valueForKey(
                    ROUTINE_DEFINITION_PARAMETER_MODE_KEY).toString()).
                append(" :").
                append(temp.valueForKey(
                    ROUTINE_DEFINITION_PARAMETER_NAME_KEY).toString()).
                append(" ").
                append(temp.valueForKey(
                    ROUTINE_DEFINITION_PARAMETER_DATATYPE_KEY).toString()).
                toString());
            FBJPList width = temp.valueForKey(
                ROUTINE_DEFINITION_PARAMETER_WIDTH_KEY);
            FBJPList scale = temp.valueForKey(
                ROUTINE_DEFINITION_PARAMETER_SCALE_KEY);
            // Scale is written only inside the width parentheses, so a scale without a width is
            // dropped.
            if (width != null) {
                buffer.append(new StringBuffer().
                    append("(").
                    append(width.toString()).toString());
                if (scale != null) {
                    buffer.append(new StringBuffer().
                        append(", ").
                        append(scale.toString()).toString());
                }
                buffer.append(")");
            }
            // The separator goes only between parameters, so nothing trails the last one.
            if (i < (params - 1)) buffer.append(", ");
        }
        if (isProcedure) {
            buffer.append(new StringBuffer().
                append(")\nBEGIN\n").
                append(body).
                append("\nEND").toString());
        } else {
            buffer.append(new StringBuffer().
                append(") RETURNS ").
                append(dataType).
                append("\nBEGIN\n").
                append(body).
                append("\nEND").toString());
        }
        return buffer.toString();
   }

   public String getDefinition()
   {
        return definition;
   }

    public String getPrivilegeSQL()
    {
        return privilegeSQL;
    }
}
