/*
 * Holds packs for a block whose repeating packs carry several values, and hands out one block per
 * repeat index. addPack records the largest repeat count and marks the block modified. nextBlock
 * then walks the indexes from 0 up to that count, building each block from the packs' values at
 * that index. invalidateScratch drops scratch entries whose repeating packs are exhausted.
 */
package PelvaRia;

import java.util.Iterator;

/**
 * A block of repeating data.
 */
class RepeatingBlock extends BlockBase implements ModifiableBlock, DataBlock {

  /**
   * Largest repeat count among added repeating packs, which is the number of indexes nextBlock
   * visits.
   */
  private int maxRepeatCount = 0;

  private boolean modified;

  /**
   * Next repeat index for nextBlock; set back to 0 when resetIndex is true.
   */
  private int currentIndex = 0;

  /**
   * Creates a repeating block having the specified name under the aParent block.
   */
  public RepeatingBlock(boolean isIndependent, String name, ParentBlock aParent, int[] dataTypes, int[] metaDataReferences) {
    super(name, aParent, isIndependent, dataTypes, metaDataReferences);
  }

  @Override
  public void addPack(SequenceablePack sequenceablePack) {
    super.addPack(sequenceablePack);
    if (sequenceablePack instanceof RepeatingPack) {
      this.modified = true;
      int repeatCount = ((RepeatingPack) sequenceablePack).getRepeatCount();
      if (this.maxRepeatCount < repeatCount)
        this.maxRepeatCount = repeatCount;
    }
  }

  /**
   * Indicates that an sequenceablePack has been replaced.
   */
  @Override
  public void replacePack(Pack originalSequenceablePack, Pack newSequenceablePack) {
    super.replacePack(originalSequenceablePack, newSequenceablePack);
    // Once true, modified stays true; a MultiValuePack replacement also sets it.
    this.modified = ((this.modified == true) || (newSequenceablePack instanceof MultiValuePack));
  }

  @Override
  public boolean isModified() {
    return this.modified;
  }

  @Override
  public boolean isShared() {
    return false;
  }

  /**
   * Returns the next block of data for the repeating extent.
   */
  @Override
  public DataBlock nextBlock(boolean resetIndex) {
    RepeatingBlock result;
    // An unmodified block is returned itself once per reset and null on a plain call.
    if (!isModified()) {
      return resetIndex ? this : null;
    }
    if (resetIndex) {
      this.currentIndex = 0;
    }
    if (this.currentIndex >= this.maxRepeatCount) {
      return null;
    }
    // With a single repeat the block returns itself without adding packs; with more, a fresh block
    // is filled for each index. Example: maxRepeatCount 3 gives blocks for indexes 0, 1 and 2,
    // then null.
    boolean bUseClones = (this.maxRepeatCount > 1);
    RepeatingBlock clone = (bUseClones ? BlockBase.createRepeatingBlock(getBlockName(), getParentBlock(), isIndependentBlock(), getDataTypes(), getMetaDataReferences()) : this);
    while (true) {
      result = clone;
      if (bUseClones) {
        result.clear();
      }
      Iterator sequenceables = iterator();
      while (sequenceables.hasNext()) {
        SequenceablePack nextSequenceablePack = (SequenceablePack) sequenceables.next();
        SequenceablePack actualSequenceablePack = nextSequenceablePack;
        if ((nextSequenceablePack instanceof RepeatingPack)) {
          RepeatingPack repeatingPack = (RepeatingPack) nextSequenceablePack;
          actualSequenceablePack = repeatingPack.getPack(this.currentIndex);
          // An exhausted pack at this index makes the whole block null, and the loop moves on to
          // the next index.
          if (repeatingPack.isExhausted()) {
            result = null;
            break;
          }
        }
        if (bUseClones) {
          result.addPack(actualSequenceablePack);
        }
      }
      this.currentIndex += 1;
      // Retry with the next index only while blocks remain and this one was incomplete
      if ((this.currentIndex >= this.maxRepeatCount) || (result != null)) {
        break;
      }
    }
    return result;
  }

  @Override
  public void invalidateScratch(ScratchArea scratchArea) {
    if (scratchArea == null)
      return;
    if (!isModified())
      return;
    for (DataBlock key : scratchArea.getBlocks()) {
      Iterator sequenceables = key.iterator();
      while (sequenceables.hasNext()) {
        SequenceablePack nextSequenceablePack = (SequenceablePack) sequenceables.next();
        if ((nextSequenceablePack instanceof RepeatingPack)) {
          // One exhausted repeating pack is enough to invalidate the block's scratch entry.
          if (((RepeatingPack) nextSequenceablePack).isExhausted()) {
            scratchArea.get(key).invalidate();
            break;
          }
        }
      }
    }
  }
}
