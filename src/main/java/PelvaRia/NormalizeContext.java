/*
 * Tracks which statement objects one normalization run has already handled, so a statement reached
 * twice is normalized only once.
 */
package PelvaRia;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The state of one normalization: the subqueries already normalized.
 */
public class NormalizeContext
{
    /**
     * Identity-based, so two distinct statements that compare equal are still tracked separately.
     */
    private final Set<SqlStatement> normalized = Collections.newSetFromMap(new IdentityHashMap<SqlStatement, Boolean>());

    /** Marks a statement as normalized; false when it already was. */
    public boolean enter(SqlStatement statement)
    {
        return normalized.add(statement);
    }
}
