/*
 * A list of rows queued together. The followed flag is set by ResultReader on a page once the page
 * after it has been offered from the same call.
 */
package PelvaRia;

import java.util.List;

/**
 * A page of result rows.
 */
class ResultPage {
    private final List<PropertyBag> rows;
    private boolean followed;

    public ResultPage(List<PropertyBag> rows) {
        this.rows = rows;
    }

    public List<PropertyBag> getRows() {
        return rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** True when the page after this one, from the same read, is already queued. */
    public boolean isFollowed() {
        return followed;
    }

    void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
