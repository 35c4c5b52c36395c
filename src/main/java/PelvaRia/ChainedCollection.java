/*
 * A record collection that links to a following collection, forming a chain that can be walked
 * with getNext and reset.
 */
package PelvaRia;

public interface ChainedCollection extends RecordCollection
{
	public void reset();

	public RecordCollection getNext();

	public void setNext(RecordCollection next);

	@Override
	public int hashCode();

	@Override
	public int size();
}
