/*
 * Wraps a symbol's text; toString returns it unchanged, so the symbol prints as written.
 */
package PelvaRia;

/**
 * The symbol a query node is written with, such as "+" or "AND".
 */
public final class NodeSymbol
{
    private final String text;

    public NodeSymbol(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
