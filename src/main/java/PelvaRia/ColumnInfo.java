/*
 * An immutable pair of storage key and display name for one result column; the two may differ.
 */
package PelvaRia;

/**
 * A result column: the key its values are stored under and the name it is shown with.
 */
public class ColumnInfo {
    private final String key;
    private final String name;

    public ColumnInfo(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
