/*
 * Pairs a schema name with the Metadata object that lists its procedures and their parameters, so
 * a metadata query can ask each schema in turn; both are fixed at construction.
 */
package PelvaRia;

/**
 * A schema and the source of its metadata.
 */
class SchemaEntry {
    /** The procedures of a schema and their parameters. */
    public interface Metadata {
        ProcedureInfo[] getProcedures(String catalog, String procedurePattern) throws Exception;

        ParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;
    }

    public final String name;
    public final Metadata metadata;

    public SchemaEntry(String name, Metadata metadata) {
        this.name = name;
        this.metadata = metadata;
    }
}
