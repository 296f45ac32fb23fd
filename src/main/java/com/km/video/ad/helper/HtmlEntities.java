/*
 * Copies a string to a Writer while turning HTML entities back into characters. DEFAULT is the
 * shared instance; its name table is filled once in the private constructor. unescape scans one
 * char at a time. At each '&' it takes the text up to the next ';' as the entity, resolves it as a
 * decimal, hex or named code, and writes that character. If it cannot resolve the entity it writes
 * the '&' alone and goes on, so the rest of the text is copied unchanged.
 */
package com.km.video.ad.helper;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * HTML 实体反转义: &lt; &#60; &#x3C; 等写回原字符, 不认识的实体原样保留
 */
public class HtmlEntities {

  public static final HtmlEntities DEFAULT = new HtmlEntities();

  private final Map<String, Integer> names = new HashMap<>();

  private HtmlEntities() {
    // Entries are name, decimal code pairs; the loop below reads them two at a time.
    String[] entries = {"quot", "34", "amp", "38", "apos", "39", "lt", "60", "gt", "62", "nbsp", "160",
        "iexcl", "161", "cent", "162", "pound", "163", "yen", "165", "sect", "167", "copy", "169",
        "laquo", "171", "reg", "174", "deg", "176", "plusmn", "177", "middot", "183", "raquo", "187",
        "times", "215", "divide", "247", "ndash", "8211", "mdash", "8212", "lsquo", "8216",
        "rsquo", "8217", "ldquo", "8220", "rdquo", "8221", "bull", "8226", "hellip", "8230",
        "euro", "8364", "trade", "8482"};
    for (int i = 0; i < entries.length; i += 2) {
      names.put(entries[i], Integer.valueOf(entries[i + 1]));
    }
  }

  public void unescape(Writer writer, String str) throws IOException {
    int length = str.length();
    int i = 0;
    while (i < length) {
      char c = str.charAt(i);
      // Only an '&' looks for a ';', and it takes the first one after it, however far away.
      int semi = c == '&' ? str.indexOf(';', i + 1) : -1;
      // At least one char must sit between '&' and ';', so "&;" is copied as it is.
      if (semi > i + 1) {
        String entity = str.substring(i + 1, semi);
        int code = -1;
        if (entity.charAt(0) == '#') {
          try {
            boolean hex = entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X');
            // E.g. "#x3C" parses "3C" in base 16 to 60 and "#60" parses to 60; "#x" or "#zz"
            // throws and falls back to -1.
            code = hex ? Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1));
          } catch (NumberFormatException e) {
            code = -1;
          }
        } else if (names.containsKey(entity)) {
          code = names.get(entity);
        }
        // Codes outside 0..MAX_CODE_POINT are rejected, e.g. "#-5". Codes above 0xFFFF are written
        // as a surrogate pair by Character.toChars.
        if (code >= 0 && code <= Character.MAX_CODE_POINT) {
          writer.write(new String(Character.toChars(code)));
          i = semi + 1;
          continue;
        }
      }
      writer.write(c);
      i++;
    }
  }
}
