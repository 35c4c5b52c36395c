/*
 * Holds the tag names a walker matches, as public fields a caller may overwrite before use, plus
 * one Schema that sorts segment ids by envelope level.
 */
package PelvaRia;

import java.util.Set;

/**
 * The tag names X12Walker reacts to, and the schema that tells envelope segments apart.
 */
class TagSet {
    /**
     * These values are only the defaults: every tag field is public and mutable, so one TagSet can
     * be renamed in place.
     */
    public String definitionTag = "Meta";
    public String functionalGroupTag = "FunctionalGroup";
    public String transactionSetTag = "TransactionSet";
    public String segmentTag = "Segment";
    public String nameTag = "Name";
    public String unaTag = "UNA";
    public String valueTag = "Value";
    public String skipTag = "Skip";
    public String textTag = "Text";

    /**
     * Created once with the TagSet and never replaced, so getSchema always returns the same
     * instance.
     */
    private final Schema schema = new Schema();

    public Schema getSchema() {
        return schema;
    }

    /** Envelope segment ids of X12 and EDIFACT, by level. */
    static class Schema {
        /**
         * Ids are matched exactly and by case, and X12 and EDIFACT ids share each set, so both
         * "ISA" and "UNB" count as interchange ids.
         */
        private static final Set<String> INTERCHANGE = Set.of("ISA", "IEA", "TA1", "UNB", "UNZ");
        private static final Set<String> FUNCTIONAL_GROUP = Set.of("GS", "GE", "UNG", "UNE");
        private static final Set<String> TRANSACTION_SET = Set.of("ST", "SE", "UNH", "UNT");

        /**
         * Set.of sets reject null, so a null id throws NullPointerException instead of returning
         * false.
         */
        public boolean isInterchange(String id) {
            return INTERCHANGE.contains(id);
        }

        public boolean isFunctionalGroup(String id) {
            return FUNCTIONAL_GROUP.contains(id);
        }

        public boolean isTransactionSet(String id) {
            return TRANSACTION_SET.contains(id);
        }
    }
}
