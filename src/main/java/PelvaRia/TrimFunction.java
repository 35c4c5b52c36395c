/*
 * Script function that returns the script text with leading and trailing whitespace removed and
 * ignores its parameters.
 */
package PelvaRia;

/**
 * Implements the trim function.
 */
public class TrimFunction extends ScriptFunctionBase implements ScriptFunction {

	@Override
	public String invoke(String script, String[] parameters) throws ConnectorException
	{
		return script.trim();
	}
	
}
