/*
 * Reads an image cell's JSON config, checks its wrap sizing against the chosen mode, and then sets
 * up an ImageView: scale type, bounds adjustment, an optional themed drawable loaded by key, and
 * an optional themed tint. The constructor fixes scaleType and adjustBounds from the config.
 * Later, apply and applyTheme read those fields together with the theme object kept by the
 * LayoutConfig base.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.IOException;

import app.core.Theme;

import app.cells.CellConfigException;
import app.cells.LayoutConfig;

import org.json.JSONObject;

import app.logging.Logger;

public class ImageComponent extends LayoutConfig {
  private final ScaleType scaleType;
  private boolean adjustBounds = false;
  private final boolean zoomEnabled;

  public ImageComponent(Context context, JSONObject config) throws CellConfigException {
    super(context, config);
    // The wrap checks are taken before the -3 sizes further down are rewritten to 0, so the
    // rewrite cannot affect them.
    boolean heightAuto = getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT;
    boolean widthAuto = getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT;
    // Mode "fill" crops the image to fill its box, so both sides need a fixed size. Any other mode
    // fits the image inside and allows one side to wrap, with adjustBounds letting that side
    // follow the image's aspect ratio. Example: width 200, height wrap and no mode gives
    // FIT_CENTER with adjustBounds true.
    if("fill".equals(config.optString("mode", null))) {
      scaleType = ScaleType.CENTER_CROP;
      if(heightAuto) {
        throw new CellConfigException("Height may not be wrap for image with mode: fill");
      }
      if(widthAuto) {
        throw new CellConfigException("Width may not be wrap for image with mode: fill");
      }
    } else {
      scaleType = ScaleType.FIT_CENTER;
      if(heightAuto && widthAuto) {
        throw new CellConfigException("Both width and height may not be wrap for image");
      }
      if(heightAuto || widthAuto) {
        adjustBounds = true;
      }
    }

    // Sizes of -3 are rewritten to 0 only after the wrap checks above.
    if(getHeight() == -3) {
      setHeight(0);
    }
    if(getWidth() == -3) {
      setWidth(0);
    }

    this.zoomEnabled = config.optBoolean("zoomenabled", false);
  }

  /**
   * The key comes from the config's theme object; the result is null when there is no theme object
   * or no key.
   */
  private String resolveImageKey() {
    if(getTheme() != null) {
      return getTheme().optString("key", null);
    }
    return null;
  }

  public boolean isZoomEnabled() {
    return zoomEnabled;
  }

  @Override
  public void apply(View view, ViewGroup.LayoutParams lp, Theme theme) {
    super.apply(view, lp, theme);
    if(!(view instanceof ImageView)) {
      throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
    }
    ImageView imageView = (ImageView)view;
    imageView.setCropToPadding(true);
    // With zoom on, the fit scale type is not set, which leaves the zoomable view's own scaling in
    // place. With zoom on and one side wrapping, MATRIX is set instead.
    if(!isZoomEnabled()) {
      imageView.setScaleType(scaleType);
    }
    if(adjustBounds) {
      imageView.setAdjustViewBounds(true);
      if(isZoomEnabled()) {
        imageView.setScaleType(ScaleType.MATRIX); 
      }
    }

    String imageKey = resolveImageKey();
    // A missing or empty key leaves the current drawable untouched. A load failure is only logged
    // and does not stop apply.
    if(!TextUtils.isEmpty(imageKey)) {
      try {
        Drawable drawable = theme.getImageDrawable(view.getContext(), imageKey);
        ((ImageView)view).setImageDrawable(drawable);
      } catch (IOException ioe) {
        Logger.error(ioe, "Could not load theme image");
      }
    }
  }
  
  @Override
  public void applyTheme(View view, Theme theme) {
    super.applyTheme(view, theme);
    // Without a theme object the existing color filter is left as it is. With one, a tint key sets
    // a SRC_ATOP filter and a missing tint key clears any filter.
    if(getTheme() != null) {
      String tintColorKey = getTheme().optString("tint");
      if(!TextUtils.isEmpty(tintColorKey)) {
        ((ImageView)view).setColorFilter(theme.getColor(tintColorKey), PorterDuff.Mode.SRC_ATOP);
      } else {
        ((ImageView)view).clearColorFilter();
      }
    }
  }

}
