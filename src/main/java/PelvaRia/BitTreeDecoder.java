/*
 * Decodes fixed-width symbols from a RangeDecoder, reading each bit with the probability stored at
 * the tree index formed by the bits read so far.
 */
package PelvaRia;

import java.io.IOException;

public class BitTreeDecoder {
    short[] probs;
    int numBits;

    public BitTreeDecoder(int numBits) {
        this.numBits = numBits;
        probs = new short[1 << numBits];
    }

    public void reset() {
        RangeDecoder.initProbabilities(probs);
    }

    public int decode(RangeDecoder rangeDecoder) throws IOException {
        int m = 1;
        // m starts at 1 and gains one bit per step; for 3 bits 1,1,0 it goes 1, 3, 7, 14, and
        // subtracting 8 gives 6.
        for (int i = numBits; i != 0; i--)
            m = (m << 1) + rangeDecoder.decodeBit(probs, m);
        return m - (1 << numBits);
    }

    public int decodeReverse(RangeDecoder rangeDecoder) throws IOException {
        int m = 1;
        int symbol = 0;
        for (int i = 0; i < numBits; i++) {
            int bit = rangeDecoder.decodeBit(probs, m);
            m <<= 1;
            m += bit;
            // Bits are placed lowest first, so bits 1,1,0 give 3 here rather than 6.
            symbol |= (bit << i);
        }
        return symbol;
    }

    public static int decodeReverseAt(short[] probs, int startIndex, RangeDecoder rangeDecoder,
                                      int numBits) throws IOException {
        int m = 1;
        int symbol = 0;
        for (int i = 0; i < numBits; i++) {
            // startIndex places this tree inside a larger shared probs array.
            int bit = rangeDecoder.decodeBit(probs, startIndex + m);
            m <<= 1;
            m += bit;
            symbol |= (bit << i);
        }
        return symbol;
    }
}
