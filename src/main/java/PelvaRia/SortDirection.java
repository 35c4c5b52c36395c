/*
 * The two directions a sort can take: ascending and descending.
 */
package PelvaRia;

public enum SortDirection
{
    Asc,
    Desc
}
