/*
 * Keeps a list of packs in insertion order, plus a name, parent, independence flag and two column
 * arrays fixed at construction. Packs can be added, swapped in place or cleared, and are iterated
 * in order.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named block of packs under a parent block, with the data types and metadata references of its
 * columns.
 */
abstract class BlockBase implements ParentBlock {
  private final String name;
  private final ParentBlock parent;
  private final boolean independent;
  private final int[] dataTypes;
  private final int[] metaDataReferences;
  /**
   * The pack list is the block's only changeable state.
   */
  private final List<SequenceablePack> packs = new ArrayList<SequenceablePack>();

  protected BlockBase(String name, ParentBlock parent, boolean independent, int[] dataTypes, int[] metaDataReferences) {
    this.name = name;
    this.parent = parent;
    this.independent = independent;
    this.dataTypes = dataTypes;
    // The arrays are stored and returned exactly as given, so changes made through the getters
    // show here.
    this.metaDataReferences = metaDataReferences;
  }

  static RepeatingBlock createRepeatingBlock(String name, ParentBlock parent, boolean independent, int[] dataTypes, int[] metaDataReferences) {
    // The RepeatingBlock constructor takes the independence flag first, so the arguments are
    // reordered.
    return new RepeatingBlock(independent, name, parent, dataTypes, metaDataReferences);
  }

  public void addPack(SequenceablePack pack) {
    packs.add(pack);
  }

  /** Puts newPack in the place of originalPack (compared by identity). */
  public void replacePack(Pack originalPack, Pack newPack) {
    for (int i = 0; i < packs.size(); i++) {
      // Packs are compared by identity, not by equals. Only the first match is replaced, and with
      // no match the list stays unchanged.
      if (packs.get(i) == originalPack) {
        // newPack must be a SequenceablePack, or this throws ClassCastException.
        packs.set(i, (SequenceablePack) newPack);
        return;
      }
    }
  }

  public void clear() {
    packs.clear();
  }

  public Iterator iterator() {
    // The iterator is over the live list, so removing through it changes the block.
    return packs.iterator();
  }

  @Override
  public String getBlockName() {
    return name;
  }

  public ParentBlock getParentBlock() {
    return parent;
  }

  public boolean isIndependentBlock() {
    return independent;
  }

  public int[] getDataTypes() {
    return dataTypes;
  }

  public int[] getMetaDataReferences() {
    return metaDataReferences;
  }
}
