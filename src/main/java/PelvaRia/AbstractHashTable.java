/*
 * Fills a shared 256-entry table once, when the class loads, for subclasses to read.
 */
package PelvaRia;

/**
 * Base of the match-finder hash tables. byteHashes spreads a byte over 32 bits; it is the CRC-32
 * table.
 */
abstract class AbstractHashTable {
    static final int[] byteHashes = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i;
            for (int k = 0; k < 8; k++) {
                // Shift right once, and xor in the constant whenever the bit shifted out was 1.
                r = (r & 1) != 0 ? (r >>> 1) ^ 0xEDB88320 : r >>> 1;
            }
            byteHashes[i] = r;
        }
    }
}
