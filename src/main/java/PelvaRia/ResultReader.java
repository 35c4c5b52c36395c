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
    private final int rowFilter;
    private final int pageSize;
    private List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
    private List<ConnectionProperties2> pending;
    private String resultFile;
    private Exception error;
    private boolean closed;

    /**
     * The parameters name the result object (objectName, schemaname, region...); rowFilter is the
     * most rows to read, all when negative.
     */
    public ResultReader(QueryAnalyzer queryAnalyzer, ConnectionConfig config, Connection connection, Hashtable parameters,
            ResultHandler handler, QueryRequest queryContext, Object ticketLock, int rowFilter) throws ConnectorException {
        this.queryAnalyzer = queryAnalyzer;
        this.connection = connection;
        this.parameters = parameters;
        this.handler = handler;
        this.ticketLock = ticketLock == null ? this : ticketLock;
        this.rowFilter = rowFilter;
        this.pageSize = Math.max(1, queryContext.getOptions().getFetchSize());
    }

    /** Prepares a read from the start. */
    public void start() {
        resultFile = parameters.get("objectName") == null ? null : parameters.get("objectName").toString();
        rows = new ArrayList<ConnectionProperties2>();
        pending = null;
        error = null;
        closed = false;
    }

    /** True while rows remain to be queued. */
    public boolean next() {
        return !closed && error == null && (pending == null || !pending.isEmpty());
    }

    /**
     * Queues the next rows, as many pages as the queue takes, and returns them. The queue is closed
     * once every row is queued, or when the read fails (see getError).
     */
    public List<ConnectionProperties2> nextRows() throws Exception {
        List<ConnectionProperties2> queued = new ArrayList<ConnectionProperties2>();
        if (closed) {
            return queued;
        }
        PageQueue queue = (PageQueue) connection.getAttribute("QueryPageBuffer");
        if (pending == null) {
            read();
        }
        ResultPage last = null;
        while (!pending.isEmpty()) {
            ResultPage page = new ResultPage(new ArrayList<ConnectionProperties2>(pending.subList(0, Math.min(pageSize, pending.size()))));
            if (!queue.offer(page)) {
                break;
            }
            if (last != null) {
                last.setFollowed(true);
            }
            last = page;
            queued.addAll(page.getRows());
            pending.subList(0, page.getRowCount()).clear();
        }
        if (pending.isEmpty()) {
            queue.close();
        }
        return queued;
    }

    private void read() {
        synchronized (ticketLock) {
            try {
                ConnectionProperties2 props = connection.getProperties().copy();
                for (Object key : parameters.keySet()) {
                    props.setValue(key.toString(), String.valueOf(parameters.get(key)));
                }
                props.setValue("limit", String.valueOf(rowFilter));
                rows = new ArrayList<ConnectionProperties2>(Arrays.asList(connection.executeRequest(handler, props)));
            } catch (Exception ex) {
                error = ex;
            }
            pending = new ArrayList<ConnectionProperties2>(rows);
        }
    }

    /** The rows read from the result so far. */
    public List<ConnectionProperties2> getRows() {
        return rows;
    }

    public ResultMetadata getMetadata() {
        return queryAnalyzer.describe(rows);
    }

    public String getResultFile() {
        return resultFile;
    }

    public Exception getError() {
        return error;
    }

    public void close() {
        closed = true;
        pending = new ArrayList<ConnectionProperties2>();
    }
}
