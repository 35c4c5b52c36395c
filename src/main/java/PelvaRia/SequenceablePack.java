/*
 * Marks a Pack that can take a place in a block's sequence; it adds no behaviour.
 */
package PelvaRia;

/**
 * A pack that takes a place in a block's sequence of packs.
 */
class SequenceablePack extends Pack {
  SequenceablePack(Object value) {
    super(value);
  }
}
