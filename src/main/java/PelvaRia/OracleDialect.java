/*
 * SQL dialect named "Oracle", built on a SqlFormatter with the ORACLE flag set. copy and clone
 * both return a fresh instance, so nothing set after construction carries over.
 */
package PelvaRia;

class OracleDialect extends SqlDialect
{
    public OracleDialect()
    {
        super(new SqlFormatter());
        setFlags(DialectType.ORACLE.getFlags());
    }

    @Override
    public String getName()
    {
        return "Oracle";
    }

    @Override
    public SqlDialect copy()
    {
        return new OracleDialect();
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

}
