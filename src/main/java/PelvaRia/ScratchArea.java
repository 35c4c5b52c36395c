/*
 * Caches one value per data block; put replaces any earlier entry with a new valid one, and
 * callers check isValid before trusting getValue.
 */
package PelvaRia;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values worked out for data blocks, kept until a block invalidates its entry.
 */
class ScratchArea {
  /**
   * LinkedHashMap keeps getBlocks in the order the blocks were first put.
   */
  private final Map<DataBlock, Entry> entries = new LinkedHashMap<DataBlock, Entry>();

  public Entry put(DataBlock block, Object value) {
    Entry entry = new Entry(value);
    entries.put(block, entry);
    return entry;
  }

  public Set<DataBlock> getBlocks() {
    return entries.keySet();
  }

  public Entry get(DataBlock block) {
    return entries.get(block);
  }

  static class Entry {
    private Object value;
    private boolean valid = true;

    Entry(Object value) {
      this.value = value;
    }

    public void invalidate() {
      valid = false;
      // Dropping the value lets it be collected; getValue gives null afterwards.
      value = null;
    }

    public boolean isValid() {
      return valid;
    }

    public Object getValue() {
      return value;
    }
  }
}
