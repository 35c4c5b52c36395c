/*
 * Collects a name and an ordered list of string values. toString joins the values, so a and b
 * print as a:b, and an empty list prints as an empty string.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A named composite inside an element; its component values render joined with ':'.
 */
class CompositeNode {
    private String name = "";
    private final List<String> values = new ArrayList<String>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addValue(String value) {
        values.add(value);
    }

    @Override
    public String toString() {
        return String.join(":", values);
    }
}
