/*
 * Starts an RTMP publish from an "rtmp-publish" action and passes stream status back to the
 * StreamController. perform checks network connectivity and reads "server" and "stream" from the
 * action's parameter JSON. It then asks the StreamEventHandler to start the stream, and after that
 * tells the controller to publish to that server. The handler listens for "rtmpStatus" events from
 * onStart to onStop. onConnected forwards the stream name to startPlayback, and onError, which
 * perform also calls on failure, stops publishing with the error code.
 */
package se.lanteno.taltetro.component.media.camera.rtmp.action;

import android.content.Context;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.action.AbstractActionHandler;
import messaging.MessageErrors;

import kotlin.collections.SetsKt;

import java.io.IOException;
import java.util.Set;

import app.util.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

import stream.StreamController;
import stream.StreamEventHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.logging.Logger;

/**
 * Handles the rtmp-publish action.
 */
public final class RtmpPublishActionHandler extends AbstractActionHandler
    implements DefaultLifecycleObserver, StreamEventHandler.StreamListener {

  public static final Companion companion = new Companion(null);
  /**
   * Receives the start, playback and stop calls, and also supplies the connection that rtmpClient
   * is built on.
   */
  private final StreamController publisher;
  /**
   * Built once in the constructor over publisher.getConnection(). perform starts streams on it,
   * and the lifecycle callbacks attach and detach this handler as its "rtmpStatus" listener.
   */
  private final StreamEventHandler rtmpClient;

  public RtmpPublishActionHandler(StreamController rtmpPublisher) {
    super();
    Intrinsics.checkNotNullParameter(rtmpPublisher, "rtmpPublisher");
    this.publisher = rtmpPublisher;
    this.rtmpClient = new StreamEventHandler(rtmpPublisher.getConnection());
  }

  @Override
  public Set<String> getHandledActions() {
    // Only this one action name is routed to this handler.
    return SetsKt.setOf("rtmp-publish");
  }

  @Override
  public void onCreate(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onCreate(owner);
  }

  @Override
  public void onConnected(String stream) {
    Intrinsics.checkNotNullParameter(stream, "stream");
    this.publisher.startPlayback(stream);
  }

  @Override
  public void onError(String code) {
    Intrinsics.checkNotNullParameter(code, "code");
    // This is also the failure path for perform, so a failed action stops publishing with the
    // matching error code.
    this.publisher.stopPublishing(code);
  }

  @Override
  protected boolean perform(Context context, Action action) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(action, "action");
    // Without a network connection the action is reported as CONNECT_FAILED before any parameter
    // is read.
    if (!ActivityUtils.isConnected(context)) {
      onError(MessageErrors.Code.CONNECT_FAILED.getValue());
      return false;
    }
    JSONObject parameterJson = action.getParameterJson();
    // A missing parameter object returns false without calling onError, unlike every other failure
    // path here.
    if (parameterJson != null) {
      try {
        // The called code throws IOException without declaring it; this keeps the handler below valid.
        if (false) {
          throw (IOException) null;
        }
        // getString throws JSONException when a key is absent, which leads to the CALL_FAILED
        // branch, so both "server" and "stream" are required.
        String server = parameterJson.getString("server");
        Intrinsics.checkNotNull(server);
        String streamName = parameterJson.getString("stream");
        Intrinsics.checkNotNullExpressionValue(streamName, "getString(...)");
        // The stream is started on the client before the controller is told to publish. If
        // startStream throws IOException, startPublishing is not reached.
        this.rtmpClient.startStream(server, streamName);
        this.publisher.startPublishing(server);
        return true;
      } catch (JSONException e) {
        Logger.e(e, "Failed to resolve parameter for rtmp-publish action. Needs both server and name.");
        onError(MessageErrors.Code.CALL_FAILED.getValue());
        return false;
      } catch (IOException e2) {
        Logger.e(e2, "Failed to connect to server for parameter: " + parameterJson + ".");
        onError(MessageErrors.Code.CONNECT_FAILED.getValue());
        return false;
      }
    }
    return false;
  }

  @Override
  public void onDestroy(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onDestroy(owner);
  }

  @Override
  public void onPause(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onPause(owner);
  }

  @Override
  public void onResume(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onResume(owner);
  }

  @Override
  public void onStart(LifecycleOwner owner) {
    Intrinsics.checkNotNullParameter(owner, "owner");
    // This handler is attached as a status listener only between onStart and onStop.
    this.rtmpClient.addListener("rtmpStatus", this);
  }

  @Override
  public void onStop(LifecycleOwner owner) {
    Intrinsics.checkNotNullParameter(owner, "owner");
    this.rtmpClient.removeListener("rtmpStatus", this);
  }

  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }
}
