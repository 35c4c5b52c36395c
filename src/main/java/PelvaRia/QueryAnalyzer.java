/*
 * Builds ResultMetadata from the selected column names, passing each name as both arguments of its
 * ColumnInfo.
 */
package PelvaRia;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the columns a query selects, and so the metadata of its result.
 */
class QueryAnalyzer {
    private final String[] columns;

    /** The selected column names; none for a query that selects every column. */
    public QueryAnalyzer(String... columns) {
        this.columns = columns;
    }

    /** The selected columns, or when none are named, the columns of the first row. */
    public ResultMetadata describe(List<PropertyBag> rows) {
        // List.of throws NullPointerException on a null name. With no names and at least one row,
        // the first row's keys, in first-set order, become the columns. No names and no rows give
        // empty metadata.
        List<String> names = new ArrayList<String>(List.of(columns));
        if (names.isEmpty() && !rows.isEmpty()) {
            names.addAll(rows.get(0).getKeys());
        }
        ColumnInfo[] infos = new ColumnInfo[names.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ColumnInfo(names.get(i), names.get(i));
        }
        return new ResultMetadata(infos);
    }
}
