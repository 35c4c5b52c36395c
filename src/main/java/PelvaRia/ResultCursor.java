package PelvaRia;

/**
 * <p>
 * <code>ResultCursor</code> is a cursor over evaluation contexts.
 */
interface ResultCursor {

    /**
     * Opens the cursor for row retrieval.
     * 
     * @param context the evaluation context
     */
    public void open(QueryContext context) throws Exception;

    /**
     * Closes the cursor.
     * 
     * @param context the evaluation context
     */
    public void close(QueryContext context) throws Exception;

    /**
     * Returns the current evaluation context.
     * 
     * @return evaluation context
     */
    public QueryContext current();

    /**
     * Returns the size of this cursor.
     * 
     * @return size
     */
    public int size();
    
    /**
     * Resets the cursor.
     */
    public void reset();
    
}
