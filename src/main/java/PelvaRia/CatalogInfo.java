/*
 * Holds one bucket name, set at construction; CatalogLookup builds it from a connection setting.
 */
package PelvaRia;

/**
 * Where a table lives.
 */
public class CatalogInfo {
    private final String bucket;

    public CatalogInfo(String bucket) {
        this.bucket = bucket;
    }

    public String getBucket() {
        return bucket;
    }
}
