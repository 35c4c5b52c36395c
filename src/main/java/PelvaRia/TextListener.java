/*
 * Callback that receives a piece of text as a String.
 */
package PelvaRia;

public interface TextListener {
    void onText(String data);
}
