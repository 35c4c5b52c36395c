/*
 * Lists two join kinds; JoinSpec keeps its join type as text instead.
 */
package PelvaRia;

/**
 * Kinds of join.
 */
public enum JoinKind {
    INNER, RIGHT
}
