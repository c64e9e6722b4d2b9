/*
 * Creates a slider for a cell. The SliderView defers its measurement to SliderComponent and is
 * configured with the current theme. It is then bound to the binding index through a ValueBinding
 * held by an AttachStateListener.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.binding.ValueBinding;

import app.cells.AttachStateListener;
import app.cells.CellManager;
import app.cells.ViewFactory;

import app.core.ThemeLoader;

import org.json.JSONObject;

public class SliderFactory implements ViewFactory {

  @Override
  public View create(CellManager cellManager, Context context, JSONObject config, ViewGroup parent, ViewGroup.LayoutParams baseLayoutParams, int bindingIndex) {
    final SliderComponent sliderComponent = new SliderComponent(context, config);
    SliderView slider = new SliderView(context) {
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Pair<Integer, Integer> dims = sliderComponent.measure(this, widthMeasureSpec, heightMeasureSpec);
        if (dims != null) {
          super.onMeasure(dims.first, dims.second);
        }
      }
    };
    // The configuration is applied before the binding is created, so the binding sees a slider
    // whose range and step are already set.
    sliderComponent.apply(slider, baseLayoutParams, ThemeLoader.getTheme(context));
    AttachStateListener listener = new AttachStateListener(new ValueBinding(slider, bindingIndex));
    listener.attach(slider);
    return slider;
  }
}
