package app.bind;

import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import app.content.Content;
import app.core.ViewAction;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventSubscriber;
import se.lanteno.taltetro.Binder;
import taltetro.binding.BindingResolver;

/**
 * Keeps bound views up to date with the events their bindings read. A binding whose source
 * depends on an "event:<topic>[:<keyPath>]" reference is bound again, on the view's thread, each
 * time an event is posted on that topic. Binding a view again replaces its earlier
 * subscriptions for the same binding, and detaching the view from its window ends them all.
 */
public class ViewBinderRegistry {

    private static final ViewBinderRegistry INSTANCE = new ViewBinderRegistry();

    /**
     * View => (binding view id => subscriber). Views are held weakly.
     */
    private final Map subscriptions = new WeakHashMap();

    private ViewBinderRegistry() {
    }

    public static ViewBinderRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void bind(final View view, final Content content, final Binder binder, final ViewAction binding) {
        Map viewSubscriptions = (Map) subscriptions.get(view);
        if (viewSubscriptions == null) {
            viewSubscriptions = new HashMap();
            subscriptions.put(view, viewSubscriptions);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    unbind(v);
                }
            });
        }
        EventSubscriber previous = (EventSubscriber) viewSubscriptions.remove(binding.getViewId());
        if (previous != null) {
            EventBusManager.Companion.unsubscribe(view.getContext(), previous);
        }

        Set dependencies = BindingResolver.getInstance().resolveTargetSet(binding.getSource(), content, "value");
        EventSubscriber subscriber = null;
        for (Iterator it = dependencies.iterator(); it.hasNext(); ) {
            Object dependency = it.next();
            String topic = eventTopic(dependency instanceof String ? (String) dependency : null);
            if (topic == null) {
                continue;
            }
            if (subscriber == null) {
                subscriber = new EventSubscriber() {
                    @Override
                    public void onEvent(Event event) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                binder.rebind(view.getContext(), view, binding, content);
                            }
                        });
                    }
                };
            }
            EventBusManager.Companion.subscribe(view.getContext(), subscriber, topic);
        }
        if (subscriber != null) {
            viewSubscriptions.put(binding.getViewId(), subscriber);
        }
    }

    private synchronized void unbind(View view) {
        Map viewSubscriptions = (Map) subscriptions.get(view);
        if (viewSubscriptions == null) {
            return;
        }
        for (Object subscriber : viewSubscriptions.values()) {
            EventBusManager.Companion.unsubscribe(view.getContext(), (EventSubscriber) subscriber);
        }
        viewSubscriptions.clear();
    }

    /**
     * "event:cart:total.sum" gives "event:cart"; anything not starting with "event:" gives null.
     */
    private static String eventTopic(String reference) {
        if (reference == null || !reference.startsWith("event:")) {
            return null;
        }
        int keyPathIndex = reference.indexOf(":", 6);
        return keyPathIndex != -1 ? reference.substring(0, keyPathIndex) : reference;
    }
}
