/*
 * A block that contains other blocks exposes its block name through this interface.
 */
package PelvaRia;

/**
 * A block that holds other blocks.
 */
interface ParentBlock {
  String getBlockName();
}
