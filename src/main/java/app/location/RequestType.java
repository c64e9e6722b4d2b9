package app.location;

/**
 * The command of a location request, taken from the last path segment of its uri.
 */
public enum RequestType {
  START, STOP, UNKNOWN;

  /**
   * Matching ignores case; null or an unrecognised name gives UNKNOWN instead of throwing.
   */
  public static RequestType fromName(String name) {
    if (name == null) {
      return UNKNOWN;
    }

    try {
      return RequestType.valueOf(name.toUpperCase());
    }
    catch (IllegalArgumentException e) {
      return UNKNOWN;
    }
  }
}
