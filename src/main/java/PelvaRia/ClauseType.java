/*
 * Enumerates the three kinds of clause items that a parser can list.
 */
package PelvaRia;

/**
 * The clauses whose items QueryParser.getNodes lists.
 */
public enum ClauseType
{
    SelectListItem, GroupByItem, OrderByItem
}
