/*
 * Serves query results page by page: a ResultReader started at construction fetches rows, and
 * finished pages are taken from a bounded page queue, waiting up to a configured timeout. The
 * queue is also stored on the connection under bufferKey. next advances through pages, counting
 * rows and logging each read, and close logs the total before closing the reader and then the
 * queue.
 */
package PelvaRia;

import java.util.Hashtable;
import java.util.List;

class QueryPageBuffer implements ResultBuffer {
    private ConnectionConfig config;
    private boolean firstPage;
    private ResultPage currentPage;
    private ResultReader resultReader;
    private PageQueue pageSource;
    private int timeoutMillis;
    private QueryRequest request;
    private long rowCount;
    private long startTime;
    public final String bufferKey = "QueryPageBuffer";

    public QueryPageBuffer(
            QueryAnalyzer queryAnalyzer,
            ConnectionConfig config,
            Connection connection,
            Hashtable parameters,
            ResultHandler handler,
            QueryRequest request,
            Object ticketLock,
            int rowLimit) throws ConnectorException {
        this.config = config;
        resultReader = new ResultReader(queryAnalyzer, config, connection, parameters, handler, request, ticketLock, rowLimit);

        // The queue holds at most PageBufferMaxPages pages, 15 when unset.
        this.pageSource = new BoundedPageQueue(config.getInt(Feature.PageBufferMaxPages, 15), config);
        this.firstPage = true;

        resultReader.start();   // Prepare the execution
        this.request = request;
        this.startTime = System.currentTimeMillis();

        String timeout = config.getProperty("Timeout");

        if (!StringUtils.isNullOrEmpty(timeout)) {
            // Timeout is in seconds: "30" gives 30000 ms, while "0" or unparseable text ends at or
            // below zero and becomes -1; with no Timeout property the value stays 0.
            timeoutMillis = StringUtils.parseInt(timeout, -1) * 1000;
            if (timeoutMillis <= 0) {
                timeoutMillis = -1;
            }
        }

        connection.setAttribute(bufferKey, pageSource);
    }

    @Override
    public ResultPage getCurrentPage() throws ConnectorException {
        return currentPage;
    }

    @Override
    public void close() throws Exception {
        SqlQueryUtil.logQueryComplete(config, request.getQuery(), 0, rowCount, startTime);
        resultReader.close();
        pageSource.close();
    }

    @Override
    public boolean next() throws Exception {
        boolean moved = false;

        // The first call polls the first page without calling resultReader.next.
        if (!firstPage) {
            if (currentPage != null) {
                // When the current page reports being followed, the following page is polled
                // directly, without calling resultReader.next or nextRows.
                moved = currentPage.isFollowed();
                currentPage = null;
            }
            if (!moved && !resultReader.next())
                return false;
        }

        firstPage = false;

        long start = System.currentTimeMillis();

        if (!moved)
            resultReader.nextRows();

        // A null page from the poll ends iteration and adds nothing to rowCount.
        currentPage = pageSource.poll(timeoutMillis);
        if (currentPage != null) {
            rowCount += currentPage.getRowCount();
            logPage(getResultFile(), currentPage.getRowCount(), start);
        }
        return currentPage != null;
    }

    @Override
    public String getResultFile() throws Exception {
        return resultReader.getResultFile();
    }

    @Override
    public List<PropertyBag> nextRows() throws Exception {
        return resultReader.nextRows();
    }

    @Override
    public List<PropertyBag> getRows() throws Exception {
        return resultReader.getRows();
    }

    @Override
    public ResultMetadata getMetadata() throws Exception {
        return resultReader.getMetadata();
    }

    @Override
    public Exception getError() {
        return resultReader.getError();
    }

    private void logPage(String resultFile, int pageRowCount, long pageStartTime) {
        SqlQueryUtil.logPageRead(config, resultFile, pageRowCount, pageStartTime);
    }
}
