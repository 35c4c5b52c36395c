/*
 * Connector exception thrown by the Cloud SQL rewriting. It passes an empty string as the first
 * argument, plus either a message or a wrapped exception's message and cause.
 */
package PelvaRia;

public class IbmCloudSqlException extends ConnectorException
{

	public IbmCloudSqlException(String msg)
	{
		super("", msg);
	}

	public IbmCloudSqlException(Exception e)
	{
		super("", e.getMessage(), e);
	}
}
