/*
 * Encrypts and decrypts text with a key derived afresh on every call. encrypt draws a 16-byte
 * salt, derives the key through keyFor, has AesCipher encrypt the UTF-8 bytes, and prepends the
 * salt. decrypt splits the salt back off and repeats the same derivation. The password char array
 * is held for the object's lifetime until clear overwrites it, so later calls derive keys from the
 * blanked characters instead of the password.
 */
package PelvaRia;

import java.util.Arrays;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The "PASSWORD" scheme: each text gets a random salt, and its AES-256 key is derived from the
 * password and that salt with PBKDF2. The result is Base64 of the salt followed by the content blob.
 */
class PasswordCipher extends CryptoScheme {
    private static final int SALT_LENGTH = 16;
    private static final int ITERATIONS = 10000;

    private final char[] password;
    private final AesCipher engine = new AesCipher();

    private PasswordCipher(String password) {
        this.password = password.toCharArray();
    }

    public static PasswordCipher create(String password) {
        return new PasswordCipher(password);
    }

    @Override
    public String getName() {
        return "PASSWORD";
    }

    @Override
    public String encrypt(String plainText) throws Exception {
        RandomBytesGenerator random = new RandomBytesGenerator();
        random.setLength(SALT_LENGTH);
        random.generate();
        byte[] salt = random.getBytes();
        byte[] blob = engine.encrypt(StringUtils.stringToBytes(plainText, "utf-8"), keyFor(salt));
        // Arrays.copyOf pads the salt to the full length, so the salt already sits at offset 0 and
        // only the blob needs copying in after it. For example, a 16-byte salt and a 48-byte blob
        // give 64 bytes before Base64.
        byte[] result = Arrays.copyOf(salt, SALT_LENGTH + blob.length);
        System.arraycopy(blob, 0, result, SALT_LENGTH, blob.length);
        return StringUtils.encodeBytes(result);
    }

    @Override
    public String decrypt(String encryptedText) throws Exception {
        byte[] data = StringUtils.decodeBytes(encryptedText);
        byte[] salt = Arrays.copyOf(data, SALT_LENGTH);
        byte[] blob = Arrays.copyOfRange(data, SALT_LENGTH, data.length);
        return StringUtils.bytesToString(engine.decrypt(blob, keyFor(salt)), "utf-8");
    }

    @Override
    public void clear() {
        Arrays.fill(password, '\0');
    }

    private byte[] keyFor(byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        return factory.generateSecret(new PBEKeySpec(password, salt, ITERATIONS, 256)).getEncoded();
    }
}
