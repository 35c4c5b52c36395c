/*
 * Gives the syntax tree's lists a type of their own. It adds only a fixed serialization version to
 * ArrayList.
 */
package PelvaRia;

import java.util.ArrayList;

/**
 * A list of syntax tree items (columns, expressions, tables, select items).
 */
public class ExpressionList<T> extends ArrayList<T>
{
    private static final long serialVersionUID = 1L;
}
