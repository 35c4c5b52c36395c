package PelvaRia;

/**
 * Lists the different types of constraints.
 */
public enum ConstraintType {
  /**
   * Declaration order fixes each constant's ordinal, so reordering changes ordinal() and compareTo
   * results.
   */
  UNIQUE, PRIMARY_KEY, FOREIGN_KEY, CHECK
}
