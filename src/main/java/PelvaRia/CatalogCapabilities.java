/*
 * BaseConnector and BaseOperation store a connection under this type so parts can ask about
 * features, the service instance and the SQL engine.
 */
package PelvaRia;

/**
 * What a connection offers to the parts that run on it: its features, its state and its SQL engine.
 */
public interface CatalogCapabilities {
    boolean supports(Feature feature);

    ServiceInstance getServiceInstance();

    CoreConnection getQueryEngine();
}
