package PelvaRia;

/**
 * What a query plan is compiled for.
 */
public interface PlanContext
{
}
