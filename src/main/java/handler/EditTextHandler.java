/*
 * Applies "hint" and "editable" to an EditText, first unwrapping a ScrollableEditor to its inner
 * edit text. Other properties go to TextViewHandler with that inner view as the target, so "color"
 * and "font" also reach the edit text.
 */
package handler;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import app.content.Content;
import app.input.InputUtils;
import app.ui.ScrollableEditor;
import taltetro.binding.BindingResolver;

/**
 * Editable text fields also take "hint" and "editable". Every property goes to the editor's inner
 * edit text.
 */
public class EditTextHandler extends TextViewHandler {

    @Override
    public void handle(View view, String property, JSONObject source, Content content) {
        View target = view instanceof ScrollableEditor ? ((ScrollableEditor) view).getEditText() : view;
        if (target instanceof EditText && ("hint".equals(property) || "editable".equals(property))) {
            String value = BindingResolver.resolveText(view.getContext(), source, content);
            // A null resolution changes neither the hint nor whether the field can be edited.
            if (value == null) {
                return;
            }
            if ("hint".equals(property)) {
                ((EditText) target).setHint(value);
            } else {
                // Text such as "false", "null" or "" passes false to setEditable; any other text
                // passes true.
                InputUtils.setEditable((EditText) target, isTrue(value));
            }
        } else {
            super.handle(target, property, source, content);
        }
    }
}
