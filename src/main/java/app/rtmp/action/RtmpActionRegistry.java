/*
 * Builds the four stream action handlers around one stream controller and registers or unregisters
 * them with the shared action registry as a group. The lifecycle owner passed in is also used as
 * the StreamController. Handlers that are lifecycle observers are attached to that owner's
 * lifecycle at once. register and unregister walk the same list, so they act on the same four
 * handlers.
 */
package app.rtmp.action;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.component.media.camera.rtmp.action.RtmpPublishActionHandler;
import app.core.LinkHandler;
import stream.StreamController;

import kotlin.jvm.internal.Intrinsics;

public final class RtmpActionRegistry {
  private final List handlers;

  public RtmpActionRegistry(LifecycleOwner source) {
    Intrinsics.checkNotNullParameter(source, "source");

    this.handlers = new ArrayList();
    // The cast throws ClassCastException if source does not implement StreamController.
    final StreamController rtmpPublisher = (StreamController) source;

    // This order is the order in which handlers are registered and unregistered.
    this.handlers.add(new RtmpPublishActionHandler(rtmpPublisher));
    this.handlers.add(new StopActionHandler(rtmpPublisher));
    this.handlers.add(new CameraSwitchActionHandler(rtmpPublisher));
    this.handlers.add(new MuteActionHandler(rtmpPublisher));

    final Collection observers = new ArrayList();

    // Only handlers that are LifecycleObserver instances are passed to the source lifecycle below.
    for (final Object handler: this.handlers) {
      if (handler instanceof LifecycleObserver) {
        observers.add(handler);
      }
    }

    final Iterator iterator = ((List) observers).iterator();

    while (iterator.hasNext()) {
      final LifecycleObserver element = (LifecycleObserver) iterator.next();
      source.getLifecycle().addObserver(element);
    }
  }

  public final void register() {
    Iterator iterator = this.handlers.iterator();

    while (iterator.hasNext()) {
      // Each handler is cast to LinkHandler, and the cast fails for any handler that is not one.
      final LinkHandler element = (LinkHandler) iterator.next();
      ActionRegistry.getInstance().register(element);
    }
  }

  public final void unregister() {
    Iterator iterator = this.handlers.iterator();

    while (iterator.hasNext()) {
      final LinkHandler element = (LinkHandler) iterator.next();
      ActionRegistry.getInstance().unregister(element);
    }
  }
}
