/*
 * Stream action carrying a camera lens value; its equality, hash and text form depend only on that
 * lens.
 */
package stream;

public final class SwitchCamera extends StreamAction {
   private final int lens;

   public SwitchCamera(int lens) {
      super(null);
      this.lens = lens;
   }

   public final int getLens() {
      return this.lens;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SwitchCamera)) {
         return false;
      } else {
         SwitchCamera that = (SwitchCamera)other;
         return this.lens == that.lens;
      }
   }

   @Override
   public int hashCode() {
      // Returns the lens itself, so equal lenses give equal hashes, as equals requires.
      return this.lens;
   }

   @Override
   public String toString() {
      return "SwitchCamera(lens=" + this.lens + ")";
   }
}
