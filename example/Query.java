/*
 * Opens a JDBC connection from the URL in the first argument, runs the second argument as a query
 * and prints each row as name=value pairs. Try-with-resources closes the result set before the
 * connection.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/** Runs one query through the driver and prints its rows: java Query.java <url> <sql> */
public class Query {
  public static void main(String[] args) throws Exception {
    try (Connection conn = DriverManager.getConnection(args[0]);
        ResultSet rs = conn.createStatement().executeQuery(args[1])) {
      ResultSetMetaData meta = rs.getMetaData();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
          // JDBC columns start at 1, so the " | " separator goes before every column except the
          // first.
          row.append(i > 1 ? " | " : "").append(meta.getColumnName(i)).append("=").append(rs.getString(i));
        }
        System.out.println(row);
      }
    }
  }
}
