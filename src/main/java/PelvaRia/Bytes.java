/*
 * One shared zero-length byte array, so callers need not create their own; the class cannot be
 * instantiated.
 */
package PelvaRia;

/**
 * Shared byte array constants.
 */
final class Bytes {
    public static final byte[] EMPTY = new byte[0];

    private Bytes() {
    }
}
