/*
 * Holds the read-only settings of a directory connection that its attributes consult, and encodes
 * values to bytes according to the protocol version.
 */
package PelvaRia;

import java.io.UnsupportedEncodingException;

/**
 * The settings of a directory connection that its attributes read: protocol version and whether
 * binary GUID and SID values are turned into their string forms.
 */
public class DirectoryConnection {
  private final int protocolVersion;
  private final boolean guidConversion;
  private final boolean sidConversion;

  public DirectoryConnection(int protocolVersion, boolean guidConversion, boolean sidConversion) {
    this.protocolVersion = protocolVersion;
    this.guidConversion = guidConversion;
    this.sidConversion = sidConversion;
  }

  public int getProtocolVersion() {
    return protocolVersion;
  }

  public boolean isGuidConversionEnabled() {
    return guidConversion;
  }

  public boolean isSidConversionEnabled() {
    return sidConversion;
  }

  /** A value in the protocol's encoding: UTF-8 from version 3, ISO-8859-1 before. */
  public byte[] encodeValue(String value) throws UnsupportedEncodingException {
    // Version 2 and below get ISO-8859-1, in which String.getBytes replaces characters it cannot
    // map with '?'; from version 3 every character is kept in UTF-8.
    return value.getBytes(protocolVersion >= 3 ? "UTF8" : "ISO8859_1");
  }
}
