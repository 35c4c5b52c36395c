/*
 * Holds several packs in order and hands out the pack for a block index. getPack sets a flag for
 * indexes past the end, and isExhausted reads it.
 */
package PelvaRia;

/**
 * A multi-value pack whose values repeat across blocks: block i takes pack i.
 */
class RepeatingPack extends MultiValuePack {
  private boolean exhausted = false;

  RepeatingPack(SequenceablePack... packs) {
    super(packs);
  }

  public int getRepeatCount() {
    return getPacks().size();
  }

  /** The pack at index, or null past the last; isExhausted then tells which. */
  public SequenceablePack getPack(int index) {
    // Set on every call, so isExhausted reflects only the last getPack; with three packs, index 3
    // gives null and true.
    exhausted = index >= getRepeatCount();
    return exhausted ? null : getPacks().get(index);
  }

  public boolean isExhausted() {
    return exhausted;
  }
}
