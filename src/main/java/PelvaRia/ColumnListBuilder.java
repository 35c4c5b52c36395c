/*
 * Builds a comma-separated list of column names from a SELECT statement, keeping columns that are
 * unassigned or whose placeholder holds no value; any other statement yields an empty string.
 */
package PelvaRia;

public class ColumnListBuilder 
{
	public String toColumnList(SqlStatement expr) throws ConnectorException
	{
		StringBuffer columnList = new StringBuffer(200);
		if (expr instanceof SelectStatement)
		{
			SelectStatement select = (SelectStatement)expr;

			for(Column column : select.getColumns())
			{
				boolean appendColumn = false;

				if (column.isUnassigned())
				{
					appendColumn = true;
				}
				else if (column.hasValue())
				{
					Placeholder placeholder = (Placeholder)column.getValue();
					if (placeholder == null || placeholder.getValue() == null)
					{
						appendColumn = true;
					}
				}

				if (appendColumn)
				{
					// For example, columns a (unassigned), b (placeholder bound to 5) and c
					// (placeholder with null value) give "a,c".
					if (columnList.length() > 0) columnList.append(",");
					columnList.append(column.getName());
				}
			}
		}

		return columnList.toString();
	}
}
