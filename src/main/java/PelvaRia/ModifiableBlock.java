/*
 * Lets a caller swap one pack of a block for another and ask whether anything changed.
 */
package PelvaRia;

/**
 * A block whose packs can be replaced.
 */
interface ModifiableBlock {
  void replacePack(Pack originalPack, Pack newPack);

  boolean isModified();
}
