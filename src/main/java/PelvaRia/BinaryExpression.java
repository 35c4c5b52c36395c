/*
 * Holds the two operand expressions of a binary operator and the operator text, with no evaluation
 * of its own.
 */
package PelvaRia;

/**
 * "left operator right" for arithmetic (+ - * / %), concatenation (||) and AND/OR.
 */
public class BinaryExpression extends Condition
{
    private final Expression left;
    private final String operator;
    private final Expression right;

    public BinaryExpression(Expression left, String operator, Expression right)
    {
        // Upper-casing makes "and" and "AND" the same string; a null operator throws
        // NullPointerException.
        this.left = left;
        // Interned, so operators compare with ==.
        this.operator = operator.toUpperCase().intern();
        this.right = right;
    }

    public Expression getLeft()
    {
        return left;
    }

    public String getOperator()
    {
        return operator;
    }

    public Expression getRight()
    {
        return right;
    }
}
