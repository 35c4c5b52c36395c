/*
 * Parses a list-objects XML response into one record per Contents element. While the listing is
 * truncated, it stamps each record with the URL-encoded continuation token for the next page.
 */
package PelvaRia;

import java.util.List;

/**
 * Lists a bucket (list-type 2): one record per object, with "key", "storageClass", "size"...,
 * and "rows@next" holding the continuation token while the listing is truncated.
 */
public class ListObjectsRequest extends RestResponseHandler {

    @Override
    protected PropertyBag[] parse(Object tree, RequestSettings settings) throws ConnectorException {
        // Clearing first keeps repeat paths left from earlier use of the same settings out of this
        // parse.
        settings.getRepeatElementXpaths().clear();
        settings.addRepeatElementXpath("/ListBucketResult/Contents");
        PropertyBag[] records = super.parse(tree, settings);
        List<Object> truncated = select(tree, "/ListBucketResult/IsTruncated");
        List<Object> token = select(tree, "/ListBucketResult/NextContinuationToken");
        // IsTruncated must read exactly "true". A truncated page with no records carries no token,
        // because the token is written only into records.
        if (!truncated.isEmpty() && "true".equals(truncated.get(0).toString()) && !token.isEmpty()) {
            for (PropertyBag record : records) {
                record.setValue("rows@next", StringUtils.urlEncode(token.get(0).toString()));
            }
        }
        return records;
    }
}
