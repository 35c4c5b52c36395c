/*
 * Turns a java.sql.Types code into a lower-case JDBCType name, with an optional length suffix for
 * sized character and binary types.
 */
package PelvaRia;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * SQL names of java.sql.Types codes.
 */
class TypeNames {
    /** The type's name in lower case, with "(length)" for a sized character or binary type when withLength. */
    static String format(int dataType, int length, Boolean withLength) {
        String name;
        try {
            name = JDBCType.valueOf(dataType).getName().toLowerCase();
        } catch (IllegalArgumentException ex) {
            // A code that JDBCType does not know gives "other" instead of an exception.
            name = JDBCType.OTHER.getName().toLowerCase();
        }
        boolean sized = dataType == Types.CHAR || dataType == Types.VARCHAR || dataType == Types.NCHAR
                || dataType == Types.NVARCHAR || dataType == Types.BINARY || dataType == Types.VARBINARY;
        // withLength is a Boolean, so null counts as false; (VARCHAR, 40, true) gives
        // "varchar(40)", while (VARCHAR, 0, true) gives plain "varchar".
        return Boolean.TRUE.equals(withLength) && sized && length > 0 ? name + "(" + length + ")" : name;
    }
}
