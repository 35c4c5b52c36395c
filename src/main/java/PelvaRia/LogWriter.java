/*
 * Sends log messages through method slot 0, which is bound to writeLog with an int and a String;
 * logMessage boxes the level.
 */
package PelvaRia;

public class LogWriter extends BaseWriter
{

    public LogWriter(Object holder) throws Exception
    {
        super(holder, 1);

        bindMethod(0, "writeLog", new Class[] { BaseWriter.INT_CLASS, BaseWriter.STRING_CLASS });
    }

    public void logMessage(int level, String message) throws Exception
    {
        invoke(0, Integer.valueOf(level), message);
    }
}
