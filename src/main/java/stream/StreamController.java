/*
 * Declares what a stream backend exposes: its connection, video settings, playback, and starting
 * and stopping publishing, plus a static helper for stopping without a code.
 */
package stream;

import messaging.Connection;

public interface StreamController {
   Connection getConnection();

   void setVideoSettings(VideoSettings settings);

   void startPlayback(String streamName);

   void startPublishing(String server);

   void stopPublishing(String code);

   /**
    * Static helpers that Java callers use in place of default arguments; the controller is passed
    * in explicitly.
    */
   abstract class DefaultImpls {
      /**
       * Bit 0 of mask marks code as omitted, which passes null. Any non-null handler is
       * rejected.
       */
      public static void stopPublishing$default(StreamController controller, String code, int mask, Object handler) {
         if (handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: stopPublishing");
         } else {
            if ((mask & 1) != 0) {
               code = null;
            }

            controller.stopPublishing(code);
         }
      }
   }
}
