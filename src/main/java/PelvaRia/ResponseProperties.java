package PelvaRia;

/**
 * The values of a single-row REST response.
 */
public class ResponseProperties extends PropertyBag {
}
