/*
 * Describes the columns of a view stored in a bucket. configure resolves the table name, bucket
 * and region, looks up a stored describe result for the table, and runs a DESCRIBE query through
 * CloudSqlJobRunner. Each row handed to onRow becomes a column record written to the session, with
 * nested fields flattened into dotted names and data types mapped to a few fixed names.
 */
package PelvaRia;

import java.util.List;

public class ViewDescriber extends SqlQueryConnector implements StatementFactory, Describable {
    private String bucket;
    private String catalog;

    @Override
    public void configure(final Connection connection) throws ConnectorException {
        initialize(connection);
        tableName = connection.getParameter("tablename");
        // Text from the first "___" on is dropped, so "sales___v2" becomes "sales", and the
        // trimmed name replaces the tableName property.
        int pos = tableName.indexOf("___");
        if (pos > -1) {
            tableName = tableName.substring(0, pos);
            properties.setProperty("tableName", tableName);
        }
        this.catalog = resolveCatalogName(context, properties, config);
        this.bucket = resolveSchemaName((QueryContext) context, properties, config);
        // Without a bucket from the schema, the bucket comes from a catalog lookup of the table.
        if (StringUtils.isNullOrEmpty(bucket))
            this.bucket = CatalogLookup.find(session, tableName, true).getBucket();
        if (StringUtils.isNullOrEmpty(bucket))
            throw SqlQueryError.create("300", "Please specify the " +
                    "name of the bucket the view belongs to using the connection property " +
                    "Bucket, or by specifying the schema (name of the bucket) in the query.", new Object[0]);
        String region = properties.getProperty("Region");
        if (StringUtils.isNullOrEmpty(region)) {
            region = CloudSqlApi.getBucketRegion(session, bucket);
            properties.setProperty("Region", region);
        }
        String explicitResultLocation = properties.getProperty("ResultLocationURI");
        String resultLocation = "cos://" + region + "/" + bucket;
        // The default location built from region and bucket is used only when ResultLocationURI is
        // unset.
        if (explicitResultLocation == null)
            explicitResultLocation = resultLocation;

        properties.setProperty("getresultlocation", "true");
        properties.setProperty("ResultLocationURI", explicitResultLocation);

        String resultKeyName = findDescribeResult(explicitResultLocation);

        CloudSqlJobRunner runner = new CloudSqlJobRunner(this);
        // For bucket "data" and table "sales" this yields "[data].[sales]", and the query becomes
        // SELECT * FROM DESCRIBE([data].[sales].[Fake]).
        String bucketTableName = !StringUtils.isNullOrEmpty(bucket) ? "[" + bucket + "]" + ".[" + tableName + "]" : "[" + tableName + "]";
        String pseudoTable = bucketTableName + ".[Fake]";
        properties.setProperty("isdescribecall", "true");
        properties.setProperty("objectName", resultKeyName);
        ensureSqlQueryCrn(!autoDiscover);
        runner.run(session, properties, SqlStatement.parse("SELECT * FROM DESCRIBE(" + pseudoTable + ")").normalize());

    }

    private String findDescribeResult(String explicitResultLocation) throws ConnectorException {
        // The key list for this location is fetched by an ObjectListing only when it is not
        // already in session state.
        if (StateHelper.getStateValue(session, explicitResultLocation + "_" + "examplecorp-describe-result") == null)
            session.execute(new ObjectListing(), properties);
        List<StringPair> keys = (List<StringPair>) StateHelper.getStoredValue(StateHelper.getStoreFromConnection(session), explicitResultLocation + "_" + "examplecorp-describe-result");
        if (keys != null) {
            // The first matching entry wins; a table "sales" matches keys under .../sales/ but not
            // under .../sales_old/, and a null list or no match gives null.
            for (StringPair objectInfo : keys) {
                // Only a result stored under this exact table name counts.
                if (objectInfo.key.startsWith("examplecorp-describe-result/" + tableName + "/"))
                    return objectInfo.name;
            }
        }
        return null;
    }

    @Override
    public void onRow(final PropertyBag row) throws ConnectorException {
        // Rows carrying nested_type.type are nested fields; the others describe a plain column.
        if(row.getValue("nested_type.type") != null)
            addNestedColumn(row);
        else
        addColumn(row.getValue("name"), row.getValue("type"), row.getValue("nullable"));
    }
    private void addNestedColumn(PropertyBag row) throws ConnectorException {
        String prefix = row.getValue("name");
        String suffix = row.getValue("fields.name");
        String fieldtype = row.getValue("fields.type");
        String nullable = row.getValue("fields.nullable");
        // With no fields.type the column is typed string and its nullability comes from
        // nested_array.containsNull.
        if(fieldtype == null) {
            fieldtype = "string";
            nullable = row.getValue("nested_array.containsNull");
        }
        // Name address with field city gives the column address.city.
        addColumn(prefix + "." + suffix, mapDataType(fieldtype), nullable);
    }

    private void addColumn(String colName, String type, String nullable) throws ConnectorException {
        session.setValue("BaseCatalogName", this.catalog);
        session.setValue("BaseSchemaName", this.bucket);
        session.setValue("TableName", this.tableName);
        session.setValue("ColumnName", colName);
        session.setValue("DataTypeName", mapDataType(type));
        session.setValue("IsNullable", nullable);
        session.setValue("Description", "null");
        // commitRow closes the record, so values set before it, including precision and scale set
        // by mapDataType, land in the same row.
        session.commitRow();
    }

    private String mapDataType(String dataType) throws ConnectorException {
        // type keeps the argument as given; only byte, which becomes integer, and names starting
        // with decimal change it, checked after surrounding quotes are stripped.
        String type = dataType;
        if(dataType.startsWith("\"") && dataType.endsWith("\""))
            dataType = dataType.substring(1, dataType.length()-1);
        if (dataType.equals("byte"))
            type = "integer";
        if(dataType.startsWith("decimal")) {
            if(dataType.contains("(")) {
                // For decimal(10,2) the text 10,2 is split, NumericPrecision gets 10 and
                // NumericScale 2, and the result is decimal.
                String p = dataType.substring(dataType.indexOf("(") + 1, dataType.indexOf(")"));
                String params[] = StringUtils.split(p, true, ",");
                if(params.length > 0)
                    session.setValue("NumericPrecision", params[0]);
                if(params.length > 1)
                    session.setValue("NumericScale", params[1]);
            }
            type = "decimal";
        }
        return type;
    }
    @Override
    public String getDescription() {
        return null;
    }
}
