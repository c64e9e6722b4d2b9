/*
 * Handles the "rtmp-stop" action by stopping publishing on the controller it was given. perform
 * ignores the action parameter and reports the action as handled every time.
 */
package app.rtmp.action;

import android.content.Context;

import kotlin.collections.SetsKt;

import java.util.Set;

import app.action.AbstractActionHandler;
import se.lanteno.taltetro.Action;
import stream.StreamController;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StopActionHandler extends AbstractActionHandler {
  public static final Companion Companion = new Companion(null);

  private final StreamController rtmpPublisher;

  public StopActionHandler(StreamController rtmpPublisher) {
    super();
    Intrinsics.checkNotNullParameter(rtmpPublisher, "rtmpPublisher");
    this.rtmpPublisher = rtmpPublisher;
  }

  @Override
  public Set getHandledActions() {
    return SetsKt.setOf("rtmp-stop");
  }

  @Override
  protected boolean perform(Context context, Action action) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(action, "action");
    // stops the stream with the default argument
    StreamController.DefaultImpls.stopPublishing$default(this.rtmpPublisher, null, 1, null);
    // True is returned whether or not a stream was running.
    return true;
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    private Companion() {}
  }
}
