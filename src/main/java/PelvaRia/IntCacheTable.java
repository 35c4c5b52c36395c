/*
 * Caches int values in three tables of 1024, 65536 and a power-of-two number of slots, each
 * indexed by a hash of a four-byte window. hash sets the current indexes, and the getters and
 * putValue then use them, so hash must run first. fillAll resets every slot.
 */
package PelvaRia;

import java.util.Arrays;

final class IntCacheTable extends AbstractHashTable {
    private final int mask;
    private final int[] firstTable = new int[1024];
    private final int[] secondTable = new int[65536];
    private final int[] thirdTable;
    private int firstIndex = 0;
    private int secondIndex = 0;
    private int thirdIndex = 0;

    // Size of the third table: a power of two of at least 65536 derived from the requested size.
    static int thirdTableSize(int hashSize) {
        // For example, 100000 becomes 99999, smears to 0x1FFFF, then shifts and ORs to 0xFFFF,
        // giving 65536; 300000 gives 262144. A value above 16777216 at that point is halved once.
        hashSize--;
        hashSize |= hashSize >>> 1;
        hashSize |= hashSize >>> 2;
        hashSize |= hashSize >>> 4;
        hashSize |= hashSize >>> 8;
        hashSize = hashSize >>> 1 | 0xFFFF;
        if (hashSize > 16777216) {
            hashSize = hashSize >>> 1;
        }
        return hashSize + 1;
    }

    IntCacheTable(int tableSize) {
        this.thirdTable = new int[thirdTableSize(tableSize)];
        // This works as a mask because the length is a power of two.
        this.mask = this.thirdTable.length - 1;
    }

    // Computes the three table indexes from the four bytes starting at offset.
    void hash(byte[] input, int offset) {
        // The first index depends on bytes 0 and 1, the second on bytes 0 to 2 and the third on
        // all four; offset + 3 must lie inside input.
        int hash1 = byteHashes[0xFF & input[offset]] ^ 0xFF & input[offset + 1];
        this.firstIndex = hash1 & 0x3FF;
        int hash2 = hash1 ^ (0xFF & input[offset + 2]) << 8;
        this.secondIndex = hash2 & 0xFFFF;
        int hash3 = hash2 ^ byteHashes[0xFF & input[offset + 3]] << 5;
        this.thirdIndex = hash3 & this.mask;
    }

    int getFirstValue() {
        return this.firstTable[this.firstIndex];
    }

    int getSecondValue() {
        return this.secondTable[this.secondIndex];
    }

    int getThirdValue() {
        return this.thirdTable[this.thirdIndex];
    }

    void putValue(int value) {
        this.firstTable[this.firstIndex] = value;
        this.secondTable[this.secondIndex] = value;
        this.thirdTable[this.thirdIndex] = value;
    }

    void fillAll(int value) {
        Arrays.fill(this.firstTable, value);
        Arrays.fill(this.secondTable, value);
        Arrays.fill(this.thirdTable, value);
    }
}
