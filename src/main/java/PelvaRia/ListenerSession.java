/*
 * Serves one socket on its own thread. run reads up to 4096 bytes at a time, passes a fresh copy
 * of each chunk to onDataReceived, and ends through onDisconnected, which closes the socket.
 * Subclasses may override onDataReceived and reply through send. Traces and errors go to the
 * owning MllpListener.
 */
package PelvaRia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * One accepted connection of a listener: run() reads the socket and hands each chunk to
 * onDataReceived until the peer closes, the read times out or the session is closed.
 */
abstract class ListenerSession implements Runnable {
  protected static final byte[] defaultData = new byte[0];

  protected final Object lock = new Object();
  private final MllpListener owner;
  private final Socket socket;
  private final Object remoteAddress;
  private final String sessionId;

  protected ListenerSession(MllpListener owner, Socket socket, Object remoteAddress, String sessionId) {
    this.owner = owner;
    this.socket = socket;
    this.remoteAddress = remoteAddress;
    this.sessionId = sessionId;
  }

  public String getSessionId() {
    return sessionId;
  }

  public Object getRemoteAddress() {
    return remoteAddress;
  }

  /** Traces the chunk; eol tells whether the chunk ended a line (not used in raw mode). */
  public void onDataReceived(byte[] someData, boolean eol) {
    owner.logData(sessionId, someData);
  }

  protected void send(byte[] data) throws IOException {
    // Locking on the socket keeps replies written from different threads from interleaving on the
    // stream.
    synchronized (socket) {
      OutputStream out = socket.getOutputStream();
      out.write(data);
      out.flush();
    }
  }

  /** A failure while handling data ends the connection. */
  protected void handleError(Exception e) {
    // The error is added to the listener's error list with code -1 before the socket closes.
    owner.fireError(sessionId, -1, String.valueOf(e));
    close();
  }

  public void onDisconnected(int errorCode, String anErrorMessage) {
    // Code 0 marks an orderly end of stream and is not logged; any other code logs the message
    // first.
    if (errorCode != 0) {
      owner.logInfo(sessionId, "Disconnected: " + anErrorMessage);
    }
    close();
  }

  public void close() {
    try {
      // Closing a socket that is already closed does nothing, so close can follow handleError or
      // onDisconnected. Any exception from close is ignored.
      socket.close();
    } catch (IOException ignored) {
    }
  }

  @Override
  public void run() {
    byte[] buffer = new byte[4096];
    try {
      InputStream in = socket.getInputStream();
      int n;
      // A read returns -1 once the peer closes. A read timeout or a close from another thread
      // throws instead and ends the loop through the catch.
      while ((n = in.read(buffer)) >= 0) {
        if (n > 0) {
          // Copying gives each call its own array, since the next read reuses the buffer.
          onDataReceived(Arrays.copyOf(buffer, n), false);
        }
      }
      onDisconnected(0, "");
    } catch (IOException e) {
      onDisconnected(1, String.valueOf(e.getMessage()));
    }
  }
}
