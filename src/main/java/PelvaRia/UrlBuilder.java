/*
 * Builds path-style object storage URLs for a region and bucket, with an optional slash-separated
 * key and an optional query string.
 */
package PelvaRia;

/**
 * Addresses of Cloud Object Storage buckets and objects (path style).
 */
public class UrlBuilder {
    public static String buildBucketUrl(String region, String bucket, String path, String query) {
        String url = "https://s3." + region + ".cloud-object-storage.appdomain.cloud/" + bucket;
        if (!StringUtils.isNullOrEmpty(path)) {
            StringBuilder sb = new StringBuilder();
            // Each segment is encoded on its own, so slashes stay separators, and any '+' from the
            // encoder becomes %20; the -1 limit keeps empty segments, so "a//b" keeps its double
            // slash.
            for (String part : path.split("/", -1)) {
                sb.append('/').append(StringUtils.urlEncode(part).replace("+", "%20"));
            }
            url += sb;
        }
        // The query is appended exactly as given, without encoding.
        return StringUtils.isNullOrEmpty(query) ? url : url + "?" + query;
    }

    public static String objectUrl(String region, String bucket, String key, String query) {
        return buildBucketUrl(region, bucket, key, query);
    }
}
