package PelvaRia;

import java.util.HashMap;
import java.util.Hashtable;

public class IbmCloudSqlRewriter extends SqlTreeRewriter
{

    private String defaultBucket;
    private String dataPath;
    private Hashtable<String, Boolean> storedTables;
    private String tableName;
    private String storageFormat;
    private boolean simpleNames = false;
    private HashMap<String, String> bucketMap;
    private boolean useBucketMap = true;

    public IbmCloudSqlRewriter(HashMap<String, String> bucketMap, String defaultBucket, String dataPath, String tableName, String formatOut, boolean simpleNames, boolean useBucketMap)
    {
        this.defaultBucket = defaultBucket;
        this.dataPath = dataPath;
        this.storedTables = new Hashtable<String, Boolean>();
        this.tableName = tableName;
        this.storageFormat = formatOut;
        this.simpleNames = simpleNames;
        this.bucketMap = bucketMap;
        this.useBucketMap = useBucketMap;
    }


    /**
     * Creates a COS Uri string in the format cos://bucket/objectname
     * 
     * @param bucket
     *            Bucket name
     * @param objectName
     *            object name
     * @return URI string
     */

    public static String buildCosUri(String bucket, String objectName)
    {
        return "cos://" + bucket + "/" + objectName;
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

    private static String stripNonAlphanumericUnless(String key, boolean returnKey)
    {
        if (returnKey)
            return "";
        return StringUtils.replaceAll(key, "[^a-zA-Z0-9]", "");
    }

    private static String resolveBucket(HashMap<String, String> map, ObjectStorageConfig config, String defaultBucket, boolean simple) throws ConnectorException
    {
        if (simple)
            return defaultBucket;
        String bucket = null;
        if (map.containsKey(config.getKey()))
            bucket = map.get(config.getKey());
        if (bucket == null)
            bucket = defaultBucket;
        return bucket;
    }

    @Override
    protected boolean rewriteStatement(SqlStatement expr)
            throws Exception
    {

        if (expr instanceof UnionStatement)
        {
            rewriteStatement(((UnionStatement) expr).getLeft());
            rewriteStatement(((UnionStatement) expr).getRight());
        }


        if (expr instanceof QueryStatement)
        {
            ExpressionList table = new ExpressionList();
            QueryStatement mainTables = (QueryStatement) expr;
            ExpressionList tables = mainTables.getTables();

            tables.set(0, expr.getFirstTable());
            for (ObjectStorageConfig config : (ExpressionList<ObjectStorageConfig>) tables)
            {
                table.add(rewriteTableRef(config));
            }

            expr.setFirstTable((ObjectStorageConfig) table.get(0));
            mainTables.setTables(table);

            if (mainTables.getOffset() != null)
            {
                throw new IbmCloudSqlException("Offset is not supported by IBMCloudSQLQuery.");
            }
        }
        return super.rewriteStatement(expr);
    }

    @Override

    protected Expression rewriteExpression(Expression expr)
            throws Exception
    {
        if (expr instanceof Literal)
        {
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

        ObjectStorageConfig in = config;

        // with simple names the table is taken from the first column reference of the source
        if (simpleNames && config.getSource() != null)
        {
            ExpressionList tableName = config.getSource().getItems();
            if (tableName.size() > 0)
            {
                for (Object element : tableName)
                {
                    if (element instanceof ColumnReference)
                    {
                        config = ((ColumnReference) element).getTable();
                        break;
                    }
                }
            }
        }

        String objectpath = buildCosUri(simpleNames ? defaultBucket : resolveBucket(bucketMap, config, defaultBucket, useBucketMap), SqlQueryConnector.schemaOrDefault(config, dataPath));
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
                objectName = objectpath + "/" + item;
                locationSchema = stripNonAlphanumericUnless(schema, simpleNames);
            }
        }
        else
        {
            objectName = objectpath + "/" + this.tableName + " STORED AS " + storageFormat.toUpperCase() + " " + stripNonAlphanumericUnless(this.tableName, simpleNames);

        }

        String key = stripNonAlphanumeric(locationSchema);
        if (locationSchema != null)
            this.storedTables.put(key.toLowerCase(), true);


        if (simpleNames)
        {
            if (in.getSource() != null)
            {
                in.getSource().getItems().clear();
                in.getSource().getItems().add(new ColumnReference(objectName));
            }
            return in;
        }
        return copyWithLocation(in, objectName, key);

    }

    @Override
    protected LoadStatement rewriteLoad(LoadStatement load) throws Exception
    {
        if (load.getSchemaKey() != null && !this.storedTables.containsKey(load.getSchemaKey().toLowerCase()))
        {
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

        String schema = StringUtils.extractSchema(config.getName());
        String tableName = StringUtils.extractTableName(config.getName());

        return copyWithLocation(config, stripNonAlphanumeric(tableName) + schema, stripNonAlphanumeric(config.getSchema()));
    }


    private ObjectStorageConfig copyWithLocation(ObjectStorageConfig config, String name, String schema)
            throws Exception
    {
        if (config.getSubquery() != null)
        {
            rewriteStatement(config.getSubquery());
        }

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
