/*
 * Handles the "rtmp-camera" action by asking the stream controller to switch camera. perform maps
 * the action parameter to a camera index and wraps it in a SwitchCamera video setting. It reports
 * the action as handled every time.
 */
package app.rtmp.action;

import android.content.Context;

import kotlin.collections.SetsKt;

import java.util.Set;

import app.action.AbstractActionHandler;
import se.lanteno.taltetro.Action;
import stream.StreamController;
import stream.SwitchCamera;
import stream.VideoSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CameraSwitchActionHandler extends AbstractActionHandler {
  public static final Companion Companion = new Companion(null);

  private final StreamController rtmpPublisher;

  public CameraSwitchActionHandler(StreamController rtmpPublisher) {
    super();
    Intrinsics.checkNotNullParameter(rtmpPublisher, "rtmpPublisher");
    this.rtmpPublisher = rtmpPublisher;
  }

  @Override
  public Set getHandledActions() {
    return SetsKt.setOf("rtmp-camera");
  }

  @Override
  protected boolean perform(Context context, Action action) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(action, "action");
    // 0 for "front", 1 for anything else
    int camera = !Intrinsics.areEqual(action.getParameter(), "front") ? 1 : 0;

    this.rtmpPublisher.setVideoSettings(new VideoSettings(new SwitchCamera(camera)));
    // True is returned without checking whether the switch took effect.
    return true;
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {}
  }
}
