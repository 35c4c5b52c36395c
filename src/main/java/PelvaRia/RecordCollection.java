/*
 * Anything that can report how many records it holds.
 */
package PelvaRia;

/**
 * A collection of records.
 */
public interface RecordCollection {
	public int size();
}
