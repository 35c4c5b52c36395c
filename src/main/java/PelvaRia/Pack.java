/*
 * Immutable holder of one value, set at construction and only read afterwards.
 */
package PelvaRia;

/**
 * A value held by a data block.
 */
class Pack {
  private final Object value;

  Pack(Object value) {
    this.value = value;
  }

  public Object getValue() {
    return value;
  }
}
