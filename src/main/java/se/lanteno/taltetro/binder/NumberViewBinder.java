/*
 * Binds a SliderView to text resolved from the action's source: the parsed number is set on the
 * slider, and the resolved text is returned.
 */
package se.lanteno.taltetro.binder;

import android.content.Context;
import android.util.Log;
import android.view.View;

import app.ui.SliderView;

import app.core.ViewAction;

import se.lanteno.taltetro.Binder;

import taltetro.binding.BindingResolver;
import taltetro.binding.ViewBinder;

import app.content.Content;

class NumberViewBinder implements ViewBinder {
  private static final String TAG = "a";

  @Override
  public String bind(Context context, Binder binder, View view, ViewAction action, Content scrollable) {
    SliderView slider = (SliderView) view;
    String value = BindingResolver.resolveText(context, action.getSource(), scrollable);
    if (value != null) {
      // Example: "3.5" sets the slider to 3.5, while "abc" only logs a warning, leaves the slider
      // unchanged and is still returned.
      try {
        double number = Double.parseDouble(value);
        slider.setValue(number);
      } catch (NumberFormatException e) {
        Log.w(TAG, "Not a number: " + value);
      }
    }

    return value;
  }
}
