package PelvaRia;

/**
 * What a table scan reads.
 */
public interface ScanSource
{
}
