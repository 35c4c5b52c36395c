/*
 * Decodes bits from a range-coded byte stream. It keeps a 32-bit range and code, both treated as
 * unsigned. Each decodeBit splits the range in proportion to an 11-bit probability, adapts that
 * probability toward the decoded bit, and shifts in one more input byte whenever the range falls
 * below 2^24. Callers set their probability arrays with initProbabilities before decoding.
 */
package PelvaRia;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The LZMA range decoder: decodes bits against adaptive 11-bit probabilities.
 */
class RangeDecoder {
    private static final int BIT_MODEL_TOTAL_BITS = 11;
    /**
     * Probabilities run from 0 to 2048; the value stands for the chance of a 0 bit.
     */
    private static final int BIT_MODEL_TOTAL = 1 << BIT_MODEL_TOTAL_BITS;
    private static final int MOVE_BITS = 5;
    /**
     * When the top byte of range is zero, the range has dropped below 2^24 and needs another input
     * byte.
     */
    private static final int TOP_MASK = 0xFF000000;

    private final InputStream in;
    /**
     * All 32 bits set: the full unsigned range at the start.
     */
    private int range = 0xFFFFFFFF;
    private int code = 0;

    /** Reads the five bytes that open a range-coded stream; the first is always 0. */
    public RangeDecoder(InputStream in) throws IOException {
        this.in = in;
        if (readByte() != 0) {
            throw new IOException("Corrupt range-coded data.");
        }
        for (int i = 0; i < 4; i++) {
            // The four bytes after the zero byte form the initial code, most significant byte
            // first.
            code = (code << 8) | readByte();
        }
    }

    /** Sets every probability to one half. */
    public static void initProbabilities(short[] probs) {
        // One half is 1024 out of 2048.
        Arrays.fill(probs, (short) (BIT_MODEL_TOTAL >>> 1));
    }

    /** Decodes one bit with the probability probs[index] and adapts it. */
    public int decodeBit(short[] probs, int index) throws IOException {
        int prob = probs[index];
        // range is shifted unsigned before the multiply, so the bound fits in 32 bits whatever
        // range holds.
        int bound = (range >>> BIT_MODEL_TOTAL_BITS) * prob;
        int bit;
        // Unsigned comparison is needed because code and range may have the top bit set and look
        // negative as int.
        if (Integer.compareUnsigned(code, bound) < 0) {
            range = bound;
            // Moves the probability 1/32 of the way toward 2048; for example, 1024 becomes 1024 +
            // 32 = 1056.
            probs[index] = (short) (prob + ((BIT_MODEL_TOTAL - prob) >>> MOVE_BITS));
            bit = 0;
        } else {
            range -= bound;
            code -= bound;
            // Moves the probability 1/32 of the way toward 0; for example, 1024 becomes 992.
            probs[index] = (short) (prob - (prob >>> MOVE_BITS));
            bit = 1;
        }
        // One byte per bit is enough to bring the range back to at least 2^24 here.
        if ((range & TOP_MASK) == 0) {
            range <<= 8;
            code = (code << 8) | readByte();
        }
        return bit;
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            // Running out of input in the middle of a stream throws instead of decoding garbage.
            throw new EOFException("Range-coded data ends early.");
        }
        return b;
    }
}
