/*
 * Each normalizer settles its error list once, at construction, and shares it by reference.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the normalizers, which rewrite a statement into a simpler equivalent one. Errors that
 * do not stop a normalization are collected; a nested normalizer shares its parent's list.
 */
public abstract class BaseNormalizer
{
    protected final List<Exception> errors;

    protected BaseNormalizer(BaseNormalizer parent, List<Exception> errors)
    {
        // An explicit list comes first, then the parent's list, then a new empty list.
        this.errors = errors != null ? errors : parent != null ? parent.errors : new ArrayList<Exception>();
    }

    public abstract void normalize(SqlStatement s, NormalizeContext context) throws Exception;
}
