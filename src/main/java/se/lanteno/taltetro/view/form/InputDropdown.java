/*
 * Dropdown form field that reads a JSON config file named by the selector's "config" key and fills
 * a Spinner through ItemListAdapter. Items come from a backend request answered through the
 * BackendReceiver, from a local content file, or from the bound Content, each taken from the array
 * at the path in "itemcontentkey" (default "items"). The view switches between a progress bar, the
 * spinner and an error text; selecting an item stores it in the JsonField, and setJson selects the
 * item that matches a given value. The receiver is registered when the views are built and
 * unregistered on detach.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.Set;

import app.content.Content;
import app.core.LayoutIds;
import app.core.ResourceAccess;
import app.core.ScreenMode;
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
import app.form.ItemListAdapter;
import app.logging.Logger;
import app.network.ResponseType;
import app.util.JsonUtils;
import app.util.SetUtils;
import taltetro.backend.BackendReceiver;
import taltetro.backend.TaltetroRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDropdown extends FrameLayout implements FormField, AdapterView.OnItemSelectedListener, JsonField.JsonView {

    private LinearLayout contentLayout;
    private Spinner spinner;
    private TextView errorView;
    private TextView labelView;
    private ProgressBar progressBar;
    private ItemListAdapter adapter;
    private JsonField fieldState;
    /**
     * The selector; bindListener reads the label color and font from it.
     */
    private JSONObject fieldConfig;
    /**
     * The parsed config file, null until it loads; it also supplies "itemcontentkey" and
     * "errormessage".
     */
    private JSONObject config;

    private BackendReceiver listener = new BackendReceiver() {
        @Override
        public void onError(String error) {
            // A null error text falls back to "Failed to fetch".
            showErrorMessage(error == null ? "Failed to fetch" : error);
        }

        @Override
        public void onSuccess(int status, String data) {
            // Only status 200 is parsed; any other status shows the fetch error.
            if (status == 200) {
                Logger.debug(data);
                try {
                    // The array is looked up in the response by the configured path, e.g. "items"
                    // by default.
                    String itemcontentkey = config.optString("itemcontentkey", "items");
                    JSONArray array = JsonUtils.getJsonArrayByPath(new JSONObject(data), itemcontentkey);
                    bindItems(array);
                } catch (JSONException e) {
                    showErrorMessage("Failed to parse response");
                }
            } else {
                showErrorMessage("Failed to fetch");
            }
        }
    };

    public InputDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Hides the spinner, progress bar and label, so an error replaces the whole field content.
     */
    private void showErrorMessage(String defaultMessage) {
        spinner.setVisibility(INVISIBLE);
        progressBar.setVisibility(INVISIBLE);
        labelView.setVisibility(INVISIBLE);
        String errorMessage = defaultMessage;
        // The configuration may override any error text
        if (config != null && config.has("errormessage")) {
            errorMessage = config.optString("errormessage", defaultMessage);
        }
        errorView.setVisibility(VISIBLE);
        errorView.setText(errorMessage);
    }

    private void showLoading() {
        spinner.setVisibility(INVISIBLE);
        errorView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Does not restore the label hidden by showErrorMessage.
     */
    private void showSpinner() {
        spinner.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    private void initViews() {
        // Registered before inflation and paired with unregister in onDetachedFromWindow.
        listener.register(getContext());
        LayoutInflater.from(getContext()).inflate(LayoutIds.inputDropdownContent, this, true);
        spinner = (Spinner) findViewById(ViewIds.spinner);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        errorView = (TextView) findViewById(ViewIds.error);
        labelView = findViewById(ViewIds.label);
        contentLayout = (LinearLayout) findViewById(ViewIds.contentLayout);
    }


    private void bindItems(JSONArray array) {
        // A null or empty array hides the content layout and shows an error instead of an empty
        // spinner.
        if (array != null && array.length() > 0) {
            // The adapter is rebuilt on every successful load, always in MASTER mode.
            adapter = new ItemListAdapter(getContext(), array, config, ScreenMode.MASTER);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(this);
            showSpinner();
        } else {
            contentLayout.setVisibility(INVISIBLE);
            showErrorMessage("No items present in content");
        }
    }

    @Override
    public void bindListener(Theme theme) {
        {
            // Builds the keys "labelColor" and "labelFont", each defaulting to the "label" theme
            // key.
            String fieldPrefix = "label";
            String colorKey = fieldConfig.optString(fieldPrefix + "Color", fieldPrefix);
            int color = theme.getColor(colorKey);
            labelView.setTextColor(color);

            String fontKey = fieldConfig.optString(fieldPrefix + "Font", fieldPrefix);
            theme.applyFont(labelView, fontKey);
        }
        {
            ViewStyler st = new ViewStyler(getContext(), theme, this);
            // Styles the error text view with the theme's "error" text style.
            st.setTextStyle(ViewIds.error, "error");
        }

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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener.unregister(getContext());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The adapter handles the selection first; the chosen item is then stored only when a
        // field state is attached.
        adapter.onItemSelected(parent, view, position, id);
        if (fieldState != null) {
            fieldState.storeValue(adapter.getItem(position));
        }
    }

    /**
     * Clearing the selection leaves the stored value unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public void setJson(JSONObject json) {
        // The adapter exists only after bindItems has run, so this needs the items to be loaded
        // first.
        int selection = adapter.indexOfItem(json);
        spinner.setSelection(selection);
    }

    @Override
    public void initialize(FormHost host, JSONObject selector, Content content) {
        ResourceAccess fileAccess = new ResourceAccess(getContext());
        fieldConfig = selector;
        // The label text is replaced only when the selector has a "label" key.
        if (selector.optString("label", null) != null) {
            labelView.setText(FieldValueBus.createField(getContext(), selector.optString("label", ""), content));
        }
        // When the config file is not available nothing is loaded and no error is shown.
        if (fileAccess.isAvailable(selector.optString("config"))) {
            try {
                JSONObject json = new JSONObject(fileAccess.readString(selector.optString("config")));
                config = json;
                fieldConfig = selector;
                // Items come from a backend path, a content file, or the bound content
                if (json.optString("path", null) != null) {
                    try {
                        // Takes the backend key from "backend" (default "default") and an optional
                        // "cache" object; the response is delivered to the listener's action.
                        String path = config.getString("path");
                        String backendKey = config.optString("backend", "default");
                        TaltetroRequests.getWithCacheConfig(getContext(), path, listener.getAction(), backendKey, ResponseType.STRING, config.optJSONObject("cache"));
                        // The loading state stays until the receiver reports success or failure.
                        showLoading();
                    } catch (JSONException e) {
                        showErrorMessage(e.getMessage());
                    }
                } else if (config.optString("content", null) != null) {
                    String contentPath = config.optString("content");
                    // A content path that is not available gives "Failed to load content" without
                    // trying to read it.
                    if (fileAccess.isAvailable(contentPath)) {
                        try {
                            JSONObject content2 = new JSONObject(fileAccess.readString(contentPath));
                            bindItems(JsonUtils.getJsonArrayByPath(content2, config.optString("itemcontentkey", "items")));
                        } catch (JSONException e) {
                            showErrorMessage("Failed to parse content");
                        } catch (IOException e2) {
                            showErrorMessage("Failed to read content");
                        }
                    } else {
                        showErrorMessage("Failed to load content");
                    }
                } else if (content != null) {
                    try {
                        // Uses the bound content's JSON form when the config names neither a path
                        // nor a content file.
                        bindItems(JsonUtils.getJsonArrayByPath(content.toJson(), config.optString("itemcontentkey", "items")));
                    } catch (JSONException e3) {
                        showErrorMessage("Failed to bind content");
                    }
                } else {
                    showErrorMessage("No content in config");
                }
            } catch (IOException e4) {
                // Read and parse failures of the config file are both logged and shown in the
                // error view.
                Logger.error("Failed to load configuration");
                showErrorMessage("Failed to load configuration");
            } catch (JSONException e5) {
                Logger.error("Failed to parse configuration");
                showErrorMessage("Failed to parse configuration");
            }
        }
    }

    @Override
    public void setFieldState(FieldState field) {
        fieldState = (JsonField) field;
    }

    /**
     * Maps "inputdropdown" to the field layout and a JsonField built from the selector and form
     * callbacks.
     */
    public static class InputDropdownFactory implements FieldFactory {

        @Override
        public View createView(ViewGroup container, LayoutInflater inflater) {
            return inflater.inflate(LayoutIds.inputDropdownField, container, false);
        }

        @Override
        public Set getFieldTypes() {
            return SetUtils.setOf(new String[]{"inputdropdown"});
        }

        @Override
        public FieldState createField(Context context, JSONObject selector, Content content, FormCallbacks callbacks) {
            return new JsonField(selector, callbacks);
        }
    }
}
