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
 * Rows read from a URL: each line of url1 is split on commas into the named columns. url2 names
 * the source. The request and each line received are passed to writeLog.
 */
abstract class UrlSourceBase {
  /** Protocol code of the plain text lines passed to writeLog. */
  protected static final int TEXT = 1;

  protected final String url1;
  protected final String url2;
  protected final Vector cols;

  protected UrlSourceBase(String url1, String url2, Vector cols) {
    this.url1 = url1;
    this.url2 = url2;
    this.cols = cols;
  }

  /** direction is true for what is sent, false for what is received. */
  protected abstract void writeLog(int protocol, String message, boolean direction) throws Exception;

  protected abstract void onStart() throws Exception;

  protected abstract void onFinish() throws Exception;

  /** A row per line; columns past a line's values are left out. */
  public List<Map<String, String>> read() throws Exception {
    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
    onStart();
    try {
      writeLog(TEXT, "GET " + url1, true);
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url1).openStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          writeLog(TEXT, line, false);
          String[] values = line.split(",", -1);
          Map<String, String> row = new LinkedHashMap<String, String>();
          for (int i = 0; i < cols.size() && i < values.length; i++) {
            row.put(String.valueOf(cols.get(i)), values[i]);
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
