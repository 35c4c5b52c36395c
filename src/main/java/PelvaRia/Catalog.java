package PelvaRia;

/**
 * The tables and functions a query compiler can name.
 */
public interface Catalog
{
}
