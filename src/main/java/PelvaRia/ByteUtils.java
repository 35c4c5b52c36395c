/*
 * Static helpers that copy, compare, hex-encode and decode byte arrays.
 */
package PelvaRia;

/**
 * Byte array helpers.
 */
class ByteUtils {
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  /** length bytes of data from offset. */
  public static byte[] subarray(byte[] data, int offset, int length) {
    // A range that runs past the end of data throws ArrayIndexOutOfBoundsException.
    byte[] result = new byte[length];
    System.arraycopy(data, offset, result, 0, length);
    return result;
  }

  public static String toHex(byte[] data) {
    StringBuilder sb = new StringBuilder(data.length * 2);
    for (byte b : data) {
      // The mask removes sign extension: byte -1 gives "FF".
      sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
    }
    return sb.toString();
  }

  public static boolean areEqual(byte[] a, byte[] b) {
    return java.util.Arrays.equals(a, b);
  }

  /** Unsigned little-endian integer of length bytes (at most 8) at offset. */
  public static long readUInt(byte[] data, int offset, int length) {
    long value = 0;
    // The loop starts from the byte with the highest address: bytes 0x34, 0x12 give 0x1234. Beyond
    // 8 bytes, the high bits shift out.
    for (int i = length - 1; i >= 0; i--) {
      value = (value << 8) | (data[offset + i] & 0xFF);
    }
    return value;
  }

  /**
   * A 16-byte binary GUID in canonical form: the first three groups are stored little-endian, the
   * last two in byte order.
   */
  public static String toGuidString(byte[] guid) {
    if (guid.length != 16) {
      throw new IllegalArgumentException("A GUID has 16 bytes, not " + guid.length + ".");
    }
    // Each -1 marks a hyphen. The first four bytes are reversed, then two pairs are swapped, and
    // the last eight are taken in order, giving groups of 8-4-4-4-12 lowercase hex digits.
    int[] order = { 3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15 };
    StringBuilder sb = new StringBuilder(36);
    for (int i : order) {
      if (i < 0) {
        sb.append('-');
      } else {
        sb.append(Character.forDigit((guid[i] >> 4) & 0xF, 16)).append(Character.forDigit(guid[i] & 0xF, 16));
      }
    }
    return sb.toString();
  }
}
