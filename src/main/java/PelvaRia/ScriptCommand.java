/*
 * Holds the text of one statement that a cursor runs; the text is fixed once built.
 */
package PelvaRia;

/**
 * A statement to run for a cursor.
 */
public class ScriptCommand {
    private final String text;

    public ScriptCommand(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
