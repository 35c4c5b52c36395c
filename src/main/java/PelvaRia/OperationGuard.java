/*
 * Lets an operation run unless the request manager is a ConnectorContext whose state marks the
 * request as metadata-only.
 */
package PelvaRia;

/**
 * Decides whether an operation runs: not for a request that only wants metadata.
 */
public class OperationGuard {
    public static boolean canExecute(RequestManager requestManager) {
        return !(requestManager instanceof ConnectorContext) || !StateHelper.isMetadataRequest((ConnectorContext) requestManager);
    }
}
