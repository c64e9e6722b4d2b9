/*
 * Creates the EditText for an input cell. The view defers its sizing to
 * InputFieldComponent.measure, drops its default background and receives the themed settings. It
 * then gets a TextBinding keyed by the cell position, which an AttachStateListener ties to the
 * view's attach state.
 */
package app.ui;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import app.binding.TextBinding;

import app.cells.AttachStateListener;
import app.cells.CellManager;
import app.cells.ViewFactory;

import app.core.ThemeLoader;
import app.core.ViewUtils;

import org.json.JSONObject;

public class InputFieldFactory implements ViewFactory {
  @Override
  public View create(CellManager cellManager, Context context, JSONObject config, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int position) {
    final InputFieldComponent inputField = new InputFieldComponent(context, config);
    AppCompatEditText editText = new AppCompatEditText(context) {
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Pair<Integer, Integer> dims = inputField.measure(this, widthMeasureSpec, heightMeasureSpec);
        if (dims != null) {
          super.onMeasure(dims.first, dims.second);
        }
      }
    };
    // The background is cleared before apply, so any background the component sets afterwards is
    // kept.
    ViewUtils.setBackgroundDrawable(editText, null);
    inputField.apply(editText, layoutParams, ThemeLoader.getTheme(context));
    // Here the binding receives null as its third argument, where the text field factory passes
    // the view tag instead.
    AttachStateListener listener = new AttachStateListener(new TextBinding(editText, position, null));
    listener.attach(editText);
    return editText;
  }
}
