/*
 * Hashes the password with SHA-256 to get a 32-byte key. encrypt turns UTF-8 text into bytes,
 * encrypts them with AesCipher and encodes the result as text; decrypt undoes these steps in
 * reverse order. Every call uses the same key array.
 */
package PelvaRia;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * The "AES256" scheme: content encryption under the SHA-256 digest of the password.
 */
class AesKeyCipher extends CryptoScheme {
    private final byte[] key;
    private final AesCipher engine = new AesCipher();

    private AesKeyCipher(byte[] key) {
        this.key = key;
    }

    public static AesKeyCipher create(String password) throws Exception {
        return new AesKeyCipher(MessageDigest.getInstance("SHA-256").digest(StringUtils.toBytes(password)));
    }

    @Override
    public String getName() {
        return "AES256";
    }

    @Override
    public String encrypt(String plainText) throws Exception {
        return StringUtils.encodeBytes(engine.encrypt(StringUtils.stringToBytes(plainText, "utf-8"), key));
    }

    @Override
    public String decrypt(String encryptedText) throws Exception {
        return StringUtils.bytesToString(engine.decrypt(StringUtils.decodeBytes(encryptedText), key), "utf-8");
    }

    @Override
    public void clear() {
        // Zeroes the derived key in place, in the same array that encrypt and decrypt read.
        Arrays.fill(key, (byte) 0);
    }
}
