package PelvaRia;

/**
 * Extracts PEM blocks from a byte array.
 */
class PemBlockParser {
    /**
     * Parses CMS PEM data fed in chunks, keeping marker bytes that span chunk boundaries in the
     * buffer.
     */
    public static final byte[] beginMarker = StringUtils.toBytes("-----BEGIN CMS-----");
    public static final byte[] endMarker = StringUtils.toBytes("-----END CMS-----");
        

    private boolean expectingBegin = true;
    private boolean inBlock = false;

    private byte[] data = null;
    private int offset = 0;
    private int length = 0;

    private ByteArrayBuilder buffer = new ByteArrayBuilder();   

    /**
     * Returns the internal data array currently hold by the parser.
     * 
     * @return the internal data array currently hold by the parser.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Returns the offset from which data is valid.
     * 
     * @return the offset from which data is valid.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * Returns the length of the valid data inside the internal data array.
     * 
     * @return the length of the valid data inside the internal data array.
     */
    public int getLength() {
        return length;
    }

    public boolean isInBlock() {
        return inBlock;
    }

    public byte[] takeBlock() {
        // Inside a block, any buffered bytes must start with the end marker.
        if (this.inBlock && !ByteArrayBuilder.startsWith(this.buffer.toByteArray(), endMarker))
            throw new CryptoError(10000, "Invalid PEM data.");


        // Returns buffered bytes only while the begin marker is still expected, meaning input
        // stopped before a full marker. The parser then stops expecting one.
        if (this.expectingBegin && !this.inBlock && this.buffer.length() > 0) {
            byte[] block = this.buffer.toByteArray();
            this.buffer.clear();

            this.inBlock = false;
            this.expectingBegin = false;

            return block;
        }

        return null;
    }

    /**
     * Process the given input and returns whether there is new data available.
     * The new data can be requested with {@link #getData()}. It's only valid with the offset
     * {@link #getOffset()} and when limited to {@link #getLength()} bytes.
     * 
     * @param stream The input stream to parse.
     * @param offset The offset from which to parse.
     * @param length The length to parse from the offset.
     * @return True, if there is new data available (either a completed PEM block or the block is in
     *         process of processing). False, if no data exists in the PEM block.
     */
    public boolean process(byte[] stream, int offset, int length) {
        boolean hasData = false;

        int position = offset;
        int remaining = length;

        if (expectingBegin) {
            // Reads only as many bytes as the begin marker still lacks, capped at what this chunk
            // holds.
            int bytesToRead = beginMarker.length - buffer.length();
            if (remaining < bytesToRead) {
                bytesToRead = remaining;
            }

            buffer.append(stream, position, position + bytesToRead);

            if (ByteArrayBuilder.matchesPrefix(beginMarker, buffer.toByteArray())) {
                // The full marker has arrived, so the rest of this chunk is block payload and is
                // handled below.
                if (buffer.length() == beginMarker.length) {
                    this.inBlock = true;
                    this.expectingBegin = false;

                    buffer.clear();

                    position += bytesToRead;
                    remaining -= bytesToRead;

                    hasData = true;

                    this.data = stream;
                    this.offset = position;
                    this.length = remaining;

                    // Drop down to the processing of the in block
                } else {
                    // The begin marker has only been partially received so far.
                    this.data = Bytes.EMPTY;
                    this.length = 0;
                    this.offset = 0;

                    return true;
                }
            } else {
                // Input that does not open with the begin marker is passed through as plain data.
                // The begin marker is never looked for again.
                this.expectingBegin = false;

                // Not a PEM block
                if (bytesToRead == buffer.length()) {
                    hasData = false;
                    
                } else {
                    buffer.append(stream, position + bytesToRead, position + remaining);
                    this.data = buffer.toByteArray();
                    this.offset = 0;
                    this.length = this.data.length;

                    hasData = true;
                }
                
                buffer.clear();
            }
        }

        if (inBlock) {
            // Handle the end marker case that ends over a stream block
            if (buffer.length() > 0) {
                // A non-empty buffer here holds a partial end marker from an earlier chunk, so
                // this whole chunk is appended to it.
                buffer.append(stream, position, position + remaining);

                // Only whitespace may follow the end marker. The buffer is then cut back to the
                // marker alone.
                if (buffer.length() > endMarker.length) {
                    byte[] endBlock = buffer.bytesFrom(endMarker.length);
                    for (int i = 0; i < endBlock.length; i++)
                        if (endBlock[i] != ' ' && endBlock[i] != '\t' && endBlock[i] != '\r' && endBlock[i] != '\n')
                            throw new CryptoError(10000, "Invalid PEM data.");

                    buffer.truncate(endMarker.length);
                }
                this.data = Bytes.EMPTY;
                this.offset = 0;
                this.length = 0;
                return true;
            }

            // This is the lazy approach... find the first occurrence of the '-' sign that may be a
            // potential end marker start.
            for (int i = Math.max(position, position + remaining - endMarker.length - 8); i < position + remaining; i++) {
                if (stream[i] == '-') {
                    buffer.append(stream, i, position + remaining);

                    if (buffer.length() > endMarker.length) {
                        byte[] endBlock = buffer.bytesFrom(endMarker.length);
                        for (int a = 0; a < endBlock.length; a++)
                            if (endBlock[a] != ' ' && endBlock[a] != '\t' && endBlock[a] != '\r' && endBlock[a] != '\n')
                                throw new CryptoError(10000, "Invalid PEM data.");

                        buffer.truncate(endMarker.length);
                    }

                    this.data = stream;
                    this.offset = position;
                    // The payload ends just before the '-'. From the '-' onward, bytes are kept in
                    // the buffer as a possible end marker.
                    this.length = i - position;
                    return true;
                }
            }

            // No end marker in this chunk: all of it is block payload.
            this.data = stream;
            this.offset = position;
            this.length = remaining;
            return true;
        }

        return hasData;
    }

   

}
