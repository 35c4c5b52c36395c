package PelvaRia;

/**
 * An expression that can stand as a WHERE, HAVING or ON condition: a comparison, NOT, the
 * always-true condition or a binary expression (AND and OR share their class with arithmetic).
 */
public abstract class Condition extends Expression
{
}
