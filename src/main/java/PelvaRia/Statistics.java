package PelvaRia;

/**
 * Figures a query compiler gathers.
 */
public interface Statistics
{
}
