/*
 * Singleton stream action with no data, identified only by its type.
 */
package stream;

public final class ResumeAction extends StreamAction {
   public static final ResumeAction INSTANCE = new ResumeAction();

   private ResumeAction() {
      super(null);
   }
}
