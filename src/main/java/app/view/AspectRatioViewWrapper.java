/*
 * Wraps a view in a media3 AspectRatioFrameLayout when the LayoutConfig tagged on it has a
 * positive aspect ratio; otherwise the view is returned unchanged.
 */
package app.view;

import app.cells.LayoutConfig;
import app.cells.ViewTransform;

import android.view.View;

import androidx.media3.ui.AspectRatioFrameLayout;

import app.core.ResourceIds2;

import app.util.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

public final class AspectRatioViewWrapper implements ViewTransform {
  @Override
  public View transform(View view) {
    Intrinsics.checkNotNullParameter(view, "view");

    Object obj;
    LayoutConfig cfg;
    Object tag = view.getTag(ResourceIds2.resIdLayoutConfigTag);
    if (tag instanceof LayoutConfig) {
      obj = tag;
    } else {
      obj = null;
    }
    cfg = (LayoutConfig) obj;
    if (cfg != null && cfg.getAspectRatio() > 0.0f) {
      view = ViewUtils.wrap(new AspectRatioFrameLayout(view.getContext()), view);
      AspectRatioFrameLayout frame = (AspectRatioFrameLayout) view;
      frame.setAspectRatio(cfg.getAspectRatio());
      // A configured height of 0 keeps the width fixed and takes the height from the ratio; any
      // other height keeps the height fixed instead.
      frame.setResizeMode(cfg.getHeight() == 0 ? AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH : AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
    }
    return view;
  }
}
