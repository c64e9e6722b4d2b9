/*
 * Applies a text filter to a Filterable whenever an event arrives on its topic. create reads a
 * JSON config with "topic" and "value", each resolved through the binding resolver. With a
 * configured value, the filter text is fixed. Without one, the filter text is the event's own
 * value.
 */
package app.event.bus;

import android.content.Context;
import android.widget.Filterable;

import taltetro.binding.BindingResolver;

import app.content.Content;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterSubscriber implements EventSubscriber {
    private final Filterable filterable;
    private final String topic;
    private final String value;

    private FilterSubscriber(Filterable filterable2, String topic2, String value2) {
        this.filterable = filterable2;
        this.topic = topic2;
        this.value = value2;
    }

    @Override
    public void onEvent(Event event) {
        if (event != null) {
            String value2 = this.value;
            if (value2 == null) {
                value2 = event.getValue();
            }
            this.filterable.getFilter().filter(value2);
        }
    }

    public String getTopic() {
        return this.topic;
    }

    public static FilterSubscriber create(Filterable filterable, Context context, String configString, Content scope) {
        String topic2 = configString;
        String filterValue;
        try {
            JSONObject config = new JSONObject(configString);
            String resolvedTopic = BindingResolver.resolveTextSource(context, config.getString("topic"), scope);
            filterValue = BindingResolver.resolveTextSource(context, config.getString("value"), scope);
            // Assigned only after both keys resolve, so a config with "topic" but no "value" falls
            // back to using the whole raw string as the topic.
            topic2 = resolvedTopic;
        } catch (JSONException e) {
            // Without a valid config the raw string is the topic and the event value is the filter.
            filterValue = null;
        }
        return new FilterSubscriber(filterable, topic2, filterValue);
    }
}
