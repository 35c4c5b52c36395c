/*
 * Holds one open connection: its settings keyed by lower-case name, an optional log file opened in
 * append mode, a ServiceInstance of state kept between statements, and a closed flag. Every
 * statement goes through run, which copies the non-empty settings into a new request and turns
 * WHERE equalities into parameters. It then looks up the table's .rsd definition in the
 * SchemaCatalog. Without a definition, a SqlQueryConnector computes the rows; with one, the
 * definition's rsb:set values and op name choose ObjectListing, ViewDescriber or a
 * SqlQueryConnector. toResult then renames, projects and filters the request's rows into a
 * RowListResult.
 */
package PelvaRia;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An open connection: its merged settings, its log, its state between statements, and the
 * execution of SQL. A statement's table picks what serves it: a system view defined in the
 * SchemaCatalog runs the operation its definition names, any other table is data that a SQL
 * job computes.
 */
public class CoreConnection implements CatalogCapabilities, QueryContext {
    /**
     * Picks the operation name out of an op="..." attribute of a view definition; only the first
     * match is used.
     */
    private static final Pattern OP = Pattern.compile("op=\"(\\w+)\"");
    /**
     * Matches each rsb:set of a definition; group 1 is a property name and group 2 the value that
     * run writes into the request's properties.
     */
    private static final Pattern SET = Pattern.compile("<rsb:set\\s+attr=\"(\\w+)\"\\s+value=\"([^\"]*)\"");
    /**
     * Matches each attr element's name; these become the view's declared columns, with any '#'
     * removed.
     */
    private static final Pattern ATTR = Pattern.compile("<attr\\s+name=\"([^\"]+)\"");

    private final String source;
    private final String url;
    private final Hashtable<String, Object> settings;
    /**
     * State kept across the statements of this connection and handed out by getServiceInstance.
     */
    private final ServiceInstance state = new ServiceInstance();
    private PrintWriter logger;
    private boolean closed;

    public CoreConnection(String source, String url, Hashtable<String, Object> settings) throws ConnectorException {
        this.source = source;
        this.url = url;
        this.settings = settings;
        // The file is opened for appending with auto-flush, so lines already in it are kept; a
        // failure to open it fails the constructor with the file name in the message.
        String logfile = getProperty("Logfile");
        if (!StringUtils.isNullOrEmpty(logfile)) {
            try {
                logger = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logfile, true), StandardCharsets.UTF_8), true);
            } catch (Exception ex) {
                throw new ConnectorException("", "Cannot open the log file " + logfile + ": " + ex.getMessage());
            }
        }
    }

    /** The setting's value as text, or null when it is not set; names are matched ignoring case. */
    public String getProperty(String name) {
        // Only the requested name is lower-cased, so a value is found only when the settings table
        // holds its key in lower case.
        Object value = settings.get(name.toLowerCase());
        return value == null ? null : value.toString();
    }

    public Object getLogger() {
        return logger;
    }

    public boolean isHiddenProperty(String name) {
        return PropertyDescriptors.isHidden(name);
    }

    /** Masks the sensitive settings inside an "Other" value ("name=value;name=value"). */
    public String maskOtherProperty(String other) {
        // For example "User=a;Password=b" keeps "User=" and "Password=" and passes each trimmed
        // name and its value to StringUtils.maskValue with the product's sensitive names; a pair
        // with no '=' is copied unchanged.
        StringBuilder sb = new StringBuilder();
        for (String pair : other.split(";")) {
            int eq = pair.indexOf('=');
            if (sb.length() > 0) sb.append(';');
            sb.append(eq < 0 ? pair : pair.substring(0, eq + 1)
                    + StringUtils.maskValue(pair.substring(0, eq).trim(), pair.substring(eq + 1), ProductInfo.getSensitiveProperties()));
        }
        return sb.toString();
    }

    /** Writes a line to the Logfile when the level is within the Verbosity setting. */
    public void log(int level, LogCategory category, String message, Object... args) {
        // StringUtils.parseInt is given 1 as its default, so a level 1 line is written when
        // Verbosity gives 1, and level 2 lines need a Verbosity of 2 or more.
        if (logger != null && level <= StringUtils.parseInt(getProperty("Verbosity"), 1)) {
            logger.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + source + "\t"
                    + category + "\t" + TextHelper.format(message, args));
        }
    }

    /** Without a CloudObjectStorageCRN the connection spans several catalogs. */
    public boolean supports(Feature feature) {
        // Every other feature is reported as unsupported.
        return feature == Feature.SupportsMultipleCatalogs && StringUtils.isNullOrEmpty(getProperty("CloudObjectStorageCRN"));
    }

    public ServiceInstance getServiceInstance() {
        return state;
    }

    public CoreConnection getQueryEngine() {
        return this;
    }

    /** The locale of the Culture setting, or the default one. */
    public java.util.Locale getLocale() {
        String culture = getProperty("Culture");
        return StringUtils.isNullOrEmpty(culture) ? java.util.Locale.getDefault() : java.util.Locale.forLanguageTag(culture);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        // Set before the writer is closed, so any later run is refused with "The connection is
        // closed."
        closed = true;
        if (logger != null) {
            logger.close();
        }
    }

    public QueryResult execute(ExecutionContext context, QueryParameters parameters, int flags) throws ConnectorException {
        // The statement is already parsed, so it is passed on together with its SQL text instead
        // of being parsed again.
        return toResult(run(context.getStatement(), context.getStatement().toString()));
    }

    public QueryResult executeQuery(String sql) throws ConnectorException {
        return toResult(run(sql));
    }

    /** Runs a statement and returns the request that holds its rows. */
    public Connection run(String sql) throws ConnectorException {
        // The text is parsed before the closed check in the overload below, so a parse error
        // surfaces even on a closed connection.
        return run(QueryHolder.parseQuery(sql), sql);
    }

    private Connection run(SelectStatement statement, String sql) throws ConnectorException {
        if (closed) {
            throw new ConnectorException("", "The connection is closed.");
        }
        log(1, LogCategory.CONNECTION, "Executing query: {0}", sql);
        // A fresh bag per statement, so what is written below (tablename, WHERE values, rsb:set
        // values) never reaches the connection's settings.
        PropertyBag props = new PropertyBag();
        for (Map.Entry<String, Object> e : settings.entrySet()) {
            // An empty setting counts as not set.
            if (!StringUtils.isNullOrEmpty(e.getValue().toString())) {
                props.setValue(e.getKey(), e.getValue().toString());
            }
        }
        String tableName = statement.getTableName();
        TableReference table = statement.getTable();
        Connection request = new Connection(this, props, table == null ? null : table.toConfig(), tableName);
        // Connectors read the parsed query back through the "query" attribute.
        request.setAttribute("query", QueryHolder.parse(sql));
        // Written after the settings are copied, so it comes after any setting of the same name.
        props.setValue("tablename", tableName);
        PropertyBag conditions = new PropertyBag();
        // WHERE equalities become request parameters and properties before any connector runs;
        // conditions keeps them for the filtering in toResult.
        addParameters(statement.getWhere(), request, conditions);
        // The table name plus ".rsd" is looked up; null means an ordinary data table that a SQL
        // job serves.
        String definition = SchemaCatalog.forIbmCloud().getSchema(tableName + ".rsd");
        List<String> columns = new ArrayList<String>();
        if (definition == null) {
            new SqlQueryConnector().execute(request, sql);
        } else {
            // The definition's rsb:set values are applied after the settings and the WHERE values.
            Matcher m = SET.matcher(definition);
            while (m.find()) props.setValue(m.group(1), m.group(2));
            m = ATTR.matcher(definition);
            while (m.find()) columns.add(m.group(1).replace("#", ""));
            m = OP.matcher(definition);
            // A definition without an op attribute gives "", which matches none of the branches
            // below and is refused.
            String op = m.find() ? m.group(1) : "";
            // Only the suffix is compared, so any op ending in SysViews, SysTableColumns or
            // SysData is served the same way.
            if (op.endsWith("SysViews")) {
                new ObjectListing().execute(request);
            } else if (op.endsWith("SysTableColumns")) {
                new ViewDescriber().configure(request);
                // The rows are cached under the catalog, schema and table of the first row only;
                // an empty result caches nothing.
                if (!request.getRows().isEmpty()) {
                    PropertyBag first = request.getRows().get(0);
                    ColumnCache.store(this, first.getValue("BaseCatalogName"), first.getValue("BaseSchemaName"), first.getValue("TableName"), request.getRows());
                }
            } else if (op.endsWith("SysData")) {
                new SqlQueryConnector().execute(request, sql);
            } else {
                throw new ConnectorException("", "The table " + tableName + " cannot be queried.");
            }
        }
        // Set for every request, even when empty, because toResult reads it without a null check.
        request.setAttribute("columns", columns);
        // A view's rows and a reused job's result come without a job that applies the select list and WHERE.
        if (definition != null || tableName.contains("jobid=") && CloudSqlJobRunner.isSimpleJobQuery(QueryHolder.parse(sql))) {
            request.setAttribute("select", statement);
            request.setAttribute("conditions", conditions);
        }
        return request;
    }

    /** Each "column = 'value'" of the WHERE (joined by AND) becomes a request parameter and property. */
    private static void addParameters(Expression where, Connection request, PropertyBag conditions) {
        // Recurses through AND only. An OR, any operator other than '=', or a comparison whose
        // sides are not a column and a literal is skipped, so it never narrows the rows here. For
        // example, a = 'x' AND (b = 'y' OR c = 'z') yields only a = x.
        if (where instanceof BinaryExpression && "AND".equalsIgnoreCase(((BinaryExpression) where).getOperator())) {
            addParameters(((BinaryExpression) where).getLeft(), request, conditions);
            addParameters(((BinaryExpression) where).getRight(), request, conditions);
        } else if (where instanceof Comparison && "=".equals(((Comparison) where).getOperator())
                && ((Comparison) where).getLeft() instanceof ColumnReference && ((Comparison) where).getRight() instanceof Literal) {
            String name = ((ColumnReference) ((Comparison) where).getLeft()).getName();
            // String.valueOf turns a null literal value into the text "null".
            String value = String.valueOf(((Literal) ((Comparison) where).getRight()).getValue());
            request.setParameter(name, value);
            request.getProperties().setValue(name, value);
            // Keys are simplified so they match the keys that toResult gives the output rows.
            conditions.setValue(simple(name), value);
        }
    }

    /**
     * The rows of a request under its view's columns, then any further names the rows hold. A view
     * column takes the row value of the same name, ignoring case and underscores, or else of
     * "Base" and the name. Rows that come without a job keep only the columns that the select list
     * names and the rows that meet each "column = 'value'" of the WHERE.
     */
    private static QueryResult toResult(Connection request) {
        @SuppressWarnings("unchecked")
        List<String> declared = (List<String>) request.getAttribute("columns");
        LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
        // Maps simplified names to the spelling to show; the declared view columns go in first, so
        // they keep their order ahead of extra row keys.
        for (String c : declared) columns.put(simple(c), c);
        SelectStatement select = (SelectStatement) request.getAttribute("select");
        PropertyBag conditions = (PropertyBag) request.getAttribute("conditions");
        List<PropertyBag> rows = new ArrayList<PropertyBag>();
        for (PropertyBag row : request.getRows()) {
            PropertyBag out = new PropertyBag();
            // First pass: a row key that is neither known nor the "base" form of a known column is
            // added as an extra column, keeping the first spelling seen; the map grows across
            // rows.
            for (String key : row.getKeys()) {
                String k = simple(key);
                if (!columns.containsKey(k) && !(k.startsWith("base") && columns.containsKey(k.substring(4)))) {
                    columns.put(k, key);
                }
            }
            for (String key : row.getKeys()) {
                String k = simple(key);
                // Second pass: a key "base"+X is stored as X when X is a column and "base"+X is
                // not. For example, with Schema_Name declared, BaseSchemaName is stored as
                // schemaname.
                if (k.startsWith("base") && columns.containsKey(k.substring(4)) && !columns.containsKey(k)) {
                    k = k.substring(4);
                }
                out.setValue(k, row.getValue(key));
            }
            boolean meets = true;
            for (String k : conditions == null ? List.<String>of() : conditions.getKeys()) {
                // Every condition must equal the row's value under key(), which falls back to the
                // "base" name; a single miss drops the row.
                meets &= conditions.getValue(k).equals(out.getValue(key(columns, k)));
            }
            if (meets) rows.add(out);
        }
        List<ColumnInfo> infos = new ArrayList<ColumnInfo>();
        // With no select, or with *, every known column is returned under its simple key and first
        // spelling; otherwise the select list's columns are returned in its order, each with its
        // alias.
        if (select == null || select.hasWildcard()) {
            for (Map.Entry<String, String> c : columns.entrySet()) infos.add(new ColumnInfo(c.getKey(), c.getValue()));
        } else {
            for (Column c : select.getColumns()) infos.add(new ColumnInfo(key(columns, simple(c.getName())), c.getAlias()));
        }
        return new RowListResult(request, rows, infos.toArray(new ColumnInfo[0]));
    }

    /** The key that a column name's values are kept under: the name, or else "base" and the name. */
    private static String key(Map<String, String> columns, String name) {
        // For example, if only "baseschemaname" is known, key(columns, "schemaname") gives
        // "baseschemaname"; when neither form is known, the name is returned as given.
        return columns.containsKey(name) || !columns.containsKey("base" + name) ? name : "base" + name;
    }

    private static String simple(String name) {
        // "Table_Name" becomes "tablename"; names that differ only in case or underscores map to
        // the same key.
        return name.replace("_", "").toLowerCase();
    }
}
