/*
 * Walks only the root's own parts. Every other statement reached from it, such as WITH entries,
 * union sides, FROM subqueries and subqueries in expressions, goes whole to the normalizer rather
 * than being walked here.
 */
package PelvaRia;

import java.util.List;

/**
 * Normalizes the subqueries of a statement (in its FROM clause and in its expressions), innermost
 * first. A subquery that fails is recorded in the errors and left as it is.
 */
public class SubqueryVisitor extends SqlTreeRewriter
{
    private final BaseNormalizer normalizer;
    private final List<Exception> errors;
    private final NormalizeContext context;
    private SelectStatement root;

    public SubqueryVisitor(BaseNormalizer normalizer, List<Exception> errors, NormalizeContext context)
    {
        this.normalizer = normalizer;
        this.errors = errors;
        this.context = context;
    }

    public void visit(SelectStatement statement) throws Exception
    {
        root = statement;
        rewriteStatement(statement);
    }

    @Override
    protected boolean rewriteStatement(SqlStatement statement) throws Exception
    {
        if (statement == root)
            return super.rewriteStatement(statement);
        // A statement the context will not enter is skipped. A failure is recorded and the walk
        // continues, so one bad subquery does not stop its siblings.
        if (statement == null || !context.enter(statement))
            return false;
        try
        {
            normalizer.normalize(statement, context);
        }
        catch (Exception e)
        {
            errors.add(e);
        }
        return true;
    }
}
