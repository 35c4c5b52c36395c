package PelvaRia;

/**
 * Controls the run of a query while its nodes are prepared.
 */
public interface QueryController
{
}
