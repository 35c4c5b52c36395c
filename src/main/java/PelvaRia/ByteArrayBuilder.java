/*
 * Builds bytes on a ByteArrayOutputStream and reads its protected buf and count fields directly to
 * copy slices and cut the buffer back.
 */
package PelvaRia;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A growing byte buffer that can be cut back, plus prefix tests on byte arrays.
 */
class ByteArrayBuilder extends ByteArrayOutputStream {

    /** Appends src[from] up to, not including, src[to]. */
    public void append(byte[] src, int from, int to) {
        // to is exclusive: from 2 to 5 writes 3 bytes. If to is less than from, write throws
        // IndexOutOfBoundsException.
        write(src, from, to - from);
    }

    public int length() {
        return count;
    }

    public void clear() {
        reset();
    }

    /** The buffered bytes from index start to the end. */
    public byte[] bytesFrom(int start) {
        // A start greater than count throws IllegalArgumentException.
        return Arrays.copyOfRange(buf, start, count);
    }

    /** Cuts the buffer back to its first length bytes. */
    public void truncate(int length) {
        if (length < count) {
            // This can only shrink the buffer; a larger length is ignored. Cut bytes stay in buf
            // but are no longer counted, and later writes overwrite them.
            count = length;
        }
    }

    /** Whether data begins with all of prefix. */
    public static boolean startsWith(byte[] data, byte[] prefix) {
        // The length check comes first, so the range comparison never runs past the end of data.
        return data.length >= prefix.length && Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
    }

    /** Whether part, which may be shorter, agrees with the start of whole. */
    public static boolean matchesPrefix(byte[] whole, byte[] part) {
        return startsWith(whole, part);
    }
}
