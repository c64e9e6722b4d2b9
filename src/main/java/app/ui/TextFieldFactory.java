/*
 * Creates a scrolling multi-line text field. The same config builds both a TextComponent for text
 * properties and a TextFieldComponent that applies them. The outer ScrollableEditor defers its
 * measurement to the component. The inner edit text gets a TextBinding, which an
 * AttachStateListener ties to the outer view's attach state.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.binding.TextBinding;

import app.cells.AttachStateListener;
import app.cells.CellManager;
import app.cells.ViewFactory;

import app.core.ThemeLoader;
import app.core.ViewUtils;

import org.json.JSONObject;

public class TextFieldFactory implements ViewFactory {
  
  @Override
  public View create(CellManager cellManager, Context context, JSONObject config, ViewGroup parent, ViewGroup.LayoutParams baseLayoutParams, int bindingIndex) {
    final TextFieldComponent textField = new TextFieldComponent(context, config, new TextComponent(context, config));
    ScrollableEditor rootView = new ScrollableEditor(context) {
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Pair<Integer, Integer> dims = textField.measure(this, widthMeasureSpec, heightMeasureSpec);
        if(dims != null) {
          super.onMeasure(dims.first, dims.second);
        }
      }
    };
    // The background is removed from the inner edit text, not from the scroll container.
    ViewUtils.setBackgroundDrawable(rootView.getEditText(), null);
    textField.apply(rootView, baseLayoutParams, ThemeLoader.getTheme(context));
    // The binding gets the outer view's tag as it stands after apply has run, and it binds the
    // inner edit text while listening on the outer view.
    AttachStateListener listener = new AttachStateListener(new TextBinding(rootView.getEditText(), bindingIndex, (String)rootView.getTag()));
    listener.attach(rootView);
    return rootView;
  }

}
