/*
 * Wraps an AES engine with a fixed 32-byte key, turning UTF-8 text into encoded ciphertext strings
 * and back. The key comes from the given text decoded as bytes or, failing that, from a password
 * derivation; the choice changes only the name getName reports.
 */
package PelvaRia;

class AesCipher256 extends CryptoScheme {
    private final byte[] key;
    private final AesCipher engine;
    private final boolean useNewFormat;

    private AesCipher256(byte[] key, boolean newFormat) throws Exception {
        engine = new AesCipher();
        this.key = key;
        this.useNewFormat = newFormat;
    }

    public static AesCipher256 fromString(String password) throws Exception {

        // Only the first 32 of the 48 derived bytes become the key; the rest are dropped.
        byte[] pwfull = deriveKey(password, 48);
        byte[] pw = new byte[32];
        System.arraycopy(pwfull, 0, pw, 0, 32);

        return new AesCipher256(pw, false);
    }

    public static AesCipher256 fromStringOrDefault(String v) throws Exception {
        byte[] buf;
        try {
            buf = StringUtils.decodeBytes(v);
            // A null result, fewer than 32 bytes or any exception from decoding falls through to
            // password derivation below; longer input is cut to its first 32 bytes.
            if (buf != null && buf.length >= 32) {
                byte[] pw = new byte[32];
                System.arraycopy(buf, 0, pw, 0, 32);
                return new AesCipher256(pw, true);
            }
        } catch (Exception ex) {
        }

        return fromString(v);
    }

    /**
     * Returns the name of the encryption scheme
     */
    @Override
    public String getName() {
        return useNewFormat ? "AES256PKNEW" : "AES256PK";
    }

    @Override
    public String encrypt(String unenc) throws Exception {
        byte[] data = StringUtils.stringToBytes(unenc, "utf-8");
        data = engine.encrypt(data, key);
        return StringUtils.encodeBytes(data);
    }

    @Override
    public String decrypt(String enc) throws Exception {
        byte[] data = StringUtils.decodeBytes(enc);
        data = engine.decrypt(data, key);
        return StringUtils.bytesToString(data, "utf-8");
    }

    @Override
    public void clear() {
    }
}
