/*
 * Reads wrapper items by position as primitive longs by unboxing each stored Long.
 */
package PelvaRia;

class LongList extends ListWrapper
{
    public long valueAt(int pos)
    {
        return (Long) items.get(pos);
    }
}
