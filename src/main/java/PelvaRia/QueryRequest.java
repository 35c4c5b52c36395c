/*
 * Keeps a query's text together with its QueryOptions, unchanged, for the code that runs it.
 */
package PelvaRia;

/**
 * A query and the options it runs with.
 */
class QueryRequest {
    private final String query;
    private final QueryOptions options;

    public QueryRequest(String query, QueryOptions options) {
        this.query = query;
        this.options = options;
    }

    public String getQuery() {
        return query;
    }

    public QueryOptions getOptions() {
        return options;
    }
}
