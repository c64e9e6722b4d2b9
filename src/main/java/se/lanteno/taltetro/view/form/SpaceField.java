/*
 * Empty view used as a vertical spacer: initialize sets its height from the field's "height" value
 * in dp, and the view has no theme, state or listener behaviour of its own.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Set;

import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ViewUtils;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.form.ValueField;
import app.util.SetUtils;

import org.json.JSONObject;

import app.content.Content;

public class SpaceField extends View implements FormField {
    public SpaceField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bindListener(Theme theme) {

    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return null;
    }

    @Override
    public void initialize(FormHost host, JSONObject field, Content store) {
        // A missing height gives 0, which collapses the spacer.
        final int height = field.optInt("height", 0);
        // getLayoutParams is non-null here because the factory inflates with a parent, which gives
        // the view layout params from that parent.
        getLayoutParams().height = ViewUtils.dpToPxRounded(getContext(), height);
    }

    @Override
    public void setFieldState(FieldState state) {

    }

    public static class SpaceFactory implements FieldFactory {
        @Override
        public View createView(ViewGroup parent, LayoutInflater inflater) {
            // Passing parent with attachToRoot false supplies the layout params that initialize
            // changes, without adding the view to the parent yet.
            return inflater.inflate(ResourceIds3.field_space, parent, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf("space");
        }

        @Override
        public FieldState createField(Context context, JSONObject field,
                Content store, FormCallbacks formCallbacks) {
            // A ValueField is still created, even though this view ignores setFieldState.
            return new ValueField(context, field, store);
        }
    }
}
