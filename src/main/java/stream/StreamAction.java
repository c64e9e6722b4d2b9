/*
 * Base type of stream actions; subclasses construct it by passing null.
 */
package stream;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class StreamAction {
   private StreamAction() {
   }

   public StreamAction(DefaultConstructorMarker $constructor_marker) {
      this();
   }
}
