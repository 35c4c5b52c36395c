/*
 * Reads a whole result object once, through connection.executeRequest and the ResultHandler, then
 * cuts the rows into pages and offers them to the connection's page queue. Call start before
 * reading. nextRows does the single read on its first call and queues as many pages as the queue
 * accepts. Pages the queue refuses stay pending for the next call, and the queue is closed once
 * nothing is pending. A failed read is kept as the error and not thrown.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the rows of a job's result object through a ResultHandler and queues them, a page of
 * fetch-size rows at a time, on the page queue that the connection holds under "QueryPageBuffer".
 */
class ResultReader {
    private final QueryAnalyzer queryAnalyzer;
    private final Connection connection;
    private final Hashtable parameters;
    private final ResultHandler handler;
    private final Object ticketLock;
    private final int rowLimit;
    private final int pageSize;
    private List<PropertyBag> rows = new ArrayList<PropertyBag>();
    private List<PropertyBag> pending;
    private String resultFile;
    private Exception error;
    private boolean closed;

    /**
     * The parameters name the result object (objectName, schemaname, region...); rowLimit is the
     * most rows to read, all when negative.
     */
    public ResultReader(QueryAnalyzer queryAnalyzer, ConnectionConfig config, Connection connection, Hashtable parameters,
            ResultHandler handler, QueryRequest request, Object ticketLock, int rowLimit) throws ConnectorException {
        this.queryAnalyzer = queryAnalyzer;
        this.connection = connection;
        this.parameters = parameters;
        this.handler = handler;
        // Without a shared lock, reads are serialized only for this reader.
        this.ticketLock = ticketLock == null ? this : ticketLock;
        this.rowLimit = rowLimit;
        // At least one row per page, so a fetch size of 0 or less still makes progress.
        this.pageSize = Math.max(1, request.getOptions().getFetchSize());
    }

    /** Prepares a read from the start. */
    public void start() {
        // The result file is the object key, or null if the parameters name none.
        resultFile = parameters.get("objectName") == null ? null : parameters.get("objectName").toString();
        rows = new ArrayList<PropertyBag>();
        // A null pending list means the object has not been read yet.
        pending = null;
        error = null;
        closed = false;
    }

    /** True while rows remain to be queued. */
    public boolean next() {
        // Before the first read this is true even when the result turns out empty.
        return !closed && error == null && (pending == null || !pending.isEmpty());
    }

    /**
     * Queues the next rows, as many pages as the queue takes, and returns them. The queue is closed
     * once every row is queued, or when the read fails (see getError).
     */
    public List<PropertyBag> nextRows() throws Exception {
        List<PropertyBag> queued = new ArrayList<PropertyBag>();
        if (closed) {
            return queued;
        }
        PageQueue queue = (PageQueue) connection.getAttribute("QueryPageBuffer");
        if (pending == null) {
            read();
        }
        ResultPage last = null;
        while (!pending.isEmpty()) {
            // Each page copies up to pageSize rows: 25 pending rows with a page size of 10 give
            // pages of 10, 10 and 5.
            ResultPage page = new ResultPage(new ArrayList<PropertyBag>(pending.subList(0, Math.min(pageSize, pending.size()))));
            if (!queue.offer(page)) {
                // A full queue stops this call; the rows not queued stay pending for the next one.
                break;
            }
            // last starts null on each call, so the followed mark links only pages queued in the
            // same call.
            if (last != null) {
                last.setFollowed(true);
            }
            last = page;
            queued.addAll(page.getRows());
            pending.subList(0, page.getRowCount()).clear();
        }
        if (pending.isEmpty()) {
            // After a failed read nothing is pending, so the queue is closed at once with no
            // pages.
            queue.close();
        }
        return queued;
    }

    private void read() {
        synchronized (ticketLock) {
            try {
                PropertyBag props = connection.getProperties().copy();
                for (Object key : parameters.keySet()) {
                    // Parameters overwrite connection properties of the same name; a null value
                    // becomes the text "null".
                    props.setValue(key.toString(), String.valueOf(parameters.get(key)));
                }
                // The handler keeps only this many rows; a negative limit keeps all.
                props.setValue("limit", String.valueOf(rowLimit));
                rows = new ArrayList<PropertyBag>(Arrays.asList(connection.executeRequest(handler, props)));
            } catch (Exception ex) {
                // The failure is stored for getError. rows keeps its earlier value, which is empty
                // after start.
                error = ex;
            }
            // pending is set even after a failure, so a second read is never attempted.
            pending = new ArrayList<PropertyBag>(rows);
        }
    }

    /** The rows read from the result so far. */
    public List<PropertyBag> getRows() {
        return rows;
    }

    public ResultMetadata getMetadata() {
        // Describes only the rows read so far, so before the first nextRows it sees an empty list.
        return queryAnalyzer.describe(rows);
    }

    public String getResultFile() {
        return resultFile;
    }

    public Exception getError() {
        return error;
    }

    public void close() {
        // Emptying pending makes next() false, and later nextRows calls return nothing; the queue
        // is not closed here.
        closed = true;
        pending = new ArrayList<PropertyBag>();
    }
}
