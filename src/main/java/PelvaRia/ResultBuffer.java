/*
 * Hands out a query's rows page by page, with their metadata, result file and any read error.
 */
package PelvaRia;

import java.util.List;

/**
 * Rows of a query result handed out a page at a time.
 */
interface ResultBuffer {
    /** Moves to the next page; false when there is none. */
    boolean next() throws Exception;

    ResultPage getCurrentPage() throws ConnectorException;

    String getResultFile() throws Exception;

    List<PropertyBag> nextRows() throws Exception;

    List<PropertyBag> getRows() throws Exception;

    ResultMetadata getMetadata() throws Exception;

    /** The error that ended the reading, or null. */
    Exception getError();

    void close() throws Exception;
}
