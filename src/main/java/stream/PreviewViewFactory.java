/*
 * Provides one shared factory that builds the camera preview view, choosing its class by the
 * device's platform level.
 */
package stream;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.haishinkit.view.HkSurfaceView;
import com.haishinkit.view.HkTextureView;

import kotlin.jvm.internal.Intrinsics;

public final class PreviewViewFactory {
   public static final PreviewViewFactory INSTANCE = new PreviewViewFactory();

   public final View createView(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // Below API 24 (N) this returns an HkTextureView; 24 and up get an HkSurfaceView.
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? new HkTextureView(context) : new HkSurfaceView(context);
   }

   private PreviewViewFactory() {
   }
}
