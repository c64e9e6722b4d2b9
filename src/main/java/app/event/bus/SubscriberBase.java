/*
 * Default subscriber that runs an action built from its JSON config, with its content scope, each
 * time its topic fires; the event itself is only logged. create takes the topic from the config's
 * "topic" key.
 */
package app.event.bus;

import android.content.Context;

import app.content.Content;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

import timber.log.Timber;

public class SubscriberBase implements EventSubscriber {
    protected final Context context;
    protected final JSONObject config;
    protected final Content scope;
    protected final String topic;

    protected SubscriberBase(Context context, String topic, JSONObject config, Content scope) {
        this.context = context;
        this.topic = topic;
        this.config = config;
        this.scope = scope;
    }

    @Override
    public void onEvent(Event event) {
        Timber.d("Handling event: %s", event);
        new Action.ActionBuilder().fromJson(this.context, this.config, this.scope, false).execute(this.context);
    }

    public String getTopic() {
        return this.topic;
    }

    @Override
    public String toString() {
        return "" + this.config;
    }

    public static SubscriberBase create(Context context, JSONObject source, Content scope) {
        try {
            return new SubscriberBase(context, source.getString("topic"), source, scope);
        } catch (JSONException e) {
            // A missing "topic" propagates as the original JSONException, unwrapped, even though
            // create declares no checked exception.
            throw SubscriberBase.<RuntimeException>sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original exception is thrown as is;
        // the RuntimeException return type only lets callers write throw at the call site.
        throw (T) thrown;
    }
}
