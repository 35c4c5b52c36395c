/*
 * Receives framed messages on one listener socket session and reports them through the owning
 * MllpListener. Each incoming chunk runs through a four-state machine in receive. It waits for the
 * start block byte, reads a four-byte header to tell an ACK or NAK frame from a message, and
 * passes payload bytes up to the end block. It then checks for the EOL byte and, under version 2,
 * replies with ACK or NAK. Payload goes to an output stream, a file or an in-memory buffer through
 * writeData. State, counters and buffers persist across chunks.
 */
package PelvaRia;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MllpSession extends ListenerSession {
  private String fileName = "";
  private OutputStream outputStream = null;
  /**
   * Collects payload only when neither an output stream nor a file is set; it is cleared at each
   * new start block.
   */
  private ByteArrayBuffer outputData = new ByteArrayBuffer();
  private MllpListener listener = null;

  // Only used for transfers to file.
  private OutputStream fileStream = null;

  /**
   * Absolute time in epoch milliseconds by which more data is expected; -1 means nothing is
   * pending, as between messages.
   */
  private long deadline = -1L;
  /**
   * Payload bytes counted for the current message; -1 until a start block is seen, then reset to
   * 0.
   */
  private long bytesReceived = -1L;
  /**
   * 0 awaits a start block, 1 reads the header, 2 reads payload, 3 expects EOL after the end
   * block.
   */
  private int state = 0;
  private String tag = "";
  private InputStream inputStream = null;
  private byte[] sentinel = defaultData;
  private boolean positiveAck = false;
  private boolean negativeAck = false;

  // Used to support version 2.x style acknowledgements.
  private ByteArrayBuffer pendingBuffer = new ByteArrayBuffer();

  MllpSession(MllpListener listener, Socket aSocket, Object aKey, String aSessionID) {
    super(listener, aSocket, aKey, aSessionID);
    this.listener = listener;
  }

  /**
   * Receive a block of data.
   * 
   * @param someData
   *          the data to be buffered
   */
  @Override
  public void onDataReceived(byte[] someData, boolean eol) {
    // Holding the lock for the whole call means two chunks never run through the state machine at
    // the same time.
    synchronized (lock) {
      super.onDataReceived(someData, eol);

      try {
        // Each chunk pushes the deadline forward by the listener's timeout; a timeout of zero or
        // less leaves it unchanged.
        if (this.listener.getTimeout() > 0) {
          setTimeoutSeconds(this.listener.getTimeout());
        }
        receive(someData);
      } catch (Exception e) {
        // Any failure goes to handleError instead of the caller, including a file write error
        // rethrown from writeData.
        handleError(e);
      }
    }
  }

  private void receive(byte[] someData) throws Exception {
    this.listener.logDebug(getSessionId(), "Receiving " + someData.length + " bytes of data.");

    int i = 0;
    while (i < someData.length) {
      switch (this.state) {
        case 0:
          int sblk = indexOfByte(someData, this.listener.getStartBlock(), i);
          // Bytes before the start block are reported and dropped. Without a start block the rest
          // of the chunk is dropped.
          if (sblk != i) {
            byte[] preblk = ByteUtils.subarray(someData, i, (sblk < 0 ? someData.length : sblk) - i);
            this.listener.fireError(getSessionId(), 671, "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + ByteUtils.toHex(preblk) + ").");
            this.listener.logInfo(getSessionId(), "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " +
              ByteUtils.toHex(preblk) + ").");
            if (sblk < 0) {
              return;
            }
          }
          this.listener.logDebug(getSessionId(), "Received a start block character.");
          this.bytesReceived = 0L;
          this.outputData.clear();
          // i stays on the start block itself, which state 1 reads as the first byte of the
          // four-byte header.
          i = sblk;
          this.state = 1;

          break;
        case 1:
          // A header needs four bytes counted from the start block, and fewer are kept in
          // pendingBuffer. Example: a start block plus two bytes ending one chunk are buffered (3
          // bytes), and a following 10-byte chunk makes 13.
          if (this.pendingBuffer.length() + someData.length - i < 4) {
            this.pendingBuffer.append(ByteUtils.subarray(someData, i, someData.length - i));
            i = someData.length;

            continue;
          }

          // Buffered header bytes are joined with the rest of this chunk, and scanning continues
          // over the joined array from index 0.
          if (this.pendingBuffer.length() > 0) {
            this.pendingBuffer.append(ByteUtils.subarray(someData, i, someData.length - i));
            someData = this.pendingBuffer.toByteArray();
            this.pendingBuffer.clear();

            i = 0;
          }

          // The four bytes are compared with the ACK and NAK frames. A match consumes the whole
          // frame and returns to state 0.
          byte[] startHeader = ByteUtils.subarray(someData, i, 4);
          if (ByteUtils.areEqual(startHeader, getAckBytes())) {
            this.positiveAck = true;
            this.state = 0;
            this.listener.fireAcknowledgement(getSessionId(), true);
            i += 4;
          } else if (ByteUtils.areEqual(startHeader, getNakBytes())) {
            this.negativeAck = true;
            this.state = 0;
            this.listener.fireAcknowledgement(getSessionId(), false);
            i += 4;
          } else {
            this.listener.fireStartOfMessage(getSessionId());

            if (getFileName().length() > 0) {
              this.fileStream = new FileOutputStream(getFileName());
            }

            // Only the start block is skipped, so the three header bytes just compared are read
            // again as payload.
            i++;
            this.state = 2;
          }
          break;
        case 2:
          // Without an end block in this chunk, everything from i is payload and state 2 continues
          // in the next chunk. bytesReceived is the running total passed to fireDataIn.
          int eblk = indexOfByte(someData, this.listener.getEndBlock(), i);
          int count = (eblk < 0 ? someData.length - i : eblk - i);
          byte[] subset = ByteUtils.subarray(someData, i, count);
          this.bytesReceived = (this.bytesReceived + count);
          this.listener.logDebug(getSessionId(), "Received " + count + " bytes of data.");
          this.listener.fireDataIn(getSessionId(), this.bytesReceived, subset);

          // The second argument marks the final piece, which closes an open file stream.
          writeData(subset, (eblk >= 0));

          if (eblk >= 0) {
            this.listener.logDebug(getSessionId(), "Received an end block character.");
            this.state = 3;
          }
          // Resume just past the end block so the next byte is checked as EOL.
          i = eblk >= 0 ? eblk + 1 : someData.length;
          break;
        case 3:
          boolean[] result = { true };
          // A missing EOL is reported but the message is still ended. i is not advanced, so that
          // byte is scanned again in state 0.
          if (someData[i] != this.listener.getEol()) {
            this.listener.fireError(getSessionId(), 671, "An EOL character was not received immediately after the end block character.");
            this.listener.logInfo(getSessionId(), "An EOL character was not received immediately after the end block character.");
            result[ 0 ] = false;
          } else {
            this.listener.logDebug(getSessionId(), "Received an EOL character.");
            i++;
          }
          this.listener.fireEndOfMessage(getSessionId());
          if (this.listener.isVersion2()) {
            this.listener.fireCommit(getSessionId(), result);
            // result is read after fireCommit, so its value at that point decides whether ACK or
            // NAK is sent.
            if (result[ 0 ]) {
              this.listener.logInfo(getSessionId(), "MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK).");
              send(getAckBytes());
            } else {
              this.listener.logInfo(getSessionId(), "MLLP version 2 protocol in use; sending negative commit acknowledgement (NAK).");
              send(getNakBytes());
            }
          }
          this.listener.logInfo(getSessionId(), "Received data successfully.");
          this.state = 0;
      }
    }
    // Clearing the deadline only when idle keeps the timeout running for a partly received frame.
    if (this.state == 0) this.deadline = -1L;
  }

  /**
   * Output goes to the first of three targets: the output stream, an open file stream, or
   * outputData. A failed file write closes and drops the stream before rethrowing. Otherwise the
   * file is closed after the last block.
   */
  private void writeData(byte[] aBuffer, boolean isLastBlock) throws Exception {
    if (getOutputStream() != null) {
      this.listener.logInfo(getSessionId(), "Writing received data to the output stream.");
      getOutputStream().write(aBuffer);
    } else {
      if (this.fileStream != null) {
        try {
          this.listener.logInfo(getSessionId(), "Writing received data to the output file \"" + getFileName() + "\").");
          this.fileStream.write(aBuffer);
        } catch (Exception e) {
          try {
            this.fileStream.close();
          } catch (Exception ignored) {

          } finally {
            this.fileStream = null;
          }
          throw e;
        } finally {
          if ((isLastBlock) && (this.fileStream != null))
            try {
              this.fileStream.close();
            } catch (Exception ignored) {

            } finally {
              this.fileStream = null;
            }
        }
      } else {
        this.listener.logInfo(getSessionId(), "Writing received data to OutputData.");
        this.outputData.append(aBuffer);
      }
    }
  }

  /**
   * Returns to waiting for a start block; buffers and any open file stream are left as they are.
   */
  public void reset() {
    this.deadline = -1L;
    this.bytesReceived = -1L;
    this.state = 0;
  }

  @Override
  public void onDisconnected(int errorCode, String anErrorMessage) {
    super.onDisconnected(errorCode, anErrorMessage);
    // Only a message cut off mid-frame with an open file is reported with code 672, and its file
    // is then closed.
    if ((this.state != 0) && (this.fileStream != null)) {
      this.listener.fireError(getSessionId(), 672, "A network interruption forced the closure of the file stream.");
      try {
        this.fileStream.close();
      } catch (Exception ignored) {

      } finally {
        this.fileStream = null;
      }
    }
  }

  public String getFileName() {
    return this.fileName;
  }

  public OutputStream getOutputStream() {
    return this.outputStream;
  }

  public long getDeadline() {
    return this.deadline;
  }

  /**
   * Example: 30 seconds sets the deadline to the current time plus 30000 ms.
   */
  public void setTimeoutSeconds(long aSecondCount) {
    this.deadline = (System.currentTimeMillis() + aSecondCount * 1000L);
  }

  private int indexOfByte(byte[] aTarget, byte aValue, int aStartIndex) {
    // A null or empty array, or a start past the end, returns -1 just as a missing byte does.
    if ((aTarget == null) || (aTarget.length == 0) || (aStartIndex >= aTarget.length)) {
      return -1;
    }
    int i = aStartIndex;
    for (; i < aTarget.length; i++) {
      if (aTarget[ i ] == aValue) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Frame of start block, the listener's ACK byte, end block and EOL; it is compared in state 1
   * and sent as a version 2 commit reply.
   */
  private byte[] getAckBytes() {
    return new byte[] { this.listener.getStartBlock(), this.listener.getAck(), this.listener.getEndBlock(), this.listener.getEol() };
  }

  private byte[] getNakBytes() {
    return new byte[] { this.listener.getStartBlock(), this.listener.getNak(), this.listener.getEndBlock(), this.listener.getEol() };
  }
}
