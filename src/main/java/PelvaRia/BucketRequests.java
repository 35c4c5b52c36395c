/*
 * Looks up a bucket's location with one GET request.
 */
package PelvaRia;

/**
 * Requests on a bucket itself.
 */
public class BucketRequests {
    /** The bucket's location, or null when the bucket is not found. */
    public static ResponseProperties getBucketLocation(ConnectorContext cxn, String bucket) throws ConnectorException {
        PropertyBag props = new PropertyBag();
        props.setValue("url", "https://s3.us.cloud-object-storage.appdomain.cloud/" + bucket + "?location");
        props.setValue("requesttype", "GET");
        PropertyBag[] rows;
        try {
            rows = cxn.executeRequest(new RestResponseHandler(), props);
        } catch (ConnectorException ex) {
            // Only error code 404 is turned into null; every other error is thrown again.
            if ("404".equals(ex.getCode())) {
                return null;
            }
            throw ex;
        }
        // An empty response also means the bucket was not found.
        if (rows.length == 0) {
            return null;
        }
        ResponseProperties rsp = new ResponseProperties();
        // Only the first row is copied into the response.
        StringUtils.copyProperties(rows[0], rsp, false);
        return rsp;
    }
}
