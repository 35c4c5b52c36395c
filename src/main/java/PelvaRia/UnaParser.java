/*
 * Reads the service characters at fixed positions after the three-letter tag and copies them into
 * a settings object; the terminator is copied only when it is present.
 */
package PelvaRia;

/**
 * Reads the service characters of a "UNA" string (at least 8 characters) into UnaSettings.
 */
class UnaParser {
    /**
     * A string shorter than 8 characters throws StringIndexOutOfBoundsException from charAt, after
     * the earlier fields have already been set.
     */
    public static void parse(String una, UnaSettings settings) {
        settings.componentSeparator = una.charAt(3);
        settings.elementSeparator = una.charAt(4);
        settings.decimalMark = una.charAt(5);
        settings.releaseChar = una.charAt(6);
        settings.repetitionSeparator = una.charAt(7);
        // The segment terminator may be left out; the default stays then.
        if (una.length() > 8)
            settings.segmentTerminator = una.charAt(8);
    }
}
