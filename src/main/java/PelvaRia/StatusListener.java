/*
 * Callback interface that receives plain status message strings.
 */
package PelvaRia;

public interface StatusListener
{
    public void onStatus(String message);
}
