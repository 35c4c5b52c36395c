/*
 * Holds a status code, starting at 0, and an exception for one SqlStatement, each set and read
 * through plain accessors.
 */
package PelvaRia;

class QueryResultHolder {

    private int status;
    private Exception error;
    private SqlStatement query;

    public QueryResultHolder(SqlStatement query) {
        this.query = query;
        this.status = 0;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public int getStatus() {
        return status;
    }

    public Exception getError() {
        return error;
    }
}
