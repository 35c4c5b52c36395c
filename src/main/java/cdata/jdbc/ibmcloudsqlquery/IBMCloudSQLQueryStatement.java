/*
 * Runs a query through the connection's core and copies the whole result into an in-memory
 * CachedRowSet before returning it, so the rows stay readable after the core result is closed.
 * Every column is declared as nullable VARCHAR and holds toString text. execute is executeQuery
 * that returns true, and the last set is kept for getResultSet. All other Statement features throw
 * SQLFeatureNotSupportedException.
 */
package cdata.jdbc.ibmcloudsqlquery;

import PelvaRia.ColumnInfo;
import PelvaRia.QueryResult;

import java.sql.*;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/**
 * Runs SQL on an IBMCloudSQLQueryConnection. The rows of a query are read whole into a
 * CachedRowSet, which is the ResultSet handed back; values are text.
 */
public class IBMCloudSQLQueryStatement implements Statement {
  /**
   * The creating connection: getConnection returns it, and queries reach the core through it.
   */
  private final IBMCloudSQLQueryConnection connection;
  /**
   * Null until the first successful query; each later query replaces it without closing the
   * previous set.
   */
  private ResultSet resultSet;
  /**
   * Set only by close and never cleared, so a closed statement stays closed.
   */
  private boolean closed;

  IBMCloudSQLQueryStatement(IBMCloudSQLQueryConnection connection) {
    this.connection = connection;
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    // Only the statement's own flag is checked here; the connection's closed state is not tested.
    if (closed) {
      throw new SQLException("The statement is closed.");
    }
    try {
      // The query runs in full before any row is copied, so a failure here leaves resultSet
      // unchanged.
      QueryResult result = connection.getCoreConnection().executeQuery(sql);
      ColumnInfo[] columns = result.getColumns();
      CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
      RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
      // The metadata must be in place before any insert, since it defines the columns the insert
      // row has.
      meta.setColumnCount(columns.length);
      for (int i = 0; i < columns.length; i++) {
        // JDBC columns count from 1 and the ColumnInfo array from 0, hence i + 1; both name and
        // label come from the column's name.
        meta.setColumnName(i + 1, columns[i].getName());
        meta.setColumnLabel(i + 1, columns[i].getName());
        // Declared VARCHAR whatever the source type, matching the text stored below.
        meta.setColumnType(i + 1, Types.VARCHAR);
        meta.setColumnTypeName(i + 1, "VARCHAR");
        // Marked nullable because null values are stored through updateNull.
        meta.setNullable(i + 1, ResultSetMetaData.columnNullable);
      }
      rows.setMetaData(meta);
      // Reads the core result to its end, so memory grows with the number of rows.
      while (result.next()) {
        // A row is inserted before the cursor's row, so the cursor goes to the last row first.
        rows.last();
        // moveToInsertRow opens an empty row; insertRow adds it, and moveToCurrentRow goes back to
        // the cursor row for the next pass.
        rows.moveToInsertRow();
        for (int i = 0; i < columns.length; i++) {
          // Values are read by the column's key, which getKey gives separately from the display
          // name used above.
          Object value = result.getObject(columns[i].getKey());
          if (value == null) {
            rows.updateNull(i + 1);
          } else {
            // A non-null value is stored as its toString text, so an Integer 42 becomes "42".
            rows.updateString(i + 1, value.toString());
          }
        }
        rows.insertRow();
        rows.moveToCurrentRow();
      }
      // The copy is complete, so the core result is closed here.
      result.close();
      // Rewinds so the caller's first next() lands on the first row.
      rows.beforeFirst();
      resultSet = rows;
      return rows;
    } catch (SQLException ex) {
      // An SQLException passes through unchanged; any other exception is wrapped, with its message
      // and itself as the cause.
      throw ex;
    } catch (Exception ex) {
      throw new SQLException(ex.getMessage(), ex);
    }
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    // Every SQL text goes through executeQuery, so execute always returns true and the set is then
    // available from getResultSet.
    executeQuery(sql);
    return true;
  }

  @Override
  public ResultSet getResultSet() throws SQLException {
    // Null before any query; otherwise the very object executeQuery returned, so reading from
    // either one moves the same cursor.
    return resultSet;
  }

  @Override
  public int getUpdateCount() throws SQLException {
    // There are no update counts, so the usual loop of getMoreResults and getUpdateCount after
    // execute throws.
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public boolean getMoreResults() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int getMaxRows() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void setMaxRows(int max) throws SQLException {
    // No row limit can be set: the whole result is always copied.
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public Connection getConnection() throws SQLException {
    return connection;
  }

  @Override
  public void close() throws SQLException {
    // Only sets the flag; resultSet is left as it is.
    closed = true;
  }

  @Override
  public boolean isClosed() throws SQLException {
    return closed;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void clearWarnings() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    // Only queries are supported: every executeUpdate form throws.
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int getMaxFieldSize() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void setMaxFieldSize(int max) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void setEscapeProcessing(boolean enable) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int getQueryTimeout() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void setQueryTimeout(int seconds) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void cancel() throws SQLException {
    // cancel throws, so a running query cannot be stopped through the statement.
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void setCursorName(String name) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int getFetchDirection() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void setFetchSize(int rows) throws SQLException {
    // Fetch size cannot be set, since all rows are copied at once anyway.
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int getFetchSize() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int getResultSetConcurrency() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int getResultSetType() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void addBatch(String sql) throws SQLException {
    // Batches are not supported.
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void clearBatch() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int[] executeBatch() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public boolean getMoreResults(int current) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public ResultSet getGeneratedKeys() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void setPoolable(boolean poolable) throws SQLException {
    // The pooling and close-on-completion calls throw like the rest.
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public boolean isPoolable() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public void closeOnCompletion() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw IBMCloudSQLQueryConnection.unsupported();
  }
}
