/*
 * Singleton stream action with no data, identified only by its type.
 */
package stream;

public final class StopAction extends StreamAction {
   public static final StopAction INSTANCE = new StopAction();

   private StopAction() {
      super(null);
   }
}
