/*
 * The column descriptions of a result, fixed at construction.
 */
package PelvaRia;

/**
 * The columns of a query result.
 */
class ResultMetadata {
    private final ColumnInfo[] columns;

    public ResultMetadata(ColumnInfo[] columns) {
        this.columns = columns;
    }

    public ColumnInfo[] getColumns() {
        return columns;
    }
}
