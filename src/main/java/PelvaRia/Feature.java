/*
 * Names the features that FeatureValues.DEFAULT answers for; each constant has a default there.
 */
package PelvaRia;

/**
 * Capabilities and settings that a connection can be asked about through supports(Feature...).
 */
public enum Feature {
    SupportsMultipleCatalogs,
    UseRSBTime,
    PageBufferMaxPages,
    PreferredCacheOptions
}
