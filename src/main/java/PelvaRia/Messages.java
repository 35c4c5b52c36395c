/*
 * Formats the driver's error texts with MessageFormat, loading the properties bundle for the
 * current locale on each call.
 */
package PelvaRia;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The driver's own error texts, kept in messages*.properties beside this class and looked up in
 * the language set through setLanguage. A language with no texts of its own falls back to the
 * base (English) texts.
 */
public class Messages {
    private static volatile Locale locale = Locale.ENGLISH;

    public static void setLanguage(String language) {
        locale = Locale.forLanguageTag(language);
    }

    /** The text for key in the current language, with {0}, {1}... filled from args. */
    static String get(String key, Object... args) {
        ResourceBundle bundle = ResourceBundle.getBundle("PelvaRia.messages", locale,
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        String pattern;
        try {
            pattern = bundle.getString(key);
        } catch (MissingResourceException ex) {
            // A missing key is used as its own pattern, so the key text itself is formatted and
            // returned.
            pattern = key;
        }
        // MessageFormat treats single quotes as escapes, so a literal apostrophe in a text must be
        // doubled.
        return new MessageFormat(pattern, locale).format(args);
    }
}
