/*
 * Tracks whether a cursor may scroll and update, with both flags starting false. reset clears both
 * flags, and it throws once release has been called, which cannot be undone.
 */
package PelvaRia;

/**
 * The cursor of a session over a source, under an optional parent: whether it may scroll and
 * update. A released state can not be reset.
 */
public class CursorState {
	private final Object parent;
	private final Object source;
	private boolean scrollable = false;
	private boolean updatable = false;
	private boolean released = false;

	public CursorState(Object parent, Object source) {
		this.parent = parent;
		this.source = source;
	}

	/**
	 * The flags start false, so reset puts them back to how the constructor left them.
	 */
	public void reset() throws SessionException {
		if (released)
			throw new SessionException("The cursor state has been released.");
		scrollable = false;
		updatable = false;
	}

	public void release() {
		released = true;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}
}
