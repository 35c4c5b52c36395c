/*
 * Called from a script with the script text and parameters; returns text.
 */
package PelvaRia;

/**
 * A function that a script calls with the text it applies to and its parameters.
 */
interface ScriptFunction
{
    String invoke(String script, String[] parameters) throws ConnectorException;
}
