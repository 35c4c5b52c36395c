/*
 * A single-pass scanner over the text. Each round reads a name up to '=' or ';', then reads a
 * quoted or unquoted value up to ';', and stores the pair. Malformed input throws an Exception
 * whose message comes from Messages.
 */
package PelvaRia;

import java.util.Hashtable;

/**
 * Parses a connection string "Name=Value;Name2='a;b';..." into its settings. Names keep their
 * case and are trimmed. A value may be quoted with ' or " to hold ';' or leading spaces; inside
 * quotes, the quote character written twice stands for itself. Empty parts (";;") are skipped, and
 * a later setting of the same name replaces an earlier one.
 */
public class ConnectionStringParser {
    public static Hashtable<String, String> parse(String text) throws Exception {
        Hashtable<String, String> settings = new Hashtable<String, String>();
        // Null text gives empty settings rather than an error.
        if (text == null) {
            return settings;
        }
        int len = text.length();
        int i = 0;
        while (i < len) {
            int eq = i;
            while (eq < len && text.charAt(eq) != '=' && text.charAt(eq) != ';') {
                eq++;
            }
            String name = text.substring(i, eq).trim();
            // A part without '=' is an error when it has a name, so Foo;A=1 fails on Foo. An empty
            // part, such as ;; or a trailing ;, is skipped.
            if (eq == len || text.charAt(eq) == ';') {
                if (!name.isEmpty()) {
                    throw new Exception(Messages.get("missingEquals", name));
                }
                i = eq + 1;
                continue;
            }
            // A part such as =1 has no name and fails.
            if (name.isEmpty()) {
                throw new Exception(Messages.get("missingName"));
            }
            i = eq + 1;
            // Leading spaces are dropped before the quote test, so A= x gives x; only inside
            // quotes are leading spaces kept.
            while (i < len && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (i < len && (text.charAt(i) == '\'' || text.charAt(i) == '"')) {
                char quote = text.charAt(i++);
                boolean closed = false;
                while (i < len) {
                    char c = text.charAt(i++);
                    if (c != quote) {
                        value.append(c);
                    } else if (i < len && text.charAt(i) == quote) {
                        value.append(quote);
                        i++;
                    } else {
                        closed = true;
                        break;
                    }
                }
                if (!closed) {
                    throw new Exception(Messages.get("unclosedQuote", name));
                }
                // After the closing quote only whitespace may come before ';' or the end of the
                // text. So 'a' b fails, while 'a'  ; is accepted.
                while (i < len && text.charAt(i) != ';') {
                    if (!Character.isWhitespace(text.charAt(i++))) {
                        throw new Exception(Messages.get("textAfterQuote", name));
                    }
                }
            } else {
                // An unquoted value runs to the next ';' and keeps its trailing spaces: A=x ;B=1
                // gives A as x followed by a space.
                while (i < len && text.charAt(i) != ';') {
                    value.append(text.charAt(i++));
                }
            }
            // Names are case-sensitive keys, so Key and key are both kept, while a repeated Key
            // replaces the earlier one.
            settings.put(name, value.toString());
            // Steps past the ';'. At the end of the text it moves past len, which ends the loop.
            i++;
        }
        return settings;
    }
}
