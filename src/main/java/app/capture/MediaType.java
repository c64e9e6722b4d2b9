/*
 * Parses a media type name case-insensitively using locale-independent upper-casing, falling back
 * to IMAGE for null or unknown names.
 */
package app.capture;

import java.util.Locale;

public enum MediaType {
  IMAGE, VIDEO, BARCODE, RTMP;

  public static MediaType parse(String type) {
    if (type == null) {
      return IMAGE;
    }

    try {
      return MediaType.valueOf(type.toUpperCase(Locale.ROOT));
    }
    catch (IllegalArgumentException e) {
      return IMAGE;
    }
  }
}
