/*
 * Answers key lookups and checks with fixed results: findRuntimeKey always returns null, and
 * verifyRuntimeKey never returns 0. Neither the product id nor the caller changes the outcome.
 */
package PelvaRia;

/**
 * STAND-IN for the licence service, which is not part of this build. It finds no runtime key and
 * refuses every key it is asked to verify: no setting, date, caller or key passes it.
 */
public class LicenseChecker {
    /** Status: no key was found or given. */
    public static final int NO_KEY = 1;
    /** Status: the key was refused. */
    public static final int REFUSED = 2;

    /**
     * Looks for an installed runtime key. There is none: returns null, with NO_KEY in status[0]
     * when a status array is given.
     */
    public static String findRuntimeKey(int productId, Class<?> caller, int[] status) {
        // The status is written only into a non-null, non-empty array.
        if (status != null && status.length > 0) {
            status[0] = NO_KEY;
        }
        return null;
    }

    /** Verifies a runtime key; 0 would mean accepted, and is never returned. */
    public static int verifyRuntimeKey(int productId, Class<?> caller, String key) {
        // A null or empty key gives NO_KEY; any other key gives REFUSED.
        return key == null || key.isEmpty() ? NO_KEY : REFUSED;
    }
}
