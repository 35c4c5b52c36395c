/*
 * Pairs a statement with the child collection it depends on. Both are fixed at construction and
 * returned as given.
 */
package PelvaRia;

/**
 * A query to run, with the child nodes whose results it depends on (null: none).
 */
public class QueryPlan
{
    private final SelectStatement statement;
    private final ChildCollection dependents;

    public QueryPlan(SelectStatement statement, ChildCollection dependents)
    {
        this.statement = statement;
        this.dependents = dependents;
    }

    public SelectStatement getStatement()
    {
        return statement;
    }

    public ChildCollection getDependents()
    {
        return dependents;
    }
}
