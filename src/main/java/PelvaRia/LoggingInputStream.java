/*
 * Wraps an InputStream and sends every byte read to a TraceLogger under a stream name, after
 * logging an optional header block at construction. Reads, available and close go to the wrapped
 * stream. Logging happens only when a logger is present and enabled.
 */
package PelvaRia;

import java.io.IOException;
import java.io.InputStream;

class LoggingInputStream extends InputStream
{
	private String streamName = "";
	private TraceLogger logger = null;
	private InputStream is = null;

	public LoggingInputStream(InputStream is, TraceLogger logger, String streamName, String header)
	{
		this.is = is;
		this.logger = logger;

		if (streamName == null) streamName = "";
		this.streamName = streamName;

		this.logHeader(header);
	}

	public int available() throws IOException
	{
		return is.available();
	}

	public int read() throws IOException
	{
		int c = is.read();
		if (c != -1)
		{
			byte[] buf = new byte[1];
			// The int is masked to one byte; end of stream (-1) logs nothing.
			buf[0] = (byte)(c & 0xFF); 
			this.logBytes(buf, 0, buf.length);
		}

		return c;
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		int c = is.read(b, off, len);
		// Only the bytes actually read are logged; a result of 0 or -1 logs nothing.
		if (c > 0)
		{
			this.logBytes(b, off, c);
		}

		return c;
	}

	public void close() throws IOException
	{
		is.close();
	}

	private void logHeader(String headers)
	{
		if (logger != null && logger.isEnabled())
		{
			if (headers == null || headers.length() == 0) return;

			// Headers are padded to end with a blank line: "A: 1" becomes "A: 1\r\n\r\n", and "A:
			// 1\r\n" gets one more CRLF.
			if (!headers.endsWith("\r\n\r\n"))
			{
				if (headers.endsWith("\r\n"))
					headers += "\r\n";
				else {
					headers += "\r\n\r\n";
				}
			}

			byte[] data = StringUtils.toBytes(headers);
			logger.logData(streamName, data, 0, data.length);
		}
	}

	private void logBytes(byte[] b, int off, int len)
	{
		if (logger != null && logger.isEnabled())
		{
			logger.logData(streamName, b, off, len);
		}
	}
}
