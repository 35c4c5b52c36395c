package PelvaRia;

import java.util.ArrayList;

/**
 * Values for the placeholders of a statement, in order.
 */
public class QueryParameters extends ArrayList<Object> {
}
