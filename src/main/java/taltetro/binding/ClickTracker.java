/*
 * Serves as the one click listener on a view. It combines optional click tracking, which posts a
 * scene-scoped "event:view/<tag>/click" event, with an optional delegate listener. setTracking and
 * setClickListener find or create the tracker stored in the view's tag under tagKey and change one
 * of the two settings. updateClickState then detaches the tracker and makes the view unclickable
 * once both are off. The constructors only register the listener; the static methods are what
 * store the tracker in the tag.
 */
package taltetro.binding;

import android.view.View;

import app.core.ResourceIds2;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

public class ClickTracker implements View.OnClickListener {

    /**
     * Keyed tag slot holding the tracker, kept apart from the view's plain tag, which onClick
     * reads as the event name.
     */
    private static final int tagKey = ResourceIds2.adapter_item;

    private boolean trackClicks;
    private View.OnClickListener clickListener;

    public ClickTracker(View view) {
        this(view, false);
    }
    public ClickTracker(View view, boolean trackClicks) {
        view.setOnClickListener(this);
        this.trackClicks = trackClicks;
    }

    /**
     * Disabling tracking on a view with no tracker creates nothing.
     */
    public static void setTracking(View view, boolean enabled) {
        ClickTracker tracker = (ClickTracker) view.getTag(tagKey);
        if (tracker == null) {
            if (enabled) {
                tracker = new ClickTracker(view, true);
                view.setTag(tagKey, tracker);
            } else {
                // no-op
                return;
            }
        }
        tracker.trackClicks = enabled;
        updateClickState(view, tracker);
    }

    /**
     * A null listener on a view with no tracker creates nothing; otherwise the listener replaces
     * any earlier one.
     */
    public static void setClickListener(View view, View.OnClickListener clickListener) {
        ClickTracker tracker = (ClickTracker) view.getTag(tagKey);
        if (tracker == null) {
            if (clickListener != null) {
                tracker = new ClickTracker(view);
                view.setTag(tagKey, tracker);
            } else {
                // no-op
                return;
            }
        }
        tracker.clickListener = clickListener;
        updateClickState(view, tracker);
    }

    /**
     * When neither a listener nor tracking remains, the listener and tag are cleared, so the next
     * setter call starts from a fresh tracker.
     */
    private static void updateClickState(View view, ClickTracker tracker) {
        if (tracker.clickListener == null && !tracker.trackClicks) {
            // remove view from click tracking
            view.setOnClickListener(null);
            view.setTag(tagKey, null);
            view.setClickable(false);
        } else {
            view.setClickable(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (trackClicks) {
            String eventName;
            // A view whose plain tag is not a String posts "event:view//click".
            if (view.getTag() instanceof String) {
                eventName = (String) view.getTag();
            } else {
                eventName = "";
            }
            Event event = new Event(EventScope.SCENE, "event:view/" + eventName + "/click", "true", false);
            EventBusManager.Companion.postEvent(view.getContext(), event);
        }
        // The delegate runs after the tracking event is posted.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }
}
