/*
 * Immutable record of a stored procedure's name, set once at construction.
 */
package PelvaRia;

/**
 * A stored procedure.
 */
class ProcedureInfo {
    private final String name;

    public ProcedureInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
