/*
 * Query options with no settings of their own; copying and cloning both just build a new instance.
 */
package PelvaRia;

/**
 * <p>Provides default query options.</p>
 *
 */
class EmptyQueryOptions extends QueryOptions {
  
  @Override
  public QueryOptions createCopy() {
    return new EmptyQueryOptions();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return createCopy();
  }

}
