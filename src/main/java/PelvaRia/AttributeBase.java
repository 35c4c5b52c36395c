/*
 * Gives directory attribute values the fixed ISO8859_1 encoding; subclasses may override it.
 */
package PelvaRia;

/**
 * Base of directory attributes.
 */
public class AttributeBase implements Cloneable {

  /** The encoding of attribute values before LDAP version 3. */
  public String getEncoding() {
    return "ISO8859_1";
  }
}
