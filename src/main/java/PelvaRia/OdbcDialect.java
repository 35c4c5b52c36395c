/*
 * Wraps identifiers in brackets, reports catalogs as supported but schemas and transactions as
 * not, and renders tokens through SqlWriter with this dialect's formatter and flags. convertValue
 * range-checks timestamps before they reach the driver.
 */
package PelvaRia;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * SQL dialect for the JDBC-ODBC bridge driver.
 */
class OdbcDialect extends SqlDialect {

  @Override
  public String getDriverClassName() {
    return "sun.jdbc.odbc.JdbcOdbcDriver";
  }

  @Override
  public String getIdentifierFormat() {
    return "[%s]";
  }

  @Override
  protected SqlDialect newInstance() {
    return new OdbcDialect();
  }

  @Override
  public Object convertValue(Object object, int sqlType) throws SQLException {
    // The year is read in the default time zone. A timestamp before 1753 gives null when
    // isNullOnOutOfRange is set and an exception otherwise; other values pass unchanged. Example:
    // a value in 1700 is rejected.
    if (object instanceof Timestamp) {
      Calendar aDate = Calendar.getInstance();
      aDate.clear();
      aDate.setTimeInMillis(((Timestamp) object).getTime());
      if (aDate.get(Calendar.YEAR) < 1753) {
        if (isNullOnOutOfRange())
          return null;
        else {
          throw new DriverSqlException(FormulaException.format("Value [{0}] does not fall within the expected range,", new Object[] { object.toString() }));
        }
      }
    }
    return object;
  }

  @Override
  public boolean supportsSchemas() {
    return false;
  }

  @Override
  public boolean supportsCatalogs() {
    return true;
  }

  @Override
  public boolean supportsTransactions() {
    return false;
  }

  @Override
  public String render(SqlToken aToken) throws Exception {
    return SqlWriter.write(aToken, getFormatter(), getFlags());
  }
}
