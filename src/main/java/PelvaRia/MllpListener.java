/*
 * Runs an MLLP receiver on a loopback port chosen by the system. A daemon thread accepts
 * connections, and each is served by an MllpSession thread that reports back through the fire and
 * log methods. A session's message is assembled under its session id between fireStartOfMessage
 * and fireEndOfMessage, then queued for nextMessage. Errors collect in a list that getErrors
 * copies. The block and acknowledgement bytes come from the getters here.
 */
package PelvaRia;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Accepts MLLP connections on the loopback interface, one MllpSession on a daemon thread each,
 * and collects the messages they receive. A connection silent past the timeout (30 seconds when
 * none is set) is closed; close() stops the listener and its connections.
 */
public class MllpListener implements AutoCloseable {
  private final ServerSocket server;
  private final boolean version2;
  private final int timeout;
  private final TraceLogger trace;
  private final List<MllpSession> sessions = new ArrayList<MllpSession>();
  /**
   * Message bytes received so far, by session id; an entry lives from the start of a message to
   * its end.
   */
  private final Map<String, ByteArrayBuffer> partial = new HashMap<String, ByteArrayBuffer>();
  /**
   * Unbounded queue of completed messages, filled by session threads and drained by nextMessage.
   */
  private final BlockingQueue<byte[]> messages = new LinkedBlockingQueue<byte[]>();
  private final List<String> errors = new ArrayList<String>();

  /**
   * @param version2 reply ACK/NAK after each message
   * @param timeout seconds a message may take, 0 for none
   * @param trace receives received bytes and log lines, or null
   */
  public MllpListener(boolean version2, int timeout, TraceLogger trace) throws IOException {
    this.version2 = version2;
    this.timeout = timeout;
    this.trace = trace;
    // Port 0 lets the system pick a free port, which getPort reads; the connection backlog is 8.
    this.server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
    Thread t = new Thread(this::acceptLoop, "mllp-accept");
    t.setDaemon(true);
    t.start();
  }

  public int getPort() {
    return server.getLocalPort();
  }

  private void acceptLoop() {
    int count = 0;
    // accept throws once close shuts the server socket, and the loop condition then ends the
    // thread. Any other failure drops only that one connection, and accepting goes on.
    while (!server.isClosed()) {
      try {
        Socket socket = server.accept();
        // The timeout is a socket read timeout: a timeout of 5 allows 5000 ms of silence, and 0
        // allows 30000 ms.
        socket.setSoTimeout((timeout > 0 ? timeout : 30) * 1000);
        // Session ids count up per listener as mllp-1, mllp-2 and so on, and also name the session
        // threads.
        MllpSession session = new MllpSession(this, socket, socket.getRemoteSocketAddress(), "mllp-" + (++count));
        synchronized (sessions) {
          sessions.add(session);
        }
        Thread t = new Thread(session, session.getSessionId());
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        // The server socket was closed.
      }
    }
  }

  /** The next complete message, or null when none arrives within millis. */
  public byte[] nextMessage(long millis) throws InterruptedException {
    // Zero or negative millis returns at once.
    return messages.poll(millis, TimeUnit.MILLISECONDS);
  }

  /** The errors reported so far, as "code: message". */
  public List<String> getErrors() {
    synchronized (errors) {
      // The copy is taken under the lock, so callers can iterate it while sessions keep adding
      // errors.
      return new ArrayList<String>(errors);
    }
  }

  @Override
  public void close() throws IOException {
    // Closing the server first stops new sessions. Closing each socket then makes its blocked read
    // throw, which ends that thread through onDisconnected.
    server.close();
    synchronized (sessions) {
      for (MllpSession session : sessions) {
        session.close();
      }
    }
  }

  public int getTimeout() {
    return timeout;
  }

  public boolean isVersion2() {
    return version2;
  }

  public byte getStartBlock() {
    return 0x0B;
  }

  public byte getEndBlock() {
    return 0x1C;
  }

  public byte getEol() {
    return 0x0D;
  }

  public byte getAck() {
    return 0x06;
  }

  public byte getNak() {
    return 0x15;
  }

  void logData(String sessionId, byte[] data) {
    if (trace != null && trace.isEnabled()) {
      trace.logData(sessionId, data, 0, data.length);
    }
  }

  public void logInfo(String sessionId, String message) {
    // Log lines go to the trace under the session id followed by " log", each ending in CRLF.
    logData(sessionId + " log", (message + "\r\n").getBytes(StandardCharsets.UTF_8));
  }

  public void logDebug(String sessionId, String message) {
    logInfo(sessionId, message);
  }

  public void fireError(String sessionId, int code, String message) {
    synchronized (errors) {
      errors.add(code + ": " + message);
    }
  }

  public void fireAcknowledgement(String sessionId, boolean positive) {
    logInfo(sessionId, positive ? "Received ACK." : "Received NAK.");
  }

  public synchronized void fireStartOfMessage(String sessionId) {
    // Starting a message discards any unfinished bytes of the same session.
    partial.put(sessionId, new ByteArrayBuffer());
  }

  public synchronized void fireDataIn(String sessionId, long total, byte[] data) {
    // Needs an earlier fireStartOfMessage for this session id; without it there is no buffer to
    // append to.
    partial.get(sessionId).append(data);
  }

  public synchronized void fireEndOfMessage(String sessionId) {
    // Removing the buffer means the session's next message must begin with fireStartOfMessage
    // again.
    messages.add(partial.remove(sessionId).toByteArray());
  }

  /** Leaves result[0] as the session found it; the outcome is logged. */
  public void fireCommit(String sessionId, boolean[] result) {
    // Reads result[0] only to log the outcome; the value the session set is not changed.
    logInfo(sessionId, "Commit " + (result[0] ? "accepted." : "refused."));
  }
}
