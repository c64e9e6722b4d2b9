package app.events;

import df.g_2;

import java.util.List;

import ve.Intrinsics;

public abstract class ViewEventPath {

  /**
   * Returns the third segment of a path such as "event:view:id" or "event/view/id", or null otherwise.
   */
  public static final String parseViewId(String path) {
    Intrinsics.checkNotNullParameter(path, "<this>");
    List<String> parts = g_2.p0(path, new String[]{":", "/"}, false, 0, 6, null);
    if (isViewEvent(parts)) {
      return parts.get(2);
    }
    return null;
  }

  /**
   * Needs at least three parts so that index 2 exists. "event" and "view" must match exactly, case
   * included.
   */
  private static final boolean isViewEvent(List<String> list) {
    if (list.size() > 2 && Intrinsics.areEqual("event", list.get(0)) && Intrinsics.areEqual("view", list.get(1))) {
      return true;
    }
    return false;
  }

}
