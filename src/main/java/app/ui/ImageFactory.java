/*
 * Builds the view for an image cell: a ZoomableImageView when the config enables zoom, otherwise a
 * MeasuredFrame, each with an onMeasure hook that lets ImageComponent override the measured size.
 * The component is built first because its constructor can throw CellConfigException for invalid
 * wrap sizing, and that exception propagates out of create.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import app.image.MeasuredFrame;

import app.cells.CellConfigException;
import app.cells.CellManager;
import app.cells.ViewFactory;

import app.core.ThemeLoader;

import app.ui2.ZoomableImageView;

import org.json.JSONObject;

public class ImageFactory implements ViewFactory {
  
  @Override
  public View create(CellManager cellManager, Context context, JSONObject config, ViewGroup parent, ViewGroup.LayoutParams baseLayoutParams, int bindingIndex) throws CellConfigException {
    final ImageComponent imageComponent = new ImageComponent(context, config);
    AppCompatImageView result;
    if(imageComponent.isZoomEnabled()) {
      result = new ZoomableImageView(context) {
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          // The platform measure runs first so that the component's measure can build on it. A
          // non-null pair is used as new measure specs for a second pass, while null keeps the
          // first measurement.
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
          Pair<Integer, Integer> dims = imageComponent.measure(this, widthMeasureSpec, heightMeasureSpec);
          if(dims != null) {
            super.onMeasure(dims.first, dims.second);
          }
        }
      };
    } else {
      result = new MeasuredFrame(context) {
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
          Pair<Integer, Integer> dims = imageComponent.measure(this, widthMeasureSpec, heightMeasureSpec);
          if(dims != null) {
            super.onMeasure(dims.first, dims.second);
          }
        }
      };
    }
    // The current theme is applied before the view is returned, so scale type, drawable and tint
    // are already set.
    imageComponent.apply(result, baseLayoutParams, ThemeLoader.getTheme(context));

    return result;
  }

}
