package PelvaRia;

/**
 * A query and the options it runs with.
 */
class QueryRequest {
    private final String query;
    private final QueryOptions2 options;

    public QueryRequest(String query, QueryOptions2 options) {
        this.query = query;
        this.options = options;
    }

    public String getQuery() {
        return query;
    }

    public QueryOptions2 getOptions() {
        return options;
    }
}
