package PelvaRia;

/**
 * The filter a table scan applies.
 */
public interface ScanFilter
{
}
