/*
 * Serves one request over a shared CoreConnection. It holds the request properties, lower-cased
 * parameters, attributes and output rows, and sends HTTP requests with bearer tokens. Settings,
 * shared state and query running are passed through to the core. An operation run through execute
 * gets a child Connection that copies the attributes, parameters and error settings but writes
 * rows of its own; those rows are returned to the caller. Rows are built field by field and
 * appended on commitRow.
 */
package PelvaRia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One request on a CoreConnection: the statement's table, the request properties and
 * parameters, the REST requests made for it, and the rows it outputs.
 */
public class Connection implements ConnectorContext, RequestManager, CatalogCapabilities, QueryContext {
    private static final String IAM_URL = "https://iam.cloud.ibm.com/identity/token";

    /**
     * Shared by every Connection made for the same core; properties, tokens and cached columns are
     * read through it.
     */
    private final CoreConnection core;
    private final PropertyBag properties;
    /**
     * Copied into each child, so a child starts with the parent's entries, including the state
     * store, but its later puts stay local.
     */
    private final Hashtable<String, Object> attributes = new Hashtable<String, Object>();
    /**
     * Keyed by lower-cased name, so getParameter and setParameter ignore case.
     */
    private final Hashtable<String, String> parameters = new Hashtable<String, String>();
    private ObjectStorageConfig table;
    private String tableName;
    /**
     * These start empty so send and errorMessage can loop without null checks. setErrorPaths keeps
     * that rule by replacing null with an empty array.
     */
    private String[] errorMessagePaths = new String[0];
    private String[] handledErrorCodes = new String[0];
    private final List<PropertyBag> rows = new ArrayList<PropertyBag>();
    /**
     * The row being filled; commitRow moves it into rows and starts a new one.
     */
    private PropertyBag row = new PropertyBag();

    public Connection(CoreConnection core, PropertyBag properties, ObjectStorageConfig table, String tableName) {
        this.core = core;
        this.properties = properties;
        this.table = table;
        this.tableName = tableName;
        attributes.put("connection", core);
        // Each new Connection gets a fresh state store, but child overwrites it with the parent's
        // store through putAll.
        attributes.put("statestore", new ServiceInstance());
    }

    /** A request for an operation run inside this one: same state, its own properties and rows. */
    private Connection child(PropertyBag props) {
        Connection c = new Connection(core, props, table, tableName);
        // Copying the maps lets the child add parameters without changing the parent. The error
        // arrays are shared by reference, not copied.
        c.attributes.putAll(attributes);
        c.parameters.putAll(parameters);
        c.errorMessagePaths = errorMessagePaths;
        c.handledErrorCodes = handledErrorCodes;
        return c;
    }

    public PropertyBag getProperties() {
        return properties;
    }

    public PropertyBag createProperties() {
        return new PropertyBag();
    }

    public Connection getContext() {
        return this;
    }

    public ObjectStorageConfig getObjectStorageConfig() {
        return table;
    }

    public String getTableName() {
        return tableName;
    }

    public String getParameter(String name) {
        return parameters.get(name.toLowerCase());
    }

    public void setParameter(String name, String value) {
        parameters.put(name.toLowerCase(), value);
    }

    public void setErrorPaths(String[] errorMessagePaths, String[] handledErrorCodes) {
        this.errorMessagePaths = errorMessagePaths == null ? new String[0] : errorMessagePaths;
        this.handledErrorCodes = handledErrorCodes == null ? new String[0] : handledErrorCodes;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public String getProperty(String name) {
        return core.getProperty(name);
    }

    public boolean supports(Feature feature) {
        return core.supports(feature);
    }

    public ServiceInstance getServiceInstance() {
        return core.getServiceInstance();
    }

    public CoreConnection getQueryEngine() {
        return core;
    }

    public CoreConnection getSettings() {
        return core;
    }

    public boolean getOption(String name, boolean defaultValue) {
        return StringUtils.toBoolean(core.getProperty(name), defaultValue);
    }

    public java.util.Map<String, ColumnMetadata> getTableMetadata(TableBinding scope) {
        java.util.Map<String, ColumnMetadata> metadata = new java.util.HashMap<String, ColumnMetadata>();
        // Only the single resolved table is described, so the map has one entry, keyed by its
        // lower-cased name.
        ObjectStorageConfig t = scope.resolve(null);
        java.util.List<PropertyBag> columns = null;
        // If the catalog or schema cannot be resolved, columns stays null, and the table gets
        // empty metadata rather than an error.
        try {
            columns = ColumnCache.load(core, SqlQueryConnector.resolveCatalogName(this, properties, t),
                    SqlQueryConnector.resolveSchemaName(this, properties, t), t.getName());
        } catch (ConnectorException ex) {
            // a table whose catalog is not known has no cached columns
        }
        metadata.put(t.getName().toLowerCase(), ColumnCache.toMetadata(columns));
        return metadata;
    }

    // Output rows

    public void setValue(String name, String value) {
        row.setValue(name, value);
    }

    public void commitRow() {
        rows.add(row);
        // A new bag is needed because the committed one stays in the list; reusing it would change
        // rows already output.
        row = new PropertyBag();
    }

    /**
     * setColumnValue only forwards to setValue, and addRow only commits the row.
     */
    public void setColumnValue(String name, String value) {
        setValue(name, value);
    }

    public void addRow() {
        commitRow();
    }

    public List<PropertyBag> getRows() {
        return rows;
    }

    // Requests

    public PropertyBag[] executeRequest(RestResponseHandler handler, PropertyBag props) throws ConnectorException {
        return handler.handle(this, props);
    }

    public void execute(RestResponseHandler handler, PropertyBag props) throws ConnectorException {
        handler.handle(this, props);
    }

    public void execute(RestResponseHandler handler, PropertyBag props, RecordListener listener) throws ConnectorException {
        // Records reach the listener only after handle has returned them all.
        for (PropertyBag record : handler.handle(this, props)) {
            listener.onRecord(record);
        }
    }

    public void execute(RestResponseHandler handler, PropertyBag props, StatementFactory factory) throws ConnectorException {
        for (PropertyBag record : handler.handle(this, props)) {
            factory.onRow(record);
        }
    }

    /** Runs an operation on its own request and returns the rows it output. */
    public PropertyBag[] execute(Operation operation, PropertyBag props) throws ConnectorException {
        Connection c = child(props);
        // The operation writes its rows to the child, so this request's own rows are left
        // unchanged.
        operation.execute(c);
        return c.getRows().toArray(new PropertyBag[0]);
    }

    public RowIterator openIterator(ScriptCommand command, PropertyBag props) throws ConnectorException {
        // Runs the command's text on the core and iterates over the rows it returns.
        return new RowIterator(core.run(command.getText()).getRows());
    }

    /**
     * Sends a request and returns the response body. A status of 400 or more raises a
     * ConnectorException with that status as its code and the message found at the error paths,
     * unless the status is one of the handled codes, which give an empty body.
     */
    public byte[] send(RequestSettings settings) throws ConnectorException {
        String url = settings.getRequestUrl();
        // An empty request type means GET. The method is upper-cased, so post becomes POST.
        String method = StringUtils.ifEmpty(settings.getRequestType(), "GET").toUpperCase();
        try {
            HttpURLConnection http = open(url);
            http.setRequestMethod(method);
            http.setRequestProperty("Accept", "application/json");
            // Requests to IAM_URL, where getAccessToken asks for its token, get no Authorization
            // header. getAccessToken is therefore not called again while a token is being fetched.
            if (!url.equals(IAM_URL)) {
                http.setRequestProperty("Authorization", "Bearer " + getAccessToken());
            }
            // Only POST and PUT carry the post data; the same properties may still hold it from an earlier request.
            if (!StringUtils.isNullOrEmpty(settings.getPostData()) && (method.equals("POST") || method.equals("PUT"))) {
                http.setDoOutput(true);
                // A body starting with { is sent as JSON. Anything else, such as the grant_type
                // body of the token request, is sent as a form.
                http.setRequestProperty("Content-Type", settings.getPostData().startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(settings.getPostData().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = http.getResponseCode();
            // Error responses are read from the error stream, which may be null; the body is then
            // empty.
            InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            if (status >= 400) {
                // Codes compare as strings, so a handled code must be written exactly, as in 404.
                // A match returns an empty body instead of throwing.
                for (String code : handledErrorCodes) {
                    if (code.equals(String.valueOf(status))) {
                        return new byte[0];
                    }
                }
                throw new ConnectorException(String.valueOf(status), errorMessage(status, body.toByteArray()));
            }
            return body.toByteArray();
        } catch (ConnectorException ex) {
            // A ConnectorException is rethrown unchanged so the HTTP status stays its code. Other
            // failures, such as an unreachable host or a malformed URL, become code 500.
            throw ex;
        } catch (Exception ex) {
            throw new ConnectorException("500", StringUtils.errorMessage(ex), ex);
        }
    }

    private String errorMessage(int status, byte[] body) {
        try {
            // The first path that selects anything wins, and its first match becomes the message.
            // A body that does not parse, or that matches no path, falls through to the raw text,
            // for example HTTP 404: followed by the body.
            Object tree = RestResponseHandler.toTree(body);
            for (String path : errorMessagePaths) {
                List<Object> found = tree == null ? new ArrayList<Object>() : RestResponseHandler.select(tree, path);
                if (!found.isEmpty()) {
                    return found.get(0).toString();
                }
            }
        } catch (Exception ex) {
            // not JSON or XML: the body itself is the message
        }
        return "HTTP " + status + ": " + new String(body, StandardCharsets.UTF_8);
    }

    private HttpURLConnection open(String url) throws Exception {
        String proxyServer = core.getProperty("ProxyServer");
        HttpURLConnection http;
        if (!StringUtils.isNullOrEmpty(proxyServer)) {
            // ProxyPort falls back to 80 through parseInt's default when it is not given.
            int port = StringUtils.parseInt(core.getProperty("ProxyPort"), 80);
            http = (HttpURLConnection) new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, port)));
        } else {
            http = (HttpURLConnection) new URL(url).openConnection();
        }
        // Timeout is in seconds, with 60 as the default: 30 becomes 30000 ms. A negative value is
        // raised to 0, which HttpURLConnection treats as no timeout.
        int timeout = StringUtils.parseInt(core.getProperty("Timeout"), 60) * 1000;
        http.setConnectTimeout(Math.max(timeout, 0));
        http.setReadTimeout(Math.max(timeout, 0));
        if (http instanceof HttpsURLConnection && "*".equals(core.getProperty("SSLServerCert"))) {
            // SSLServerCert=* accepts any server certificate.
            TrustManager[] trustAll = { new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            } };
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trustAll, null);
            ((HttpsURLConnection) http).setSSLSocketFactory(ssl.getSocketFactory());
            ((HttpsURLConnection) http).setHostnameVerifier((host, session) -> true);
        }
        return http;
    }

    /**
     * The bearer token: OAuthAccessToken when it is set, otherwise one that IAM issues for the
     * ApiKey, kept in the connection's state until it expires.
     */
    private String getAccessToken() throws ConnectorException {
        // A set OAuthAccessToken is used as is, with no expiry check and no request to IAM.
        String token = core.getProperty("OAuthAccessToken");
        if (!StringUtils.isNullOrEmpty(token)) {
            return token;
        }
        // The cached token lives in the core's service instance, so every Connection on the same
        // core reuses it until the stored expiry passes.
        ServiceInstance state = core.getServiceInstance();
        Long expires = (Long) state.get("tokenexpires");
        if (state.get("accesstoken") != null && expires != null && expires > System.currentTimeMillis()) {
            return (String) state.get("accesstoken");
        }
        PropertyBag props = new PropertyBag();
        props.setValue("url", IAM_URL);
        props.setValue("requesttype", "POST");
        // The API key is URL-encoded because it goes into a form body.
        props.setValue("postdata", "grant_type=urn:ibm:params:oauth:grant-type:apikey&apikey="
                + StringUtils.urlEncode(StringUtils.valueOf(core.getProperty("ApiKey"))));
        // The first record of the response supplies access_token and expires_in.
        PropertyBag rsp = executeRequest(new RestResponseHandler(), props)[0];
        state.put("accesstoken", rsp.getValue("access_token"));
        // The stored expiry is 60 seconds early: expires_in 3600, which is also parseInt's
        // fallback, gives now plus 3,540,000 ms. The cached token is therefore dropped a minute
        // before its stated lifetime ends.
        state.put("tokenexpires", System.currentTimeMillis() + 1000L * (StringUtils.parseInt(rsp.getValue("expires_in"), 3600) - 60));
        return rsp.getValue("access_token");
    }
}
