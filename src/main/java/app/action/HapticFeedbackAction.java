/*
 * Deletes documents from the local content store on a background executor and reports the outcome
 * on the main thread. With a content array, each item's type and identifier form a query like
 * type?identifier=id. Otherwise the parameter is resolved against the selection or content object
 * into the query text. When the configuration carries a requestid, a success or error event is
 * posted on an application-scoped topic, and an optional follow-up action is then posted to the
 * same main looper.
 */
package app.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

import org.json.JSONObject;

import app.content.Content;
import app.content.ContentList;
import app.core.ResourceAccess;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.localcontent.ContentQuery;
import app.localcontent.InvalidUriException;
import app.localcontent.LocalContentStore;
import app.localcontent.QueryUriParser;
import app.shell.BackgroundExecutor;
import app.util.SetUtils;
import taltetro.binding.BindingResolver;
import se.lanteno.taltetro.Action;

public class HapticFeedbackAction extends ViewAction {
	private static final String TAG = "h";

    private static final Set ACTIONS = SetUtils.setOf(
            "delete-object");

    /**
     * This handler is bound to the main looper, so status events and callbacks reach the UI thread
     * even though deletion runs in the background.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
	public Set getHandledActions() {
		return ACTIONS;
	}

	@Override
	protected boolean perform(Context context, Action action) {
		return performWith(context, action, null);
	}
	
	@Override
	protected boolean performWith(Context context, Action action, Action nextAction) {
		// Returns true as soon as the task is queued; the real outcome arrives only through the
		// status event.
		BackgroundExecutor.getInstance().getExecutor().execute(new AsyncRunner(this, action, context, nextAction));
		return true;
	}

    /**
     * Captures everything the background job needs, because perform returns before any deletion
     * happens.
     */
    class AsyncRunner implements Runnable {
        final HapticFeedbackAction owner;
        final Action action;
        final Context context;
        final Action callback;

        AsyncRunner(HapticFeedbackAction owner, Action action, Context context, Action callback) {
            this.owner = owner;
            this.action = action;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A content array takes precedence, and the parameter path runs only when no array is
            // present.
            ContentList contents = action.getContentArray();
            if (contents != null) {
                owner.resolveItems(context, contents, action);
            } else {
                Content content = action.getSelectionContent();
                // Selection content wins over the action's own content object when both exist.
                if (content == null) {
                    content = action.getContentObject(context);
                }
                String value = BindingResolver.resolveTextSource(context, action.getParameter(), content);
                boolean success = false;
                try {
                    ContentQuery query = QueryUriParser.parse("local://" + value);
                    success = LocalContentStore.getInstance(context).deleteDocuments(query);
                } catch (InvalidUriException x) {
                    Log.e(TAG, "Could not resolve query from value: " + value);
                }
                owner.sendStatus(context, action, success);
            }
            // The callback is posted to the same main handler after any status post, so the status
            // event is delivered before the follow-up action runs.
            if (callback != null) {
                owner.getHandler().post(new CallbackRunnable(this));
            }
        }

        class CallbackRunnable implements Runnable {
            final AsyncRunner runner;

            CallbackRunnable(AsyncRunner runner) {
                this.runner = runner;
            }

            @Override
            public void run() {
                runner.callback.execute(runner.context);
            }
        }
    }

    private void resolveItems(Context context, ContentList contents, Action action) {
        boolean success = true;
        // Items missing an identifier or a type are skipped without affecting success; only an
        // unparsable query marks the batch as failed.
        for (int i = 0; i < contents.size(); i++) {
            Content content = contents.get(i);
            String identifier = content.getString("identifier");
            String type = content.getString("type");
            if (identifier != null && type != null) {
                String queryString = type + "?identifier=" + identifier;
                try {
                    ContentQuery query = QueryUriParser.parse("local://" + queryString);
                    LocalContentStore.getInstance(context).deleteDocuments(query);
                } catch (InvalidUriException x) {
                    Log.e(TAG, "Could not resolve query from value: " + queryString);
                    success = false;
                }
            }
        }
        sendStatus(context, action, success);
    }

    private void sendStatus(Context context, Action action, boolean success) {
        JSONObject jsonConfig = action.getConfigurationJson(new ResourceAccess(context));
        // Without a configuration or without a requestid, no status event is sent at all.
        if (jsonConfig != null && jsonConfig.has("requestid")) {
            // With requestid abc, the topic is event:delete-object/abc/status and the payload is
            // success or error.
            String topic = "event:delete-object/" + jsonConfig.optString("requestid") + "/status";
            Event event = new Event(EventScope.APPLICATION, topic, success ? "success" : "error", false);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.Companion.postEvent(context, event);
                }
            });
        }
    }

    Handler getHandler() {
        return handler;
    }
}
