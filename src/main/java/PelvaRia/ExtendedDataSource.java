package PelvaRia;

/**
 * <P>
 * <code>ExtendedDataSource</code> extends the <code>BaseDataSource</code> interface.
 */
public interface ExtendedDataSource extends BaseDataSource {
}
