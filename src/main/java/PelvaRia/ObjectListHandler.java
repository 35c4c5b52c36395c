package PelvaRia;

/**
 * Lists the objects of a job's result (the "jobid" property) through an ObjectListing, and
 * returns one row per object with its "key".
 */
public class ObjectListHandler extends RestResponseHandler {

    @Override
    public ConnectionProperties2[] handle(Connection cxn, ConnectionProperties2 props) throws ConnectorException {
        ConnectionProperties2[] views = cxn.execute(new ObjectListing(), props);
        for (ConnectionProperties2 view : views) {
            view.setValue("key", view.getValue("TableName"));
        }
        return views;
    }
}
