package PelvaRia;

import java.util.HashMap;
import java.util.Hashtable;

public class IbmCloudSqlRewriter extends SqlTreeRewriter
{

    private String defaultRegion;
    private String defaultBucket;
    /**
     * Lower-cased keys of tables whose name had no recognized file extension. Filled by
     * rewriteTableRef and read by rewriteLoad.
     */
    private Hashtable<String, Boolean> storedTables;
    private String tableName;
    private String storageFormat;
    /**
     * When set, the region is always defaultRegion, the table comes from the source's first column
     * reference, and schema and table suffixes collapse to "".
     */
    private boolean simpleNames = false;
    private HashMap<String, String> tableRegions;
    /**
     * When true, per-table regions are ignored and defaultRegion is used.
     */
    private boolean regionAndBucketGiven = true;

    public IbmCloudSqlRewriter(HashMap<String, String> tableRegions, String defaultRegion, String defaultBucket, String tableName, String storageFormat, boolean simpleNames, boolean regionAndBucketGiven)
    {
        this.defaultRegion = defaultRegion;
        this.defaultBucket = defaultBucket;
        this.storedTables = new Hashtable<String, Boolean>();
        this.tableName = tableName;
        this.storageFormat = storageFormat;
        this.simpleNames = simpleNames;
        this.tableRegions = tableRegions;
        this.regionAndBucketGiven = regionAndBucketGiven;
    }


    /**
     * Creates a COS Uri string in the format cos://region/path
     * 
     * @param region
     *            Region name
     * @param path
     *            path below the region
     * @return URI string
     */

    public static String buildCosUri(String region, String path)
    {
        return "cos://" + region + "/" + path;
    }

    /**
     * The location results are written to: cos://region/bucket.
     */
    public static String buildResultLocation(String region, String bucket)
    {
        return buildCosUri(region, bucket);
    }

    private static String stripNonAlphanumeric(String key)
    {
        return StringUtils.replaceAll(key, "[^a-zA-Z0-9]", "");
    }

    private static String stripNonAlphanumericUnless(String key, boolean returnEmpty)
    {
        // With returnEmpty set, the key is ignored and "" is returned; simple-name mode uses this
        // to drop schema and table suffixes.
        if (returnEmpty)
            return "";
        return StringUtils.replaceAll(key, "[^a-zA-Z0-9]", "");
    }

    private static String resolveRegion(HashMap<String, String> tableRegions, ObjectStorageConfig config, String defaultRegion, boolean useDefault) throws ConnectorException
    {
        // useDefault skips the map lookup. A missing or null mapping also falls back to
        // defaultRegion.
        if (useDefault)
            return defaultRegion;
        String region = null;
        if (tableRegions.containsKey(config.getKey()))
            region = tableRegions.get(config.getKey());
        if (region == null)
            region = defaultRegion;
        return region;
    }

    @Override
    protected boolean rewriteStatement(SqlStatement statement)
            throws Exception
    {

        // Both union branches are rewritten in place, and their boolean results are ignored.
        if (statement instanceof UnionStatement)
        {
            rewriteStatement(((UnionStatement) statement).getLeft());
            rewriteStatement(((UnionStatement) statement).getRight());
        }


        if (statement instanceof QueryStatement)
        {
            ExpressionList<ObjectStorageConfig> rewrittenTables = new ExpressionList<ObjectStorageConfig>();
            QueryStatement query = (QueryStatement) statement;
            ExpressionList<ObjectStorageConfig> tables = query.getTables();

            // The table list must hold at least one entry, since slot 0 is overwritten with the
            // first table and read back after rewriting.
            tables.set(0, statement.getFirstTable());
            for (ObjectStorageConfig config : tables)
            {
                rewrittenTables.add(rewriteTableRef(config));
            }

            // The rewritten first table is stored both as the statement's first table and as
            // element 0 of the new list.
            statement.setFirstTable(rewrittenTables.get(0));
            query.setTables(rewrittenTables);

            // The check runs after rewriting, so the tables and storedTables are already updated
            // when this throws.
            if (query.getOffset() != null)
            {
                throw new IbmCloudSqlException("Offset is not supported by IBMCloudSQLQuery.");
            }
        }
        return super.rewriteStatement(statement);
    }

    @Override

    protected Expression rewriteExpression(Expression expr)
            throws Exception
    {
        if (expr instanceof Literal)
        {
            // A literal's inner statement is rewritten in place; the literal itself then still
            // goes to the base rewriter.
            rewriteStatement(((Literal) expr).getStatement());
        }
        if (expr instanceof Column)
        {
            return rewriteColumn((Column) expr);
        }
        return super.rewriteExpression(expr);
    }

    @Override
    protected Column rewriteColumn(Column column)
            throws Exception
    {

        if (column instanceof ColumnReference)
        {
            ColumnReference columnRef = (ColumnReference) column;
            return new ColumnReference((columnRef.getTable() == null ? null : rewriteTable(columnRef.getTable())), columnRef.getName(), columnRef.getAlias(), columnRef.getValue(),
                    columnRef.hasAlias());
        }
        else if (column instanceof SubqueryColumn)
        {
            // Subquery columns are rebuilt around the rewritten subquery, keeping the alias only
            // when it is non-empty.
            if (StringUtils.isEmpty(column.getAlias()))
                return new SubqueryColumn((Literal) rewriteExpression(column.getSubquery()));
            else
                return new SubqueryColumn(column.getAlias(), (Literal) rewriteExpression(column.getSubquery()));
        }
        return super.rewriteColumn(column);
    }

    private ObjectStorageConfig rewriteTableRef(ObjectStorageConfig config)
            throws Exception
    {
        if (config.getName().startsWith("cos://"))
        {
            return config;
        }

        // original keeps the config that was passed in. In simple-name mode config may be swapped
        // for the table of the source's first column reference, while results are written back
        // into original.
        ObjectStorageConfig original = config;

        // with simple names the table is taken from the first column reference of the source
        if (simpleNames && config.getSource() != null)
        {
            ExpressionList sourceItems = config.getSource().getItems();
            if (sourceItems.size() > 0)
            {
                for (Object element : sourceItems)
                {
                    if (element instanceof ColumnReference)
                    {
                        config = ((ColumnReference) element).getTable();
                        break;
                    }
                }
            }
        }

        String objectpath = buildCosUri(simpleNames ? defaultRegion : resolveRegion(tableRegions, config, defaultRegion, regionAndBucketGiven), SqlQueryConnector.schemaOrDefault(config, defaultBucket));
        String schema = config.getSchema();
        String item = config.getName();


        String objectName = null;
        String locationSchema = null;

        if (StringUtils.isEmpty(storageFormat))
        {
            if (item.contains(".parquet"))
            {
                objectName = objectpath + "/" + item + " STORED AS PARQUET";
            }
            else if (item.contains(".json"))
            {
                objectName = objectpath + "/" + item + " STORED AS JSON";
            }
            else if (item.contains(".avro"))
            {
                objectName = objectpath + "/" + item + " STORED AS AVRO";
            }
            else if (item.contains(".orc"))
            {
                objectName = objectpath + "/" + item + " STORED AS ORC";
            }
            else
            {
                // Only this branch sets locationSchema, so only extension-less names are recorded
                // in storedTables.
                objectName = objectpath + "/" + item;
                locationSchema = stripNonAlphanumericUnless(schema, simpleNames);
            }
        }
        else
        {
            objectName = objectpath + "/" + this.tableName + " STORED AS " + storageFormat.toUpperCase() + " " + stripNonAlphanumericUnless(this.tableName, simpleNames);

        }

        // The key is computed before the null check. It is stored lower-cased but passed to
        // copyWithLocation with its original case.
        String key = stripNonAlphanumeric(locationSchema);
        if (locationSchema != null)
            this.storedTables.put(key.toLowerCase(), true);


        // Simple-name mode changes the original config in place: its source items are replaced by
        // one reference to the object name, and no copy is made.
        if (simpleNames)
        {
            if (original.getSource() != null)
            {
                original.getSource().getItems().clear();
                original.getSource().getItems().add(new ColumnReference(objectName));
            }
            return original;
        }
        // Otherwise a new config is returned whose name is the full object path and whose schema
        // is the key.
        return copyWithLocation(original, objectName, key);

    }

    @Override
    protected LoadStatement rewriteLoad(LoadStatement load) throws Exception
    {
        // A load is rewritten only if its schema key was not already recorded by an earlier table
        // rewrite. The key is lower-cased to match how storedTables stores it.
        if (load.getSchemaKey() != null && !this.storedTables.containsKey(load.getSchemaKey().toLowerCase()))
        {
            // The rebuilt load carries the rewritten table and a stripped schema, and then still
            // passes through the base rewriter.
            return super.rewriteLoad(new LoadStatement(load.getMode(), rewriteTableRef(load.getTable()), stripNonAlphanumeric(load.getSchema()), load.getOptions(),
                    load.getColumns()));
        }
        else
        {
            return super.rewriteLoad(load);
        }
    }

    @Override
    protected ObjectStorageConfig rewriteTable(ObjectStorageConfig config) throws Exception
    {
        if (config.getName().startsWith("cos://"))
        {
            return super.rewriteTable(config);
        }

        // A non-cos name is split into schema and table parts. The new name is the stripped table
        // part followed by the schema part, and the new schema is the stripped config schema.
        String schema = StringUtils.extractSchema(config.getName());
        String tableName = StringUtils.extractTableName(config.getName());

        return copyWithLocation(config, stripNonAlphanumeric(tableName) + schema, stripNonAlphanumeric(config.getSchema()));
    }


    private ObjectStorageConfig copyWithLocation(ObjectStorageConfig config, String name, String schema)
            throws Exception
    {
        // The subquery is rewritten in place before copying, so the copy shares the already
        // rewritten subquery.
        if (config.getSubquery() != null)
        {
            rewriteStatement(config.getSubquery());
        }

        // The first two arguments are null. Catalog and alias are stripped, the source is
        // rewritten, and options and properties are passed through.
        return new ObjectStorageConfig(null,
                null,
                name,
                schema,
                config.getCatalog() == null ? null : stripNonAlphanumeric(config.getCatalog()),
                config.getAlias() == null ? null : stripNonAlphanumeric(config.getAlias()),
                config.getSubquery(),
                config.getSource() == null ? null : rewriteSource(config.getSource()),
                config.getOptions(),
                config.getProperties());

    }
}
