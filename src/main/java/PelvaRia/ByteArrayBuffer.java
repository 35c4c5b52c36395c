/*
 * Simpler names over ByteArrayOutputStream: append a whole array, length, and clear.
 */
package PelvaRia;

import java.io.ByteArrayOutputStream;

/**
 * A growable byte buffer.
 */
class ByteArrayBuffer extends ByteArrayOutputStream {

  public void append(byte[] data) {
    write(data, 0, data.length);
  }

  public int length() {
    return size();
  }

  public void clear() {
    reset();
  }
}
