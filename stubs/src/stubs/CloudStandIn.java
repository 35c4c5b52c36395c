// Stand-in for the IBM Cloud services used to test the driver: IAM, resource controller, SQL query jobs and
// Cloud Object Storage, behind an HTTP proxy on 127.0.0.1 that tunnels CONNECT to its own HTTPS server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import org.json.JSONArray;
import org.json.JSONObject;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The proxy, the HTTPS server and the state behind it: issued tokens, the account's instances, the jobs, and the
 * object store (one subfolder of the data folder per bucket; a file {@code <bucket>.region} beside it names its
 * region, else us-south).
 */
public final class CloudStandIn {
  private static final DateTimeFormatter ISO =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

  private record Token(String user, long expires) {
  }

  private final File dataDir;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "cloud-stand-in");
    t.setDaemon(true);
    return t;
  });
  private final SecureRandom random = new SecureRandom();
  private final Map<String, Token> tokens = new ConcurrentHashMap<>();
  private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
  private final SqlJobs jobs = new SqlJobs(this, pool);
  private final JSONArray instances = new JSONArray();
  private final String sqlQueryCrn;
  private ServerSocket proxy;
  private HttpsServer https;

  private CloudStandIn(File dataDir) {
    this.dataDir = dataDir;
    String account = HexFormat.of().formatHex(randomBytes(16));
    sqlQueryCrn = addInstance(account, "SQL Query", "sql-query", "us-south");
    addInstance(account, "Cloud Object Storage", "cloud-object-storage", "global");
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: stubs.CloudStandIn <data folder> <port>");
      System.exit(2);
    }
    CloudStandIn s = start(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("Cloud stand-in: proxy 127.0.0.1:" + s.getPort() + ", data " + s.dataDir.getAbsolutePath()
        + ", SQL Query CRN " + s.sqlQueryCrn);
    Thread.currentThread().join();
  }

  /** Starts the proxy on 127.0.0.1:port (0: any free port) over the given data folder. */
  public static CloudStandIn start(File dataDir, int port) throws Exception {
    CloudStandIn s = new CloudStandIn(dataDir);
    Files.createDirectories(dataDir.toPath());
    s.proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    s.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    s.https.setHttpsConfigurator(new HttpsConfigurator(SelfSignedCert.sslContext("cloud stand-in")));
    s.https.createContext("/", s::handle);
    s.https.setExecutor(s.pool);
    s.https.start();
    s.pool.execute(s::acceptLoop);
    return s;
  }

  public int getPort() {
    return proxy.getLocalPort();
  }

  public void stop() {
    close(proxy);
    https.stop(0);
    sockets.forEach(CloudStandIn::close);
    pool.shutdownNow();
  }

  /** How many jobs were submitted. */
  public int jobCount() {
    return jobs.count();
  }

  /** The CRN of the SQL Query instance. */
  public String getSqlQueryCrn() {
    return sqlQueryCrn;
  }

  private void acceptLoop() {
    while (!proxy.isClosed()) {
      try {
        Socket client = proxy.accept();
        pool.execute(() -> tunnel(client));
      } catch (IOException e) {
        // closed by stop()
      }
    }
  }

  /** Answers CONNECT for any host and pipes the bytes both ways to the HTTPS server. */
  private void tunnel(Socket client) {
    sockets.add(client);
    try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
      sockets.add(server);
      InputStream in = client.getInputStream();
      ByteArrayOutputStream head = new ByteArrayOutputStream();
      while (!head.toString(ISO_8859_1).endsWith("\r\n\r\n")) {
        int b = in.read();
        if (b < 0 || head.size() > 16384) {
          return;
        }
        head.write(b);
      }
      OutputStream out = client.getOutputStream();
      if (!head.toString(ISO_8859_1).toUpperCase().startsWith("CONNECT ")) {
        out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(ISO_8859_1));
        return;
      }
      out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
      out.flush();
      Future<?> back = pool.submit(() -> pump(server, client));
      pump(client, server);
      back.get();
      sockets.remove(server);
    } catch (Exception e) {
      // the tunnel ends with either side
    } finally {
      sockets.remove(client);
    }
  }

  private static void pump(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
      to.shutdownOutput();
    } catch (IOException e) {
      close(from);
      close(to);
    }
  }

  private static void close(Closeable c) {
    try {
      c.close();
    } catch (IOException e) {
      // nothing left to do
    }
  }

  private void handle(HttpExchange ex) throws IOException {
    String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
    try {
      if (host.equals("iam.cloud.ibm.com")) {
        iam(ex);
      } else if (user(ex) == null) {
        if (host.contains("cloud-object-storage")) {
          sendXmlError(ex, 401, "AccessDenied", "Access Denied");
        } else {
          sendJson(ex, 401, errors("unauthorized", "A valid bearer token is required."));
        }
      } else if (host.equals("resource-controller.cloud.ibm.com")
          && ex.getRequestURI().getPath().matches("/v2/resource_instances/?")) {
        // Query parameters such as resource_id or limit are ignored: every instance comes back on
        // one page, where the resource controller filters and pages the list.
        sendJson(ex, 200, new JSONObject().put("rows_count", instances.length()).put("resources", instances));
      } else if (host.equals("api.dataengine.cloud.ibm.com") && ex.getRequestURI().getPath().startsWith("/v3/sql_jobs")) {
        sqlJobs(ex);
      } else if (host.contains("cloud-object-storage")) {
        objectStorage(ex);
      } else {
        sendJson(ex, 404, errors("not_found", "Nothing at https://" + host + ex.getRequestURI().getPath()));
      }
    } catch (Exception e) {
      sendJson(ex, 500, errors("internal_error", String.valueOf(e)));
    } finally {
      ex.close();
    }
  }

  private void iam(HttpExchange ex) throws IOException {
    Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
    String key = form.getOrDefault("apikey", "").trim();
    if (!ex.getRequestURI().getPath().equals("/identity/token")
        || !"urn:ibm:params:oauth:grant-type:apikey".equals(form.get("grant_type"))) {
      sendJson(ex, 400, new JSONObject().put("errorCode", "BXNIM0308E").put("errorMessage", "Grant type is not supported."));
    } else if (key.isEmpty()) {
      sendJson(ex, 400, new JSONObject().put("errorCode", "BXNIM0415E").put("errorMessage", "Provided API key could not be found."));
    } else {
      String token = Base64.getUrlEncoder().withoutPadding().encodeToString(randomBytes(32));
      long expires = System.currentTimeMillis() / 1000 + 3600;
      tokens.put(token, new Token("iam-ServiceId-" + Integer.toHexString(key.hashCode()), expires));
      sendJson(ex, 200, new JSONObject().put("access_token", token).put("refresh_token", token)
          .put("token_type", "Bearer").put("expires_in", 3600).put("expiration", expires).put("scope", "ibm openid"));
    }
  }

  /** The user of the request's bearer token, or null when it is missing, unknown or expired. */
  private String user(HttpExchange ex) {
    String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
    Token t = tokens.get(auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "");
    return t != null && t.expires() > System.currentTimeMillis() / 1000 ? t.user() : null;
  }

  private String addInstance(String account, String service, String resourceId, String region) {
    String guid = UUID.randomUUID().toString();
    String crn = "crn:v1:bluemix:public:" + resourceId + ":" + region + ":a/" + account + ":" + guid + "::";
    instances.put(new JSONObject().put("id", crn).put("guid", guid).put("crn", crn)
        .put("name", service + "-" + guid.substring(0, 4)).put("region_id", region).put("account_id", account)
        .put("resource_id", resourceId).put("type", "service_instance").put("state", "active")
        .put("created_at", isoTime(System.currentTimeMillis())));
    return crn;
  }

  private void sqlJobs(HttpExchange ex) throws IOException {
    Map<String, String> q = params(ex.getRequestURI().getRawQuery());
    String path = ex.getRequestURI().getPath();
    String id = path.replaceFirst("^/v3/sql_jobs/?", "");
    boolean get = ex.getRequestMethod().equals("GET");
    if (!sqlQueryCrn.equals(q.get("instance_crn"))) {
      sendJson(ex, 404, errors("not_found", "The instance " + q.get("instance_crn") + " was not found."));
    } else if (id.isEmpty() && ex.getRequestMethod().equals("POST")) {
      String statement = new JSONObject(new String(ex.getRequestBody().readAllBytes(), UTF_8)).optString("statement").trim();
      if (statement.isEmpty()) {
        sendJson(ex, 400, errors("bad_request", "The request has no statement."));
      } else {
        sendJson(ex, 201, new JSONObject().put("job_id", jobs.submit(statement, user(ex)).id).put("status", "queued"));
      }
    } else if (id.isEmpty() && get) {
      sendJson(ex, 200, new JSONObject().put("jobs", new JSONArray(jobs.recent(30).stream().map(SqlJobs.Job::toJson)
          .collect(Collectors.toList()))));
    } else if (get && jobs.find(id) != null) {
      sendJson(ex, 200, jobs.find(id).toJson());
    } else {
      sendJson(ex, 404, errors("not_found", "The job " + id + " was not found."));
    }
  }

  /** The bucket's region, or null when there is no such bucket. */
  String bucketRegion(String bucket) throws IOException {
    Path file = dataDir.toPath().resolve(bucket + ".region");
    return bucket.isEmpty() || !new File(dataDir, bucket).isDirectory() ? null
        : Files.exists(file) ? Files.readString(file).trim() : "us-south";
  }

  /** The file holding the object (it may not exist), or null for a key that leaves the bucket's folder. */
  File object(String bucket, String key) {
    Path root = dataDir.toPath().resolve(bucket).normalize();
    Path p = root.resolve(key).normalize();
    return p.startsWith(root) && !p.equals(root) ? p.toFile() : null;
  }

  private void objectStorage(HttpExchange ex) throws Exception {
    String[] parts = (ex.getRequestURI().getPath() + "/").substring(1).split("/", 2);
    String bucket = parts[0];
    String key = parts[1].replaceFirst("/$", "");
    String method = ex.getRequestMethod();
    Map<String, String> q = params(ex.getRequestURI().getRawQuery());
    String region = bucketRegion(bucket);
    File f = object(bucket, key);
    if (region == null) {
      sendXmlError(ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
    } else if (key.isEmpty() && method.equals("GET") && q.containsKey("location")) {
      sendXml(ex, 200, "<LocationConstraint>" + xml(region) + "</LocationConstraint>");
    } else if (key.isEmpty() && method.equals("GET")) {
      listObjects(ex, bucket, q);
    } else if (f == null || !Set.of("GET", "HEAD", "PUT", "DELETE").contains(method)) {
      sendXmlError(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
    } else if (method.equals("PUT")) {
      Files.createDirectories(f.toPath().getParent());
      Files.write(f.toPath(), ex.getRequestBody().readAllBytes());
      ex.getResponseHeaders().set("ETag", etag(f.toPath()));
      send(ex, 200, null, new byte[0]);
    } else if (!f.isFile()) {
      // DELETE of a missing key answers 404 NoSuchKey here, whereas Cloud Object Storage, like S3,
      // answers 204 for it.
      sendXmlError(ex, 404, "NoSuchKey", "The specified key does not exist.");
    } else if (method.equals("DELETE")) {
      Files.delete(f.toPath());
      send(ex, 204, null, new byte[0]);
    } else {
      ex.getResponseHeaders().set("ETag", etag(f.toPath()));
      send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }
  }

  /**
   * S3 ListObjectsV2, keys in order. The continuation token is the last key returned, base64url-encoded. A page holds
   * at most 1000 keys, or fewer when max-keys or the system property cloudstandin.maxKeys says so.
   */
  private void listObjects(HttpExchange ex, String bucket, Map<String, String> q) throws Exception {
    // Only prefix, continuation-token and max-keys are read: delimiter and start-after are
    // ignored, so no CommonPrefixes come back and every key under the prefix is listed flat,
    // unlike S3 ListObjectsV2.
    String prefix = q.getOrDefault("prefix", "");
    String token = q.get("continuation-token");
    String after = token == null ? "" : new String(Base64.getUrlDecoder().decode(token), UTF_8);
    int max = Math.min(Integer.getInteger("cloudstandin.maxKeys", 1000), Integer.parseInt(q.getOrDefault("max-keys", "1000")));
    Path root = new File(dataDir, bucket).toPath();
    List<String> keys;
    try (Stream<Path> s = Files.walk(root)) {
      // A job's result folder is listed as an empty object too, as the service writes one for it.
      keys = s.filter(p -> Files.isRegularFile(p) || p.getFileName().toString().startsWith("jobid=")).map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
          .filter(k -> k.startsWith(prefix) && k.compareTo(after) > 0).sorted().collect(Collectors.toList());
    }
    boolean truncated = keys.size() > max;
    keys = keys.subList(0, Math.min(max, keys.size()));
    StringBuilder sb = new StringBuilder("<ListBucketResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Name>")
        .append(xml(bucket)).append("</Name><Prefix>").append(xml(prefix)).append("</Prefix><KeyCount>")
        .append(keys.size()).append("</KeyCount><MaxKeys>").append(max).append("</MaxKeys><IsTruncated>")
        .append(truncated).append("</IsTruncated>");
    if (token != null) {
      sb.append("<ContinuationToken>").append(xml(token)).append("</ContinuationToken>");
    }
    if (truncated) {
      sb.append("<NextContinuationToken>").append(Base64.getUrlEncoder().withoutPadding()
          .encodeToString(keys.get(keys.size() - 1).getBytes(UTF_8))).append("</NextContinuationToken>");
    }
    for (String k : keys) {
      Path p = root.resolve(k);
      sb.append("<Contents><Key>").append(xml(k)).append("</Key><LastModified>")
          .append(isoTime(Files.getLastModifiedTime(p).toMillis())).append("</LastModified><ETag>").append(xml(etag(p)))
          .append("</ETag><Size>").append(Files.isDirectory(p) ? 0 : Files.size(p)).append("</Size><StorageClass>STANDARD</StorageClass></Contents>");
    }
    sendXml(ex, 200, sb.append("</ListBucketResult>").toString());
  }

  private static String etag(Path p) throws Exception {
    byte[] data = Files.isDirectory(p) ? new byte[0] : Files.readAllBytes(p);
    return "\"" + HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data)) + "\"";
  }

  static String isoTime(long millis) {
    return ISO.format(Instant.ofEpochMilli(millis));
  }

  private byte[] randomBytes(int n) {
    byte[] b = new byte[n];
    random.nextBytes(b);
    return b;
  }

  /** Decodes a query string or form body; a name without '=' maps to "". */
  private static Map<String, String> params(String raw) {
    Map<String, String> map = new HashMap<>();
    for (String pair : raw == null ? new String[0] : raw.split("&")) {
      int eq = pair.indexOf('=');
      map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
    }
    return map;
  }

  private static JSONObject errors(String code, String message) {
    return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", code).put("message", message)));
  }

  private static String xml(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
    send(ex, code, "application/json", body.toString().getBytes(UTF_8));
  }

  private static void sendXml(HttpExchange ex, int code, String body) throws IOException {
    send(ex, code, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(UTF_8));
  }

  private static void sendXmlError(HttpExchange ex, int code, String error, String message) throws IOException {
    sendXml(ex, code, "<Error><Code>" + error + "</Code><Message>" + message + "</Message></Error>");
  }

  /** A HEAD request gets the headers of the GET answer: the Content-Length of the body, but no body. */
  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    if (type != null) {
      ex.getResponseHeaders().set("Content-Type", type);
    }
    if (ex.getRequestMethod().equals("HEAD")) {
      ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
    }
    boolean none = body.length == 0 || ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(code, none ? -1 : body.length);
    if (!none) {
      ex.getResponseBody().write(body);
    }
  }
}
