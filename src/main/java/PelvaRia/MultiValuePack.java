/*
 * Wraps its member packs in a fixed-size list backed by the argument array. getPacks relies on the
 * value still being that list.
 */
package PelvaRia;

import java.util.Arrays;
import java.util.List;

/**
 * A pack holding several packs; its value is their list.
 */
class MultiValuePack extends SequenceablePack {
  MultiValuePack(SequenceablePack... packs) {
    super(Arrays.asList(packs));
  }

  @SuppressWarnings("unchecked")
  protected List<SequenceablePack> getPacks() {
    return (List<SequenceablePack>) getValue();
  }
}
