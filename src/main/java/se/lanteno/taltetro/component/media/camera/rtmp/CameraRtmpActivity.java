/*
 * Shows a full-screen camera preview and drives RTMP publishing through RtmpViewModel, reporting
 * progress as scene events on a topic built from the request id. JSON configurations delivered by
 * the view model's playback source add event-listener subscribers, view bindings and a single
 * layout cell drawn over the preview. Streaming callbacks from StreamController hop to the UI
 * thread with runOnUiThread before they touch the view model or post events. onCreate creates the
 * scheduler, the bus and the views. onStart starts the timer, registers actions, subscribes
 * listeners and reports the lens, and onStop undoes these steps. The intent extras written by
 * Companion.createIntent feed the lazy fields.
 */
package se.lanteno.taltetro.component.media.camera.rtmp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelLazy;

import app.rtmp.action.RtmpActionRegistry;

import app.cells.CellConfigException;
import app.cells.CellManager;
import app.cells.CellNotFoundException;

import app.core.ResourceIds2;
import app.core.ViewAction;

import app.event.bus.Event;
import app.event.bus.EventBus;
import app.event.bus.EventBusManager;
import app.event.bus.EventBusProvider;
import app.event.bus.EventScope;
import app.event.bus.SceneEventBus;
import app.event.bus.SubscriberBase;

import app.intent.IntentExtrasKt;

import jsonutil.JsonArrayUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import app.logging.Logger;

import messaging.Connection;
import messaging.Streamer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preview.StreamerAware;

import app.shell.RefreshScheduler;

import stream.PreviewViewFactory;
import stream.VideoSettings;
import stream.ResumeAction;
import stream.StopAction;
import stream.StreamAction;
import stream.StreamController;
import stream.SwitchCamera;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CameraRtmpActivity extends AppCompatActivity implements EventBusProvider, StreamController {
    /**
     * The lazy delegates defer reading intent extras and building the view model and registry
     * until first use, by which time getIntent is available.
     */
    private final Lazy cameraId$delegate;
    /**
     * Holds SubscriberBase instances built from "eventlisteners". They are subscribed while
     * started and cleared in onDestroy.
     */
    private final List eventListeners;
    private final Lazy viewModel$delegate;
    private final Lazy actionRegistry$delegate;
    private final Lazy eventTopic$delegate;
    /**
     * Holds ViewAction objects from "bindings". Each newly inflated cell is bound against the
     * whole list.
     */
    private final List cellBindings;
    private RefreshScheduler refreshScheduler;
    private SceneEventBus sceneEventBus;
    private View rootView;

    public static final Companion companion = new Companion(null);

    public CameraRtmpActivity() {
        this.cameraId$delegate = LazyKt.lazy(() -> IntentExtrasKt.requireIntExtra(getIntent(), "camera"));
        // The view model lives in this activity's ViewModelStore. It is built by a Factory that
        // receives the "config" extra and the camera id, and it uses the activity's default
        // creation extras because no producer is given.
        this.viewModel$delegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(RtmpViewModel.class), new ViewModelStoreProvider(this),
                () -> new RtmpViewModel.Factory(this, getIntent().getStringExtra("config"), getCameraId(this)),
                new CreationExtrasProvider(null, this));
        this.actionRegistry$delegate = LazyKt.lazy(() -> new RtmpActionRegistry(this));
        // For requestId "r1", status events go to "event:camera/r1/status" and settings events to
        // "event:camera/r1/settings/<name>".
        this.eventTopic$delegate = LazyKt.lazy(() -> "event:camera/" + IntentExtrasKt.requireStringExtra(getIntent(), "requestId"));
        this.eventListeners = new ArrayList();
        this.cellBindings = new ArrayList();
    }

    /**
     * These static forwarders let the lambdas and the view model factory reach private members.
     */
    public static final List getCellBindings(CameraRtmpActivity cameraRtmpActivity) {
        return cameraRtmpActivity.cellBindings;
    }

    public static final List getEventListeners(CameraRtmpActivity cameraRtmpActivity) {
        return cameraRtmpActivity.eventListeners;
    }

    public static final int getCameraId(CameraRtmpActivity cameraRtmpActivity) {
        return cameraRtmpActivity.readCameraId();
    }

    public static final RtmpViewModel getViewModel(CameraRtmpActivity cameraRtmpActivity) {
        return cameraRtmpActivity.getRtmpViewModel();
    }

    public static final void renderCell(CameraRtmpActivity cameraRtmpActivity, String str, ViewGroup viewGroup) {
        cameraRtmpActivity.inflateCell(str, viewGroup);
    }

    public static final void renderLayout(CameraRtmpActivity cameraRtmpActivity, JSONObject jSONObject, ViewGroup viewGroup) {
        cameraRtmpActivity.applyConfiguration(jSONObject, viewGroup);
    }

    public static final Intent createIntent(Context context, String requestId, int cameraId, String config) {
        return CameraRtmpActivity.companion.createIntent(context, requestId, cameraId, config);
    }

    private final String getEventTopic() {
        return (String) this.eventTopic$delegate.getValue();
    }

    private final int readCameraId() {
        return ((Number) this.cameraId$delegate.getValue()).intValue();
    }

    private final RtmpViewModel getRtmpViewModel() {
        return (RtmpViewModel) this.viewModel$delegate.getValue();
    }

    private final RtmpActionRegistry getActionRegistry() {
        return (RtmpActionRegistry) this.actionRegistry$delegate.getValue();
    }

    private final View createRootView() {
        // The preview fills its parent. It gets the streamer only if it can
        // take one.
        View previewView = PreviewViewFactory.INSTANCE.createView(this);
        previewView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (previewView instanceof StreamerAware) {
            ((StreamerAware) previewView).setStreamer(getRtmpViewModel().getStreamer());
        }

        this.rootView = previewView;
        return previewView;
    }

    private final void parseBindings(JSONObject json) {
        JSONArray bindings = json.optJSONArray("bindings");
        if (bindings != null) {
            JsonArrayUtils.forEachObject(bindings, (Function1<JSONObject, Unit>) binding -> {
                // Bindings are only appended here. inflateCell later passes the full list to each
                // new cell.
                getCellBindings(CameraRtmpActivity.this).add(new ViewAction(binding));
                return Unit.INSTANCE;
            });
        }

    }

    /**
     * Creates the named cell and swaps it in for any cell previously shown in viewGroup. If
     * creation fails, the error is logged and the current cell stays in place.
     */
    private final void inflateCell(String cellName, ViewGroup viewGroup) {
        View cell;
        try {
            CellManager cellManager = CellManager.getInstance(this);
            cell = cellManager.createCell(this, cellName, viewGroup);
        } catch (CellNotFoundException e) {
            Logger.logException(e);
            return;
        } catch (CellConfigException e) {
            Logger.logWarning(e, "Invalid cell configuration for cell: " + cellName);
            return;
        }

        int cellResId = ResourceIds2.sceneCell;
        View oldCell = viewGroup.findViewById(cellResId);

        // Replace the cell shown before, if any
        if (oldCell != null) {
            viewGroup.removeView(oldCell);
        }

        // The shared sceneCell id lets the next call find this cell and remove it.
        cell.setId(cellResId);
        // Bound before it is attached, using every binding collected so far.
        CameraViewUtils.bindCell(cell, cellBindings);
        viewGroup.addView(cell);
    }

    private final void applyConfiguration(JSONObject json, ViewGroup viewRoot) {
        // Bindings must be parsed before loadLayoutCell, because inflateCell binds the new cell
        // against cellBindings.
        parseEventListeners(json);
        parseBindings(json);
        loadLayoutCell(json, viewRoot);
    }

    private final void parseEventListeners(JSONObject json) {
        JSONArray eventListeners = json.optJSONArray("eventlisteners");
        if (eventListeners != null) {
            JsonArrayUtils.forEachObject(eventListeners, (Function1<JSONObject, Unit>) eventListener -> {
                List listeners = getEventListeners(CameraRtmpActivity.this);
                SubscriberBase subscriber = SubscriberBase.create(CameraRtmpActivity.this, eventListener, null);
                listeners.add(subscriber);
                return Unit.INSTANCE;
            });
        }

        // Already started: onStart has run, so subscribe here
        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            Iterator iterator = this.eventListeners.iterator();

            while (iterator.hasNext()) {
                SubscriberBase listener = (SubscriberBase) iterator.next();
                EventBusManager.Companion.subscribe(this, listener, listener.getTopic());
            }
        }

    }

    /**
     * Does nothing without a "layout" key.
     */
    private final void loadLayoutCell(JSONObject configuration, ViewGroup viewRoot) {
        if (configuration.has("layout")) {
            String cellName;
            try {
                // A "layout" that is not an object, or that has no "cell" string, throws here. The
                // method then returns without registering or inflating anything.
                cellName = configuration.getJSONObject("layout").getString("cell");
            } catch (JSONException e) {
                Logger.logError(e, "Could not resolve cell name.");
                return;
            }

            RtmpViewModel viewModel = this.getRtmpViewModel();
            // The cell name is stored on the cell change receiver before the cell is inflated.
            viewModel.getCellChangeReceiver().addCell(cellName);
            this.inflateCell(cellName, viewRoot);
        }

    }

    private final void postError(final String code) {
        final CameraRtmpActivity activity = this;
        // Error handling is posted to the UI thread because it touches the connection and posts
        // events.
        runOnUiThread(() -> handleError(code, activity));
    }

    private final void setCamera(int camera) {
        // The lens is updated on the view model first. Listeners then receive "front" for lens 0
        // and "back" for any other value.
        getRtmpViewModel().updateCameraLens(camera);
        String settingName = "camera";
        String facing = CameraViewUtils.facingToName(camera);
        sendSettingsEvent(settingName, facing);
    }

    private final void sendSettingsEvent(String eventName, Object eventData) {
        // The payload is sent as text, so a Boolean true arrives as "true".
        Event event = new Event(EventScope.SCENE, this.getEventTopic() + "/settings/" + eventName, eventData.toString(), true, 0, 16, (DefaultConstructorMarker) null);
        EventBusManager.Companion.postEvent(this, event);
    }

    private final void sendStatusEvent(String status) {
        Event event = new Event(EventScope.SCENE, this.getEventTopic() + "/status", status, true, 0, 16, (DefaultConstructorMarker) null);
        EventBusManager.Companion.postEvent(this, event);
    }

    private static final void publishStream(CameraRtmpActivity activity, String stream) {
        // The second argument keeps its default value
        activity.getRtmpViewModel().getStreamer().startPublishing(stream);
        activity.sendStatusEvent("publishing");
    }

    private static final void handleError(String code, CameraRtmpActivity activity) {
        // The connection is closed only when the code equals the CONNECT_CLOSED state value. Any
        // error code still produces an "error" status.
        if (Intrinsics.areEqual(code, Connection.State.CONNECT_CLOSED.getValue())) {
            activity.getRtmpViewModel().getConnection().close();
        }

        activity.sendStatusEvent("error");
    }

    private static final void handleConnectionState(CameraRtmpActivity activity, String code) {
        // The connection is always reset first. A non-null code then goes through postError, which
        // posts a second hop to the UI thread before handleError runs.
        activity.getRtmpViewModel().getConnection().reset();
        // No code means the connection was closed normally
        if (code == null) {
            activity.sendStatusEvent("closed");
        } else {
            activity.postError(code);
        }
    }

    @Override
    public void startPublishing(String server) {
        // Only reports the "loading" status. Publishing itself starts in startPlayback.
        this.sendStatusEvent("loading");
    }

    @Override
    public void setVideoSettings(VideoSettings publishingOptions) {
        // Each action type either sets the view model's audio mute state and reports it as a
        // "muted" settings event, or switches the camera lens.
        StreamAction action = publishingOptions.getAction();
        if (action instanceof ResumeAction) {
            getRtmpViewModel().muteAudio();
            sendSettingsEvent("muted", true);
        } else if (action instanceof SwitchCamera) {
            setCamera(((SwitchCamera) publishingOptions.getAction()).getLens());
        } else if (action instanceof StopAction) {
            getRtmpViewModel().unmuteAudio();
            sendSettingsEvent("muted", false);
        }
    }

    @Override
    public EventBus getEventBus() {
        return this.sceneEventBus;
    }

    @Override
    public Connection getConnection() {
        return getRtmpViewModel().getConnection();
    }

    @Override
    public void stopPublishing(final String code) {
        final CameraRtmpActivity activity = this;
        this.runOnUiThread(() -> handleConnectionState(activity, code));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onStart uses refreshScheduler. The bus is restored from the saved state
        // when there is one.
        this.refreshScheduler = new RefreshScheduler(this);
        // Passing savedInstanceState lets the bus restore what onSaveInstanceState stored.
        this.sceneEventBus = new SceneEventBus(this, savedInstanceState);
        final FrameLayout root = new FrameLayout(this);
        // The preview is the first child of root. Layout cells are added to the same root, so they
        // are drawn above it.
        root.addView(this.createRootView());
        this.setContentView(root);
        LiveData playbackSource = this.getRtmpViewModel().getPlaybackSource();
        if (playbackSource != null) {
            Function1<JSONObject, Unit> renderer = configuration -> {
                renderLayout(this, configuration, root);
                return Unit.INSTANCE;
            };
            // Each configuration the view model emits rebuilds listeners, bindings and the layout
            // cell. LiveData delivers these updates only while this activity is at least started.
            playbackSource.observe(this, new FunctionObserver(renderer));
        }

        LiveData status = this.getRtmpViewModel().getStatus();
        // On each status change, show the layout cell of the current configuration again
        Function1<Unit, Unit> layoutObserver = unit -> {
            LiveData source = getViewModel(this).getPlaybackSource();
            if (source != null) {
                JSONObject configuration = (JSONObject) source.getValue();
                if (configuration != null) {
                    JSONObject layout = configuration.optJSONObject("layout");
                    if (layout != null) {
                        String cellName = layout.optString("cell");
                        if (cellName != null) {
                            renderCell(this, cellName, root);
                        }
                    }
                }
            }
            return Unit.INSTANCE;
        };
        status.observe(this, new FunctionObserver(layoutObserver));
        // Draws edge to edge and hides the system bars; a swipe shows them only briefly.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    protected void onDestroy() {
        // The bus is detached and the listener list emptied on destruction. onStop has already
        // unsubscribed the listeners.
        this.sceneEventBus.detach();
        this.eventListeners.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super so the bus state sits in the same bundle that onCreate later receives.
        this.sceneEventBus.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop undoes these steps in reverse order: subscriptions, then the action registry, then
        // the timer.
        this.refreshScheduler.startTimer();
        this.getActionRegistry().register();
        Iterator iterator = this.eventListeners.iterator();

        while (iterator.hasNext()) {
            SubscriberBase listener = (SubscriberBase) iterator.next();
            EventBusManager.Companion.subscribe(this, listener, listener.getTopic());
        }

        // Runs after subscribing, so the listeners just subscribed receive the current lens name
        // on every start.
        this.setCamera(this.getRtmpViewModel().getCameraLens());
    }

    @Override
    protected void onStop() {
        Iterator iterator = this.eventListeners.iterator();

        while (iterator.hasNext()) {
            SubscriberBase subscriber = (SubscriberBase) iterator.next();
            EventBusManager.Companion.unsubscribe(this, subscriber);
        }

        this.getActionRegistry().unregister();
        this.refreshScheduler.stopTimer();
        super.onStop();
    }

    @Override
    public void startPlayback(final String stream) {
        final CameraRtmpActivity activity = this;
        // Publishing of the given stream is moved to the UI thread and followed by a "publishing"
        // status event.
        this.runOnUiThread(() -> publishStream(activity, stream));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * The three extras written here are the keys read back by the lazy fields: "requestId",
         * "camera" and "config".
         */
        public final Intent createIntent(Context context, String requestId, int cameraId, String config) {
            Intent intent = new Intent(context, CameraRtmpActivity.class);
            intent.putExtra("requestId", requestId);
            intent.putExtra("camera", cameraId);
            intent.putExtra("config", config);
            return intent;
        }
    }
}
