/*
 * A base for sources that fetch a URL and turn each text line into a row keyed by column name.
 * read calls onStart, logs the request, then logs and splits each line as it arrives. onFinish
 * runs even when the fetch or a hook fails. Subclasses supply writeLog and the two hooks.
 */
package PelvaRia;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Rows read from a URL: each line of url is split on commas into the named columns. sourceName
 * names the source. The request and each line received are passed to writeLog.
 */
abstract class UrlSourceBase {
  /** Protocol code of the plain text lines passed to writeLog. */
  protected static final int TEXT = 1;

  protected final String url;
  protected final String sourceName;
  /**
   * A raw Vector: each entry becomes a key through String.valueOf, so a null entry becomes the key
   * "null".
   */
  protected final Vector columnNames;

  protected UrlSourceBase(String url, String sourceName, Vector columnNames) {
    this.url = url;
    this.sourceName = sourceName;
    this.columnNames = columnNames;
  }

  /** outgoing is true for what is sent, false for what is received. */
  protected abstract void writeLog(int protocol, String message, boolean outgoing) throws Exception;

  protected abstract void onStart() throws Exception;

  protected abstract void onFinish() throws Exception;

  /** A row per line; columns past a line's values are left out. */
  public List<Map<String, String>> read() throws Exception {
    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    onStart();
    try {
      writeLog(TEXT, "GET " + url, true);
      // Bytes are always decoded as UTF-8, and try-with-resources closes the stream before
      // onFinish runs.
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          writeLog(TEXT, line, false);
          // The -1 limit keeps trailing empty values, so "a,b," gives three values; with two
          // columns the third is dropped, and a line "a" gives a row with only the first column.
          String[] values = line.split(",", -1);
          Map<String, String> row = new LinkedHashMap<String, String>();
          for (int i = 0; i < columnNames.size() && i < values.length; i++) {
            row.put(String.valueOf(columnNames.get(i)), values[i]);
          }
          rows.add(row);
        }
      }
    } finally {
      onFinish();
    }
    return rows;
  }
}
