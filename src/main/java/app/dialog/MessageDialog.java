/*
 * Shows an OK dialog whose text comes from the "message" argument. If that text parses as a JSON
 * object, its "title" and "message" fields fill the title and body; otherwise the raw text is the
 * body. An optional Action given through setAction runs when the fragment detaches.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

public class MessageDialog extends DialogFragment {
    private Action actionHandler;

    /**
     * A null message leaves the key absent, so onCreateDialog uses "", which fails JSON parsing
     * and ends as an empty message.
     */
    public static MessageDialog newInstance(String message) {
        Bundle arguments = new Bundle();
        if (message != null) {
            arguments.putString("message", message);
        }
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = "";
        if (getArguments().containsKey("message")) {
            message = getArguments().getString("message");
        }

        try {
            // For example {"title":"A","message":"B"} gives title A and body B, while plain
            // "Hello" throws here and becomes the body in the catch block.
            JSONObject arg = new JSONObject(message);
            if (arg.has("title")) {
                builder.setTitle(arg.optString("title"));
            }
            if (arg.has("message")) {
                builder.setMessage(arg.optString("message"));
            }
        } catch (JSONException e) {
            builder.setMessage(message);
        }
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Touching outside does not close the dialog, but the back key still can because the
        // dialog is cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    public void setAction(Action action) {
        actionHandler = action;
    }

    @Override
    public void onDetach() {
        // The action runs only if one was set and getContext() is non-null; it runs before the super call.
        if (actionHandler != null && getContext() != null) {
            actionHandler.execute(getContext());
        }
        super.onDetach();
    }
}
