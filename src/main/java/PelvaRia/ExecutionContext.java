/*
 * Pairs a statement with the connection it runs on; CoreConnection.execute reads the statement
 * back from it.
 */
package PelvaRia;

/**
 * A statement to execute and the connection it runs on.
 */
public class ExecutionContext {
    private final CatalogCapabilities connection;
    private final QueryStatement statement;

    public ExecutionContext(CatalogCapabilities connection, QueryStatement statement) {
        this.connection = connection;
        this.statement = statement;
    }

    public CatalogCapabilities getConnection() {
        return connection;
    }

    public QueryStatement getStatement() {
        return statement;
    }
}
