package PelvaRia;

/**
 * The object storage side of a connector; its requests go through the connector's Connection.
 */
public class ObjectStorageHelper {
}
