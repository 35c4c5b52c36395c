/*
 * Walks a list of PropertyBag rows, copying each row's values into a ConnectorContext and
 * committing it as one output row. hasNext must be true before fetchNext, or the list index
 * throws.
 */
package PelvaRia;

import java.util.List;

/**
 * A cursor over rows that writes each fetched row into a request's output.
 */
public class RowIterator {
    private final List<PropertyBag> rows;
    private int position;
    private int bufferSize;

    public RowIterator(List<PropertyBag> rows) {
        this.rows = rows;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public boolean hasNext() {
        return position < rows.size();
    }

    public void fetchNext(ConnectorContext cxn) throws ConnectorException {
        PropertyBag row = rows.get(position++);
        for (String key : row.getKeys()) {
            cxn.setValue(key, row.getValue(key));
        }
        // The row is committed only after every value is set, so one output row holds all of its
        // keys.
        cxn.commitRow();
    }
}
