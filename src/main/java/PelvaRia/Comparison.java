/*
 * An immutable holder of one predicate's left side, operator, optional modifier and right side. It
 * only stores these parts; evaluation happens elsewhere.
 */
package PelvaRia;

/**
 * A predicate: "a = b" (and the other comparison operators), "a [NOT] LIKE b", "a [NOT] IN (...)",
 * "a [NOT] BETWEEN x AND y" (right side: an ExpressionArray of the bounds), "a IS [NOT] NULL" and
 * "[NOT] EXISTS (subquery)" (no left side). The modifier is NOT, or ANY/ALL before a subquery.
 */
public class Comparison extends Condition
{
    private final Expression left;
    private final String operator;
    private final String modifier;
    private final Expression right;

    public Comparison(Expression left, String operator, Expression right)
    {
        this(left, operator, null, right);
    }

    /**
     * The operator is upper-cased before interning, so like and LIKE become the same instance; a
     * null operator throws NullPointerException. The modifier is stored exactly as given.
     */
    public Comparison(Expression left, String operator, String modifier, Expression right)
    {
        this.left = left;
        // Interned, so operators compare with ==.
        this.operator = operator.toUpperCase().intern();
        this.modifier = modifier;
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

    public String getModifier()
    {
        return modifier;
    }

    public Expression getRight()
    {
        return right;
    }
}
