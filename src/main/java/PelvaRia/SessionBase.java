/*
 * Tracks whether a session is closed, and on request closes its handle with it.
 */
package PelvaRia;

/**
 * A session over a handle (a connection or any resource).
 */
public class SessionBase {
	private final Object handle;
	private boolean closed = false;

	public SessionBase(Object handle) {
		this.handle = handle;
	}

	/**
	 * Ends the session; with closeHandle set, an AutoCloseable handle is closed too.
	 */
	public void close(boolean closeHandle) {
		// The flag is set first, so the session counts as closed even when closing the handle
		// fails; handles that aren't AutoCloseable are left open.
		closed = true;
		if (closeHandle && handle instanceof AutoCloseable) {
			try {
				((AutoCloseable) handle).close();
			} catch (Exception e) {
				throw new IllegalStateException("The session handle could not be closed.", e);
			}
		}
	}

	public boolean isClosed() {
		return closed;
	}
}
