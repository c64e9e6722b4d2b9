/*
 * Barcode-scanning text field. Tapping the field toggles a camera preview and a BarcodeScanner;
 * when a barcode arrives and the field is editable, its raw value is written into the
 * TextInputField state and scanning stops. initialize reads label, value, hint, editable and
 * secret from the selector and keeps it for bindListener, which applies theme colors and fonts and
 * a stroked rounded background. The factory pairs the "inputbarcode" type with a TextInputField,
 * which setFieldState casts and stores.
 */
package se.lanteno.taltetro.view.form;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import java.util.Set;

import app.barcode.BarcodeScanner;
import app.content.Content;
import app.core.LayoutIds;
import app.core.Theme;
import app.core.ViewIds;
import app.core.ViewStyler;
import app.core.ViewUtils;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import com.google.mlkit.vision.barcode.common.Barcode;
import app.util.SetUtils;

import org.json.JSONObject;

@TargetApi(9)
public class InputBarCode extends RelativeLayout implements FormField, BarcodeScanner.ItemFilter, TextInputField.TextInputListener {

    private boolean editable;
    /**
     * True while the scanner runs and the preview is shown; toggleScan flips it.
     */
    private boolean scanning;
    private BarcodeScanner scanner;
    private PreviewView cameraPreview;
    private TextView labelView;
    private TextView valueView;
    private JSONObject config;
    /**
     * Set by setFieldState; accept writes scanned values into it.
     */
    private TextInputField valueField;

    public InputBarCode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Stops unconditionally; used after a successful scan and on form reset.
     */
    private void stopScan() {
        scanning = false;
        scanner.stop();
        cameraPreview.setVisibility(GONE);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.inputBarCodeContent, this, true);
        // A click anywhere on the layout starts or stops scanning.
        setOnClickListener(this::onViewClick);
        cameraPreview = findViewById(ViewIds.cameraPreview);
        labelView = findViewById(ViewIds.label);
        valueView = findViewById(ViewIds.value);
        scanner = new BarcodeScanner(cameraPreview);
        // Making the label and value non-clickable lets taps on them fall through to the layout's
        // click listener.
        if (BarcodeScanner.hasFrontCamera(getContext())) {
            labelView.setClickable(false);
            valueView.setClickable(false);
        }
    }

    private void onViewClick(View v) {
        toggleScan();
    }

    /**
     * In both directions the soft keyboard is hidden, using the label's window token.
     */
    private void toggleScan() {
        if (scanning) {
            scanner.stop();
            cameraPreview.setVisibility(GONE);
            scanning = false;
        } else {
            scanning = true;
            cameraPreview.setVisibility(VISIBLE);
            scanner.start(this);
        }
        InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(labelView.getWindowToken(), 0);
    }

    @Override
    public boolean accept(Barcode result) {
        // When not editable the scanned value is ignored and scanning keeps running.
        if (editable) {
            valueField.setValue(result.getRawValue());
            stopScan();
        }
        // Returns true in every case.
        return true;
    }

    @Override
    public void bindListener(Theme theme) {
        {
            String colorKey = config.optString("labelColor", "label");
            int color = theme.getColor(colorKey);
            labelView.setTextColor(color);

            String fontKey = config.optString("labelFont", "label");
            theme.applyFont(labelView, fontKey);
        }
        {
            String colorKey = config.optString("valueColor", "value");
            int color = theme.getColor(colorKey);
            valueView.setTextColor(color);

            String fontKey = config.optString("valueFont", "value");
            theme.applyFont(valueView, fontKey);
        }

        // Fill from "inputBackground", border from "inputBorder", corner radius 5 dp converted to
        // pixels.
        Drawable drawable = ViewStyler.createStrokedBackground(getContext(), theme.getColor("inputBackground"), theme.getColor("inputBorder"),
                ViewUtils.dpToPxRounded(getContext(), 5)
        );
        ViewUtils.setBackgroundDrawable(this, drawable);
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return this;
    }

    @Override
    public void onReset() {
        stopScan();
    }

    @Override
    public void initialize(FormHost host, JSONObject selector, Content content) {
        config = selector;
        // Defaults to true; false disables and unfocuses the value view and makes scans leave the
        // value unchanged.
        editable = selector.optBoolean("editable", true);
        if (editable == false) {
            valueView.setEnabled(false);
            valueView.setFocusable(false);
        }
        labelView.setText(FieldValueBus.createField(getContext(), selector.optString("label", ""), content));
        valueView.setText(FieldValueBus.createField(getContext(), selector.optString("value", ""), content));
        valueView.setHint(FieldValueBus.createField(getContext(), selector.optString("hint", ""), content));
        // A secret field masks the value as password text.
        if (selector.optBoolean("secret", false)) {
            valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void setError(String message) {
        valueView.setError(message);
    }

    @Override
    public void setText(String text) {
        valueView.setText(text);
    }

    @Override
    public void setFieldState(FieldState field) {
        valueField = (TextInputField) field;
    }

    /**
     * Maps "inputbarcode" to the field layout and a TextInputField built from the selector alone.
     */
    public static class InputBarCodeFactory implements FieldFactory {

        @Override
        public View createView(ViewGroup container, LayoutInflater inflater) {
            return inflater.inflate(LayoutIds.inputBarCodeField, container, false);
        }

        @Override
        public Set getFieldTypes() {
            return SetUtils.setOf(new String[]{"inputbarcode"});
        }

        @Override
        public FieldState createField(Context context, JSONObject selector, Content content, FormCallbacks callbacks) {
            return new TextInputField(context, selector);
        }
    }
}
