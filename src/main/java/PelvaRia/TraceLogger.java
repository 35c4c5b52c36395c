/*
 * Copies traced bytes to one output and writes a bracketed header only when the stream name
 * differs from the previous call's, so back-to-back chunks of one stream share a single header.
 */
package PelvaRia;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the data of named streams to an output, with a "[name]" line each time the stream
 * changes.
 */
class TraceLogger {
  private final OutputStream out;
  private boolean enabled = true;
  /**
   * Null until the first call, so the first call always writes a header.
   */
  private String lastStream = null;

  public TraceLogger(OutputStream out) {
    this.out = out;
  }

  public boolean isEnabled() {
    return enabled && out != null;
  }

  /**
   * Synchronized so that the header and data of one call are not interleaved with another
   * caller's; every call flushes.
   */
  public synchronized void logData(String streamName, byte[] data, int offset, int length) {
    try {
      if (!streamName.equals(lastStream)) {
        out.write(("[" + streamName + "]\r\n").getBytes(StandardCharsets.UTF_8));
        lastStream = streamName;
      }
      out.write(data, offset, length);
      out.flush();
    } catch (IOException e) {
      // A broken log output must not break the traced stream: logging stops instead.
      enabled = false;
    }
  }
}
