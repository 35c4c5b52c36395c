package PelvaRia;

/**
 * A condition that always holds, such as "WHERE TRUE".
 */
public class TrueCondition extends Condition
{
}
