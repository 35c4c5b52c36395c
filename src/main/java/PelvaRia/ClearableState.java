/*
 * A one-method interface for objects whose held value can be cleared.
 */
package PelvaRia;

public interface ClearableState {
    void clearValue() throws Exception;
}
