/*
 * Checked exception that carries only a message about a session operation.
 */
package PelvaRia;

/**
 * A session operation that cannot be done.
 */
public class SessionException extends Exception {
	public SessionException(String message) {
		super(message);
	}
}
