/*
 * An unchecked error for bad encrypted or encoded data, carrying a numeric code that getCode
 * returns.
 */
package PelvaRia;

/**
 * An error in encrypted or encoded data, with a numeric code.
 */
class CryptoError extends RuntimeException {
    private final int code;

    public CryptoError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
