/*
 * Base of the two property kinds, which share a final name and description. The subclasses add
 * nothing, so the kinds differ only by class. toString returns the name alone.
 */
package PelvaRia;

/**
 * A row's property: a predefined one (known name, value editable) or a user-defined one (name
 * editable).
 */
abstract class PropertyEntry {
    public final String name;
    public final String description;

    PropertyEntry(String name, String description) {
        this.name = name;
        this.description = description;
    }

    @Override
    public String toString() {
        return name;
    }

    static final class Predefined extends PropertyEntry {
        Predefined(String name, String description) {
            super(name, description);
        }
    }

    static final class UserDefined extends PropertyEntry {
        UserDefined(String name, String description) {
            super(name, description);
        }
    }
}
