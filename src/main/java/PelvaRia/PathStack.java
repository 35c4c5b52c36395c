/*
 * Tracks the current path during a nested walk as three parallel arrays of name, position and
 * sibling count, doubling them when full. push and pop keep the arrays aligned. toPath builds a
 * slash-separated path in which an unnamed level shows its count in brackets.
 */
package PelvaRia;

class PathStack {
  private String[] names = new String[ 16 ];
  private int[] positions = new int[ 16 ];
  private int[] counts = new int[ 16 ];
  private int capacity = 16;
  private int size = 0;
  private int baseDepth = 0;

  public void push(String name) {
    if (this.size == this.capacity) {
      this.capacity *= 2;

      String[] newNames = new String[ this.capacity ];
      System.arraycopy(this.names, 0, newNames, 0, this.size);
      this.names = newNames;

      int[] newPositions = new int[ this.capacity ];
      System.arraycopy(this.positions, 0, newPositions, 0, this.size);
      this.positions = newPositions;

      int[] newCounts = new int[ this.capacity ];
      System.arraycopy(this.counts, 0, newCounts, 0, this.size);
      this.counts = newCounts;
    }
    // The count at a depth is not cleared on push, so each push at the same depth increments it;
    // popping the parent level resets it. Example: push a, push "", pop, push "" gives /a/[2].
    this.counts[ this.size ] += 1;
    this.names[ this.size ] = name;
    this.positions[ this.size ] = 0;

    this.size += 1;
  }

  public void pop() {
    // Clears the count one level below the popped entry, skipped when that index lies outside the
    // arrays.
    if (this.size < this.capacity) {
      this.counts[ this.size ] = 0;
    }
    this.size -= 1;
  }

  public void setBaseDepth(int depth) {
    this.baseDepth = depth;
  }

  public int getBaseDepth() {
    return this.baseDepth;
  }

  /**
   * peek, setPosition and advance all need at least one entry.
   */
  public String peek() {
    return this.names[ (this.size - 1) ];
  }

  public String getName(int index) {
    return this.names[ index ];
  }

  public void setPosition(int position) {
    this.positions[ (this.size - 1) ] = position;
  }

  public int getPosition(int index) {
    return this.positions[ index ];
  }

  public void advance() {
    this.positions[ (this.size - 1) ] += 1;
  }

  public int size() {
    return this.size;
  }

  public String toPath() {
    String path = "";
    for (int i = 0; i < this.size; i++) {
      if (this.names[ i ].length() > 0)
        path = path + "/" + this.names[ i ];
      else {
        path = path + "/[" + this.counts[ i ] + "]";
      }
    }
    return path;
  }
}
