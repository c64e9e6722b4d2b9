package stream;

import kotlin.jvm.internal.Intrinsics;

/**
 * Carries one StreamAction to the StreamController: resume, stop or a camera switch.
 */
public final class VideoSettings {
   private final StreamAction action;

   public VideoSettings(StreamAction action) {
      Intrinsics.checkNotNullParameter(action, "action");
      this.action = action;
   }

   public final StreamAction getAction() {
      return this.action;
   }
}
