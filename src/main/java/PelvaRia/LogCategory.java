package PelvaRia;

/**
 * The part of the driver a log line comes from.
 */
public enum LogCategory {
    /** Opening a connection and its settings. */
    CONNECTION
}
