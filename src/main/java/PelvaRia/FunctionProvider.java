package PelvaRia;

/**
 * A library of built-in functions; each function keeps the provider it belongs to.
 */
interface FunctionProvider
{
}
