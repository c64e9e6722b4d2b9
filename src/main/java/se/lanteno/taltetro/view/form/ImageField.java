/*
 * Form field that shows an image and a label. initialize turns the config into Binder bindings for
 * the views "fieldimage" and "label", binds them against the form data using the host's screen
 * mode, and can then scale the bound image down to a maximum height. bindListener styles the label
 * from config keys, so it must follow initialize. The nested factory inflates the image layout for
 * the "image" field type.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import taltetro.binding.BindingResolver;

import app.content.Content;

import app.core.Layouts;
import app.core.Theme;
import app.core.ViewIds;
import app.core.ViewUtils;

import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.form.ValueField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;

import app.util.SetUtils;

public class ImageField extends LinearLayout implements FormField {

    private static final String TAG = ImageField.class.getSimpleName();

    JSONObject config;
    ImageView imageView;
    TextView labelView;

    public ImageField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(Layouts.field_image_content, this, true);

        labelView = (TextView)findViewById(ViewIds.labelText);
        imageView = (ImageView)findViewById(ViewIds.imageField);
    }

    /**
     * Color and font come from the "labelColor" and "labelFont" config keys, both defaulting to
     * the theme key "formText".
     */
    private void applyLabelStyle(Theme theme, TextView label) {
        label.setTextColor(theme.getColor(config.optString("labelColor", "formText")));
        theme.applyFont(label, config.optString("labelFont", "formText"));
    }

    @Override
    public void bindListener(Theme theme) {
        applyLabelStyle(theme, labelView);
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return null;
    }

    @Override
    public void initialize(FormHost formController, JSONObject config, Content boundData) {
        this.config = config;

        try {
            JSONArray bindings = new JSONArray();

            // "image" may be an object used directly as a binding, or a string parsed as a binding
            // source; an empty or absent string adds no image binding. An object taken from the
            // config is itself modified by the put below.
            JSONObject image = config.optJSONObject("image");
            if (image == null) {
                String url = config.optString("image");
                if (!TextUtils.isEmpty(url)) {
                    image = new JSONObject();

                    image.put("source", BindingResolver.parseSource(url));
                }
            }
            if (image != null) {
                image.put("view", "fieldimage");

                bindings.put(image);
            }

            // The label binding is always added, even for an empty label.
            JSONObject title = new JSONObject();
            title.put("source", BindingResolver.parseSource(config.optString("label", "")));
            title.put("view", "label");

            bindings.put(title);

            Binder binder = new Binder(bindings);

            binder.setMode(formController.getScreenMode());
            binder.bind(getContext(), this, boundData);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to bind view");
        }

        // A value of 0, which is also the default when the key is absent, leaves the image as
        // bound.
        final int maxHeight = config.optInt("maximageheight", 0);
        if (maxHeight == 0) {
            return;
        }

        int px = ViewUtils.dpToPxRounded(getContext(), maxHeight);
        imageView.setMaxHeight(px);
        // Scaling only acts on a drawable the binder has already set. Without one, only the
        // maximum height is applied. The drawable is assumed to be a BitmapDrawable.
        Drawable originalDrawable = imageView.getDrawable();
        if (originalDrawable == null) {
            return;
        }
        Bitmap originalBitmap = ((BitmapDrawable)originalDrawable).getBitmap();

        // The width keeps the aspect ratio. For example, a 400x200 bitmap with px 150 gives ratio
        // 2.0, width 300, and a 300x150 scaled bitmap. Math.ceil rounds any fractional width up.
        float ratio = ((float)originalBitmap.getWidth() / (float)originalBitmap.getHeight());
        int width = (int)Math.ceil(px * ratio);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width, px, true);
        BitmapDrawable newDrawable = new BitmapDrawable(getResources(), scaledBitmap);
        imageView.setImageDrawable(newDrawable);
        // The maximum width is set to the scaled width so the view does not stretch the image
        // wider.
        imageView.setMaxWidth(width);
    }

    @Override
    public void setFieldState(FieldState fieldState) {
    }

    public static class ImageFieldFactory implements FieldFactory {

        @Override
        public View createView(ViewGroup parent, LayoutInflater inflater) {
            return inflater.inflate(Layouts.field_image, parent, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf(new String[] {"image"});
        }

        @Override
        public FieldState createField(Context context, JSONObject fieldConfig, Content boundData, FormCallbacks callbacks) {
            return new ValueField(context, fieldConfig, boundData);
        }
    }
}
