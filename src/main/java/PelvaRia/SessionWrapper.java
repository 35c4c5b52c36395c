package PelvaRia;

public class SessionWrapper extends SessionBase {

	private CursorState cursorState = null;
	private ConnectionInfo connectionInfo = null;

	
	
	
	/**
	 * info is kept only if it is a ConnectionInfo. The cursor state is always built from handle.
	 */
	public SessionWrapper(Object info, Object handle) {
		super(handle);
		if (info instanceof ConnectionInfo) {
			connectionInfo = (ConnectionInfo)info;
		}
		cursorState = new CursorState(null, handle);
	}


	@Override
	public void close(boolean closeHandle) {
		// The cursor state is released before the base session closes.
		if (null != cursorState)
			cursorState.release();
		
		super.close(closeHandle);		
	}

	/**
	 * Initialize the connection session.
	 * 
	 * @throws SessionException
	 */
	public void initialize() throws SessionException {
		// Resets the cursor and marks it scrollable and updatable.
		resetState();	
	}
	
	private void resetState() throws SessionException 
	{
		cursorState.reset();
		cursorState.setScrollable(true);
		cursorState.setUpdatable(true);
	}
}
