package PelvaRia;

/**
 * The environment query nodes are evaluated in.
 */
public interface QueryEnv
{
}
