/*
 * Walks a chain of data blocks: nextBlock steps forward or starts over from the first, and each
 * block clears the scratch entries it makes stale.
 */
package PelvaRia;

import java.util.Iterator;

/**
 * A block of packs that yields the blocks of its extent one by one.
 */
interface DataBlock {
  /** The next block, from the first when resetIndex is set; null past the last. */
  DataBlock nextBlock(boolean resetIndex);

  boolean isShared();

  /** Invalidates the scratch entries that no longer hold for this block. */
  void invalidateScratch(ScratchArea scratchArea);

  Iterator iterator();
}
