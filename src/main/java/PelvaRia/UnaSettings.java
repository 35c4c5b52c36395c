/*
 * Public mutable fields that UnaParser overwrites in place; each new instance starts with the
 * defaults below.
 */
package PelvaRia;

/**
 * Service characters of an EDIFACT UNA segment; the defaults are those of the standard.
 */
class UnaSettings {
    public char componentSeparator = ':';
    public char elementSeparator = '+';
    public char decimalMark = '.';
    public char releaseChar = '?';
    public char repetitionSeparator = ' ';
    public char segmentTerminator = '\'';
}
