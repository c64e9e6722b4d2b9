/*
 * Builds an alert dialog from the arguments newInstance packs into a Bundle. onCreateDialog reads
 * them back and, when an action is present, wires OK to build and execute that action with its
 * parameter and content.
 */
package se.lanteno.taltetro.push.fcm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import se.lanteno.taltetro.Action;

/**
 * Shows a push message received while the app is in the foreground. When the push carries an
 * action, OK runs it and Cancel only closes the dialog.
 */
public class PushDialog extends DialogFragment {

    public static DialogFragment newInstance(String message, String action, String parameter, String content) {
        // The values go in the arguments Bundle rather than in fields, because the framework
        // recreates the fragment with its arguments but not its fields.
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        arguments.putString("action", action);
        arguments.putString("parameter", parameter);
        arguments.putString("content", content);
        PushDialog dialog = new PushDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(arguments.getString("message"));
        builder.setCancelable(true);
        final String action = arguments.getString("action");
        if (TextUtils.isEmpty(action)) {
            // Without an action there is only OK, and it just dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The parameter and content are read when OK is pressed, and the action runs
                    // against the activity the dialog is attached to at that moment.
                    new Action.ActionBuilder()
                        .setAction(action)
                        .setParameter(arguments.getString("parameter"))
                        .setContent(arguments.getString("content"))
                        .execute(getActivity());
                }
            });
            // A null listener makes Cancel dismiss the dialog without doing anything else.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        return builder.create();
    }
}
