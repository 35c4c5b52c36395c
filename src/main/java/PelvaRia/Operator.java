/*
 * Lists the binary formula operators as constants of the SqlSyntax operator group type.
 */
package PelvaRia;

/**
 * The binary operators of a formula.
 */
enum Operator implements SqlSyntax.OperatorGroup.Operator
{
    PLUS,
    MINUS,
    MULTIPLY,
    DIVIDE,
    MODULUS,
    CONCAT
}
