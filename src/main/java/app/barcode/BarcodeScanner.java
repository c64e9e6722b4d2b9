/*
 * Runs a camera preview that feeds frames to an ML Kit barcode detector and hands detected
 * barcodes to a caller-supplied ItemFilter until one is accepted. The constructor only asks for
 * the camera permission and, once it is granted, checks Google Play services, showing their
 * resolution dialog for some failures. start builds the detector and a lifecycle-bound camera
 * controller and registers the scanner for torch control; stop unbinds, clears and closes them.
 * The pending flag links the steps: start sets it, and the first accepted barcode clears it so
 * later frames are ignored.
 */
package app.barcode;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import androidx.camera.mlkit.vision.MlKitAnalyzer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.Collections;
import java.util.List;

import app.torch.TorchControl;
import app.torch.TorchRegistry;
import app.util.ActivityUtils;
import permissions.PermissionDeniedListener;

/**
 * Barcode scanner component. It is a camera that looks for known barcode types and reports its results via filtering interface.
 */
public class BarcodeScanner implements TorchControl {
  private final PreviewView previewView;
  /**
   * True from start until the filter accepts a barcode; filterItems skips every result while it is
   * false.
   */
  private boolean pending = false;
  private com.google.mlkit.vision.barcode.BarcodeScanner detector;

  public BarcodeScanner(PreviewView previewView) {
    this.previewView = previewView;
    Dexter.withContext(this.previewView.getContext())
        .withPermission(Manifest.permission.CAMERA)
        .withListener(new PermissionDeniedListener(this.previewView.getContext(), Manifest.permission.CAMERA) {
          @Override
          public void onPermissionGranted(PermissionGrantedResponse response) {
            final GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
            final int code = instance.isGooglePlayServicesAvailable(BarcodeScanner.this.previewView.getContext());

            // Only these three codes lead to a dialog; success and any other code go on without a
            // prompt.
            if (code == ConnectionResult.SERVICE_DISABLED
                || code == ConnectionResult.SERVICE_MISSING
                || code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
              Dialog dialog = instance.getErrorDialog(ActivityUtils.findActivity(BarcodeScanner.this.previewView.getContext()), code, 0);
              // getErrorDialog can return null, hence the check before showing.
              if (dialog != null) {
                dialog.show();
              }
            }
          }
        })
        .check();
  }

  public static boolean hasFrontCamera(Context context) {
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
  }

  private void filterItems(final ItemFilter filter, MlKitAnalyzer.Result result) {
    // The analyzer result is keyed by detector, so this reads the list for the detector built in
    // start; it is null when that detector gave no value for the frame.
    List<Barcode> items = (List<Barcode>) result.getValue(this.detector);

    if (pending && items != null) {
      for (int i = 0; i < items.size(); ++i) {
        // Items are offered in list order and the loop stops at the first accepted one, so in a
        // frame with barcodes A and B where A is accepted, B never reaches the filter.
        final boolean success = filter.accept(items.get(i));

        pending = !success;
        if (success) {
          break;
        }
      }
    }
  }

  @Override
  public TorchControl.State setTorch(Context context, boolean enabled) {
    // The view has a controller only after start, so before start or after stop this returns ERROR
    // without touching the torch.
    CameraController controller = previewView.getController();

    if (controller != null) {
      controller.enableTorch(enabled);

      if (enabled) {
        return TorchControl.State.ON;
      }

      return TorchControl.State.OFF;
    }

    return TorchControl.State.ERROR;
  }

  public void start(final ItemFilter filter) {
    // Registered before the camera starts so torch requests reach this scanner; stop unregisters
    // it.
    TorchRegistry.register(this);
    pending = true;

    final BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
        .build();

    detector = BarcodeScanning.getClient(options);
    final LifecycleCameraController controller = new LifecycleCameraController(previewView.getContext());
    // Both the analysis and the result callback run on the main executor, so filterItems reads and
    // writes pending on the main thread only.
    controller.setImageAnalysisAnalyzer(
        ContextCompat.getMainExecutor(previewView.getContext()),
        new MlKitAnalyzer(
            Collections.singletonList(detector),
            CameraController.COORDINATE_SYSTEM_VIEW_REFERENCED,
            ContextCompat.getMainExecutor(previewView.getContext()),
            result -> filterItems(filter, result)
        )
    );
    // The context must resolve to an activity that is a LifecycleOwner, or this cast fails.
    controller.bindToLifecycle((LifecycleOwner) ActivityUtils.findActivity(previewView.getContext()));
    previewView.setController(controller);
  }

  public void stop() {
    TorchRegistry.unregister();

    CameraController controller = previewView.getController();
    // Only a LifecycleCameraController is unbound; the view's controller is cleared in every case.
    if (controller instanceof LifecycleCameraController) {
      ((LifecycleCameraController) controller).unbind();
    }
    previewView.setController(null);

    // detector is still null if stop runs before start.
    if (detector != null) {
      detector.close();
    }
  }

  public interface ItemFilter {
    boolean accept(Barcode item);
  }
}
