package PelvaRia;

import java.util.Vector;

/**
 * <P>
 * <code>CustomUrlSource</code> provides a custom source for the URL.
 */
class CustomUrlSource extends UrlSourceBase {
  private LogWriter callback;
  
	public CustomUrlSource(String url1, String url2, Vector cols, LogWriter callback) {
		super(url1, url2, cols);
		
		String oemKey = url2.substring("CUSTOM://".length());
		if(oemKey.length() == 0)
			oemKey = "ExampleVendor";
		
		this.callback = callback;
	}

  @Override
	protected void writeLog(int protocol, String message, boolean direction) throws Exception {
		// Without a callback, messages are dropped. The direction flag is never passed on.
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
