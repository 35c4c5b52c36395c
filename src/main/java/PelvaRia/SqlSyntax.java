/*
 * Namespace-only holder: private constructors stop instantiation, and Operator is an empty marker
 * interface.
 */
package PelvaRia;

/**
 * Names of the SQL syntax.
 */
final class SqlSyntax
{
    private SqlSyntax()
    {
    }

    static final class OperatorGroup
    {
        private OperatorGroup()
        {
        }

        /** An operator of the SQL syntax; the Operator enum lists the binary ones. */
        interface Operator
        {
        }
    }
}
