package PelvaRia;

/**
 * Marks the object a session was opened from as a connection's description.
 */
public class ConnectionInfo {
}
