package PelvaRia;

/**
 * A record that can be copied with clone().
 */
public class DataRecord implements Cloneable {
}
