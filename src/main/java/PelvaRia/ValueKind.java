/*
 * The four kinds a parameter value can have, null among them.
 */
package PelvaRia;

/**
 * The kind of a parameter value.
 */
public enum ValueKind
{
    NUMBER, STRING, BOOLEAN, NULL
}
