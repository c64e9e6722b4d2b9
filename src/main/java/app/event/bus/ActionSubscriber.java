package app.event.bus;

import android.content.Context;

import content.Content;

import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroApplication;

import ve.l_2;

public final class ActionSubscriber extends SubscriberBase {
    public ActionSubscriber(Context context, String topic, JSONObject config, Content scope) {
        super(context, topic, config, scope);
        l_2.e(context, "context");
        l_2.e(topic, "topic");
        l_2.e(config, "config");
    }

    @Override
    public void onEvent(Event event) {
        l_2.e(event, "event");
        Context obj = this.context;
        // From the application context, the action is built and executed against the active
        // fragment host instead of the application itself.
        if (obj instanceof TaltetroApplication) {
            obj = ((TaltetroApplication) obj).getActiveFragmentHost();
        }
        new Action.ActionBuilder().fromJson(obj, this.config, this.scope, false).execute(obj);
    }
}
