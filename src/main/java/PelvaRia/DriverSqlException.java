/*
 * An SQLException subtype that carries only a message, so the driver's own errors can be told
 * apart by type.
 */
package PelvaRia;

import java.sql.SQLException;

/**
 * An SQLException raised by the driver's own checks.
 */
public class DriverSqlException extends SQLException
{
    private static final long serialVersionUID = 1L;

    public DriverSqlException(String message)
    {
        super(message);
    }
}
