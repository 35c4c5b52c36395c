/*
 * Subclasses turn a parsed query into a request plan. The shared helpers check function names
 * against fixed sets and make aliases that are unique within the process.
 */
package PelvaRia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the rewriters that turn a parsed query into a request plan.
 */
abstract class BaseRewriter
{
    private static final Set<String> AGGREGATES = new HashSet<String>(Arrays.asList("COUNT", "SUM", "AVG", "MIN", "MAX"));
    private static final Set<String> SCALARS = new HashSet<String>(Arrays.asList("UPPER", "LOWER", "LENGTH", "SUBSTRING",
            "TRIM", "CONCAT", "ROUND", "ABS", "COALESCE", "CAST", "YEAR", "MONTH", "DAY", "CURRENT_DATE", "CURRENT_TIMESTAMP"));
    /** Functions of other SQL dialects that the service does not have. */
    private static final Set<String> UNSUPPORTED = new HashSet<String>(Arrays.asList("ISNULL", "GETDATE", "LEN", "CHARINDEX", "DATEADD", "NEWID"));
    /**
     * The counter is static and atomic, so aliases stay unique across all rewriters and threads.
     */
    private static final AtomicInteger aliasCount = new AtomicInteger();

    protected final QueryParser query;

    protected BaseRewriter(QueryParser query)
    {
        this.query = query;
    }

    protected abstract QueryPlan createRequestPlan(QueryParser query, QueryOptions options) throws Exception;

    /** A new alias: the letters of the template followed by a number not given out before. */
    protected static String createAlias(String template)
    {
        // Digits and other non-letters are removed: with the counter at 6, "t_1" becomes "t7".
        return template.replaceAll("[^A-Za-z]", "") + aliasCount.incrementAndGet();
    }

    /** What is known of the called function, or null for a function not known. */
    protected static TableInfo getFunctionInfo(FunctionCall call, QueryParser query)
    {
        // The name is upper-cased, so "count" and "Count" both match the sets.
        String name = call.getName().toUpperCase();
        if (AGGREGATES.contains(name))
            return new TableInfo(name, true, true);
        if (SCALARS.contains(name) || UNSUPPORTED.contains(name))
            return new TableInfo(name, SCALARS.contains(name), false);
        return null;
    }
}
