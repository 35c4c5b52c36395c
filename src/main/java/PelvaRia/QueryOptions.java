/*
 * Holds the settings a query runs with: ordering, limit, alias, join types, null handling,
 * timeout, fetch size and state flags. Each field starts at a fixed default and is read through
 * its getter; only the timeout has a setter. Copies come from createCopy, which clone calls.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Provides query options.</p>
 *
 */
public abstract class QueryOptions {
  
  /**
   * One instance shared by every caller that uses the default options.
   */
  public static final QueryOptions defaultOptions = new EmptyQueryOptions();  
  
  /**
   * The flags and counts below keep their initial values here, since no method shown assigns them.
   */
  private boolean ordered = false;
  /**
   * setTimeout accepts only 1 to 149999. Other values are ignored and the current timeout is kept.
   */
  private int timeout = 150000;
  private boolean limited = false;
  private int limit = 0;
  private String alias = null;
  private List<JoinKind> joinTypes = new ArrayList<JoinKind>();
  private boolean includeNulls = true;
  private boolean strict = false;
  /**
   * Returned by getFetchSize, so a fetch size of 10 rows applies unless a subclass returns
   * something else.
   */
  private int batchSize = 10;
  private boolean readOnly = false;
  private boolean closed = false;
  private boolean cancelled = false;
  
  public QueryOptions()
  {
    // Every instance starts with the INNER and RIGHT join types.
    joinTypes.add(JoinKind.INNER);
    joinTypes.add(JoinKind.RIGHT);
  }
  
  /**
   * The base returns null. clone delegates here, so subclasses must override it.
   */
  public QueryOptions createCopy() { return null; }
  
  public boolean isOrdered() { return ordered; }
  public boolean isLimited() { return limited; }
  public int getLimit() { return limit; }
  public String getAlias() { return alias; }
  /**
   * Returns the list object itself, so a caller that adds or removes kinds changes these options.
   * For defaultOptions, that change reaches every caller.
   */
  public List<JoinKind> getJoinTypes() { return joinTypes; }
  
  /**
   * For example, setTimeout(500) stores 500, while setTimeout(0) and setTimeout(150000) leave the
   * current value.
   */
  public void setTimeout(int timeout) { if(timeout > 0 && timeout < 150000) { this.timeout = timeout; } }
  public int getTimeout() { return timeout; }
  public boolean isIncludeNulls() { return includeNulls; }
  public boolean isStrict() { return strict; }
  public int getFetchSize() { return batchSize;  }  
  public boolean isReadOnly() { return readOnly; }  
  public boolean isClosed() { return closed; }  
  public boolean isCancelled() { return cancelled; }
  
  @Override
  public Object clone() throws CloneNotSupportedException { return createCopy(); }
  
}
