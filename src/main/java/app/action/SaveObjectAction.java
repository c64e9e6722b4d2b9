/*
 * Saves one or many documents into the local content store on a background executor, then reports
 * back on the main thread. The configuration JSON names an object type and a bindings array, and
 * buildDocumentSpec turns one content item into a document using them. When itemcontentkey names a
 * list in the merged content, or the action has a content list, every item is converted and saved
 * together through saveAll. Otherwise the merged content is saved as a single document. A
 * requestid triggers an application-scoped status event, and any follow-up action is posted after
 * it.
 */
package app.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;
import app.core.ResourceAccess;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.localcontent.Binding;
import app.localcontent.LocalContentStore;
import app.localcontent.LocalDocument2;
import app.localcontent.QueryException;
import app.shell.BackgroundExecutor;
import app.util.SetUtils;
import taltetro.binding.BindingResolver;
import se.lanteno.taltetro.Action;

public class SaveObjectAction extends ViewAction {
    private static final String TAG = "j0";

    private static final Set ACTIONS = SetUtils.setOf(
            "save-object");

    /**
     * This handler uses the main looper, so status events and the follow-up action are delivered
     * on the UI thread after the background save.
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
		BackgroundExecutor.getInstance().getExecutor().execute(new SaveObjectTask(this, action, context, nextAction));
		// True means only that the save was queued; failures surface through the status event.
		return true;
	}
	
	class SaveObjectTask implements Runnable {
        final SaveObjectAction owner;
		final Action action;
		final Context context;
		final Action callback;
		
		SaveObjectTask(SaveObjectAction owner, Action action, Context context, Action callback) {
            this.owner = owner;
			this.action = action;
			this.context = context;
			this.callback = callback;
		}

		public void run() {
            ContentList contentItems;
            Event event;

            // Bindings are resolved against the merged content, while the content list serves as
            // the fallback source of items.
            JSONObject jsonConfig = action.getConfigurationJson(new ResourceAccess(context));
            ContentList contents = action.getContentList(context);
            Content content = action.getMergedContent(context);
            
            // The key is itself resolved against the content, so it may be a binding. A key that
            // matches no list logs an error and falls back to the action's content list.
            if (jsonConfig.has("itemcontentkey")) {
                String key = BindingResolver.resolveTextSource(context, jsonConfig.optString("itemcontentkey"), content);
                try {
                    contentItems = content.getList(key);
                } catch (ContentException x) {
                    contentItems = contents;
                    Log.e(TAG, "itemcontentkey " + key + " did not match any values in content.");
                }
            } else {
                contentItems = contents;
            }
            
            boolean success;
            // When no item list was found, the single-document path saves the merged content
            // instead.
            if (contentItems != null) {
                // Save list of objects
                List specs = new ArrayList();
                for (int i = 0; i < contentItems.size(); i++) {
                    Content item = contentItems.get(i);
                    // An item whose spec cannot be built is logged and left out, so the rest of
                    // the batch is still saved, and success reflects only the result of saveAll.
                    try {
                        LocalDocument2 doc = owner.buildDocumentSpec(context, jsonConfig, item);
                        specs.add(doc);
                    } catch (QueryException x) {
                        Log.e(TAG, "Failed to create document specification from configuration: " + jsonConfig + "\nWith content: " + content);
                    }
                }
                success = LocalContentStore.getInstance(context).saveAll(specs);
            } else {
                // Save single object
                try {
                    LocalDocument2 doc = owner.buildDocumentSpec(context, jsonConfig, content);
                    success = LocalContentStore.getInstance(context).save(doc);
                } catch (QueryException x) {
                    Log.e(TAG, "Failed to create document specification from action: " + action);
                    success = false;
                }
            }

            // With requestid 42, the topic becomes event:save-object/42/status, carrying success
            // or error.
            if (jsonConfig.has("requestid")) {
				String topic = "event:save-object/" + jsonConfig.optString("requestid") + "/status";
				event = new Event(EventScope.APPLICATION, topic, success ? "success" : "error", false);
                handler.post(new StatusRunnable(this, event));
			}

			// This is posted after the status runnable on the same main looper, so listeners see
			// the status before the follow-up action runs.
			if (callback != null) {
				handler.post(new CallbackRunnable(this));
			}
		}
		
		/**
		 * Carries the prepared event across threads so that posting to the bus happens on the main
		 * thread.
		 */
		class StatusRunnable implements Runnable {
			final Event event;
			final SaveObjectTask task;
			
			StatusRunnable(SaveObjectTask task, Event event) {
                this.task = task;
				this.event = event;
			}
			
			public void run() {
				EventBusManager.Companion.postEvent(task.context, event);
			}
		}
		
		class CallbackRunnable implements Runnable {
			final SaveObjectTask task;
			
			CallbackRunnable(SaveObjectTask task) {
                this.task = task;
			}
			
			public void run() {
				task.callback.execute(task.context);
			}
		}
	}

    /**
     * Requires an object key, resolved as a binding to give the type, and a non-empty bindings
     * array; each binding's property name is resolved against the content. A property named
     * identifier sets the document id. A binding with a type becomes an attachment built from that
     * type string and the resolved source text. Any other binding becomes an ordinary property
     * whose value is the resolved source object.
     */
    private LocalDocument2 buildDocumentSpec(Context context, JSONObject objectConfig, Content content) throws QueryException {
        try {
            String objectType = objectConfig.getString("object");
            LocalDocument2.DocumentBuilder builder = LocalDocument2.builder();
            builder.setType(BindingResolver.resolveTextSource(context, objectType, content));
            JSONArray bindings = objectConfig.getJSONArray("bindings");
            // An empty array falls through to the exception below, so a document is never built
            // without bindings.
            if (bindings != null && bindings.length() > 0) {
                for (int i = 0; i < bindings.length(); i++) {
                    JSONObject bindingSpec = bindings.getJSONObject(i);
                    String property = BindingResolver.resolveTextSource(context, bindingSpec.getString("property"), content);
                    if ("identifier".equals(property)) {
                        builder.setId(BindingResolver.resolveText(context, bindingSpec.getJSONObject("source"), content));
                    } else {
                        JSONObject source = bindingSpec.getJSONObject("source");
                        if (bindingSpec.has("type")) {
                            String mimeType = BindingResolver.resolveText(context, source, content);
                            builder.addAttachment(new Binding(property, bindingSpec.getString("type"), mimeType));
                        } else {
                            builder.putProperty(property, BindingResolver.resolveObject(context, source, content));
                        }
                    }
                }
                return builder.build();
            }
        } catch (JSONException x) {
            // JSON errors are logged here and then end in the same QueryException as an empty
            // bindings array.
            Log.e(TAG, "Failed to resolve object configuration from specification: " + objectConfig);
        }
        throw new QueryException("Could not parse object from configuration: " + objectConfig.toString());
    }
}
