/*
 * Shows a form dialog built from a JSON config resource and a JSON content string passed in its
 * arguments. onCreate reads both and creates two FieldStateManagers that share one FieldValueBus.
 * onCreateDialog fills the scrolling RecyclerView from "scrollfield" and the fixed bottom area
 * from "bottomfield", and builds an optional validator from "validation". onStart replaces the
 * Done button's handler so the dialog stays open until the fields and the validator pass, then
 * hands the merged field values to onAction and dismisses. Provider creates the fragment from an
 * Action's parameter and selection.
 */
package booking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.FragmentProvider;
import app.core.LayoutIds;
import app.core.ResourceAccess;
import app.core.ScreenMode;
import app.core.StyleIds;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewIds;
import app.dialog.MessageDialog;
import app.form.FieldStateManager;
import app.form.FieldValueBus;
import app.form.FormAdapter;
import app.form.FormLayoutBuilder;
import app.form.JsonSource;
import app.util.JsonUtils;
import app.validation.JsonValidator;
import app.validation.ValidatorFactory;

import app.content.Content;
import app.content.JsonContent;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

public class FormDialog extends DialogFragment implements JsonSource {
    private static final String TAG = "a";

    /**
     * Stays null when there is no "parameter" argument or the resource cannot be read or parsed;
     * onCreateDialog then shows only an error message.
     */
    private JSONObject config;
    private JsonContent content;
    private LinearLayout bottomContainer;
    private FieldStateManager bottomSection;
    private RecyclerView fieldsList;
    private ResourceAccess resourceAccess;
    private FieldStateManager scrollSection;
    private Theme theme;
    private JsonValidator validator;

    /**
     * A missing or empty field array hides the list. Otherwise FormAdapter builds the rows against
     * scrollSection, which onCreateDialog has initialised with the same array.
     */
    private void populateFields(JSONArray fields, Content content) {
        if (fields == null || fields.length() == 0) {
            fieldsList.setVisibility(View.GONE);
            return;
        }
        fieldsList.setVisibility(View.VISIBLE);
        fieldsList.setHasFixedSize(true);
        fieldsList.setLayoutManager(new LinearLayoutManager(getContext()));
        fieldsList.setAdapter(new FormAdapter(getContext(), this.scrollSection, this.theme, fields, content));
    }

    private void showMessageDialog(String message) {
        MessageDialog.newInstance(message).show(getActivity().getSupportFragmentManager(), null);
    }

    /**
     * Created on first use and reused for later config reads.
     */
    private ResourceAccess getConfigStore() {
        if (this.resourceAccess == null) {
            this.resourceAccess = new ResourceAccess(getActivity());
        }
        return this.resourceAccess;
    }

    /**
     * The "parameter" argument holds the id of the config resource. Read and parse failures are
     * only logged and leave config null.
     */
    private void loadConfig(Bundle arguments) {
        String resourceId = arguments.getString("parameter");
        if (resourceId == null) {
            return;
        }
        try {
            this.config = new JSONObject(getConfigStore().readString(resourceId));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse config.", e);
        } catch (IOException e2) {
            Log.e(TAG, "Failed to load config", e2);
        }
    }

    /**
     * A missing or empty "content" argument, or unparseable JSON, leaves content null, and the
     * dialog then shows "Failed to load content".
     */
    private void loadContent(Bundle arguments) {
        String contentData = arguments.getString("content");
        if (!TextUtils.isEmpty(contentData)) {
            try {
                this.content = new JsonContent(contentData);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse passed content ", e);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The config and content checks run before any view is inflated, so these error dialogs
        // have a message but no form and no buttons.
        if (this.config == null) {
            builder.setMessage("Failed to load configuration");
            return builder.create();
        }
        if (this.content == null) {
            builder.setMessage("Failed to load content");
            return builder.create();
        }
        View dialogView = getActivity().getLayoutInflater().inflate(LayoutIds.formDialog, null);
        builder.setView(dialogView);
        this.fieldsList = (RecyclerView) dialogView.findViewById(ViewIds.formFields);
        this.bottomContainer = (LinearLayout) dialogView.findViewById(ViewIds.formBottomFields);
        // Each section is initialised with the same field array that its views are built from just
        // below.
        this.scrollSection.init(getContext(), this.config.optJSONArray("scrollfield"), this.content);
        this.bottomSection.init(getContext(), this.config.optJSONArray("bottomfield"), this.content);
        populateFields(this.config.optJSONArray("scrollfield"), this.content);
        FormLayoutBuilder.addFields(this.bottomContainer, this.bottomSection, this.theme, this.config.optJSONArray("bottomfield"), this.content);
        JSONObject validatorConfig = this.config.optJSONObject("validation");
        // A validator is created only when validation.config names an available resource. Its
        // "validator" key picks the implementation through ValidatorFactory. Otherwise validator
        // stays null and onStart skips that check.
        if (validatorConfig != null) {
            ResourceAccess ra = new ResourceAccess(getActivity());
            try {
                String configId = validatorConfig.getString("config");
                if (ra.isAvailable(configId)) {
                    JSONObject validatorSettings = new JSONObject(ra.readString(configId));
                    this.validator = ValidatorFactory.createValidator(validatorConfig.getString("validator"), validatorSettings);
                }
            } catch (JSONException e2) {
                Log.e(TAG, "Failed to load form validator config", e2);
            } catch (IOException e3) {
                Log.e(TAG, "Failed to read validator configuration", e3);
            }
        }
        // The positive button must be declared here so the dialog creates it. Its real handler is
        // set in onStart, because a listener given to the builder is followed by AlertDialog's
        // automatic dismiss.
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FormDialog.this.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Forwards only the form data to onSubmit.
     */
    public void onAction(JSONObject formData, String action, String parameter) {
        onSubmit(formData);
    }

    /**
     * Public and not final, so a subclass can override it to receive the merged data of both
     * sections.
     */
    public void onSubmit(JSONObject data) {
    }

    /**
     * Returns true only when both sections report true; the positive button treats true as fields
     * passing.
     */
    @Override
    public boolean isEmpty() {
        // Both sections are validated so that each one can report its own errors.
        boolean scrollValid = this.scrollSection.isEmpty();
        boolean bottomValid = this.bottomSection.isEmpty();
        return scrollValid && bottomValid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, StyleIds.themeDefault);
        // The theme is loaded before the sections so it is ready for the adapters built in
        // onCreateDialog.
        this.theme = ThemeLoader.getTheme(getActivity());
        Bundle arguments = getArguments();
        loadConfig(arguments);
        loadContent(arguments);
        // Both sections get this fragment as JsonSource and the same FieldValueBus. They are
        // created here because onCreateDialog initialises them and toJson and isEmpty read them.
        FieldValueBus listener = new FieldValueBus();
        this.scrollSection = new FieldStateManager(ScreenMode.DIALOG, this, listener);
        this.bottomSection = new FieldStateManager(ScreenMode.DIALOG, this, listener);
    }

    @Override
    public JSONObject toJson() {
        // Values from both sections are combined into one object for the validator and for
        // onAction.
        return JsonUtils.mergeObjects(this.scrollSection.toJson(), this.bottomSection.toJson());
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, so its buttons exist only after this call; the override
        // must come after it.
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null && dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            // The positive button dismisses only after field validation
            // passes (skipped when "validatefields" is false) and the optional validator accepts
            // toJson(). A validator rejection shows its message and keeps the dialog open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!FormDialog.this.config.optBoolean("validatefields", true) || FormDialog.this.isEmpty()) {
                        if (FormDialog.this.validator == null || FormDialog.this.validator.isValid(FormDialog.this.toJson())) {
                            // The entered data from toJson() is passed as formData.
                            // action and parameter are ignored by onAction.
                            FormDialog.this.onAction(FormDialog.this.toJson(), FormDialog.this.config.optString("action"), FormDialog.this.config.optString("parameter"));
                        } else {
                            FormDialog.this.showMessageDialog(FormDialog.this.validator.getErrorMessage());
                            return;
                        }
                        // Reached only after the validator passes or there is none; a field check
                        // that fails leaves the dialog open without a message from here.
                        FormDialog.this.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The action's parameter becomes the config resource id and its selection becomes the content
     * JSON.
     */
    public static class Provider implements FragmentProvider {
        @Override
        public DialogFragment getFragment(Action action) {
            FormDialog dialog = new FormDialog();
            Bundle arguments = new Bundle();
            arguments.putString("parameter", action.getParameter());
            arguments.putString("content", action.getSelection());
            dialog.setArguments(arguments);
            return dialog;
        }
    }
}
