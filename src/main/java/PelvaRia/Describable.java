/*
 * Lets an object supply a text description of itself through getDescription.
 */
package PelvaRia;

public interface Describable {
    String getDescription();
}
