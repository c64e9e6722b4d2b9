package app.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.core.TaltetroService;
import app.core.LocalizationManager;
import app.core.ResourceAccess;
import app.core.StatusCallback;
import app.core.StringIds;

import se.lanteno.taltetro.Action;

/**
 * Indeterminate progress dialog that starts TaltetroService for one data item. When the status
 * arrives, it opens the item as a document or shows a failure toast.
 */
public class ServiceProgressDialog extends DialogFragment implements StatusCallback {

    private String title;
    private String dataItem;
    private boolean cancelled = false;

    public static ServiceProgressDialog newInstance(String dataItem, String title) {
        Bundle arguments = new Bundle();
        arguments.putString("dataItem", dataItem);
        arguments.putString("title", title);

        ServiceProgressDialog dialog = new ServiceProgressDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(title);

        String waitMsg = LocalizationManager.getInstance().getString(StringIds.loading_item);
        // The localized string is a format pattern; the data item fills its placeholder.
        dialog.setMessage(String.format(waitMsg, dataItem));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The flag is set before dismiss() so that a later onStatus call returns at once.
                cancelled = true;
                dismiss();
            }
        });
        dialog.setIndeterminate(true);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across a configuration change, so the service is started once and its status
        // reaches the instance that is shown.
        setRetainInstance(true);
        final Bundle arguments = getArguments();
        dataItem = arguments.getString("dataItem");
        title = arguments.getString("title");

        // This fragment is passed along as the status callback.
        getActivity().startService(TaltetroService.createIntent(getActivity(), dataItem, this));
    }

    @Override
    public void onStatus(int httpStatus, String message) {
        if (cancelled) {
            return;
        }
        // With getActivity() null the fragment is gone: nothing is opened, shown or dismissed.
        if (getActivity() != null) {
            boolean failed = false;
            // Status -1 always fails. Any other status also fails unless ResourceAccess reports
            // the item as available.
            if (httpStatus == -1) {
                failed = true;
            } else if (new ResourceAccess(getActivity()).isAvailable(dataItem)) {
                new Action.ActionBuilder().setAction("opendocument")
                    .setParameter(dataItem)
                    .setTitle(title)
                    .execute(getActivity());
            } else {
                failed = true;
            }

            if (failed) {
                Toast.makeText(getActivity(), LocalizationManager.getInstance().getString(StringIds.loading_failed), Toast.LENGTH_LONG).show();
            }
            dismiss();
        }
    }
}
