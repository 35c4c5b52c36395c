/*
 * Holds one default value per Feature in an EnumMap filled once by the private constructor.
 * DEFAULT is therefore the only instance, and its map is never changed after construction.
 */
package PelvaRia;

import java.util.EnumMap;

/**
 * Values of the features (see Feature) a connection answers when its settings say nothing else.
 */
public class FeatureValues {
    /** The driver's defaults. */
    public static final FeatureValues DEFAULT = new FeatureValues();

    private final EnumMap<Feature, Object> values = new EnumMap<Feature, Object>(Feature.class);

    private FeatureValues() {
        values.put(Feature.SupportsMultipleCatalogs, Boolean.FALSE);
        values.put(Feature.UseRSBTime, Boolean.FALSE);
        values.put(Feature.PageBufferMaxPages, Integer.valueOf(15));
        // No cache option is preferred: results are read from the service on each query.
        values.put(Feature.PreferredCacheOptions, "");
    }

    /** The value of the feature, or null when it has none. */
    public Object get(Feature feature) {
        // Every Feature has an entry, so null comes back only for a constant added without a value
        // here.
        return values.get(feature);
    }
}
