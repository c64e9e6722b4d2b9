/*
 * Component that opens the system document picker for a "document" action and publishes the chosen
 * document through a ComponentStateStore keyed by the request id. handle parses the action
 * parameter into a DocumentRequest, builds an ACTION_OPEN_DOCUMENT intent filtered by its MIME
 * types and launches it through IntentDelegate on the hosting FragmentActivity. onActivityResult
 * wraps the result in an ActivityResultTask, running it now if the app is in the foreground.
 * Otherwise the task is parked until an application-state event reports "foreground". The request
 * field is shared by both calls, so a result arriving before any handle call throws.
 */
package document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.util.ActivityUtils;
import app.component.BaseComponent;
import app.component.ComponentStateStore;
import app.component.UriParams;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.event.bus.EventSubscriber;
import app.intent2.IntentDelegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.logging.Logger;

import se.lanteno.taltetro.Action;

public final class DocumentPickerPlugin extends BaseComponent implements IntentDelegate.ResultCallback, EventSubscriber {
    public static final Companion COMPANION = new Companion(null);
    /**
     * Starts true; each "event:application/state" event sets it, with any value other than
     * "foreground" making it false.
     */
    private boolean isForeground = true;
    /**
     * Holds at most one deferred result; a later background result replaces an earlier one that
     * has not run yet.
     */
    private Function0 pendingResult;
    private DocumentRequest request;

    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    public static final class PluginFactory implements app.component.PluginFactory {
        @Override
        public DocumentPickerPlugin create(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            return new DocumentPickerPlugin(context);
        }

        @Override
        public String name() {
            return "document";
        }
    }

    public DocumentPickerPlugin(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        // Subscribes at construction to the application state events that decide between immediate
        // and deferred delivery.
        EventBusManager.Companion.getManager(context).subscribe(this, "event:application/state");
    }

    @Override
    public void onEvent(Event event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (Intrinsics.areEqual("event:application/state", event.getTopic())) {
            // The pending task runs before the field is cleared, so a parked result is delivered
            // once, on the next foreground event.
            if (Intrinsics.areEqual("foreground", event.getValue())) {
                isForeground = true;
                Logger.log("Result was delivered in background. Running events now instead.");
                Function0 function0 = this.pendingResult;
                if (function0 != null) {
                    function0.invoke();
                }
                this.pendingResult = null;
                return;
            }
            isForeground = false;
        }
    }

    @Override
    public boolean handle(Context context, Action action) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(action, "action");
        this.request = DocumentRequest.COMPANION.parseRequest(action.getParameter());
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        DocumentRequest documentRequest = this.request;
        if (documentRequest == null) {
            Intrinsics.throwUninitializedPropertyAccessException("request");
            documentRequest = null;
        }
        // With several types the intent uses the wildcard type plus EXTRA_MIME_TYPES, so
        // "image/png,application/pdf" yields two normalized extras; a single type is set directly
        // on the intent.
        if (documentRequest.getMimeTypes().size() > 1) {
            intent.setType("*/*");
            DocumentRequest requestForTypes = this.request;
            if (requestForTypes == null) {
                Intrinsics.throwUninitializedPropertyAccessException("request");
                requestForTypes = null;
            }
            Iterable<String> iterable = requestForTypes.getMimeTypes();
            Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            Iterator<String> iterator = iterable.iterator();

            while (iterator.hasNext()) {
                collection.add(Intent.normalizeMimeType(iterator.next()));
            }
            intent.putExtra(Intent.EXTRA_MIME_TYPES, (String[]) collection.toArray(new String[0]));
        } else {
            DocumentRequest requestForType = this.request;
            if (requestForType == null) {
                Intrinsics.throwUninitializedPropertyAccessException("request");
                requestForType = null;
            }
            intent.setTypeAndNormalize((String) CollectionsKt.first(requestForType.getMimeTypes()));
        }
        Activity activity = ActivityUtils.findActivity(context);
        FragmentActivity fragmentActivity = activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
        // Without a FragmentActivity host no picker is launched and the action reports unhandled,
        // although request has already been replaced.
        if (fragmentActivity == null) {
            return false;
        }
        // The same request code 23478 is checked in onActivityResult so that results with other
        // codes are ignored.
        IntentDelegate.launch(fragmentActivity, intent, 23478, this);
        return true;
    }

    @Override
    public void onActivityResult(int code, int resultCode, Intent intent) {
        Context context = getAppContext();
        EventScope scope = EventScope.APPLICATION;
        UriParams currentRequest = this.request;
        if (currentRequest == null) {
            Intrinsics.throwUninitializedPropertyAccessException("request");
            currentRequest = null;
        }
        // The store topic, e.g. "event:document/5" for request id 5, comes from the latest handled
        // request, so overlapping requests share the newest id.
        ComponentStateStore store = new ComponentStateStore(context, scope, "event:document/" + currentRequest.getRequestId());
        if (code == 23478) {
            Function0 task = new ActivityResultTask(intent, resultCode, this, store);
            if (this.isForeground) {
                task.invoke();
            } else {
                this.pendingResult = task;
            }
        }
    }
}
