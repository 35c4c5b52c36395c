/*
 * Defines the contract for text encryption schemes: subclasses give a name, encrypt and decrypt
 * strings, and clear themselves. The static create method picks a subclass factory by scheme name
 * and passes it the password. deriveKey turns a password into a key byte array of a fixed size.
 */
package PelvaRia;

public abstract class CryptoScheme {

  public static final byte[] marker = { 0, 0, 0, 0, 0, 0, 0, 0 };

  abstract public String getName();

  abstract public String encrypt(String plainText) throws Exception;

  abstract public String decrypt(String encryptedText) throws Exception;

  abstract public void clear();

  /**
   * Names are matched exactly and case-sensitively. An unrecognised name returns null rather than
   * throwing, and a null name throws from equals. The two AES256PK names pass the password to
   * different AesCipher256 factories.
   */
  public static CryptoScheme create(String name, String password) throws Exception {
    CryptoScheme scheme = null;
    if (name.equals("AES256")) {
      scheme = AesKeyCipher.create(password);
    } else if (name.equals("AES256PK")) {
      scheme = AesCipher256.fromString(password);
    } else if (name.equals("AES256PKNEW")) {
      scheme = AesCipher256.fromStringOrDefault(password);
    } else if (name.equals("PASSWORD")) {
      scheme = PasswordCipher.create(password);
    }
    return scheme;
  }

  /**
   * The result is always exactly keySize bytes, truncated or zero-padded. A 5-byte password
   * with keySize 32 gives those 5 bytes followed by 27 zeros.
   */
  public static byte[] deriveKey(String password, int keySize) throws Exception {
    byte[] passwordBytes = StringUtils.toBytes(password);
    byte[] key = new byte[keySize];
    System.arraycopy(passwordBytes, 0, key, 0, (passwordBytes.length > keySize ? keySize : passwordBytes.length));
    return key;
  }
}
