package PelvaRia;

/**
 * The SqlQueryConnector connects to the IBM Cloud SQL Query REST APIs.
 */
public class SqlQueryConnector extends BaseConnector {
	
	protected ObjectStorageConfig config;
	
	protected boolean autoDiscover = true;
	private boolean skipColumns = false;
	protected boolean isStaticView = false;
	
	/**
	 * Get the schema name, using a default value if it is missing from the ObjectStorageConfig.
	 */
	public static String schemaOrDefault(ObjectStorageConfig config, String def) {
		if (config.getSchema() != null) {
			return config.getSchema();
		}
		
		return def;
	}
	
	/**
	 * Find the schema name, based on what's in the request properties and object storage config.
	 */
	public static String resolveSchemaName(QueryContext context, PropertyBag properties, ObjectStorageConfig config) throws ConnectorException {
		
		// Precedence is the "schemaname" request property, then the config schema, then the
		// context "bucket" property, which may itself be null.
		if (properties != null && properties.get("schemaname") != null) {
			return properties.get("schemaname");
		}
		
		if (config != null && config.getSchema() != null) {
			return config.getSchema();
		}
		
		return context.getProperty("bucket");
	}
	
	/**
	 * Find the catalog name, based on what's in the request properties and object storage config.
	 */
	public static String resolveCatalogName(CatalogCapabilities catalog, PropertyBag properties, ObjectStorageConfig config) throws ConnectorException {
		// Precedence is the "catalogname" property, then the config catalog. Only a multi-catalog
		// setup with neither set is an error; otherwise a fixed name is used.
		if (properties != null && properties.get("catalogname") != null) {
			return properties.get("catalogname");
		}
		
		if (config != null && config.getCatalog() != null) {
			return config.getCatalog();
		}
		
		if (catalog.supports(Feature.SupportsMultipleCatalogs)) {
			throw SqlQueryError.create("300", "If the property CloudObjectStorageCRN is not specified, the provider will work in a MultipleCatalog environment. In that case, the catalog is required when executing a query.");
		}
		
		// Otherwise, just plug in the dummy name.
		return "CloudObjectStorage";
	}
	
	/**
	 * Delete an object in COS
	 */
	public static void deleteObject(Connection conn, PropertyBag properties, String key) throws ConnectorException {
		PropertyBag props = conn.createProperties();
		// Work on a separate property set so the DELETE settings below are not written into the
		// caller's properties.
		StringUtils.copyProperties(properties, props, false);
		
		// Read the target location
		String region = properties.get("region");
		String bucket = properties.get("bucket");
		
		// Construct REST request
		props.set("requesttype", "DELETE");
		props.set("url", UrlBuilder.objectUrl(region, bucket, key, ""));
		props.set("postdata", "");

		try {
			conn.execute(new RestResponseHandler(), props);
		} catch (Exception ex) {
			// Any failure, including one raised by the response handler, is rethrown as a
			// ConnectorException with code "500".
			throw new ConnectorException("500", StringUtils.errorMessage(ex));
		}
	}
	
	/**
	 * Loads the SQL Query CRN and, unless the lookup is skipped, searches the Services table for it.
	 */
	protected void ensureSqlQueryCrn(boolean skipLookup) throws ConnectorException {
		// Check if we already stored the CRN
		ServiceInstance store = StateHelper.getStoreFromConnection(connectionState);
		String crn = properties.get("SqlQueryCRN");
		
		// An explicit property wins over the stored value. The stored value, possibly null, is
		// copied into properties so later reads see it.
		if (crn == null) {
			crn = (String) StateHelper.getStoredValue(store, "SqlQueryCRN");
			properties.set("SqlQueryCRN", crn);
		}

		// When the lookup is skipped, a missing CRN is accepted, because this returns before the
		// check below.
		if (skipLookup) {
			return;
		}
		
		if (crn == null) {
			String servicesQuery = "SELECT * FROM Services";
			
			for (PropertyBag row : StateHelper.queryRows(servicesQuery, session)) {
				// Look for SQL Query instances
				if (crn == null && StringUtils.contains(row.get("name"), "sql query", true)) {					
					// We found the instance. Save the CRN.
					crn = row.get("crn");
					properties.set("SqlQueryCRN", crn);
					StateHelper.setStoredValue(store, "SqlQueryCRN", crn);
				}
			}
		}
		
		if (crn == null) {
			throw SqlQueryError.create("300", "{0} CRN couldn't be determined automatically. Set it manually using the {1} connection property.", "Sql Query", "SqlQueryCRN");
		}
	}

	/**
	 * Sets up the error parsing rules and makes sure the SQL Query CRN is known.
	 */
	@Override
	public void configure(Connection conn) throws ConnectorException {

		// Setup the error parsing rules
		errorMessagePaths = new String[] { "/json/errors/[]/message", "/Error/Message", "/json/errorMessage" };
		errorCodePaths = new String[] { "/json/errors/[]/code", "/Error/Code", "json/errorCode" };
		errorKeyPaths = new String[] { "/json/errors/[]/code", "/Error/Code" };
		handledErrorCodes = new String[] { "409" };
		super.configure(conn);
		
		if (properties.get("operationname") == null) {
			// Service operations skip the CRN check.
			
			// The Services table can be queried without the CRN.
			if (!StringUtils.equalsIgnoreCase(tableName, "services")) {
				// Make sure that we can locate the
				// SQL Query instance
				ensureSqlQueryCrn(!autoDiscover);
			}
		}
	}
	
	@Override
	public void initializeFields() throws ConnectorException {
	
		// Setup the default result handler
		resultHandler = new RestResponseHandler();
		
		// Setup the default object storage helper
		objectStorage = new ObjectStorageHelper();
		
		// Both flags default to false when the property is absent.
		isStaticView = StringUtils.toBoolean(properties.get("IsStaticView"), false);
		skipColumns = StringUtils.toBoolean(properties.get("SkipColumns"), false);
		
	}

	@Override
	public void initSession() throws ConnectorException {

		// Setup the object storage configuration
		config = request.getContext().getObjectStorageConfig();
		
		// Determine the table being queried
		tableName = request.getContext().getTableName();
		
		// Try to load cached columns if we're not skipping them
		if (!skipColumns) {
			// Static views pass null catalog and schema, so the multi-catalog error from
			// resolveCatalogName cannot occur for them.
			cachedColumns = ColumnCache.load(session, (isStaticView ? null : resolveCatalogName(session, properties, config)), (isStaticView ? null : resolveSchemaName((QueryContext) session, properties, config)), tableName);
		}
	}
	
	@Override
	protected void onClose() {
		
	}
}
