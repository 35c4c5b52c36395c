/*
 * Holds a paged request's open RowIterator in a public field, and clearValue resets that field to
 * null.
 */
package PelvaRia;

/**
 * The open cursor of a paged request, kept in the request's state store.
 */
public class PagingState implements ClearableState {
    public RowIterator cursor;

    @Override
    public void clearValue() throws Exception {
        cursor = null;
    }
}
