/*
 * Handles the "rtmp-mute" action by sending either a resume or a stop stream action to the
 * controller inside a VideoSettings. The action parameter is read as a boolean, and perform
 * reports the action as handled every time.
 */
package app.rtmp.action;

import android.content.Context;

import kotlin.collections.SetsKt;

import java.util.Set;

import app.action.AbstractActionHandler;
import se.lanteno.taltetro.Action;
import stream.ResumeAction;
import stream.StopAction;
import stream.StreamAction;
import stream.StreamController;
import stream.VideoSettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MuteActionHandler extends AbstractActionHandler {
  public static final Companion Companion = new Companion(null);

  private final StreamController rtmpPublisher;

  public MuteActionHandler(StreamController rtmpPublisher) {
    super();
    Intrinsics.checkNotNullParameter(rtmpPublisher, "rtmpPublisher");
    this.rtmpPublisher = rtmpPublisher;
  }

  @Override
  public Set getHandledActions() {
    return SetsKt.setOf("rtmp-mute");
  }

  @Override
  protected boolean perform(Context context, Action action) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(action, "action");
    // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" selects
    // ResumeAction, while "false", "1", an empty string or null select StopAction.
    StreamAction streamAction = (Boolean.parseBoolean(action.getParameter())) ? (ResumeAction.INSTANCE) : (StopAction.INSTANCE);

    this.rtmpPublisher.setVideoSettings(new VideoSettings(streamAction));
    // The result does not depend on what the controller does with the setting.
    return true;
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {}
  }
}
