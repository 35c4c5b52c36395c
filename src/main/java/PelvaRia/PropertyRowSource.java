/*
 * Single-method interface through which a table learns its row count.
 */
package PelvaRia;

/**
 * Tells a table how many rows it shows.
 */
interface PropertyRowSource {
    int getRowCount();
}
