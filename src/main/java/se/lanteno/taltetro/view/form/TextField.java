/*
 * Shows a read-only labeled text from the JSON field properties, with optional alignment, an
 * optional icon and an optional click action. initialize resolves the text and icon through
 * FieldValueBus against the content and stores the host and properties; bindListener then reads
 * the same properties for the theme color and font, so it needs initialize to have run first. A
 * click on an action field hides the keyboard and passes this field's properties to the host's
 * setData. The nested factory inflates the view and pairs it with a ValueField as its state.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Set;

import app.content.Content;
import se.lanteno.taltetro.R;
import app.core.ResourceAccess;
import app.core.Theme;
import app.core.ViewUtils;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.form.ValueField;
import app.util.SetUtils;

import org.json.JSONObject;

public class TextField extends LinearLayout implements FormField {

    private static final String TAG = TextField.class.getSimpleName();

    private TextView label;
    private ImageView icon;
    private FormHost listener;
    private JSONObject properties;


    public TextField(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    //region View & Components

    private void initViews() {
        // Inflating with attachToRoot true places the layout's children inside this LinearLayout,
        // which lets findViewById find the label and icon.
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.form_component_labeled_text, this, true);
        label = (TextView) findViewById(R.id.form_component_text_view);
        icon = (ImageView) findViewById(R.id.form_component_labeled_text_icon);
    }

    //endregion

    //region Interface Implementation

    @Override
    public void initialize(FormHost listener, JSONObject properties, Content content) {
        this.listener = listener;
        this.properties = properties;

        // Alignment is compared case-insensitively; a missing or unknown value uses START, which
        // follows the layout direction, while "left" and "right" stay fixed in right-to-left
        // layouts.
        final String align = properties.optString("align", null);
        if (align == null) {
            label.setGravity(Gravity.START);
        } else {
            final String lowerCase = align.toLowerCase();
            if ("center".equals(lowerCase)) {
                label.setGravity(Gravity.CENTER);
            } else if ("left".equals(lowerCase)) {
                label.setGravity(Gravity.LEFT);
            } else if ("right".equals(lowerCase)) {
                label.setGravity(Gravity.RIGHT);
            } else {
                label.setGravity(Gravity.START);
            }
        }

        final String text = properties.optString("value", "");
        final String textString = FieldValueBus.createField(getContext(), text, content);
        label.setText(textString);

        // Starting by finding the icon parameter, if there isn't one we are hiding the imageView
        final String iconText = properties.optString("icon", "");
        final String iconTextString = FieldValueBus.createField(getContext(), iconText, content);

        // If an icon name resolves but ResourceAccess does not find it, or loading fails, the
        // icon's visibility is left as it was.
        if(iconTextString != null && iconTextString.length() > 0){
            final ResourceAccess ra = new ResourceAccess(getContext());
            if (ra.isAvailable(iconTextString)) {
                try {
                    icon.setImageURI(ra.getUri(iconTextString));
                    icon.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    Log.e(TAG, "Could not load icon", e);
                }
            }
        } else {
            // Set icon visibility to gone since icon is optional
            icon.setVisibility(GONE);
        }

        // Both branches set the click listener and paint flags, so re-initializing the same view
        // with other properties leaves nothing from earlier. Only the underline flag is set or
        // cleared; the other paint flags stay.
        final String action = properties.optString("action", null);
        if (action != null) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    hideKeyboard();
                    TextField.this.listener.setData(TextField.this.properties);
                }
            });
            // An actionable field is made at least 48dp by 48dp so it remains easy to tap.
            setMinimumHeight(ViewUtils.dpToPxRounded(getContext(), 48));
            setMinimumWidth(ViewUtils.dpToPxRounded(getContext(), 48));
            label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            setOnClickListener(null);
            label.setPaintFlags(label.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }


    @Override
    public void setFieldState(final FieldState field) {
        // Not used.
    }

    @Override
    public void bindListener(final Theme theme) {
        // Both keys default to the theme entry "formText" when the properties do not name one.
        final String textcolor = properties.optString("textcolor", "formText");
        label.setTextColor(theme.getColor(textcolor));

        final String font = properties.optString("font", "formText");
        theme.applyFont(label, font);
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        // This view listens to no events from it's view state.
        return null;
    }

    //endregion

    public static class TextFieldFactory implements FieldFactory {

        @Override
        public View createView(ViewGroup group, LayoutInflater inflater) {
            return inflater.inflate(R.layout.form_component_text_view, group, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf("text");
        }

        @Override
        public FieldState createField(Context context, JSONObject properties, Content content, FormCallbacks callbacks) {
            // The state object is a ValueField, not this view; setFieldState ignores it and
            // getFieldStateListener returns null, so this view receives no state events.
            return new ValueField(context, properties, content);
        }
    }
}
