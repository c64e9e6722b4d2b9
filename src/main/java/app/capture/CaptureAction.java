/*
 * Maps an action string to START case-insensitively; null or unrecognised text becomes UNKNOWN
 * instead of throwing.
 */
package app.capture;

public enum CaptureAction {
  START, UNKNOWN;

  public static CaptureAction parse(String action) {
    if (action == null) {
      return UNKNOWN;
    }

    try {
      return CaptureAction.valueOf(action.toUpperCase());
    }
    catch (IllegalArgumentException e) {
      return UNKNOWN;
    }
  }
}
