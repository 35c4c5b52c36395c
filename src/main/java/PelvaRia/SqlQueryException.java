/*
 * Empty ConnectorException subclass; it adds no members beyond the default constructor.
 */
package PelvaRia;

public class SqlQueryException extends ConnectorException
{
	
}
