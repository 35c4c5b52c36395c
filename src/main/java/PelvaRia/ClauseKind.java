/*
 * Enumerates the six statement clauses, so rewriting code can tell where it is.
 */
package PelvaRia;

/**
 * The clause a SqlTreeRewriter is rewriting.
 */
public enum ClauseKind
{
    COLUMNS, FROM, WHERE, GROUP_BY, HAVING, ORDER_BY
}
