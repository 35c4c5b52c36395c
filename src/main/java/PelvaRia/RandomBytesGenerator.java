/*
 * Fills a byte array of the set length from one shared SecureRandom. Call setLength, then
 * generate, then getBytes.
 */
package PelvaRia;

import java.security.SecureRandom;

/**
 * Produces cryptographically strong random bytes of a set length.
 */
class RandomBytesGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    private int length;
    /**
     * Empty until generate runs; getBytes returns this array itself, not a copy.
     */
    private byte[] bytes = new byte[0];

    public void setLength(int length) {
        this.length = length;
    }

    public void generate() {
        // A negative length makes this throw NegativeArraySizeException.
        bytes = new byte[length];
        RANDOM.nextBytes(bytes);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
