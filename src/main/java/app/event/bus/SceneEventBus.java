/*
 * A per-scene bus chained under the bus EventBusManager returns for the context. It subscribes to
 * that parent with "*", so every parent event is also dispatched to scene subscribers and stored
 * here. Application-scope posts go up to the parent and come back down that way, while scene-scope
 * posts stay local. Sticky lookups fall back to the parent, and only scene-scope stored events are
 * saved and restored.
 */
package app.event.bus;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SceneEventBus extends EventBusBase implements EventSubscriber {
    private EventBus parentBus;

    public SceneEventBus(Context context, Bundle savedState) {
        this.parentBus = EventBusManager.Companion.getBus(context);
        this.parentBus.subscribe(this, "*");
        // Restored events go straight into the sticky map without being dispatched, so subscribers
        // see them only through getStickyEvent.
        if (savedState != null && savedState.containsKey("stateSceneEventBus")) {
            restoreEvents(savedState.getParcelableArray("stateSceneEventBus"));
        }
    }

    private Map collectSceneEvents() {
        Map sceneEvents = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.stickyEvents.entrySet()) {
            if (((Event) entry.getValue()).getScope() == EventScope.SCENE) {
                sceneEvents.put((String) entry.getKey(), (Event) entry.getValue());
            }
        }
        return sceneEvents;
    }

    private boolean hasSceneEvents() {
        return collectSceneEvents().size() > 0;
    }

    private Parcelable[] toParcelables() {
        Map sceneEvents = collectSceneEvents();
        Parcelable[] parcelables = new Parcelable[sceneEvents.size()];
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) sceneEvents.entrySet()) {
            parcelables[i] = (Parcelable) entry.getValue();
            i++;
        }
        return parcelables;
    }

    private void restoreEvents(Parcelable[] parcelables) {
        if (parcelables != null) {
            for (int i = 0; i < parcelables.length; i++) {
                Event event = (Event) parcelables[i];
                this.stickyEvents.put(event.getTopic(), event);
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        // Parent events bypass this class's post, which would send application-scope events back
        // up to the parent.
        super.post(event);
    }

    @Override
    public void post(Event event) {
        if (event.getScope() == EventScope.APPLICATION) {
            this.parentBus.post(event);
        } else {
            super.post(event);
        }
    }

    @Override
    public Event getStickyEvent(String topic) {
        Event event = super.getStickyEvent(topic);
        if (event == null) {
            return this.parentBus.getStickyEvent(topic);
        }
        return event;
    }

    /**
     * Until this is called, the parent keeps this bus subscribed and keeps dispatching to it.
     */
    public void detach() {
        this.parentBus.unsubscribe(this);
    }

    public void saveState(Bundle bundle) {
        if (hasSceneEvents()) {
            bundle.putParcelableArray("stateSceneEventBus", toParcelables());
        }
    }
}
