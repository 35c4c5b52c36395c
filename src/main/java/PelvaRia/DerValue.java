/*
 * Parses one DER tag-length-value, copying the content bytes out. children parses that content
 * again as back-to-back values, which is how constructed values are walked.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One DER-encoded value: its tag and content bytes.
 */
class DerValue {
    public int tag;
    public byte[] content;

    DerValue() {
    }

    public DerValue(byte[] data) {
        decode(data);
    }

    public void decode(byte[] data) {
        decode(data, 0);
    }

    /** Reads the value starting at offset and returns the offset just past it. */
    int decode(byte[] data, int offset) {
        // At least the tag byte and the first length byte must be present.
        if (offset + 2 > data.length) {
            throw new IllegalArgumentException("Truncated DER value.");
        }
        tag = data[offset] & 0xFF;
        // Low five bits all set mark a multi-byte tag number, which this reader refuses.
        if ((tag & 0x1F) == 0x1F) {
            throw new IllegalArgumentException("Unsupported DER tag.");
        }
        int pos = offset + 2;
        int length = data[offset + 1] & 0xFF;
        // Long form: the low 7 bits count the big-endian length bytes, so 0x82 0x01 0x00 gives
        // 256. A count of 0 is refused, and at most 3 bytes are read, so the length stays below
        // 2^24.
        if (length >= 0x80) {
            int count = length & 0x7F;
            if (count == 0 || count > 3 || pos + count > data.length) {
                throw new IllegalArgumentException("Invalid DER length.");
            }
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | (data[pos++] & 0xFF);
            }
        }
        // The content must fit inside the buffer, or the value counts as truncated.
        if (pos + length > data.length) {
            throw new IllegalArgumentException("Truncated DER value.");
        }
        content = Arrays.copyOfRange(data, pos, pos + length);
        return pos + length;
    }

    /** The values inside a constructed value's content. */
    List<DerValue> children() {
        List<DerValue> values = new ArrayList<>();
        for (int pos = 0; pos < content.length; ) {
            DerValue value = new DerValue();
            // Each decode returns the offset where the next child starts; a malformed child throws
            // and ends the walk.
            pos = value.decode(content, pos);
            values.add(value);
        }
        return values;
    }
}
