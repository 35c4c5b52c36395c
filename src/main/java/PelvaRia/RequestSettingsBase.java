/*
 * Holds a request URL that subclasses fill in; it starts empty.
 */
package PelvaRia;

/**
 * The address of a REST request.
 */
public class RequestSettingsBase {
    protected String requestUrl = "";

    public String getRequestUrl() {
        return requestUrl;
    }
}
