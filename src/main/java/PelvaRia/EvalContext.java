/*
 * Bundles what evaluation needs: the settings map and one ValueConverter created with the context.
 */
package PelvaRia;

import java.util.Collections;
import java.util.Map;

/**
 * What formulas and functions are evaluated with: the connection's settings and the converter
 * between value types.
 */
class EvalContext
{
    private final Map<Feature, Object> settings;
    private final ValueConverter converter = new ValueConverter();

    public EvalContext(Map<Feature, Object> settings)
    {
        // A null map becomes an empty, read-only one, so getSettings never returns null.
        this.settings = settings == null ? Collections.<Feature, Object>emptyMap() : settings;
    }

    public Map<Feature, Object> getSettings()
    {
        return settings;
    }

    public ValueConverter getValueConverter()
    {
        return converter;
    }
}
