/*
 * Shows a full-screen camera preview and, once camera permission is held, binds a
 * LifecycleCameraController whose ML Kit analyzer feeds detected barcodes back into the view.
 * startScan must run first: it stores the input type and event name, asks for permission if
 * needed, then posts bindCamera. Each raw value that passes the BarcodeFilter set by setConfig and
 * has not been seen before is posted once as a scene event. The view also acts as a TorchControl,
 * registering itself on attach and switching the torch through the bound controller.
 */
package app.input

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.camera.mlkit.vision.MlKitAnalyzer
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import app.barcode.BarcodeFilter
import app.core.LayoutIds
import app.core.ViewIds
import app.core.ViewUtils
import app.event.bus.Event
import app.event.bus.EventBusManager
import app.event.bus.EventScope
import com.google.mlkit.vision.barcode.common.Barcode
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import org.json.JSONObject
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import app.torch.TorchRegistry
import app.torch.TorchControl
import app.util.ActivityUtils

/**
 * Camera preview that scans barcodes and posts each new matching value as a scene event.
 */
abstract class ScannerView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), TorchControl {

    private val previewView: PreviewView
    private var scanner: BarcodeScanner? = null
    private var inputType: String? = null
    private var eventName: String? = null

    private var previewWidth = 1280
    private var previewHeight = 720

    private var scanConfig = BarcodeFilter(JSONObject())

    /**
     * Values already posted. Neither bindCamera nor setConfig clears it, so each value is reported
     * at most once per view instance.
     */
    private val detectedValues = ArrayList<String>()

    init {
        // Inflate the preview layout.
        LayoutInflater.from(context).inflate(LayoutIds.scannerView, this, true)

        // Size the preview to the screen; landscape swaps the stored width and height.
        val screenSize = ViewUtils.getScreenSize(context)

        previewView = findViewById(ViewIds.previewView)!!
        val layoutParams = previewView.layoutParams
        when (context.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                layoutParams.height = screenSize.y
                layoutParams.width = screenSize.x
                this.previewHeight = screenSize.y
                this.previewWidth = screenSize.x
            }
            else -> {
                layoutParams.height = screenSize.y
                layoutParams.width = screenSize.x
                // For example, a 2400x1080 landscape screen gives previewHeight 2400 and
                // previewWidth 1080, while the layout keeps height 1080 and width 2400.
                this.previewHeight = screenSize.x
                this.previewWidth = screenSize.y
            }
        }
        previewView.layoutParams = layoutParams
    }

    override fun setTorch(context: Context, enabled: Boolean): TorchControl.State {
        // Before bindCamera sets a controller this does nothing, yet the returned state still
        // mirrors the requested value.
        previewView.controller?.enableTorch(enabled)
        return if (enabled) TorchControl.State.ON else TorchControl.State.OFF
    }

    fun startScan(inputType: String, name: String) {
        this.inputType = inputType
        this.eventName = name

        if (hasPermissions()) {
            // View.post defers binding to the UI queue; if the view is not attached yet, it runs
            // once the view is attached.
            post { bindCamera() }
        } else {
            Dexter.withContext(context)
                .withPermissions(REQUIRED_PERMISSIONS)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        // If any permission is refused, nothing is bound and no event is posted. A
                        // later startScan asks again.
                        if (report!!.areAllPermissionsGranted()) {
                            post { bindCamera() }
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>?,
                        token: PermissionToken?
                    ) {
                        // Goes straight on to the system prompt without showing any rationale.
                        token?.continuePermissionRequest()
                    }
                })
                .check()
        }
    }

    private fun hasPermissions(): Boolean {
        return REQUIRED_PERMISSIONS.all { permission ->
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }
    }

    private fun onBarcodesScanned(
        scanner: BarcodeScanner,
        view: ScannerView,
        result: MlKitAnalyzer.Result?
    ) {
        // A null result, or no value for this detector, ends the callback without touching
        // detectedValues.
        val barcodes = result?.getValue(scanner) ?: return
        for (barcode in barcodes) {
            view.handleBarcode(barcode)
        }
    }

    private fun handleBarcode(barcode: Barcode) {
        val value = barcode.rawValue
        if (value == null) return
        // The seen check runs before the filter, and only matching values are recorded, so a
        // non-matching code is tested again on every frame it appears in.
        if (detectedValues.contains(value)) return
        if (!scanConfig.matches(value)) return

        detectedValues.add(value)

        // Post the value as a scene event.
        val event = Event(
            EventScope.SCENE,
            "event:view/$eventName/value",
            value,
            true
        )
        EventBusManager.postEvent(context, event)
    }

    private fun bindCamera() {
        // Clearing the old analyzer and closing the old scanner first stops a repeated startScan
        // from leaving an earlier detector running.
        previewView.controller?.clearImageAnalysisAnalyzer()
        this.scanner?.close()
        this.scanner = null
        val cameraController = LifecycleCameraController(context)

        // Any other input type still binds the preview and the torch, but with no analyzer.
        if (inputType == "barcode") {
            val options = BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .build()
            val scanner = BarcodeScanning.getClient(options)

            val analyzer = MlKitAnalyzer(
                listOf(scanner),
                CameraController.COORDINATE_SYSTEM_VIEW_REFERENCED,
                ContextCompat.getMainExecutor(context)
            ) { result ->
                onBarcodesScanned(scanner, this, result)
            }

            // The analyzer and its callback both use the main executor, so detectedValues is only
            // touched on the main thread.
            cameraController.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(context), analyzer)
            this.scanner = scanner
        }

        val activity = ActivityUtils.findActivity(context)
        // The activity found from the context must implement LifecycleOwner, or this cast throws.
        // The camera then follows that activity's lifecycle.
        cameraController.bindToLifecycle(activity as LifecycleOwner)
        previewView.controller = cameraController
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        TorchRegistry.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Release the scanner lifecycle once a camera controller has been bound.
        if (previewView.controller != null) {
            // Undoes the register made in onAttachedToWindow, but only when bindCamera has set a
            // controller.
            TorchRegistry.unregister()
        }
    }

    companion object {
        /**
         * The camera permission must be granted before the camera is bound.
         */
        private val REQUIRED_PERMISSIONS = listOf(
            Manifest.permission.CAMERA
        )
    }

    fun setConfig(config: JSONObject) {
        // Takes effect from the next barcode. Values already in detectedValues stay suppressed
        // whatever the new filter says.
        this.scanConfig = BarcodeFilter(config)
    }
}
