package PelvaRia;

public class SessionWrapper extends SessionBase {

	private CursorState cursorState = null;
	private ConnectionInfo connectionInfo = null;

	
	
	
	/**
	 * arg1 is kept only if it is a ConnectionInfo. The cursor state is always built from arg2.
	 */
	public SessionWrapper(Object arg1, Object arg2) {
		super(arg2);
		if (arg1 instanceof ConnectionInfo) {
			connectionInfo = (ConnectionInfo)arg1;
		}
		cursorState = new CursorState(null, arg2);
	}


	@Override
	public void close(boolean arg0) {
		// The cursor state is released before the base session closes.
		if (null != cursorState)
			cursorState.release();
		
		super.close(arg0);		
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
