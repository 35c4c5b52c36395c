/*
 * Receives operation outcomes: result codes with messages or details, formatted flags, named byte
 * output and plain messages.
 */
package PelvaRia;

public interface ResultSink {
    void reportCode(int resultCode, String message);

    void reportCodeDetail(int resultCode, String message, String messageDetail);

    void reportFlags(String detailsFormat, boolean[] flags);

    void reportBytes(byte[] output, String name, String baseDir, String id, boolean[] flags);

    void reportMessage(String content);
}
