package PelvaRia;

/**
 * Settings that steer the compilation of a query plan.
 */
public interface PlanSettings
{
}
