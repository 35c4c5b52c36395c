/*
 * Wraps one operand as a condition; the operand is fixed when the node is built.
 */
package PelvaRia;

/**
 * "NOT operand".
 */
public class UnaryExpression extends Condition
{
    private final Expression operand;

    public UnaryExpression(Expression operand)
    {
        this.operand = operand;
    }

    public Expression getOperand()
    {
        return operand;
    }
}
