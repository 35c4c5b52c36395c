/*
 * Lets a subclass supply printMessage, onStart and onStop, while this class starts the output on
 * first use and fans messages out to other loggers.
 */
package PelvaRia;

import java.util.Vector;

/**
 * Base of the core's log outputs. log() formats a message with the source and logger name, prints
 * it through printMessage and passes it on to the loggers among the destinations.
 */
abstract class Logger {
    /** Levels above this are verbose. */
    public static final int VERBOSE_ABOVE = 2;

    protected final Object lock = new Object();
    private final String source;
    private final String name;
    private final Vector destinations;
    private boolean started = false;

    protected Logger(String source, String name, Vector destinations) {
        this.source = source;
        this.name = name;
        // A null list becomes an empty one, so log never needs to check it.
        this.destinations = destinations == null ? new Vector() : destinations;
    }

    protected abstract void printMessage(int level, String msg, boolean verbose) throws Exception;

    protected abstract void onStart() throws Exception;

    protected abstract void onStop() throws Exception;

    public void start() throws Exception {
        synchronized (lock) {
            if (!started) {
                onStart();
                // started is set only after onStart returns, so a start that fails is tried again
                // on the next call.
                started = true;
            }
        }
    }

    public void stop() throws Exception {
        synchronized (lock) {
            if (started) {
                // The flag is cleared before onStop runs, so a stop that fails still leaves the
                // logger stopped.
                started = false;
                onStop();
            }
        }
    }

    public void log(int level, String message) throws Exception {
        start();
        // Example: source "core", name "file" and message "opened" print "core [file] opened".
        // Levels 3 and up count as verbose.
        printMessage(level, source + " [" + name + "] " + message, level > VERBOSE_ABOVE);
        for (Object destination : destinations) {
            // Destinations receive the unprefixed message and add their own prefix. Entries that
            // are not loggers, and this logger itself, are skipped.
            if (destination instanceof Logger && destination != this)
                ((Logger) destination).log(level, message);
        }
    }
}
