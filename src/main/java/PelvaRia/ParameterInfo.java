/*
 * Immutable description of one stored-procedure parameter: the procedure it belongs to, its name
 * and ordinal, the JDBC mode and type codes, and size details. Every field is set once by the
 * constructor.
 */
package PelvaRia;

/**
 * A parameter of a stored procedure. The mode and data type take the values of
 * java.sql.DatabaseMetaData (procedureColumnIn...) and java.sql.Types.
 */
class ParameterInfo {
    private final String procedureName;
    private final String name;
    private final int ordinal;
    /**
     * mode holds a DatabaseMetaData procedureColumn constant such as procedureColumnIn, and
     * dataType holds a java.sql.Types code. typeName keeps the type name as text beside that code.
     */
    private final int mode;
    private final int dataType;
    private final String typeName;
    /**
     * length, precision and scale are stored as given, with no check that they fit the type.
     */
    private final int length;
    private final int precision;
    private final int scale;

    public ParameterInfo(String procedureName, String name, int ordinal, int mode, int dataType, String typeName, int length,
            int precision, int scale) {
        this.procedureName = procedureName;
        this.name = name;
        this.ordinal = ordinal;
        this.mode = mode;
        this.dataType = dataType;
        this.typeName = typeName;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public String getName() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public int getMode() {
        return mode;
    }

    public int getDataType() {
        return dataType;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }
}
