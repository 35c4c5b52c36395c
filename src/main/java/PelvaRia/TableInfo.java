/*
 * Immutable record of a function name and two flags fixed at construction; the getters return them
 * as given, and nothing here checks or derives them.
 */
package PelvaRia;

/**
 * What the service knows of a function: whether it runs it, and whether it can be computed per
 * row (an aggregate over one row is that row's value) so that another function may replace it.
 */
public class TableInfo
{
    private final String name;
    private final boolean supported;
    private final boolean scalarizable;

    public TableInfo(String name, boolean supported, boolean scalarizable)
    {
        this.name = name;
        this.supported = supported;
        this.scalarizable = scalarizable;
    }

    public String getName()
    {
        return name;
    }

    public boolean isSupported()
    {
        return supported;
    }

    public boolean isScalarizable()
    {
        return scalarizable;
    }
}
