/*
 * Collects values as plain objects in insertion order; subclasses read the protected list and cast
 * to their own types.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of boxed values that typed subclasses read.
 */
class ListWrapper {
  protected final List<Object> items = new ArrayList<Object>();

  public void add(Object value) {
    items.add(value);
  }

  public int size() {
    return items.size();
  }
}
