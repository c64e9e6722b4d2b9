/*
 * Builds a waiting dialog that the user cannot close. A non-empty "message" argument gives an
 * indeterminate ProgressDialog with that text; otherwise the wait_dialog layout is shown.
 * ProgressDialogManager reads the same "message" argument to rebuild the dialog after a pause.
 */
package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import app.core.LayoutIds;

public class WaitDialog extends DialogFragment {

    /**
     * A null message leaves the key out, so getString returns null and the layout variant is used.
     */
    public static WaitDialog newInstance(String message) {
        Bundle arguments = new Bundle();
        if (message != null) {
            arguments.putString("message", message);
        }

        WaitDialog waitDialog = new WaitDialog();
        waitDialog.setArguments(arguments);
        return waitDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");

        Dialog dialog;

        if (!TextUtils.isEmpty(message)) {
            ProgressDialog d = new ProgressDialog(getActivity());
            dialog = d;
            d.setMessage(message);
            d.setIndeterminate(true);

        } else {
            dialog = new Dialog(getActivity());
            dialog.setContentView(LayoutIds.wait_dialog);
        }

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The listener returns true only for back, consuming it; all other keys go on to normal
        // handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Disable the back button
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    return true;
                }
                return false;
            }
        });

        return dialog;
    }
}
