/*
 * Parses newline-separated key=value lines into a map; lines with no '=', more than one '=', or an
 * empty value are skipped.
 */
package mobi.normerio.lib.net;

import java.util.HashMap;

public final class ResponseParser {
  public static HashMap<String, String> parse(String response) {
    HashMap<String, String> map = new HashMap<String, String>(4);

    for (String field : response.split("\n")) {
      String[] parts = field.split("=");
      if (parts.length == 2) {
        map.put(parts[0], parts[1]);
      }
    }
    return map;
  }
}
