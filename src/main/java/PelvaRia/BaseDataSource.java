package PelvaRia;

/**
 * <P>
 * <code>BaseDataSource</code> marks a source of data.
 */
public interface BaseDataSource {
}
