/*
 * Builds a metadata result that lists stored-procedure parameters, one row per parameter, across
 * every schema in the query context. For each schema it takes the requested procedure name if
 * objectName is set, or else every procedure from the schema's metadata. It then reads each
 * procedure's parameters and turns them into information-schema style rows. A failed lookup is
 * logged and treated as an empty list, so one failing schema or procedure does not stop the rest.
 */
package PelvaRia;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

final class ProcedureParametersQuery extends MetadataQuery {
	
	// Constructors.
	
	/**
   * Construct a new query.
   * 
   */
	public ProcedureParametersQuery(SchemaQueryContext context, SelectItem[] selection)  {
	  super(context, selection);
	}

  @Override
  public QueryResult executeQuery() throws Exception  {
    List rows = new ArrayList();

    for (SchemaEntry schema : getQueryContext().schemas) {
      // use the requested procedure if one is given
      ArrayList<String> procList = new ArrayList<String>();
      // The given name is used as is and is not checked against the schema's procedure list.
      if (objectName != null) {
        procList.add(objectName);
      } else {
        // Starts empty so that a failed lookup leaves no procedures to scan.
        ProcedureInfo[] procedures = new ProcedureInfo[] {};
        try {
          procedures = schema.metadata.getProcedures(null, null);
        } catch (Exception e) {
          // Errors are only logged when a connection is present; otherwise they are dropped.
          if (connection != null) {
            connection.log(0, logCategory, TextHelper.getMessage(e));
          }
        }
        for (ProcedureInfo procedure : procedures) {
          procList.add(procedure.getName());
        }
      }
      
      for (String procName: procList) {
        // Starts empty so that a failed lookup adds no rows for this procedure.
        ParameterInfo[] params = new ParameterInfo[] {}; 
        try {
          params = schema.metadata.getProcedureParameters(null, null, procName);
        } catch (Exception e) {
          if (connection != null) {
            connection.log(0, logCategory, TextHelper.getMessage(e));
          }
        }

        for (ParameterInfo param: params) {
          rows.add(buildParameterRow(schema, param));
        }
      }
    }

    // Rows come out in schema order, then procedure order, then parameter order.
    return new RowListResult(queryContext, rows, selectedColumns);
  }
  
	private PropertyBag buildParameterRow(SchemaEntry schema, ParameterInfo param) throws ConnectorException {
		PropertyBag row = RowFactory.newRow();
		// The catalog column is always the constant "def", whatever the schema.
		row.setValue("SPECIFIC_CATALOG", "def");
    row.setValue("SPECIFIC_SCHEMA", schema.name);
    row.setValue("SPECIFIC_NAME", param.getProcedureName());
    row.setValue("ORDINAL_POSITION", param.getOrdinal()+"");
    // Any mode other than IN, OUT and INOUT leaves PARAMETER_MODE unset.
    if (DatabaseMetaData.procedureColumnIn == param.getMode()) {
      row.setValue("PARAMETER_MODE","IN");
    } else if (DatabaseMetaData.procedureColumnOut == param.getMode()) {
      row.setValue("PARAMETER_MODE","OUT");
    } else if (DatabaseMetaData.procedureColumnInOut == param.getMode()) {
      row.setValue("PARAMETER_MODE","INOUT");
    }
    row.setValue("PARAMETER_NAME", param.getName());
    row.setValue("DATA_TYPE", param.getTypeName());
    // VARCHAR gets the character columns, with 3 octets per character, so length 50 gives 150.
    // Every other type gets precision and scale instead.
    if (param.getDataType() == Types.VARCHAR) {
      row.setValue("CHARACTER_MAXIMUM_LENGTH", param.getLength()+"");
	    row.setValue("CHARACTER_OCTET_LENGTH", param.getLength()*3 +"");
      row.setValue("CHARACTER_SET_NAME", "utf8");
      row.setValue("COLLATION_NAME", "utf8");
    } else {
      row.setValue("NUMERIC_PRECISION", param.getPrecision()+"");
      row.setValue("NUMERIC_SCALE", param.getScale()+"");
    }
    // Built from the data type and length, for VARCHAR and for every other type alike.
    row.setValue("DTD_IDENTIFIER", TypeNames.format(param.getDataType(),param.getLength(),Boolean.valueOf(true)));
    row.setValue("ROUTINE_TYPE", "PROCEDURE");
    return row;
  }
}
