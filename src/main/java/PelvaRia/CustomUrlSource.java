package PelvaRia;

import java.util.Vector;

/**
 * <P>
 * <code>CustomUrlSource</code> provides a custom source for the URL.
 */
class CustomUrlSource extends UrlSourceBase {
  private LogWriter callback;
  
	public CustomUrlSource(String url, String sourceName, Vector columnNames, LogWriter callback) {
		super(url, sourceName, columnNames);
		
		String oemKey = sourceName.substring("CUSTOM://".length());
		if(oemKey.length() == 0)
			oemKey = "ExampleVendor";
		
		this.callback = callback;
	}

  @Override
	protected void writeLog(int protocol, String message, boolean outgoing) throws Exception {
		// Without a callback, messages are dropped. The outgoing flag is never passed on.
		if(callback != null)
		  callback.logMessage(protocol, message);
	}

  @Override
	protected void onStart() throws Exception {
  }

  @Override
	protected void onFinish() throws Exception {
  }
  
}
