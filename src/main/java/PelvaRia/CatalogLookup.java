/*
 * Reads the Bucket setting on every call. A null or empty value either throws error 300 naming the
 * table or, when the bucket is not required, returns null.
 */
package PelvaRia;

/**
 * Finds the bucket of a table named without one: the connection's Bucket setting.
 */
public class CatalogLookup {
    public static CatalogInfo find(Connection connection, String tableName, boolean required) throws ConnectorException {
        String bucket = connection.getProperty("Bucket");
        if (StringUtils.isNullOrEmpty(bucket)) {
            if (required) {
                throw SqlQueryError.create("300", "The bucket of the table [{0}] is not known. Set the Bucket connection property or name the bucket in the query.", tableName);
            }
            return null;
        }
        return new CatalogInfo(bucket);
    }
}
