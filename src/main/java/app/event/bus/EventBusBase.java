/*
 * Holds the shared dispatch logic for buses: a map from each subscriber to its topic set and a map
 * from topic to its last stored event. post stores the event, calls each subscriber whose topics
 * match, then drops the event again unless it is sticky. A depth counter tracks nested posts made
 * from inside handlers. Subscribe and unsubscribe calls made during dispatch are queued and
 * applied only when the outermost post finishes.
 */
package app.event.bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public abstract class EventBusBase implements EventBus {
    /**
     * Maps each subscriber to its set of topic strings; a subscriber can hold several topics, and
     * unsubscribe removes all of them at once.
     */
    private Map subscribers;
    protected Map stickyEvents;
    /**
     * Number of post calls currently on the stack; above zero while subscribers are being called.
     */
    private int dispatchDepth = 0;
    private ArrayList pendingUnsubscribes = new ArrayList();
    private ArrayList pendingSubscriptions = new ArrayList();

    private static class PendingSubscription {
        private EventSubscriber subscriber;
        private String topic;

        PendingSubscription(String topic, EventSubscriber subscriber) {
            this.topic = topic;
            this.subscriber = subscriber;
        }

        static EventSubscriber getSubscriber(PendingSubscription pending) {
            return pending.subscriber;
        }

        static String getTopic(PendingSubscription pending) {
            return pending.topic;
        }
    }

    public EventBusBase() {
        subscribers = new HashMap();
        stickyEvents = new HashMap();
    }

    /**
     * "*" matches any topic; otherwise only an exact, case-sensitive match counts, with no prefix
     * or pattern matching.
     */
    private boolean topicMatches(String subTopic, String eventTopic) {
        boolean result;
        if ("*".equals(subTopic)) {
            return true;
        }
        if (subTopic.equals(eventTopic)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private void addSubscription(EventSubscriber subscriber, String topic) {
        Set topics = (Set) this.subscribers.get(subscriber);
        if (topics != null) {
            topics.add(topic);
            this.subscribers.put(subscriber, topics);
        } else {
            Set topics2 = new HashSet();
            topics2.add(topic);
            this.subscribers.put(subscriber, topics2);
        }
    }

    @Override
    public void unsubscribe(EventSubscriber subscriber) {
        Timber.d("Subscriber: " + subscriber.getClass().getSimpleName() + ", unsubscribing from topic: " + this.subscribers.get(subscriber));
        // Removing the key while post iterates the HashMap's key set would make that iteration
        // fail, so the removal waits until dispatch ends.
        if (this.dispatchDepth > 0) {
            this.pendingUnsubscribes.add(subscriber);
        } else {
            this.subscribers.remove(subscriber);
        }
    }

    @Override
    public void subscribe(EventSubscriber subscriber, String topic) {
        Timber.d("Subscriber: " + subscriber.getClass().getSimpleName() + ", subscribing to topic: " + topic);
        if (this.dispatchDepth > 0) {
            this.pendingSubscriptions.add(new PendingSubscription(topic, subscriber));
        } else {
            addSubscription(subscriber, topic);
        }
    }

    @Override
    public void post(Event event) {
        // Stored before dispatch so subscribers can read this event through getStickyEvent while
        // handling it; non-sticky events are removed afterwards and any earlier stored event restored.
        Object previousEvent = this.stickyEvents.put(event.getTopic(), event);
        this.dispatchDepth++;
        for (EventSubscriber subscriber : (Set<EventSubscriber>) this.subscribers.keySet()) {
            Set topics = (Set) this.subscribers.get(subscriber);
            if (topics != null) {
                // Each matching topic triggers a call, so a subscriber holding both "*" and the
                // exact topic receives the same event twice.
                for (String subTopic : (Set<String>) topics) {
                    if (topicMatches(subTopic, event.getTopic())) {
                        Timber.d(subscriber.getClass().getSimpleName() + " receiving event for topic: " + subTopic);
                        subscriber.onEvent(event);
                    }
                }
            }
        }
        // The identity check keeps any different event that a nested post stored for the same
        // topic during dispatch.
        if (!event.isSticky() && this.stickyEvents.get(event.getTopic()) == event) {
            if (previousEvent != null) {
                this.stickyEvents.put(event.getTopic(), previousEvent);
            } else {
                this.stickyEvents.remove(event.getTopic());
            }
        }
        this.dispatchDepth--;
        // Subscription changes made during dispatch are applied once the outermost dispatch ends.
        if (this.dispatchDepth == 0) {
            // Unsubscribes are applied before subscriptions, so a subscriber that both
            // unsubscribes and subscribes during one dispatch, in either order, ends up subscribed
            // to the queued topic only.
            Iterator it = this.pendingUnsubscribes.iterator();
            while (it.hasNext()) {
                this.subscribers.remove((EventSubscriber) it.next());
            }
            this.pendingUnsubscribes.clear();
            Iterator it2 = this.pendingSubscriptions.iterator();
            while (it2.hasNext()) {
                PendingSubscription pendingSubscription = (PendingSubscription) it2.next();
                addSubscription(PendingSubscription.getSubscriber(pendingSubscription), PendingSubscription.getTopic(pendingSubscription));
            }
            this.pendingSubscriptions.clear();
        }
    }

    @Override
    public Event getStickyEvent(String topic) {
        Event result = (Event) this.stickyEvents.get(topic);
        if (result != null) {
            Timber.d("Requested last " + result);
        }
        return result;
    }

    /**
     * Drops every stored event, sticky or not, so getStickyEvent on this bus returns null for
     * every topic until the next post.
     */
    public void clearStickyEvents() {
        this.stickyEvents.clear();
    }
}
