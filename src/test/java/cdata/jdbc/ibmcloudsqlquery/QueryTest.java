/*
 * Runs end-to-end queries through DriverManager against a local cloud service started by
 * CloudStandIn over a temporary folder. That service serves the bucket objects, runs the jobs and
 * reports how many it has run. Every connection reaches it as its proxy, and each test compares
 * result rows as pipe-joined text. The server, the folder and the job history are shared by all
 * tests, so job counts are always compared with a count taken inside the same test.
 */
package cdata.jdbc.ibmcloudsqlquery;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.CloudStandIn;

/**
 * Data queries and system views through DriverManager, run as jobs against the cloud stand-in.
 */
public class QueryTest {
  /**
   * Shared by every test; started once before them all and stopped once after.
   */
  private static CloudStandIn cloud;
  private static File data;

  @BeforeClass
  public static void start() throws Exception {
    data = Files.createTempDirectory("cloud").toFile();
    File bucket = new File(data, "mybucket");
    bucket.mkdirs();
    // people.csv holds three rows: ann 34 1.50, bob 28 2.25 and cid 41 3.00.
    Files.writeString(new File(bucket, "people.csv").toPath(), "name,age,score\nann,34,1.50\nbob,28,2.25\ncid,41,3.00\n");
    // notes.csv has a quoted field holding a comma and doubled quotes, and an empty field in row
    // 2.
    Files.writeString(new File(bucket, "notes.csv").toPath(), "id,text\n1,\"a, \"\"b\"\"\"\n2,\n");
    // An object without an extension, which the views test describes from its header.
    Files.writeString(new File(bucket, "people").toPath(), "id,note\n1,x\n");
    // A single JSON object with a nested address.
    Files.writeString(new File(bucket, "nested.json").toPath(), "{\"id\":1,\"address\":{\"city\":\"Oslo\",\"zip\":\"0150\"}}\n");
    // Set before start so that listings return at most two keys per page, which the multi-part
    // result test relies on.
    System.setProperty("cloudstandin.maxKeys", "2");
    // Port 0 is passed in, and the URLs take the port to use from getPort.
    cloud = CloudStandIn.start(data, 0);
  }

  @AfterClass
  public static void stop() {
    cloud.stop();
  }

  private static Connection open(String extra) throws SQLException {
    // The extra settings come last, so a test can give a name again, as the ApiKey= and Region=
    // tests do. PollingInterval 0.1 keeps job polling short.
    return DriverManager.getConnection("jdbc:ibmcloudsqlquery:ApiKey=key1;Region=us-south;Bucket=mybucket;"
        + "CloudObjectStorageCRN=crn:cos;PollingInterval=0.1;ProxyServer=127.0.0.1;ProxyPort=" + cloud.getPort()
        + ";SSLServerCert=*;" + extra);
  }

  private static List<String> rows(Connection conn, String sql, String... columns) throws SQLException {
    List<String> out = new ArrayList<String>();
    try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        // Reads the named columns and joins them with |. A SQL NULL comes back from getString as
        // null and is appended as the text null.
        for (String c : columns) sb.append(sb.length() == 0 ? "" : "|").append(rs.getString(c));
        out.add(sb.toString());
      }
    }
    return out;
  }

  /** Every row, each with all its columns in order. */
  private static List<String> all(Connection conn, String sql) throws SQLException {
    List<String> out = new ArrayList<String>();
    try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        // Columns are numbered from 1.
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i == 1 ? "" : "|").append(rs.getString(i));
        out.add(sb.toString());
      }
    }
    return out;
  }

  @Test
  public void dataQueryRunsAsAJob() throws Exception {
    try (Connection conn = open("")) {
      // Only ages 34 and 41 pass age > 30, and the rows are sorted by name.
      assertEquals(List.of("ann|34", "cid|41"),
          rows(conn, "SELECT name, age FROM [mybucket].[people.csv] WHERE age > 30 ORDER BY name", "name", "age"));
    }
  }

  @Test
  public void resultTextKeepsQuotedCommasAndNulls() throws Exception {
    try (Connection conn = open("")) {
      // The quoted field keeps its comma with its quotes undoubled, and the empty field reads as
      // NULL.
      assertEquals(List.of("1|a, \"b\"", "2|null"), rows(conn, "SELECT id, text FROM [mybucket].[notes.csv] ORDER BY id", "id", "text"));
    }
  }

  @Test
  public void queryCachingLevels() throws Exception {
    // Only bob is under 30.
    String sql = "SELECT name FROM [mybucket].[people.csv] WHERE age < 30";
    try (Connection local = open("")) {
      int before = cloud.jobCount();
      assertEquals(List.of("bob"), rows(local, sql, "name"));
      assertEquals(List.of("bob"), rows(local, sql, "name"));
      assertEquals("Local: the same statement runs one job", before + 1, cloud.jobCount());
    }
    try (Connection none = open("QueryCachingLevel=None")) {
      int before = cloud.jobCount();
      rows(none, sql, "name");
      rows(none, sql, "name");
      // With caching off, each execution starts a job.
      assertEquals(before + 2, cloud.jobCount());
    }
    try (Connection cached = open("QueryCachingLevel=Cloud")) {
      int before = cloud.jobCount();
      assertEquals(List.of("bob"), rows(cached, sql, "name"));
      assertEquals("Cloud: a completed job of the service is found", before, cloud.jobCount());
    }
  }

  @Test
  public void tableNamedByJobIdReadsThatJobsResult() throws Exception {
    try (Connection conn = open("")) {
      rows(conn, "SELECT name, age FROM [mybucket].[people.csv] WHERE name = 'ann'", "name");
      // RecentJobs lists the newest job first, so row 0 is the query just run.
      String jobId = rows(conn, "SELECT * FROM RecentJobs", "JobId").get(0);
      int before = cloud.jobCount();
      // A jobid= table reads that job's stored result without starting a new job.
      assertEquals(List.of("ann|34"), rows(conn, "SELECT name, age FROM [mybucket].[jobid=" + jobId + "]", "name", "age"));
      // SELECT * gives just the two columns the job selected.
      assertEquals(List.of("ann|34"), all(conn, "SELECT * FROM [mybucket].[jobid=" + jobId + "]"));
      assertEquals(List.of("34"), all(conn, "SELECT age FROM [mybucket].[jobid=" + jobId + "]"));
      assertEquals(before, cloud.jobCount());
      // a result in more parts than one listing page holds
      File job = new File(data, "parts/jobid=00000000-0000-4000-8000-000000000001");
      job.mkdirs();
      // Three part objects, each with a header and one row, which is one more than a listing page
      // holds.
      for (int i = 0; i < 3; i++)
        Files.writeString(new File(job, "part-0000" + i + "-00000000-0000-4000-8000-00000000000" + i + ".csv").toPath(), "name\npart" + i + "\n");
      assertEquals(List.of("part0"), all(conn, "SELECT name FROM [parts].[jobid=00000000-0000-4000-8000-000000000001]"));
    }
  }

  @Test
  public void jsonObjectsUnionsAndJsonResults() throws Exception {
    try (Connection conn = open("")) {
      // Without a bucket, the table is looked up in the connection's Bucket.
      assertEquals(List.of("1"), all(conn, "SELECT id FROM [nested.json] WHERE id = 1"));
      assertEquals(List.of("1"), all(conn, "SELECT n.id FROM [mybucket].[nested.json] n WHERE n.id = 1"));
      // UNION gives no order, so the rows are sorted before comparing.
      assertEquals(List.of("ann", "cid"), all(conn, "SELECT name FROM [mybucket].[people.csv] WHERE age = 34"
          + " UNION SELECT name FROM [mybucket].[people.csv] WHERE age = 41").stream().sorted().toList());
    }
    try (Connection conn = open("StoreResultsAs=JSON")) {
      // With JSON results, the columns still come back in select-list order.
      assertEquals(List.of("28|bob|2.25"), all(conn, "SELECT age, name, score FROM [mybucket].[people.csv] WHERE age = 28"));
    }
  }

  @Test
  public void failedJobAndEmptyApiKeyGiveTheServicesMessage() throws Exception {
    try (Connection conn = open("")) {
      // A failed job raises SQLException carrying the service's message, which names the column;
      // the check ignores its case.
      conn.createStatement().executeQuery("SELECT nosuchcolumn FROM [mybucket].[people.csv]");
      fail();
    } catch (SQLException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().toUpperCase().contains("NOSUCHCOLUMN"));
    }
    // The empty ApiKey replaces the one in the base URL.
    try (Connection conn = open("ApiKey=")) {
      conn.createStatement().executeQuery("SELECT name FROM [mybucket].[people.csv]");
      fail();
    } catch (SQLException ex) {
      assertTrue(ex.getMessage(), ex.getMessage().contains("Provided API key could not be found."));
    }
  }

  @Test
  public void sysTablesListsObjectsAndGroupsJobResults() throws Exception {
    try (Connection conn = open("")) {
      // Runs one query first so at least one job result exists in the bucket.
      rows(conn, "SELECT name FROM [mybucket].[people.csv]", "name");
      List<String> tables = rows(conn, "SELECT * FROM sys_tables", "TableName", "TableType", "SchemaName");
      // Objects are listed as views, with the bucket as schema.
      assertTrue(tables.toString(), tables.contains("people.csv|VIEW|mybucket"));
      assertTrue(tables.toString(), tables.contains("notes.csv|VIEW|mybucket"));
      // Job results appear once each as jobid= with a 36-character id, never as their part
      // objects.
      assertTrue(tables.toString(), tables.stream().anyMatch(t -> t.matches("jobid=[0-9a-f-]{36}\\|VIEW\\|mybucket")));
      assertFalse(tables.toString(), tables.stream().anyMatch(t -> t.contains("part-")));
    }
  }

  @Test
  public void sysTableColumnsDescribesAnObject() throws Exception {
    // The SqlQueryCRN is given here instead of being looked up.
    try (Connection conn = open("SqlQueryCRN=" + cloud.getSqlQueryCrn())) {
      List<String> columns = rows(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='people.csv'",
          "ColumnName", "DataTypeName", "NumericPrecision", "NumericScale");
      // score is decimal with precision 3 and scale 2, matching values such as 1.50; the other
      // columns have no precision or scale.
      assertEquals(List.of("name|string|null|null", "age|integer|null|null", "score|decimal|3|2"), columns);
      int before = cloud.jobCount();
      // Nested JSON fields are flattened to dotted names, listed here in alphabetical order.
      assertEquals(List.of("address.city", "address.zip", "id"),
          rows(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='nested.json'", "ColumnName"));
      assertEquals(columns, rows(conn, "SELECT * FROM sys_tablecolumns WHERE TableName='people.csv'",
          "ColumnName", "DataTypeName", "NumericPrecision", "NumericScale"));
      // before is taken after the first describe. nested.json then runs one job and the second
      // people.csv describe runs none, so the count grows by 1.
      assertEquals("the stored describe result is read again", before + 1, cloud.jobCount());
    }
  }

  @Test
  public void viewsFindRegionAndCrnAndAnswerTheSelectListAndWhere() throws Exception {
    // Region= empties the region, so the views must find it for the bucket themselves.
    try (Connection conn = open("Region=")) {
      assertEquals(List.of("name|string", "age|integer", "score|decimal"),
          all(conn, "SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName='people.csv'"));
      // The object without an extension is described from its CSV header.
      assertEquals(List.of("id", "note"), all(conn, "SELECT ColumnName FROM sys_tablecolumns WHERE TableName='people'"));
      // The WHERE narrows the result to one table, and the select list to one column.
      assertEquals(List.of("people.csv"), all(conn, "SELECT TableName FROM sys_tables WHERE TableName='people.csv'"));
    }
  }

  @Test
  public void servicesFindTheSqlQueryCrn() throws Exception {
    try (Connection conn = open("")) {
      List<String> services = rows(conn, "SELECT * FROM Services", "Name", "CRN");
      // The service list holds a SQL Query entry whose CRN is the one the server reports.
      assertTrue(services.toString(), services.stream().anyMatch(s -> s.startsWith("SQL Query") && s.endsWith("|" + cloud.getSqlQueryCrn())));
    }
  }

  @Test
  public void recentJobsListsTheJobsRun() throws Exception {
    try (Connection conn = open("")) {
      rows(conn, "SELECT age FROM [mybucket].[people.csv] WHERE name = 'cid'", "age");
      List<String> jobs = rows(conn, "SELECT * FROM RecentJobs", "Status", "Statement");
      assertTrue(jobs.toString(), jobs.get(0).startsWith("completed|SELECT age FROM cos://us-south/mybucket/people.csv"));
    }
  }

  @Test
  public void bucketWithoutRegionIsRefused() throws Exception {
    // Neither Region nor Bucket is given, so the region of the named bucket has to be found, and
    // it cannot be.
    try (Connection conn = DriverManager.getConnection("jdbc:ibmcloudsqlquery:ApiKey=key1;CloudObjectStorageCRN=crn:cos;"
        + "ProxyServer=127.0.0.1;ProxyPort=" + cloud.getPort() + ";SSLServerCert=*")) {
      conn.createStatement().executeQuery("SELECT * FROM sys_tables WHERE SchemaName='nosuchbucket'");
      fail();
    } catch (SQLException ex) {
      assertEquals("A region could not be resolved for this bucket.", ex.getMessage());
    }
  }
}
