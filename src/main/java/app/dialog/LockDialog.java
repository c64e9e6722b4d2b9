/*
 * Shows a dialog that asks for a secret, checks it against a LockConfig built from the lock
 * parameter, and runs the unlock action when it matches. The lifecycle calls onCreate first, which
 * reads the arguments and builds the LockConfig. onCreateDialog then builds either a message-only
 * dialog or an input dialog shaped by that config. onClick handles the OK button and relies on
 * both inputField and lockConfig having been set by those two earlier steps.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.IOException;

import app.core.LayoutIds;
import app.core.ResourceIds;

import org.json.JSONException;

import se.lanteno.taltetro.LockConfig;

public class LockDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = "a";

    private EditText inputField;
    private Bundle extra;
    private String title;
    private String content;
    private LockConfig lockConfig;
    private String lockParameter;

    /**
     * Values travel in the argument bundle so they survive fragment re-creation; these keys must
     * match the ones read back in onCreate.
     */
    public static LockDialog newInstance(String lockParameter, String content, String title, Bundle extra) {
        LockDialog dialog = new LockDialog();

        Bundle arguments = new Bundle();
        arguments.putString("LockParameter", lockParameter);
        arguments.putString("content", content);
        arguments.putString("title", title);
        arguments.putBundle("Extra", extra);

        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        // lockConfig stays null when reading or parsing failed in onCreate. Then only a message is
        // shown, with no input field and no OK button.
        if(lockConfig == null) {
            dialog.setMessage("Failed to read lock configuration");
            return dialog.create();
        }

        View dialogLayout = getActivity().getLayoutInflater().inflate(LayoutIds.lock_dialog, null);
        inputField = (EditText) dialogLayout.findViewById(ResourceIds.lock_input);
        // Input type flags and hint come from the configuration, so the same dialog serves numeric
        // PINs or text passwords.
        inputField.setInputType(lockConfig.getInputFlags());
        inputField.setHint(lockConfig.getPlaceholder());

        // Masking is applied after setInputType so the transformation is the last setting on the
        // field.
        if (lockConfig.isPasswordInput()) {
            inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        dialog.setMessage(lockConfig.getMessage());

        // The OK button is only added on this path, so onClick never runs while lockConfig is
        // null.
        dialog.setPositiveButton(android.R.string.ok, this);
        dialog.setView(dialogLayout);

        AlertDialog result = dialog.create();
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        lockParameter = arguments.getString("LockParameter");
        content = arguments.getString("content");
        title = arguments.getString("title");
        extra = arguments.getBundle("Extra");

        try {
            // Both exceptions are only logged, so the dialog still opens and shows the failure
            // message.
            lockConfig = new LockConfig(getActivity(), lockParameter);
        } catch (IOException e) {
            Log.e(TAG, "Could not read configuration", e);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse configuration", e);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((InputMethodManager) getActivity().getSystemService(Service.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        // The keyboard is hidden first so it does not stay open after the dialog closes.
        String inputValue = inputField.getText().toString();
        // A matching value is saved before the unlock action runs; a mismatch only shows the
        // configured error text in a toast.
        if (lockConfig.checkSecret(inputValue)) {
            lockConfig.saveSecret(inputValue);
            try {
                // The content, title and extra from newInstance are handed through unchanged; a
                // JSONException here is logged and nothing else happens.
                lockConfig.runUnlockAction(content, title, extra);
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse aciton", e);
            }
        } else {
            Toast.makeText(getActivity(), lockConfig.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
