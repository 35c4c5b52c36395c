package PelvaRia;

/**
 * A node of a compiled query plan.
 */
public interface Node
{
}
