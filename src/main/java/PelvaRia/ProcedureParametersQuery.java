package PelvaRia;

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

    // When objectName is set, it is looked up in every schema.
    for (SchemaEntry db : getSchemaList().schemas) {
      // use the requested procedure if one is given
      ArrayList<String> procList = new ArrayList<String>();
      if (objectName != null) {
        procList.add(objectName);
      } else {
        ProcedureInfo[] procedures = new ProcedureInfo[] {};
        // A metadata failure is logged and the schema is treated as having no procedures, so the
        // other schemas are still listed.
        try {
          procedures = db.metadata.getProcedures((String) null, (String) null);
        } catch (Exception e) {
          if (logger != null) {
            logger.log(0, logSource, TextHelper.getMessage(e));
          }
        }
        for (ProcedureInfo procedure : procedures) {
          procList.add(procedure.getName());
        }
      }
      
      for (String procName: procList) {
        ParameterInfo[] params = new ParameterInfo[] {}; 
        try {
          // A failure here is logged and the procedure contributes no rows.
          params = db.metadata.getProcedureParameters(null, null, procName);
        } catch (Exception e) {
          if (logger != null) {
            logger.log(0, logSource, TextHelper.getMessage(e));
          }
        }

        for (ParameterInfo param: params) {
          PropertyBag row = buildParameterRow(db, param);
          rows.add(row);
        }
      }
    }

    return new RowListResult(queryContext, rows, selectedColumns);
  }
  
	private PropertyBag buildParameterRow(SchemaEntry db, ParameterInfo param) throws ConnectorException {
		PropertyBag row = RowFactory.newRow();
		// The catalog is always "def".
		row.setValue("SPECIFIC_CATALOG", "def");
    row.setValue("SPECIFIC_SCHEMA", db.name);
    row.setValue("SPECIFIC_NAME", param.getProcedureName());
    row.setValue("ORDINAL_POSITION", param.getOrdinal()+"");
    // Mode 1 maps to IN, 4 to OUT and 2 to INOUT. Any other mode leaves PARAMETER_MODE unset.
    if (1 == param.getMode()) {
      row.setValue("PARAMETER_MODE","IN");
    } else if (4 == param.getMode()) {
      row.setValue("PARAMETER_MODE","OUT");
    } else if (2 == param.getMode()) {
      row.setValue("PARAMETER_MODE","INOUT");
    }
    row.setValue("PARAMETER_NAME", param.getName());
    row.setValue("DATA_TYPE", param.getTypeName());
    // Type 12 gets the character columns, with 3 octets per character, so length 50 gives 150.
    // Every other type gets precision and scale instead.
    if (param.getDataType() == 12) {
      row.setValue("CHARACTER_MAXIMUM_LENGTH", param.getLength()+"");
	    row.setValue("CHARACTER_OCTET_LENGTH", param.getLength()*3 +"");
      row.setValue("CHARACTER_SET_NAME", "utf8");
      row.setValue("COLLATION_NAME", "utf8");
    } else {
      row.setValue("NUMERIC_PRECISION", param.getPrecision()+"");
      row.setValue("NUMERIC_SCALE", param.getScale()+"");
    }
    row.setValue("DTD_IDENTIFIER", TypeNames.format(param.getDataType(),param.getLength(),Boolean.valueOf(true)));
    row.setValue("ROUTINE_TYPE", "PROCEDURE");
    return row;
  }
}
