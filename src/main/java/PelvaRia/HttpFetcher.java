/*
 * Performs one GET at a time for all fetchers that share a lock object. It keeps the body of the
 * last successful response for getBody. Error statuses and bodies over the size limit raise
 * IOException and leave the earlier body in place.
 */
package PelvaRia;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Fetches the body of a URL with a GET request.
 */
class HttpFetcher {
    private final Proxy proxy;
    private final Object lock;
    private int maxLength;
    private byte[] body;

    /**
     * @param proxy the proxy to go through, or null for the JVM's proxy settings
     * @param lock requests of fetchers sharing this object run one at a time
     */
    public HttpFetcher(Proxy proxy, Object lock) {
        this.proxy = proxy;
        this.lock = lock;
    }

    /** The largest body accepted, in bytes; 0 for no limit. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void get(String url) throws IOException {
        synchronized (lock) {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) (proxy == null ? u.openConnection() : u.openConnection(proxy));
            try {
                int status = conn.getResponseCode();
                // Statuses of 400 and above fail before any body is read.
                if (status >= 400) {
                    throw new IOException("HTTP " + status + " for " + url);
                }
                try (InputStream in = conn.getInputStream()) {
                    // Reading one byte past the limit tells a body of exactly maxLength bytes from
                    // a longer one. With a limit of 10, reading 11 bytes means the body is too
                    // long.
                    byte[] read = maxLength > 0 ? in.readNBytes(maxLength + 1) : in.readAllBytes();
                    if (maxLength > 0 && read.length > maxLength) {
                        throw new IOException("The response of " + url + " is longer than " + maxLength + " bytes.");
                    }
                    body = read;
                }
            } finally {
                // Disconnecting in finally releases the connection when an error is thrown as
                // well.
                conn.disconnect();
            }
        }
    }

    public byte[] getBody() {
        // Null until a get has succeeded.
        return body;
    }
}
