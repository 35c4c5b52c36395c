package PelvaRia;

/**
 * An expression tree to compile.
 */
public interface ExpressionTree
{
}
