/*
 * Static helpers around connection state. They store values wrapped in StateEntry objects under
 * keys in a StateStore, copy rows, run a SQL query through the bridge's engine into string rows,
 * and page through a command's results. For paging, an iterator is kept in the state store under
 * "ITERATOR". fetchPage creates that iterator on its first call and on every call advances it by
 * up to PageSize rows, so later calls continue where earlier ones stopped.
 */
package PelvaRia;

import java.util.ArrayList;

/**
 * Supports tasks necessary for managing state for a procedure or table in the bridge driver.
 * 
 *
 */

public class StateHelper {
	public static boolean enabled=false;
	private static DateTimeValue dateFactory = new DateTimeValue();
	
	public static Object getStateValue(ConnectorContext cxn, String key) throws ConnectorException {
		StateStore store =getStoreFromConnection(cxn);
		return getStoredValue(store,key);
	}
	
	public static Object getStoredValue(StateStore store, String key) throws ConnectorException {
		// A missing key returns null, the same as an entry holding a null value.
		StateEntry entry = (StateEntry)store.get(key);
		if (entry!=null) {
			return entry.value;
		}
		else {
			return null;
		}
	}
	
	public static void setStoredValue(StateStore store, String key, Object value) throws ConnectorException {		
		// An existing entry is reused and only its value is replaced.
		StateEntry entry = (StateEntry)store.get(key);
		if (entry==null) {
			entry = new StateEntry();
		}
		entry.value = value;
		store.put(key, entry);
	}
	
	public static ServiceInstance getStoreFromConnection(ConnectorContext cxn) throws ConnectorException {
		// Expects the "connection" attribute to be a CatalogCapabilities; anything else makes the
		// cast throw.
		CatalogCapabilities bridge = (CatalogCapabilities)cxn.getAttribute("connection");
		return bridge.getServiceInstance();
	}
	
	public static StateStore getStateStore(ConnectorContext cxn) throws ConnectorException {
		return (StateStore) cxn.getAttribute("statestore");
	}
	
	public static void copyRow(PropertyBag source, PropertyBag dest) throws ConnectorException {
		//Copy values from source to dest
		dest.setParent(null);	
		// Only keys present in source are written, value by value at each index.
		dest.setMetadata(source.getMetadata());
		for(String key: source.getKeys()) {
			for (int k = 0; k < source.getValueCount(key); k++) {
				dest.setValueAt(key, source.getValueAt(key, k), k);
			}
		}
	}
	
	public static PropertyBag[] queryRows(String sql, CatalogCapabilities bridge) throws IbmCloudSqlException {
		try {
			QueryStatement qry = new QueryStatement(SqlParser.parse(sql), 1);
			ExecutionContext ec = new ExecutionContext(bridge,qry);
			QueryResult rs = bridge.getQueryEngine().execute(ec,new QueryParameters(),0);
			try {
				ArrayList alRows = new ArrayList();
				while (rs.next()) {
					PropertyBag row = RowFactory.newRow();
					for (ColumnInfo col:rs.getColumns()) {
						Object oVal = rs.getObject(col.getKey());
						// Null values become empty strings, so every column ends up holding a
						// string.
						String value="";
						if (oVal!=null) 
							value=oVal.toString();
						row.setValue(col.getName(), value);
					}
					alRows.add(row);
				}
				return (PropertyBag[])alRows.toArray(new PropertyBag[]{});
			} 
			finally {
				// The result is closed even when reading rows fails, and any error is rewrapped
				// below.
				rs.close();
			}
		}
		catch(Exception ex) {
            throw new IbmCloudSqlException(ex);
        }
	}
	
	public static Object newInstanceOf(Class clazz) throws ConnectorException {
		try {
			// Needs a public no-argument constructor; any failure becomes a ConnectorException
			// with code "500".
			return clazz.getConstructor().newInstance();
		}
		catch(Exception ex) {
			throw new ConnectorException("500" , TextHelper.getMessage(ex));
		}
	}
	
	public static boolean containsInstanceOf(Object[] objects, Class clazz) {
		for (int i=0; i<objects.length; i++) {
			// Exact class match, so subclasses do not count; a null element throws.
			if (objects[i].getClass().equals(clazz)) {
				return true;
			}
		}
		return false;
	}
	
	
	public static void fetchPage(ConnectorContext cxn, PropertyBag cp, ScriptCommand command) throws ConnectorException {
		StateStore store =getStateStore(cxn);
		 PagingState iterator = (PagingState)store.get("ITERATOR");
		 if (iterator!=null) {
			 advanceIterator(cxn,cp);
		 }
		 else {
			 iterator = new PagingState();
			 iterator.cursor	 = cxn.openIterator(command, cp);
			 
			 // The cursor buffers five pages, using 1000 as the PageSize fallback, which gives a
			 // buffer of 5000.
			 iterator.cursor.setBufferSize(TextHelper.parseInt(cp.getValue("PageSize"), 1000)*5);
			 store.put("ITERATOR", iterator);
			 advanceIterator(cxn,cp);
		 }
	}
	
	public static boolean hasIterator(ConnectorContext cxn) throws ConnectorException {
	    return (getStateStore(cxn).get("ITERATOR") != null);		  
	}
	
	private static void advanceIterator(ConnectorContext cxn, PropertyBag cp) throws ConnectorException  {
		StateStore store =getStateStore(cxn);
		PagingState iterator = (PagingState)store.get("ITERATOR");
		 // Stops after PageSize rows or at the end of the cursor. For example, with PageSize 1000
		 // and 2500 rows, the calls fetch 1000, then 1000, then 500.
		 for (int i=0; iterator.cursor.hasNext() && i < TextHelper.parseInt(cp.getValue("PageSize"), 1000); i++ ) {
			 iterator.cursor.fetchNext(cxn);
		 }
	}

	public static class StateEntry implements ClearableState {
		public Object value;
		
		@Override
		public void clearValue() throws Exception {
			// Clears only the value; the entry itself stays in the store.
			value=null;
		}
		
	}

	/**
	 * True when the request only wants the statement's metadata, so no job is run for it.
	 */
	public static boolean isMetadataRequest(ConnectorContext cxn) {
		return Boolean.TRUE.equals(cxn.getAttribute("metadataonly"));
	}

	/**
	 * Runs the handler's request and writes each of its rows to the connection's output.
	 */
	public static void execute(Connection connection, PropertyBag cp, RestResponseHandler handler) throws ConnectorException {
		for (PropertyBag row : handler.handle(connection, cp)) {
			for (String key : row.getKeys()) {
				// Each row's values are copied key by key, and each row is committed before the
				// next one.
				connection.setValue(key, row.getValue(key));
			}
			connection.commitRow();
		}
	}
	
}
