/*
 * Writes timing log lines through the connection config: a finished query at level 2 and each page
 * read at level 3. The elapsed time is now minus a startTime taken from System.currentTimeMillis.
 */
package PelvaRia;

/**
 * Log lines about reading query results.
 */
class SqlQueryUtil {
    static void logQueryComplete(ConnectionConfig config, String query, int updateCount, long rowCount, long startTime) {
        config.log(2, "Query completed in {0} ms, {1} rows read, {2} rows affected: {3}",
                System.currentTimeMillis() - startTime, rowCount, updateCount, query);
    }

    static void logPageRead(ConnectionConfig config, String resultFile, int rowCount, long startTime) {
        config.log(3, "Read a page of {0} rows from {1} in {2} ms.", rowCount, resultFile, System.currentTimeMillis() - startTime);
    }
}
