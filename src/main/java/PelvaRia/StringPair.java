/*
 * Immutable holder of two strings in public final fields; the constructor accepts nulls.
 */
package PelvaRia;

/**
 * A stored pair: the key an object was found under, and the object's name.
 */
public class StringPair {
    public final String key;
    public final String name;

    public StringPair(String key, String name) {
        this.key = key;
        this.name = name;
    }
}
