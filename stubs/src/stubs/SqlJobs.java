// Stand-in for the IBM Cloud services used to test the driver: the SQL query jobs, run in H2 over the stored objects.
package stubs;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.*;
import java.sql.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.regex.*;
import java.util.stream.*;
import org.json.JSONArray;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Submitted jobs. Each runs its statement {@code <select> INTO cos://<region>/<bucket>[/<prefix>] [STORED AS CSV|JSON]}
 * in a private in-memory H2 database: each {@code cos://} location of the select becomes a table loaded from that
 * object (or the objects below that folder), {@code DESCRIBE(<location>)} a table of its columns.
 */
final class SqlJobs {
  private static final Pattern INTO =
      Pattern.compile("(?is)(.*?)\\s+INTO\\s+(cos://\\S+?)/?(?:\\s+STORED\\s+AS\\s+(\\w+))?\\s*;?\\s*");
  private static final Pattern LOCATION = Pattern.compile(
      "(?i)[`\"\\[]?cos://([^/\\s`\"\\]]+)/([^/\\s`\"\\]]+)/([^\\s`\"\\]),;]+)[`\"\\]]?(?:\\s+STORED\\s+AS\\s+(\\w+))?");
  private static final Pattern DESCRIBE = Pattern.compile("(?i)DESCRIBE\\s*\\(([^)]*)\\)");
  private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

  /** One job, as the jobs API reports it. */
  static final class Job {
    final String id = UUID.randomUUID().toString();
    final String statement;
    final String userId;
    final long submitTime = System.currentTimeMillis();
    volatile String status = "queued";
    volatile String location;
    volatile String error;
    volatile long endTime;
    volatile int rows;

    Job(String statement, String userId) {
      this.statement = statement;
      this.userId = userId;
    }

    JSONObject toJson() {
      String st = status;
      JSONObject o = new JSONObject().put("job_id", id).put("status", st).put("statement", statement)
          .put("user_id", userId).put("submit_time", CloudStandIn.isoTime(submitTime));
      if (st.equals("completed") || st.equals("failed")) {
        o.put("end_time", CloudStandIn.isoTime(endTime));
      }
      if (st.equals("completed")) {
        o.put("resultset_location", location).put("rows_returned", rows);
      }
      if (st.equals("failed")) {
        o.put("error", "SQL execution failed").put("error_message", error);
      }
      return o;
    }
  }

  /** Rows read from an object: column names, and per row one value (String, or JSON for nested data) a column. */
  private record Table(List<String> columns, List<Object[]> rows) {
    List<Object> column(int i) {
      return rows.stream().map(r -> r[i]).collect(Collectors.toList());
    }
  }

  private interface Replacer {
    String apply(Matcher m) throws Exception;
  }

  private final CloudStandIn store;
  private final ExecutorService pool;
  private final List<Job> jobs = new ArrayList<>();

  SqlJobs(CloudStandIn store, ExecutorService pool) {
    this.store = store;
    this.pool = pool;
  }

  synchronized int count() {
    return jobs.size();
  }

  synchronized Job submit(String statement, String userId) {
    Job job = new Job(statement, userId);
    jobs.add(job);
    pool.execute(() -> run(job));
    return job;
  }

  synchronized Job find(String id) {
    return jobs.stream().filter(j -> j.id.equals(id)).findFirst().orElse(null);
  }

  /** The newest jobs first, at most max of them. */
  synchronized List<Job> recent(int max) {
    List<Job> list = new ArrayList<>(jobs);
    Collections.reverse(list);
    return list.subList(0, Math.min(max, list.size()));
  }

  private void run(Job job) {
    job.status = "running";
    String status = "failed";
    // The driver class is called directly: DriverManager may not see it from a plugin's or test runner's class loader.
    try (Connection db = new org.h2.Driver().connect(
        "jdbc:h2:mem:;MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", new Properties())) {
      // The select runs in H2's MySQL mode, not in the Spark SQL of the SQL Query service, so
      // syntax and functions that only Spark SQL knows fail here.
      Matcher into = INTO.matcher(job.statement);
      if (!into.matches()) {
        throw new IllegalArgumentException("The statement needs a clause INTO cos://<region>/<bucket>[/<prefix>].");
      }
      // Only CSV and JSON results are written here, while the SQL Query service also stores
      // results as PARQUET, ORC or AVRO.
      String format = into.group(3) == null ? "CSV" : into.group(3).toUpperCase();
      if (!format.equals("CSV") && !format.equals("JSON")) {
        throw new IllegalArgumentException("Results can be stored as CSV or JSON here, not " + format + ".");
      }
      String[] target = (into.group(2).substring(6) + "//").split("/", 3);
      checkBucket(target[0], target[1]);
      String prefix = target[2].replaceAll("/+$", "");
      String folder = (prefix.isEmpty() ? "" : prefix + "/") + "jobid=" + job.id;
      int[] tables = {0};
      String sql = replace(DESCRIBE, into.group(1), m -> {
        Matcher loc = LOCATION.matcher(m.group(1));
        if (!loc.find()) {
          throw new IllegalArgumentException("DESCRIBE needs a cos:// location: " + m.group());
        }
        return load(db, "t" + ++tables[0], describe(read(loc)));
      });
      sql = replace(LOCATION, sql, m -> load(db, "t" + ++tables[0], read(m)));
      try (ResultSet rs = db.createStatement().executeQuery(sql)) {
        write(target[1], folder + "/part-00000-" + UUID.randomUUID() + "-c000." + format.toLowerCase(),
            results(rs, format.equals("JSON"), job));
        write(target[1], folder + "/_SUCCESS", new byte[0]);
      }
      job.location = "cos://" + target[0] + "/" + target[1] + "/" + folder;
      status = "completed";
    } catch (Exception e) {
      String msg = String.valueOf(e.getMessage());
      job.error = msg.contains("; SQL statement:") ? msg.substring(0, msg.indexOf("; SQL statement:")) : msg;
    }
    job.endTime = System.currentTimeMillis();
    job.status = status;
  }

  private static String replace(Pattern p, String text, Replacer r) throws Exception {
    Matcher m = p.matcher(text);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      m.appendReplacement(sb, Matcher.quoteReplacement(r.apply(m)));
    }
    return m.appendTail(sb).toString();
  }

  /** A location names the bucket's region, short (us-south) or as endpoint host (s3.us-south.cloud-...). */
  private void checkBucket(String region, String bucket) throws Exception {
    String actual = store.bucketRegion(bucket);
    String given = region.contains(".") ? region.split("\\.")[1] : region;
    if (actual == null || !given.equalsIgnoreCase(actual)) {
      throw new IllegalArgumentException(actual == null ? "Bucket '" + bucket + "' does not exist."
          : "Bucket '" + bucket + "' is in region " + actual + ", not " + given + ".");
    }
  }

  private void write(String bucket, String key, byte[] data) throws Exception {
    Path p = store.object(bucket, key).toPath();
    Files.createDirectories(p.getParent());
    Files.write(p, data);
  }

  /** Reads the object, or all objects below the folder, that a LOCATION match names (files named _* or .* skipped). */
  private Table read(Matcher loc) throws Exception {
    String bucket = loc.group(2);
    String key = loc.group(3);
    checkBucket(loc.group(1), bucket);
    String format = loc.group(4) != null ? loc.group(4).toUpperCase() : key.toLowerCase().endsWith(".json") ? "JSON" : "CSV";
    // Objects are read here only as CSV or JSON lines, while the SQL Query service also reads
    // Parquet, ORC and AVRO objects.
    if (!format.equals("CSV") && !format.equals("JSON")) {
      throw new IllegalArgumentException("Objects stored as " + format + " can't be read here, only CSV and JSON.");
    }
    File f = store.object(bucket, key);
    List<Path> files = new ArrayList<>();
    if (f != null && f.exists()) {
      try (Stream<Path> s = Files.walk(f.toPath())) {
        s.filter(p -> Files.isRegularFile(p) && !f.toPath().relativize(p).toString().matches("(.*/)?[_.].*"))
            .sorted().forEach(files::add);
      }
    }
    if (files.isEmpty()) {
      throw new IllegalArgumentException("Path does not exist: cos://" + loc.group(1) + "/" + bucket + "/" + key);
    }
    if (format.equals("JSON")) {
      List<JSONObject> objects = new ArrayList<>();
      for (Path file : files) {
        Files.readAllLines(file, UTF_8).stream().filter(l -> !l.isBlank()).forEach(l -> objects.add(new JSONObject(l)));
      }
      return fromJson(objects);
    }
    Table t = new Table(new ArrayList<>(), new ArrayList<>());
    for (Path file : files) {
      List<List<String>> records = parseCsv(Files.readString(file, UTF_8));
      boolean header = t.columns().isEmpty();
      for (int i = 0; header && !records.isEmpty() && i < records.get(0).size(); i++) {
        String name = records.get(0).get(i).trim();
        t.columns().add(name.isEmpty() ? "_c" + i : name);
      }
      for (List<String> rec : records.subList(Math.min(1, records.size()), records.size())) {
        Object[] row = new Object[t.columns().size()];
        for (int i = 0; i < row.length && i < rec.size(); i++) {
          row[i] = rec.get(i).isEmpty() ? null : rec.get(i);
        }
        t.rows().add(row);
      }
    }
    return t;
  }

  /** Columns are the union of the objects' keys, sorted as the service's schema inference sorts them. */
  private static Table fromJson(List<JSONObject> objects) {
    TreeSet<String> keys = new TreeSet<>();
    objects.forEach(o -> keys.addAll(o.keySet()));
    Table t = new Table(new ArrayList<>(keys), new ArrayList<>());
    for (JSONObject o : objects) {
      t.rows().add(t.columns().stream().map(o::opt).map(v -> v == null || v == JSONObject.NULL ? null
          : v instanceof JSONObject || v instanceof JSONArray ? v : v.toString()).toArray());
    }
    return t;
  }

  /** RFC 4180 records: quoted fields may hold commas, doubled quotes and line breaks. */
  static List<List<String>> parseCsv(String text) {
    List<List<String>> records = new ArrayList<>();
    List<String> rec = new ArrayList<>();
    StringBuilder field = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i <= text.length(); i++) {
      char c = i < text.length() ? text.charAt(i) : '\n';
      if (quoted && c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
        field.append(c);
        i++;
      } else if (c == '"') {
        quoted = !quoted;
      } else if (quoted || (c != ',' && c != '\n' && c != '\r')) {
        field.append(c);
      } else {
        rec.add(field.toString());
        field.setLength(0);
        if (c != ',') {
          if (rec.size() > 1 || !rec.get(0).isEmpty()) {
            records.add(rec);
          }
          rec = new ArrayList<>();
        }
      }
    }
    return records;
  }

  /** The type the values share: boolean, integer, long, decimal(p,s), double, struct, array or string. */
  static String typeOf(List<Object> values) {
    boolean any = false, bool = true, num = true, exp = false, frac = false, lng = false, huge = false;
    int scale = 0, digits = 1;
    for (Object v : values) {
      if (v instanceof JSONObject || v instanceof JSONArray) {
        return v instanceof JSONObject ? "struct" : "array";
      }
      String s = v == null ? null : v.toString().trim();
      if (s == null) {
        continue;
      }
      any = true;
      bool &= s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false");
      if (!NUMBER.matcher(s).matches()) {
        num = false;
        continue;
      }
      BigDecimal d = new BigDecimal(s);
      exp |= s.matches(".*[eE].*");
      frac |= s.contains(".");
      scale = Math.max(scale, Math.max(d.scale(), 0));
      digits = Math.max(digits, d.precision() - d.scale());
      lng |= d.scale() <= 0 && d.toBigInteger().bitLength() > 31;
      huge |= d.scale() <= 0 && d.toBigInteger().bitLength() > 63;
    }
    return !any ? "string" : bool ? "boolean" : !num ? "string" : exp || digits + scale > 38 ? "double"
        : frac || huge ? "decimal(" + (digits + scale) + "," + scale + ")" : lng ? "long" : "integer";
  }

  private static String sqlType(String type) {
    return type.startsWith("decimal") ? type.toUpperCase() : Map.of("integer", "INT", "long", "BIGINT",
        "double", "DOUBLE PRECISION", "boolean", "BOOLEAN").getOrDefault(type, "VARCHAR");
  }

  /** One row per column (name, type, nullable); a struct column gives one row per nested field. */
  private static Table describe(Table t) {
    Table d = new Table(List.of("name", "type", "nullable", "nested_type.type", "fields.name", "fields.type",
        "fields.nullable"), new ArrayList<>());
    for (int i = 0; i < t.columns().size(); i++) {
      List<Object> values = t.column(i);
      String type = typeOf(values);
      String nullable = String.valueOf(values.contains(null));
      Table nested = fromJson(values.stream().filter(v -> v instanceof JSONObject).map(v -> (JSONObject) v)
          .collect(Collectors.toList()));
      for (int j = 0; j < nested.columns().size(); j++) {
        d.rows().add(new Object[] {t.columns().get(i), type, nullable, "struct", nested.columns().get(j),
            typeOf(nested.column(j)), String.valueOf(nested.column(j).contains(null))});
      }
      if (nested.columns().isEmpty()) {
        d.rows().add(new Object[] {t.columns().get(i), type, nullable, null, null, null, null});
      }
    }
    return d;
  }

  /** Creates the table with the inferred column types, fills it and returns its name. */
  private static String load(Connection db, String name, Table t) throws SQLException {
    if (t.columns().isEmpty()) {
      throw new SQLException("The object has no columns.");
    }
    String[] types = new String[t.columns().size()];
    StringJoiner create = new StringJoiner(", ", "CREATE TABLE \"" + name + "\" (", ")");
    for (int i = 0; i < types.length; i++) {
      types[i] = sqlType(typeOf(t.column(i)));
      create.add('"' + t.columns().get(i).replace("\"", "\"\"") + "\" " + types[i]);
    }
    db.createStatement().execute(create.toString());
    String marks = String.join(",", Collections.nCopies(types.length, "?"));
    try (PreparedStatement insert = db.prepareStatement("INSERT INTO \"" + name + "\" VALUES (" + marks + ")")) {
      for (Object[] row : t.rows()) {
        for (int i = 0; i < types.length; i++) {
          String v = row[i] == null ? null : row[i].toString();
          insert.setString(i + 1, v == null || types[i].equals("VARCHAR") ? v : v.trim());
        }
        insert.executeUpdate();
      }
    }
    return name;
  }

  /** CSV (a header line, RFC 4180 quoting, NULL as an empty field) or JSON lines (NULL fields left out). */
  private static byte[] results(ResultSet rs, boolean json, Job job) throws SQLException {
    ResultSetMetaData md = rs.getMetaData();
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i <= md.getColumnCount() && !json; i++) {
      sb.append(i > 1 ? "," : "").append(csvField(md.getColumnLabel(i))).append(i < md.getColumnCount() ? "" : "\n");
    }
    while (rs.next()) {
      StringJoiner line = json ? new StringJoiner(",", "{", "}\n") : new StringJoiner(",", "", "\n");
      for (int i = 1; i <= md.getColumnCount(); i++) {
        Object v = rs.getObject(i);
        if (json && v != null) {
          line.add(JSONObject.quote(md.getColumnLabel(i)) + ":"
              + (v instanceof Number || v instanceof Boolean ? JSONObject.valueToString(v) : JSONObject.quote(v.toString())));
        } else if (!json) {
          line.add(v == null ? "" : csvField(v instanceof Boolean ? v.toString() : rs.getString(i)));
        }
      }
      sb.append(line);
      job.rows++;
    }
    return sb.toString().getBytes(UTF_8);
  }

  private static String csvField(String v) {
    return v.matches("(?s).*[,\"\r\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v;
  }
}
