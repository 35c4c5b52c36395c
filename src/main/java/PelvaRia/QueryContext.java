/*
 * Single-method lookup of a connection setting by name.
 */
package PelvaRia;

/**
 * A context that answers the connection's settings by name.
 */
public interface QueryContext {
    String getProperty(String name);
}
