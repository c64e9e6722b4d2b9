/*
 * Full-screen dialog that runs a barcode scanner over a camera preview and hands the first
 * accepted raw value to its Callback. newInstance stores a configuration key. onCreate loads that
 * JSON and builds the BarcodeFilter, which must exist before onCreateView starts the scanner with
 * this object as its filter. The JSON's "layout" and "bindings" can add a cell view with a cancel
 * button; otherwise a 48dp placeholder fills the container. The scanner is stopped when the view
 * is destroyed, and cancelling the dialog reports onCancelled.
 */
package app.camera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.DialogFragment;

import app.barcode.BarcodeFilter;
import app.barcode.BarcodeScanner;
import app.core.LayoutResources;
import app.core.ResourceAccess;
import app.core.ResourceIds;
import app.core.StyleIds;
import app.core.ViewUtils;
import app.logging.Logger;
import com.google.mlkit.vision.barcode.common.Barcode;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that scans barcodes through the camera preview and reports
 * accepted values to its {@link Callback}.
 */
public class CameraDialog extends DialogFragment implements BarcodeScanner.ItemFilter {

    /** Receives scan results. */
    public interface Callback {
        /**
         * Receives the raw value that passed the filter, after the dialog has been dismissed.
         */
        void onScanResult(String code);

        /**
         * Called when the dialog is cancelled, not when it is only dismissed.
         */
        void onCancelled();
    }

    /**
     * Created in onCreateView and stopped in onDestroyView.
     */
    private BarcodeScanner controller;
    private Callback listener;
    // Filter a scanned value must pass to be accepted.
    private BarcodeFilter rules;

    // Parsed configuration; null when it is missing or unreadable.
    private JSONObject config;

    /**
     * dismiss() does not cancel the dialog, so this button never reaches onCancel or the
     * listener's onCancelled.
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * @param config key of the configuration to load; may be null.
     */
    public static CameraDialog newInstance(String config) {
        CameraDialog dialog = new CameraDialog();
        Bundle args = new Bundle();
        // The key is kept in the arguments so it is still present if the fragment is recreated;
        // loadConfig reads it back.
        args.putString("config", config);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Loads the configuration named by the "config" argument. A missing or
     * unparseable configuration leaves {@link #config} null.
     */
    private void loadConfig() {
        var args = getArguments();
        if (args == null) {
            return;
        }

        final var path = args.getString("config");
        if (path == null) {
            return;
        }

        final var resourceAccess = new ResourceAccess(getContext());
        // A missing resource returns without logging; only read and parse failures are logged.
        if (!resourceAccess.isAvailable(path)) {
            return;
        }

        try {
            config = new JSONObject(resourceAccess.readString(path));
        } catch (final IOException e) {
            Logger.warn(e, "Could not read configuration for key%s", path);
        } catch (final JSONException e) {
            Logger.warn(e, "Invalid configuration for key: %s", path);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        if (window != null) {
            // Only the window's animation style is replaced, and a null window is left as it is.
            window.getAttributes().windowAnimations = StyleIds.themeFullscreen;
        }
        return dialog;
    }

    @Override
    public boolean accept(final Barcode result) {
        final String text = result.getRawValue();
        // A barcode with no raw value, or whose value fails the filter, is rejected and the dialog
        // stays open.
        if (text == null || !rules.matches(text)) {
            return false;
        }
        // The dialog is dismissed before the result is forwarded, and the forwarding is skipped
        // when no listener was set. True marks the value as accepted.
        dismiss(); // dismiss our self
        if (listener != null) {
            listener.onScanResult(text); // forward result
        }
        return true;
    }

    public void setListener(final Callback callback) {
        listener = callback;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because it must be in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_TITLE, StyleIds.themeTranslucent);

        loadConfig();
        if (config != null) {
            // rules is never null after onCreate; without a config, an empty JSON object is used.
            rules = new BarcodeFilter(config);
        } else {
            rules = new BarcodeFilter(new JSONObject());
        }
    }

    @Override
    public View onCreateView(
        final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState
    ) {
        final View v = inflater.inflate(LayoutResources.cameraDialog, container, false);
        final PreviewView previewView = v.findViewById(ResourceIds.previewView);

        // Scanning starts as soon as the view exists. Results come back through accept.
        controller = new BarcodeScanner(previewView);
        controller.start(this);

        final FrameLayout cellContainer = v.findViewById(ResourceIds.cellContainer);
        if (cellContainer != null) {
            if (config != null) {
                final JSONObject layout = config.optJSONObject("layout");
                if (layout != null) {
                    // optString returns an empty string when "cell" is absent, and "bindings" may
                    // be null.
                    final String cellName = layout.optString("cell");

                    final Binder binder = new Binder(config.optJSONArray("bindings"));
                    final View cellView = ViewRegistry.getInstance().createCellView(
                        getContext(), cellContainer, cellName, LayoutResources.cellLayout, binder, null, null);
                    cellContainer.addView(cellView);

                    // The dismiss handler goes on the view tagged "cancel" in the created cell.
                    final var button = cellView.findViewWithTag("cancel");
                    button.setOnClickListener(this::onCancelClick);
                } // json layout was not found
            }

            // The container is still empty here when the config or its "layout" object is missing.
            if (cellContainer.getChildCount() == 0) {
                var dummyCell = new FrameLayout(requireContext());
                // Placeholder that keeps the container 48dp high when no cell was added.
                dummyCell.setLayoutParams(
                    new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewUtils.dpToPxRounded(requireContext(), 48)
                    ));
                cellContainer.addView(dummyCell);
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Release the camera together with the view.
        controller.stop();
        // The scanner is stopped before the base class tears the view down.
        super.onDestroyView();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancelled();
        }
    }
}
