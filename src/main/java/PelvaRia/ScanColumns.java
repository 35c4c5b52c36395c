package PelvaRia;

/**
 * The columns a table scan reads.
 */
public interface ScanColumns
{
}
