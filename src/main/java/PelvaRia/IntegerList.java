/*
 * Integer list over the items of ListWrapper; getElement casts and unboxes, and contains scans
 * linearly.
 */
package PelvaRia;

class IntegerList extends ListWrapper {
  
  public int getElement(int ix) { return (Integer)items.get(ix); }
  
  public boolean contains(int val) {
    for(int ix = 0; ix < size(); ix++)
      if(getElement(ix) == val)
        return true;
    return false;
  }
  
}
