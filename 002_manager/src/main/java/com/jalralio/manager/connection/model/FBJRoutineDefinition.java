/*
 * Describes a stored procedure or function from its full signature, for example "PAY(INT)". The
 * constructor splits the signature into name and profile and runs an extract statement on the
 * shared connection. It then parses the statement's message as an FBJPList, taking the specific
 * name, body, parameters and, for functions only, the return type. From these it builds the
 * definition text and a privilege query whose four columns line up with the order
 * FBJPrivilegeDefinition reads.
 */
package com.jalralio.manager.connection.model;

import com.jalralio.manager.util.FBJPList;
import com.jalralio.manager.util.FBJSharedConnection;

public class FBJRoutineDefinition extends FBJSchemaObject {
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

    public FBJRoutineDefinition(String schemaName,
				String fullName,
				boolean isProcedure,
				FBJSharedConnection connection) {
	
	this.setSchemaName(schemaName);
	this.fullName = fullName;
	this.isProcedure = isProcedure;
	this.connection = connection;

	// fullName must contain "(". Otherwise indexOf returns -1 and substring throws. For "PAY(INT,
	// CHAR)" the name is "PAY" and the profile is "(INT, CHAR)".
	int offset = this.fullName.indexOf("(");
	this.setName(this.fullName.substring(0, offset));
	this.profile = this.fullName.substring(offset);

	sql = "extract " + (isProcedure ? "procedure" : "function") + this.qualifiedName() + this.profile + ";";

	// procedureDefinition stays null when the query or the parsing throws. In that case the
	// exception is handed to the connection's formatSQLException.
	FBJPList procedureDefinition = null;
	try {
	    connection.executeQuery(sql);
	    procedureDefinition = new FBJPList(connection.getStatement().getMessage());
	} catch(Exception e) {
	    connection.formatSQLException(e);
	}

	if(procedureDefinition != null) {
	    this.specificName = procedureDefinition.valueForKey(ROUTINE_DEFINITION_SPECIFIC_NAME_KEY).toString();
	    this.body = procedureDefinition.valueForKey(ROUTINE_DEFINITION_BODY_KEY).toString();
	    this.parameters = procedureDefinition.valueForKey(ROUTINE_DEFINITION_PARAMETERS_KEY);
	    // dataType is only set for functions, so it stays null for a procedure that was read
	    // successfully. buildDefinition does not use it for procedures.
	    if(!isProcedure)
		this.dataType = procedureDefinition.valueForKey(ROUTINE_DEFINITION_DATATYPE_KEY).toString();
	}
	else {
	    // Empty values let buildDefinition still run when the extract failed, which yields a
	    // header with no parameters and an empty body.
	    this.specificName = "";
	    this.body = "";
	    this.dataType = "";
	    this.parameters = new FBJPList("");
	}

	// Must come after the extract results are stored, because buildDefinition reads parameters,
	// body and dataType.
	this.definition = this.buildDefinition();
	// Single quotes in the specific name are doubled so that the name stays inside the SQL string
	// literal.
	this.privilegeSQL = 
	    "select t2.\"user_name\", t3.\"user_name\", 'EXECUTE', t0.\"is_grantable\" from " +
	    "\"information_schema\".\"execute_privileges\" t0, " +
	    "\"information_schema\".\"psm_routines\" t1, " +
	    "\"information_schema\".\"users\" t2, " +
	    "\"information_schema\".\"users\" t3, " +
	    "\"information_schema\".\"schemata\" t4 " +
	    "where " +
	    "t0.\"routine_pk\" = t1.\"psm_definition_pk\" and " +
	    "t0.\"grantee_pk\" = t2.\"user_pk\" and " +
	    "t0.\"grantor_pk\" = t3.\"user_pk\" and " +
	    "t0.\"schema_pk\" = t4.\"schema_pk\" and " +
	    "t1.\"specific_name\" = '" + specificName.replace("'", "''") + "' " +
	    "order by t2.\"user_name\";";
    }

    public String fullName() { return fullName; }
    public String specificName() { return specificName; }

    /**
     * For each parameter it writes mode, " :", name and data type, and adds a width, plus a scale
     * when one is given. A function ADD taking IN A INTEGER and IN B DECIMAL of width 10 and scale
     * 2 gives "FUNCTION ADD (IN :A INTEGER, IN :B DECIMAL(10, 2)) RETURNS INTEGER", followed by
     * BEGIN, the body and END on separate lines.
     */
    public String buildDefinition() {
	int countTo = parameters.size();
	StringBuffer definition = new StringBuffer();
	definition.append((isProcedure ? "PROCEDURE " : "FUNCTION ") + this.name() + " (");
	FBJPList parameter, attribute;
	for(int index = 0; index < countTo; index++) {
	    parameter = parameters.valueAtIndex(index);
	    definition.append(parameter.valueForKey(ROUTINE_DEFINITION_PARAMETER_MODE_KEY).toString()
			      + " :" + parameter.valueForKey(ROUTINE_DEFINITION_PARAMETER_NAME_KEY).toString()
			      + " " + parameter.valueForKey(ROUTINE_DEFINITION_PARAMETER_DATATYPE_KEY).toString());

	    attribute = parameter.valueForKey(ROUTINE_DEFINITION_PARAMETER_WIDTH_KEY);
	    FBJPList scale = parameter.valueForKey(ROUTINE_DEFINITION_PARAMETER_SCALE_KEY);
	    // The scale is printed only inside the width's parentheses, so a scale without a width is
	    // dropped.
	    if(attribute != null) {
		definition.append("(" + attribute.toString());
		if(scale != null)
		    definition.append(", " + scale.toString());
		definition.append(")");
	    }

	    // The separator is added after every parameter except the last.
	    if(index < countTo - 1)
		definition.append(", ");
	}

	if(isProcedure)
	    definition.append(")" + "\n" + "BEGIN" + "\n" + body + "\n" + "END");
	else
	    definition.append(") RETURNS " + dataType + "\n" + "BEGIN" + "\n" + body + "\n" + "END");
	return definition.toString();
    }

    public String getDefinition() { return this.definition; }
    public String getPrivilegeSQL() { return this.privilegeSQL; }
}
