/*
 * Creates a radio button for a cell. RadioComponent styles the button and overrides its
 * measurement. The config's group name defaults to "default". A CheckedGroupBinding is started
 * here and attached through an AttachStateListener, which ties the button to the binding index.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.binding.CheckedGroupBinding;

import app.cells.AttachStateListener;
import app.cells.CellManager;
import app.cells.ViewFactory;

import app.core.ThemeLoader;

import org.json.JSONObject;

public class RadioFactory implements ViewFactory {
  
  @Override
  public View create(CellManager cellManager, Context context, JSONObject config, ViewGroup parent, ViewGroup.LayoutParams baseLayoutParams, int bindingIndex) {
    final RadioComponent radio = new RadioComponent(context, config);
    GroupedWidget view = new GroupedWidget(context) {
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Pair<Integer, Integer> dims = radio.measure(this, widthMeasureSpec, heightMeasureSpec);
        if(dims != null) {
          super.onMeasure(dims.first, dims.second);
        }
      }
    };
    radio.apply(view, baseLayoutParams, ThemeLoader.getTheme(context));
    // The group is set after apply. A config with no group puts the button in the shared "default"
    // group.
    view.setGroup(config.optString("group", "default"));
    CheckedGroupBinding groupBinding = new CheckedGroupBinding(view, bindingIndex);
    groupBinding.start();
    AttachStateListener listener = new AttachStateListener(groupBinding);
    listener.attach(view);
    // The toggle happens only after the binding has started and been attached, so it runs with the
    // binding already in place.
    if(config.optBoolean("default", false)) {
      view.toggle(); // selected by default
    }
    return view;
  }

}
