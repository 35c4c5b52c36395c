/*
 * Serves embedded script definitions for a connector, looked up case-insensitively by file name. A
 * static initializer fills one shared table per connector name with script text. forConnector or
 * forIbmCloud then makes a catalog whose lookup table is that shared table, or an empty one for an
 * unknown connector. getSchema, hasSchema and getSchemaNames only read it, and every catalog for
 * the same connector points to the same table.
 */
package PelvaRia;

import java.util.Enumeration;
import java.util.Hashtable;

public class SchemaCatalog {
    // Embedded script definitions, keyed by upper-cased connector name and then by upper-cased file name.
    private static Hashtable<String, Hashtable<String, String>> connectorSchemas =
            new Hashtable<String, Hashtable<String, String>>();
    /**
     * This is the lookup table of one catalog. It starts empty and forConnector replaces it with
     * the connector's shared table, so an unknown connector leaves a catalog that finds nothing.
     */
    private Hashtable<String, String> schemas = new Hashtable<String, String>();

    static {
        // All scripts below belong to the IBM Cloud SQL Query connector. Their keys are already
        // upper-case, so the upper-cased lookups in getSchema match them.
        Hashtable<String, String> ibmCloudSchemas = new Hashtable<String, String>();
        // The connector name is upper-cased the same way forConnector and isKnownConnector
        // upper-case their argument, so any casing of the name finds this table.
        connectorSchemas.put("IBMCloudSQLQuery".toUpperCase(), ibmCloudSchemas);
        // RecentJobs is a static view with JobId, Statement and Status string columns, covering at
        // most the 30 latest jobs by its description. On GET it is filled by the system-data
        // operation and pushed as rows.
        ibmCloudSchemas.put("RECENTJOBS.RSD",
                "<rsb:script>  <rsb:info title=\"RecentJobs\"                                     desc=\"Query information regarding recent executed jobs. At most, information about the 30 latest jobs will be returned.\" >        <attr   name=\"JobId\"          xs:type=\"string\"                 desc=\"The id of the job.\" />    <attr   name=\"Statement\"      xs:type=\"string\"                 desc=\"The statement sent to the API for the job.\" />    <attr   name=\"Status\"         xs:type=\"string\"                 desc=\"The status of the job.\" />  </rsb:info>    <rsb:set attr=\"isStaticView\"                      value=\"true\" />  <rsb:script method=\"GET\">    <rsb:call  op=\"ibmcloudsqlqueryadoSysData\">      <rsb:push/>    </rsb:call>  </rsb:script>  </rsb:script>");
        // Services is a static view of Name and CRN per service. It takes repeated elements from
        // /json/resources in the response and is filled on GET by the same system-data operation.
        ibmCloudSchemas.put("SERVICES.RSD",
                "<rsb:script>  <rsb:info title=\"Services\"                                      desc=\"Query resource instances belonging to the current authenticated user.\" >        <attr   name=\"Name\"          xs:type=\"string\"                 desc=\"The name of the service.\" />    <attr   name=\"CRN\"           xs:type=\"string\"                 desc=\"The CRN (Cloud resource name) of the service.\" />    </rsb:info>    <rsb:set attr=\"repeatElementXPath\"                value=\"/json/resources\" />  <rsb:set attr=\"isStaticView\"                      value=\"true\" />  <rsb:script method=\"GET\">    <rsb:call  op=\"ibmcloudsqlqueryadoSysData\">      <rsb:push/>    </rsb:call>  </rsb:script>  </rsb:script>");
        // sys_catalogs pushes the rows of the catalogs operation on GET and declares no columns.
        ibmCloudSchemas.put("SYS_CATALOGS.RSD",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"sys_catalogs\" description=\"This is the schema name of the Snowflake. \">  </rsb:info>  <rsb:script method=\"GET\">    <rsb:push op=\"ibmcloudsqlqueryadoSysCatalogs\"/>  </rsb:script></rsb:script>");
        // Sys_Connect calls the test-connection operation directly, not inside a GET block, and
        // pushes the item that operation writes to toout.
        ibmCloudSchemas.put("SYS_CONNECT.RSD",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">  </rsb:info>  <rsb:call op=\"ibmcloudsqlqueryadoTestConnection\" out=\"toout\">    <rsb:push item=\"toout\"/>  </rsb:call></rsb:script>");
        // sys_data is the generic data table. It accepts any input besides Table and, on GET,
        // forwards all inputs as _input to the system-data operation.
        ibmCloudSchemas.put("SYS_DATA.RSD",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"sys_data\" description=\"This is a system table that provides data from the specified IBM Cloud. Normally, you do not use this table directly.\">    <input name=\"*\"     desc=\"Input varies depending on the table.\" />    <input name=\"Table\" desc=\"The name of the table.\" />  </rsb:info>  <rsb:script method=\"GET\">    <rsb:push op=\"ibmcloudsqlqueryadoSysData\" input=\"_input\"/>  </rsb:script></rsb:script>");
        // Sys_Indexes lists indexes for a TableName input, with name, column, catalog, schema,
        // table, uniqueness, primary-key, type and sort-order columns. A core operation serves it,
        // not a connector one.
        ibmCloudSchemas.put("SYS_INDEXES.RSD",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />    <attr name=\"TableName\"                    desc=\"The name of the table.\" />    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />    <attr name=\"Type\"                         desc=\"The type of the column.\" />    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />  </rsb:info>  <rsb:push op=\"coreListIndexes\" /></rsb:script>");
        // sys_schemas takes a CatalogName input and pushes the schemas operation's rows on GET.
        ibmCloudSchemas.put("SYS_SCHEMAS.RSD",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"sys_schemas\" description=\"This lists the available schemas.\">    <input name=\"CatalogName\" desc=\"The catalog name for which to list tables.\" />  </rsb:info>  <rsb:script method=\"GET\">    <rsb:push op=\"ibmcloudsqlqueryadoSysSchemas\"/>  </rsb:script></rsb:script>");
        // sys_tablecolumns gives column metadata such as key, data type, read-only flag and
        // description. It takes TableName, CatalogName and SchemaName inputs and is served on GET
        // by the table-columns operation.
        ibmCloudSchemas.put("SYS_TABLECOLUMNS.RSD",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"sys_tablecolumns\" description=\"This script lists the table columns.\">    <attr name=\"ColumnName\"     desc=\"The name of the column.\" />    <attr name=\"IsKey\"          desc=\"Whether or not the column is a key.\"  />    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />    <attr name=\"IsReadOnly\"     desc=\"Whether or not the column is read-only.\" />    <attr name=\"Description\"    desc=\"The description of the column.\" />    <input name=\"TableName\"     desc=\"The table name for which to list columns.\" />    <input name=\"CatalogName\"   desc=\"The catalog name for which to list columns.\" />    <input name=\"SchemaName\"    desc=\"The schema name for which to list columns.\" />  </rsb:info>  <rsb:script method=\"GET\">    <rsb:push op=\"ibmcloudsqlqueryadoSysTableColumns\"/>  </rsb:script></rsb:script>");
        // Sys_Tables lists tables with Id, schema, catalog, table name and type columns. On GET it
        // pushes the rows of the views operation.
        ibmCloudSchemas.put("SYS_TABLES.RSD",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"Sys_Tables\"    desc=\"This is a system table that provides a list of tables.\">    <attr name=\"Id\"               desc=\"The id of the column.\" />    <attr name=\"SchemaName\"       desc=\"The name of the Schema.\" />    <attr name=\"CatalogName\"      desc=\"The name of the Catalogue.\" />    <attr name=\"TableName\"        desc=\"The name of the table.\" />    <attr name=\"TableType#\"        desc=\"type of columns\"  />  </rsb:info>  <rsb:script method=\"GET\">    <rsb:push op=\"ibmcloudsqlqueryadoSysViews\"/>  </rsb:script></rsb:script>");
        // CreateSchema requires TableName and FileType, where FileType is one of csv, json, avro,
        // orc or parquet. The result goes to FileName if given, otherwise to FileStream or the
        // FileData output, and Result reports success or failure.
        ibmCloudSchemas.put("CREATESCHEMA.RSB",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"CreateSchema\"        desc=\"Creates a schema file for the resource.\">    <input name=\"TableName\"             desc=\"The name of the file in CloudObjectStorage and also the name of the schema (.rsd) file stripped of the rest of the dots.\"         required=\"True\"/>    <input name=\"FileName\"              desc=\"The file name of the generated schema file (.rsd file).\"/>    <input name=\"FileType\"              desc=\"The file type of the object with the name specified in 'TableName' found in CloudObjectStorage.\" values=\"csv,json,avro,orc,parquet\"                                    required=\"True\"/>    <input name=\"FileStream\"            desc=\"An instance of an output stream where file data is written to. Only used if FileName is not set.\"    streamoutput=\"true\"                     />    <output name=\"FileData\"             desc=\"If the FileName input is empty.\"                                                                                                                           />    <output name=\"Result\"               desc=\"Returns Success or Failure.\"/>  </rsb:info>  <rsb:call op=\"ibmcloudsqlqueryadoCreateSchema\">    <rsb:push />  </rsb:call></rsb:script>");
        // GetOAuthAccessToken sets operationName, calls the execute-operation call and pushes its
        // toout item, with access token, refresh token and ExpiresIn outputs. Its description
        // requires the ApiKey property to be set.
        ibmCloudSchemas.put("GETOAUTHACCESSTOKEN.RSB",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"GetOAuthAccessToken\"       description=\"Gets an authentication token from IBM Cloud. The connection property ApiKey must be specified when calling this stored procedure.\">    <output name=\"OAuthAccessToken\"  \t        description=\"The access token used for communication with IBM Cloud.\"/>    <output name=\"OAuthRefreshToken\"          description=\"The OAuth refresh token. This is the same as the access token in the case of IBM Cloud.\" />    <output name=\"ExpiresIn\"         \t        description='The remaining lifetime on the access token. A -1 denotes that it will not expire.'/>  </rsb:info>  <rsb:set attr=\"operationName\"       value=\"GetOAuthAccessToken\" />  <rsb:call op=\"ibmcloudsqlqueryadoExecuteOperation\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call></rsb:script>");
        // RefreshOAuthAccessToken uses the same execute-operation call as the script above, but
        // also sets isRefreshToken and requires an OAuthRefreshToken input.
        ibmCloudSchemas.put("REFRESHOAUTHACCESSTOKEN.RSB",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with IBM Cloud. The connection property ApiKey must be specified when calling this stored procedure.\">    <input name=\"OAuthRefreshToken\"         description=\"The refresh token returned from the original authorization code exchange.\" required=\"true\" />    <output name=\"OAuthAccessToken\"         description='The authentication token returned from IBM CLoud. This can be used in subsequent calls to other operations for this particular service.'/>    <output name=\"OAuthRefreshToken\"        description='A token that may be used to obtain a new access token.'/>    <output name=\"ExpiresIn\"                description='The remaining lifetime on the access token.'/>  </rsb:info>  <rsb:set attr=\"operationName\"         value=\"RefreshOAuthAccessToken\" />  <rsb:set attr=\"isRefreshToken\"        value=\"True\" />  <rsb:call op=\"ibmcloudsqlqueryadoExecuteOperation\" out=\"toout\">    <rsb:push item=\"toout\" />  </rsb:call></rsb:script>");
        // SYS_ACTIVATELICENSE is a hidden procedure that takes a required product key and file
        // location and is handled by the core license-install operation.
        ibmCloudSchemas.put("SYS_ACTIVATELICENSE.RSB",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>");
        // SYS_CLEARMETADATACACHE is a hidden procedure with a cache type drawn from the listed
        // values and a table or procedure name; neither input is marked required. A core operation
        // handles it.
        ibmCloudSchemas.put("SYS_CLEARMETADATACACHE.RSB",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />    <input name=\"Name\" desc=\"The table or procedure name.\"/>  </rsb:info>  <rsb:push op=\"coreClearMetadataCache\"/></rsb:script>");
        // SYS_INSTALLTRIALLICENSE is a hidden procedure that shares the license-install operation
        // with SYS_ACTIVATELICENSE. It takes a name, email and file location instead of a product
        // key.
        ibmCloudSchemas.put("SYS_INSTALLTRIALLICENSE.RSB",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>  </rsb:info>  <rsb:push op=\"coreInstallLicense\"/></rsb:script>");
        // sys_extensionColumns is an internal definition with info only. It declares a
        // NextPageToken string column of size 255, marked as an API-call extension, and has no
        // script body to run.
        ibmCloudSchemas.put("SYS_EXTENSIONCOLUMNS.RSD",
                "<rsb:script xmlns:rsb=\"http://www.scripting.example/ns/script/2\">  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />  </rsb:info></rsb:script>");
    }

    /**
     * The constructor is private, so catalogs are made only by forConnector and forIbmCloud.
     */
    private SchemaCatalog() {
    }

    /**
     * Returns the script text for a file name such as sys_tables.rsd, matched after upper-casing.
     * A null, empty or unknown name gives null.
     */
    public String getSchema(String resourceName) {
        String schema = null;
        if (resourceName != null && resourceName.length() > 0) {
            resourceName = resourceName.toUpperCase();
            if (schemas.containsKey(resourceName)) {
                schema = schemas.get(resourceName);
            }
        }
        return schema;
    }

    /**
     * Returns true exactly when getSchema finds text, so the same null, empty and case rules
     * apply.
     */
    public boolean hasSchema(String resourceName) {
        return getSchema(resourceName) != null;
    }

    /**
     * Copies the upper-case keys into a new array sized to the table, in the Hashtable's
     * enumeration order, which is not sorted. For an unknown connector the array is empty.
     */
    public String[] getSchemaNames() {
        Enumeration<String> schemaKeys = schemas.keys();
        String[] schemaNames = new String[schemas.size()];
        int index = 0;
        while (schemaKeys.hasMoreElements()) {
            schemaNames[index++] = schemaKeys.nextElement();
        }
        return schemaNames;
    }

    /**
     * A shortcut for the one connector whose scripts the static initializer registers.
     */
    public static SchemaCatalog forIbmCloud() throws ConnectorException {
        return forConnector("IBMCloudSQLQuery");
    }

    /**
     * The name is upper-cased before the check, so any casing matches; a null name throws
     * NullPointerException from toUpperCase.
     */
    public static boolean isKnownConnector(String connectorName) {
        connectorName = connectorName.toUpperCase();
        return connectorSchemas.containsKey(connectorName);
    }

    /**
     * An unknown name does not fail; it yields a catalog with an empty table. A known name gives a
     * catalog that shares the static table, so no copy is made per call.
     */
    public static SchemaCatalog forConnector(String connectorName) throws ConnectorException {
        connectorName = connectorName.toUpperCase();
        SchemaCatalog schemaCatalog = new SchemaCatalog();
        if (connectorSchemas.containsKey(connectorName)) {
            schemaCatalog.schemas = connectorSchemas.get(connectorName);
        }
        return schemaCatalog;
    }
}
