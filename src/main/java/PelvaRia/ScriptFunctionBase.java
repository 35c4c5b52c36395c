package PelvaRia;

/**
 * Base of the script functions.
 */
abstract class ScriptFunctionBase implements ScriptFunction
{
}
