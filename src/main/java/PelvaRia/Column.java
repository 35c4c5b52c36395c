/*
 * Base class for select-list items, holding the qualifying table, name, alias and optional bound
 * value that subclasses share. The constructor and setAlias decide whether an alias counts as
 * explicit, and getAlias falls back to the name when there is no alias.
 */
package PelvaRia;

/**
 * An item of a select list: a column reference, a function call, a wildcard, a subquery or a
 * wrapped expression. A column may carry a value (a placeholder or literal bound to it).
 */
public abstract class Column extends Expression
{
    ObjectStorageConfig table;
    String name;
    String alias;
    boolean explicitAlias;
    Expression value;

    /**
     * Example: name id, alias ID and hasAlias true give explicitAlias false, because the two match
     * ignoring case. A null alias always gives false.
     */
    protected Column(ObjectStorageConfig table, String name, String alias, Expression value, boolean hasAlias)
    {
        this.table = table;
        this.name = name;
        this.alias = alias;
        this.value = value;
        // An alias equal to the name is no alias of its own.
        this.explicitAlias = hasAlias && alias != null && !alias.equalsIgnoreCase(name);
    }

    public String getName()
    {
        return name;
    }

    /** The name the column is shown with: its alias, or its name when it has none. */
    public String getAlias()
    {
        return alias != null ? alias : getName();
    }

    /** True when the alias was given in the statement, so it is written as "AS alias". */
    public boolean hasAlias()
    {
        return explicitAlias;
    }

    /** The table that qualifies the column, or null. */
    public ObjectStorageConfig getTable()
    {
        return table;
    }

    public Expression getValue()
    {
        return value;
    }

    public boolean hasValue()
    {
        return value != null;
    }

    /** True when no value is bound to the column. */
    public boolean isUnassigned()
    {
        return value == null;
    }

    /** The subquery of a subquery column; null for other columns. */
    public Literal getSubquery()
    {
        // This returns null here; only an overriding subclass gives a subquery.
        return null;
    }

    void setAlias(String alias, boolean explicit)
    {
        this.alias = alias;
        // Unlike the constructor, this does not compare the alias with the name, so setting alias
        // id on column id with explicit true marks it explicit. A null alias is never explicit.
        this.explicitAlias = explicit && alias != null;
    }
}
