/*
 * Contract for formula operands: evaluate gives a row's value, resolveType its column type, and
 * the two flags describe how that value varies from row to row.
 */
package PelvaRia;

/**
 * A part of a formula that gives a value for a row.
 */
interface Operand
{
    Object evaluate(EvalContext context, Row row) throws Exception;

    ColumnType resolveType(EvalContext context) throws Exception;

    /** True when the same row always gives the same value. */
    boolean isDeterministic() throws Exception;

    /** True when the value does not depend on the row at all. */
    boolean isConstant() throws Exception;
}
