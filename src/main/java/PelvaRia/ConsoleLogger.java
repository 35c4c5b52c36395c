/*
 * Logger subclass that writes each non-null message as one line to standard output, ignoring the
 * level and verbose flag; starting and stopping need no setup.
 */
package PelvaRia;

import java.util.Vector;

class ConsoleLogger
        extends Logger {

    @Override
    protected void printMessage(int level, String msg, boolean verbose)
        throws Exception {
        // Holding the inherited lock keeps printing in step with other code that holds it.
        synchronized (lock) {
            // Check for null log output
            if (msg == null || System.out == null)
                return;

            System.out.println(msg);
        }
    }

    @Override
    protected void onStart() throws Exception {}

    @Override
    protected void onStop() throws Exception {}

    public ConsoleLogger(String source, String name, Vector destinations) {
        super(source, name, destinations);
    }
}
