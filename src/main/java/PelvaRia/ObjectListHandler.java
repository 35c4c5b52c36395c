/*
 * Runs an ObjectListing through the connection with the request properties, then copies each
 * returned row's "TableName" value into a "key" property on that same row and returns the rows.
 */
package PelvaRia;

/**
 * Lists the objects of a job's result (the "jobid" property) through an ObjectListing, and
 * returns one row per object with its "key".
 */
public class ObjectListHandler extends RestResponseHandler {

    @Override
    public PropertyBag[] handle(Connection cxn, PropertyBag props) throws ConnectorException {
        PropertyBag[] views = cxn.execute(new ObjectListing(), props);
        for (PropertyBag view : views) {
            view.setValue("key", view.getValue("TableName"));
        }
        return views;
    }
}
