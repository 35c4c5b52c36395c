package PelvaRia;

import java.util.List;

/**
 * A page of result rows.
 */
class ResultPage {
    private final List<ConnectionProperties2> rows;
    private boolean followed;

    public ResultPage(List<ConnectionProperties2> rows) {
        this.rows = rows;
    }

    public List<ConnectionProperties2> getRows() {
        return rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    /** True when the page after this one, from the same read, is already queued. */
    public boolean advance() {
        return followed;
    }

    void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
