package PelvaRia;

import java.util.ArrayList;

/**
 * A list of the items of a clause.
 */
public class ItemList<T> extends ArrayList<T>
{
}
