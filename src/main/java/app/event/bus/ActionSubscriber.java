/*
 * Runs a JSON-configured action whenever a subscribed event arrives, ignoring the event's own
 * contents; the configuration, scope and topic are held by the base class.
 */
package app.event.bus;

import android.content.Context;

import app.content.Content;

import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroApplication;

import kotlin.jvm.internal.Intrinsics;

public final class ActionSubscriber extends SubscriberBase {
    public ActionSubscriber(Context context, String topic, JSONObject config, Content scope) {
        super(context, topic, config, scope);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(topic, "topic");
        Intrinsics.checkNotNullParameter(config, "config");
    }

    @Override
    public void onEvent(Event event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Context obj = this.context;
        // When the stored context is the application object, the action is built and executed
        // against the active fragment host instead, so it runs in whatever screen is current.
        if (obj instanceof TaltetroApplication) {
            obj = ((TaltetroApplication) obj).getActiveFragmentHost();
        }
        new Action.ActionBuilder().fromJson(obj, this.config, this.scope, false).execute(obj);
    }
}
