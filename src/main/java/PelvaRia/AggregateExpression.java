/*
 * Marks a function call as an aggregate. The name, alias, arguments and modifiers go unchanged to
 * FunctionCall.
 */
package PelvaRia;

/**
 * A call of an aggregate function: COUNT, SUM, AVG, MIN or MAX.
 */
public class AggregateExpression extends FunctionCall
{
    public AggregateExpression(String name, String alias, ExpressionList<? extends Expression> arguments, boolean hasAlias, String modifiers)
    {
        super(name, alias, arguments, hasAlias, modifiers);
    }
}
