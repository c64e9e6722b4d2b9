package app.events;

import kotlin.text.StringsKt;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewEventPath {

  /**
   * Returns the third segment of a path such as "event:view:id" or "event/view/id", or null otherwise.
   */
  public static final String parseViewId(String path) {
    Intrinsics.checkNotNullParameter(path, "<this>");
    List<String> parts = StringsKt.split(path, new String[]{":", "/"}, false, 0);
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
