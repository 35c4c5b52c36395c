/*
 * Leaves evaluate and resolveType abstract and supplies the flag defaults, so a subclass overrides
 * isDeterministic or isConstant only when its value is not the repeatable, row-dependent default.
 */
package PelvaRia;

/**
 * Base of the formula operands. By default an expression is deterministic but depends on the row.
 */
abstract class OperandBase implements Operand
{
    @Override
    public abstract Object evaluate(EvalContext context, Row row) throws Exception;

    @Override
    public abstract ColumnType resolveType(EvalContext context) throws Exception;

    @Override
    public boolean isDeterministic() throws Exception
    {
        return true;
    }

    @Override
    public boolean isConstant() throws Exception
    {
        return false;
    }
}
