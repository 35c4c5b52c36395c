/*
 * Finds the table referenced by a query node and turns it into a TargetName. It uses qualifier and
 * name when a qualifier exists, otherwise the name paired with "*". resolve must run before
 * getTarget, which returns null until then.
 */
package PelvaRia;

final class CosTargetResolver
{
    private final QueryNode reference;
    private TargetName target;

    public CosTargetResolver(QueryNode reference)
    {
        this.reference = reference;
    }

    public void resolve() throws Exception
    {
        ObjectStorageConfig tableRef = SqlTreeUtils.findTable(this.reference);

        if (tableRef.getQualifier() == null)
            this.target = new TargetName(tableRef.getName(), "*");
        else
            this.target = new TargetName(tableRef.getQualifier(), tableRef.getName());
   }

   public TargetName getTarget()
   {
       return this.target;
   }

}
