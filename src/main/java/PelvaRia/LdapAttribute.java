package PelvaRia;

/**
 * LDAP attribute that can decode GUID and SID values through its parent connection.
 *
 */

public class LdapAttribute extends AttributeBase {
  private String name;
  private int dataType;
  private byte[] rawBytes;
  /**
   * Set only by the string constructor. setRawBytes clears it so it never disagrees with rawBytes.
   */
  private String stringValue = null;
  private DirectoryConnection parent;

  /**
   * Creates an empty attribute.
   */
  public LdapAttribute() {
    this("", "", 0);
  }

  /**
   * Creates an attribute with the given name, string value and data type.
   *
   * @param name the name of the attribute.
   * @param value the string value of the attribute.
   * @param dataType the data type of the attribute.
   */
  public LdapAttribute(String name, String value, int dataType) {
    this(name, StringUtils.toBytes(value), dataType);
    // Assigned after delegating, because the chained constructors only take bytes.
    stringValue = value;
  }

  /**
   * Creates an attribute with the given name, value as byte array and data type.
   *
   * @param name the name of the attribute.
   * @param value the byte array value of the attribute.
   * @param dataType the data type of the attribute.
   */
  public LdapAttribute(String name, byte[] value, int dataType) {
    this(null, name, value, dataType);
  }


  /**
   * Creates an attribute with the given parent connection, name, value as byte array and data type.
   *
   * @param parent the parent connection.
   * @param name the name of the attribute.
   * @param value the byte array value of the attribute.
   * @param dataType the data type of the attribute.
   */
  public LdapAttribute(DirectoryConnection parent, String name, byte[] value, int dataType) {
    this.parent = parent;
    this.dataType = dataType;
    this.name = name;
    this.rawBytes = value;
  }

  public int getDataType() {
    return dataType;
  }

  public String getName() {
    return name;
  }

  public byte[] getRawBytes() {
    return rawBytes;
  }

  /**
   * Decodes on every call and leaves rawBytes unchanged.
   */
  public byte[] getDecodedBytes() {
    return decodeBytes(getRawBytes());
  }

  public String getStringValue() {
    return stringValue;
  }

  public void setRawBytes(byte[] value) {
    rawBytes = value;
    stringValue = null;
  }

  public void setParent(DirectoryConnection parent) {
    this.parent = parent;
  }

  private byte[] decodeBytes(byte[] bytes) {
    byte[] decodedBytes = bytes;

    try {
      // Without a parent, a name or any bytes, the raw bytes are returned as they are.
      if (parent != null && !StringUtils.isNullOrEmpty(name) && bytes != null && bytes.length > 0) {
        if (parent.isGuidConversionEnabled() && name.endsWith("GUID")) {
          // convert binary guid to canonical guid format
          String guidString = ByteUtils.toGuidString(bytes);
          decodedBytes = parent.encodeValue(guidString);
        } else if (parent.isSidConversionEnabled() && name.endsWith("Sid") && bytes.length >= 28) {
          int idx = 0;
          String sidString = "S" + "-";
          sidString += bytes[idx++];
          sidString += "-" + bytes[idx++];

          // 6 bytes for the authority
          idx += 6;

          // The authority is not written to the string. The five values at offsets 8, 12, 16, 20
          // and 24 are read as unsigned 4-byte integers.
          sidString += "-" + ByteUtils.readUInt(bytes, idx, 4);
          idx += 4;
          sidString += "-" + ByteUtils.readUInt(bytes, idx, 4);
          idx += 4;
          sidString += "-" + ByteUtils.readUInt(bytes, idx, 4);
          idx += 4;
          sidString += "-" + ByteUtils.readUInt(bytes, idx, 4);
          idx += 4;
          sidString += "-" + ByteUtils.readUInt(bytes, idx, 4);

          decodedBytes = parent.encodeValue(sidString);
        }
      }
    } catch (Exception e) {
    }
    // If any conversion step throws, the raw bytes are returned.
    return decodedBytes;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }


  /**
   * Returns the default encoding for the attribute.
   */
  @Override
  public String getEncoding() {
    // Protocol version 3 or higher uses UTF8. Otherwise the base class encoding applies.
    if (parent != null && parent.getProtocolVersion() >= 3) {
      return "UTF8";
    } else {
      return super.getEncoding();
    }
  }

}
