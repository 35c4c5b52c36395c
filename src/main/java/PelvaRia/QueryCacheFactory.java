/*
 * Hands out one QueryCache per connection, kept in the connection's state store under the
 * "querycache" attribute. The first request builds the cache from the QueryCachingLevel property,
 * which is matched case-insensitively and defaults to "local". It initializes the cache with the
 * connection and properties before storing it, and later calls return the stored instance.
 */
package PelvaRia;

public class QueryCacheFactory
{
    public static QueryCache getQueryCache(final Connection connection, final PropertyBag commandProperties) throws ConnectorException {
        final ServiceInstance state = StateHelper.getStoreFromConnection(connection);
        if (state.getAttribute("querycache") != null) {
            return (QueryCache) state.getAttribute("querycache");
        }
        return createQueryCache(connection, commandProperties);
    }
    
    private static QueryCache createQueryCache(final Connection connection, final PropertyBag connectionProperties) throws ConnectorException {
        final ServiceInstance state = StateHelper.getStoreFromConnection(connection);
        if (state.getAttribute("querycache") != null) {
            return (QueryCache) state.getAttribute("querycache");
        }
        // Any value other than "none" or "cloud", including "local" and unrecognized text, selects
        // LocalQueryCache.
        final String cacheLevel = StringHelper.valueOrDefault(connectionProperties.getProperty("QueryCachingLevel"), "local").toLowerCase();
        QueryCache newCache;
        if ("none".equals(cacheLevel)) {
            newCache = new NoCache();
        }
        else if ("cloud".equals(cacheLevel)) {
            newCache = new CompletedJobCache();
        }
        else {
            newCache = new LocalQueryCache();
        }
        // Initialization runs before the cache is stored, so later callers get a cache that has
        // already been initialized.
        newCache.initialize(connection, connectionProperties);
        state.setAttribute("querycache", newCache);
        return newCache;
    }
}
