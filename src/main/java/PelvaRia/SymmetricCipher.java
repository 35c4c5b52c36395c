/*
 * Set the algorithm, mode, key, IV and input, then call encrypt or decrypt and read getOutput.
 * Each run builds a new AES/CBC/PKCS5Padding cipher, and the output is replaced only when a run
 * succeeds.
 */
package PelvaRia;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs a block cipher over one input. Algorithm 2 is AES; mode 3 is CBC with PKCS#5 padding.
 */
class SymmetricCipher {
    static final int ALGORITHM_AES = 2;
    static final int MODE_CBC = 3;

    private int algorithm;
    private int mode;
    private byte[] input;
    private byte[] iv;
    private byte[] key;
    private byte[] output;

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setInput(byte[] input) {
        this.input = input;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getOutput() {
        return output;
    }

    public void encrypt() throws GeneralSecurityException {
        run(Cipher.ENCRYPT_MODE);
    }

    public void decrypt() throws GeneralSecurityException {
        run(Cipher.DECRYPT_MODE);
    }

    private void run(int opmode) throws GeneralSecurityException {
        // The fields start at 0, so until both are set to these constants, every run throws here.
        if (algorithm != ALGORITHM_AES || mode != MODE_CBC) {
            throw new GeneralSecurityException("Unsupported cipher: algorithm " + algorithm + ", mode " + mode + ".");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(opmode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Encrypting pads to the next 16-byte multiple and always adds at least one byte: 20 bytes
        // give 32, and 16 also give 32. The key must be 16, 24 or 32 bytes and the IV 16, or init
        // throws.
        output = cipher.doFinal(input);
    }
}
