package PelvaRia;

/**
 * The names visible at a point of a query.
 */
public interface Scope
{
}
