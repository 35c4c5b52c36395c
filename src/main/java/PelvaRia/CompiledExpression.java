package PelvaRia;

/**
 * An expression compiled for evaluation.
 */
public interface CompiledExpression
{
}
