/*
 * Adapts a CoreConnection to java.sql.Connection. Only statement creation, close and the closed
 * state reach the core. Every other JDBC method throws SQLFeatureNotSupportedException, or
 * SQLClientInfoException for setClientInfo, so code that relies on transactions, metadata or
 * prepared statements fails at once instead of getting defaults.
 */
package cdata.jdbc.ibmcloudsqlquery;

import PelvaRia.CoreConnection;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The JDBC connection over a CoreConnection. Statements run SQL through it; the JDBC features
 * that no statement needs are not supported.
 */
public class IBMCloudSQLQueryConnection implements Connection {
  /**
   * Final: this connection always wraps the CoreConnection it was built with.
   */
  private final CoreConnection core;
  /**
   * Driver and properties are set together by setDriver after construction and stay null until
   * then.
   */
  private Driver driver;
  private Properties driverProperties;
  /**
   * Null until setUrl is called.
   */
  private String url;

  public IBMCloudSQLQueryConnection(CoreConnection core) {
    this.core = core;
  }

  public CoreConnection getCoreConnection() {
    return core;
  }

  /** The driver that opened this connection and the settings it was given as Properties. */
  public void setDriver(Driver driver, Properties properties) {
    this.driver = driver;
    this.driverProperties = properties;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Builds a new exception on each call, so each stack trace shows the method that threw; the
   * statement class uses the same factory.
   */
  static SQLFeatureNotSupportedException unsupported() {
    return new SQLFeatureNotSupportedException("Not supported.");
  }

  @Override
  public Statement createStatement() throws SQLException {
    // The check reads the core's state, so a core closed through another holder also blocks new
    // statements.
    if (core.isClosed()) {
      throw new SQLException("The connection is closed.");
    }
    // The statement keeps this connection and reaches the core through getCoreConnection.
    return new IBMCloudSQLQueryStatement(this);
  }

  @Override
  public void close() throws SQLException {
    // Only the core is closed here; statements made from this connection keep their own closed
    // flags.
    core.close();
  }

  @Override
  public boolean isClosed() throws SQLException {
    // Reads the core on every call, so nothing is cached here.
    return core.isClosed();
  }

  @Override
  public boolean getAutoCommit() throws SQLException {
    // Auto-commit, read-only and isolation queries throw instead of reporting defaults, so a
    // caller that probes them must catch SQLFeatureNotSupportedException.
    throw unsupported();
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    throw unsupported();
  }

  @Override
  public int getTransactionIsolation() throws SQLException {
    throw unsupported();
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    // Even warnings throw instead of returning null.
    throw unsupported();
  }

  @Override
  public void clearWarnings() throws SQLException {
    throw unsupported();
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    // isWrapperFor and unwrap both throw, so getCoreConnection is the only way to reach the core.
    throw unsupported();
  }

  @Override
  public PreparedStatement prepareStatement(String sql) throws SQLException {
    // Only plain statements exist: every prepareStatement and prepareCall form throws, so values
    // have to be written into the SQL text.
    throw unsupported();
  }

  @Override
  public CallableStatement prepareCall(String sql) throws SQLException {
    throw unsupported();
  }

  @Override
  public String nativeSQL(String sql) throws SQLException {
    throw unsupported();
  }

  @Override
  public void setAutoCommit(boolean autoCommit) throws SQLException {
    throw unsupported();
  }

  /**
   * No transactions: commit, rollback and setAutoCommit all throw, so the commit mode cannot be
   * read or changed.
   */
  @Override
  public void commit() throws SQLException {
    throw unsupported();
  }

  @Override
  public void rollback() throws SQLException {
    throw unsupported();
  }

  @Override
  public DatabaseMetaData getMetaData() throws SQLException {
    // There is no DatabaseMetaData, so tables cannot be listed through JDBC metadata.
    throw unsupported();
  }

  @Override
  public void setReadOnly(boolean readOnly) throws SQLException {
    throw unsupported();
  }

  @Override
  public void setCatalog(String catalog) throws SQLException {
    throw unsupported();
  }

  @Override
  public String getCatalog() throws SQLException {
    throw unsupported();
  }

  @Override
  public void setTransactionIsolation(int level) throws SQLException {
    throw unsupported();
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    // Only the no-argument createStatement works; asking for a result set type or concurrency
    // throws, even for the default values.
    throw unsupported();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    throw unsupported();
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    throw unsupported();
  }

  @Override
  public Map<String, Class<?>> getTypeMap() throws SQLException {
    throw unsupported();
  }

  @Override
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    throw unsupported();
  }

  @Override
  public void setHoldability(int holdability) throws SQLException {
    throw unsupported();
  }

  @Override
  public int getHoldability() throws SQLException {
    throw unsupported();
  }

  /**
   * Savepoints throw like the other transaction calls.
   */
  @Override
  public Savepoint setSavepoint() throws SQLException {
    throw unsupported();
  }

  @Override
  public Savepoint setSavepoint(String name) throws SQLException {
    throw unsupported();
  }

  @Override
  public void rollback(Savepoint savepoint) throws SQLException {
    throw unsupported();
  }

  @Override
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    throw unsupported();
  }

  @Override
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    throw unsupported();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    throw unsupported();
  }

  @Override
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    throw unsupported();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    throw unsupported();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    throw unsupported();
  }

  @Override
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    throw unsupported();
  }

  /**
   * The LOB and SQLXML factories all throw.
   */
  @Override
  public Clob createClob() throws SQLException {
    throw unsupported();
  }

  @Override
  public Blob createBlob() throws SQLException {
    throw unsupported();
  }

  @Override
  public NClob createNClob() throws SQLException {
    throw unsupported();
  }

  @Override
  public SQLXML createSQLXML() throws SQLException {
    throw unsupported();
  }

  @Override
  public boolean isValid(int timeout) throws SQLException {
    // isValid throws instead of answering; isClosed, which reads the core, is the check that
    // works.
    throw unsupported();
  }

  @Override
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    // The interface declares SQLClientInfoException here, so unsupported() cannot be used; the
    // null map gives no per-property failure details.
    throw new SQLClientInfoException("Not supported.", null);
  }

  @Override
  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    throw new SQLClientInfoException("Not supported.", null);
  }

  @Override
  public String getClientInfo(String name) throws SQLException {
    throw unsupported();
  }

  @Override
  public Properties getClientInfo() throws SQLException {
    throw unsupported();
  }

  @Override
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    throw unsupported();
  }

  @Override
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    throw unsupported();
  }

  @Override
  public void setSchema(String schema) throws SQLException {
    // Schema and catalog cannot be switched through the connection.
    throw unsupported();
  }

  @Override
  public String getSchema() throws SQLException {
    throw unsupported();
  }

  @Override
  public void abort(Executor executor) throws SQLException {
    // abort and the network timeout calls throw, so no timeout can be set through this connection.
    throw unsupported();
  }

  @Override
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    throw unsupported();
  }

  @Override
  public int getNetworkTimeout() throws SQLException {
    throw unsupported();
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    throw unsupported();
  }
}
