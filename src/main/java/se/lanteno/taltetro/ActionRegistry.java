/*
 * Routes action names to registered LinkHandler objects through one process-wide registry. The
 * private constructor maps each action name a handler reports to that handler, and adds a
 * statistics listener. handleRequest checks that a handler exists and accepts the name, then
 * notifies listeners and reloads a Reloadable context. It then hands off to executeAction, which
 * builds an optional follow-up action and either lets a ViewAction dispatch it or runs it after a
 * successful request. register and unregister can change the mapping later.
 */
package se.lanteno.taltetro;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.action.BackendRequestAction;
import app.action.BackendRequestHandler;
import app.action.BadgeCountAction;
import app.action.CalendarAction;
import app.action.ContentProviderPokeAction;
import app.action.DeleteLocalContentAction;
import app.action.DialPhoneAction;
import app.action.DirectionsAction;
import app.action.DismissDialogAction;
import app.action.DismissViewAction;
import app.action.EmailAction;
import app.action.HandleLinkAction;
import app.action.HapticAction;
import app.action.HapticFeedbackAction;
import app.action.LogAction;
import app.action.MarkAllReadHandler;
import app.action.MarkReadHandler;
import app.action.MarkUnreadHandler;
import app.action.OpenAppHandler;
import app.action.OpenDocumentHandler;
import app.action.OpenLockHandler;
import app.action.OpenUrlHandler;
import app.action.OpenYoutubeHandler;
import app.action.PlayAudioAction;
import app.action.RefreshDataItemsAction;
import app.action.RemoveBackendCacheAction;
import app.action.ResetUnreadCountAction;
import app.action.ResetValuesAction;
import app.action.RestartAction;
import app.action.ReturnToViewAction;
import app.action.SaveObjectAction;
import app.action.SequenceAction;
import app.action.SetEnvironmentVariableAction;
import app.action.SetLanguageAction;
import app.action.ShareAction;
import app.action.ShowActionHandler;
import app.action.ShowDialogAction;
import app.action.SmsAction;
import app.action.ToastAction;
import app.action.UpdateLocalContentHandler;
import app.action.ViewAction;

import appcontrol.RemoveAppAction;
import appcontrol.SwitchAppAction;

import app.component.SystemComponentBridge;

import app.core.LinkHandler;

import app.fragment.Reloadable;

import datepicker.DatePickerPlugin;

import statistics.ActionHandler;
import statistics.StatisticsActionHandler;

import app.logging.Logger;

import app.content.Content;
import app.content.JsonContent;

/**
 * Implementation of an action dispatcher. Maintains registration of action
 * handlers and dispatches received actions to the correct handler.
 */
public class ActionRegistry implements LinkHandler {

    /**
     * Created eagerly when the class loads, so every built-in handler below is registered before
     * getInstance first returns.
     */
    private static final se.lanteno.taltetro.ActionRegistry INSTANCE = new se.lanteno.taltetro.ActionRegistry();
    /**
     * Keyed by exact action name; one handler is stored under every name it reports, and a later
     * registration of the same name replaces the earlier entry.
     */
    private final Map<String, LinkHandler> handlers = new HashMap<>();
    /**
     * A HashSet, so listeners are called in no fixed order and an equal listener added twice is
     * kept once.
     */
    private final Set<ActionHandler> listeners = new HashSet<>();


    private ActionRegistry() {
        // Order matters because register overwrites existing names: if two handlers below claim
        // the same action name, the one registered later handles it.
        register(new DialPhoneAction());
        register(new SmsAction());
        register(new EmailAction());
        register(new OpenUrlHandler());
        register(new OpenDocumentHandler());
        register(new DirectionsAction());
        register(new OpenYoutubeHandler());
        register(new OpenLockHandler());
        register(new PlayAudioAction());
        register(new ReturnToViewAction());
        register(new ToastAction());
        register(new DismissViewAction());
        register(new ShowDialogAction());
        register(new BackendRequestAction());
        register(new SequenceAction());
        register(new ResetValuesAction());
        register(new ResetUnreadCountAction());
        register(new RefreshDataItemsAction());
        register(new ContentProviderPokeAction());
        register(new RestartAction());
        register(new DismissDialogAction());
        register(new LogAction());
        register(new UpdateLocalContentHandler());
        register(new DeleteLocalContentAction());
        register(new SetLanguageAction());
        register(new ShareAction());
        register(new SetEnvironmentVariableAction());
        register(new HandleLinkAction());
        register(new OpenAppHandler());
        register(new MarkReadHandler());
        register(new MarkUnreadHandler());
        register(new MarkAllReadHandler());
        register(new BadgeCountAction());
        register(new ShowActionHandler());

        register(new SystemComponentBridge());
        register(new CalendarAction());
        register(new SaveObjectAction());
        register(new HapticFeedbackAction());
        register(new DatePickerPlugin());
        register(new RemoveBackendCacheAction());
        register(new HapticAction());
        register(new SwitchAppAction());
        register(new RemoveAppAction());


        // Listeners see each request that passes the handleUrl check in handleRequest, before the
        // action is executed.
        addListener(new StatisticsActionHandler());
    }



    /**
     * Get the ActionRegistry singleton
     *
     * @return ActionRegistry
     */
    public static ActionRegistry getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean handleRequest(final Context context, final Action action) {
        // Allow null (do nothing) and empty string actions
        if (action == null || TextUtils.isEmpty(action.getAction())) {
            // A null or empty action counts as handled, so callers get success with no side
            // effects.
            return true;
        }

        // Do quick check to verify that we have an action that can be handled
        if (!handleUrl(context, action.getAction())) {
            Logger.info("Can not handle action: %s", action);
            return false;
        }

        // Call listeners (e.g. statistics)
        for (ActionHandler listener : listeners) {
            // Listeners run before execution, so they see the request even when executeAction
            // later returns false.
            listener.handle(context, action);
        }

        // The reload happens before the action executes, not after it.
        if (context instanceof Reloadable) {
            ((Reloadable) context).reload();
        }

        if (executeAction(context, action)) {
            return true;
        }

        Logger.info("Unhandled action: %s", action);

        return false;
    }

    @Override
    public Set<String> getHandledActions() {
        // Returns the map's live key view, so it reflects later register and unregister calls.
        return handlers.keySet();
    }

    @Override
    public boolean handleUrl(final Context context, final String url) {
        if (url == null) {
            return false;
        }

        // Lookup is by exact string, so the whole url must equal a registered action name; any
        // extra text after the name finds no handler.
        final LinkHandler handler = handlers.get(url);

        if (handler == null) {
            Logger.warn("No action handler found to handle action: %s", url);
            return false;
        }

        return handler.handleUrl(context, url);
    }

    /**
     * Responsible for calling and passing the supplied Action to the correct handler.
     *
     * @param action the action to execute.
     */
    public boolean executeAction(final Context context, final Action action) {
        // Expects a non-null action, which handleRequest guarantees; direct callers must too.
        // Returns false without logging when no handler is registered.
        final LinkHandler handler = handlers.get(action.getAction());

        if (handler == null) {
            return false;
        }

        final String completeName = action.getCompleteName();
        Action complete = null;

        // The complete name holds a JSON object describing a follow-up action, optionally with
        // JSON content to build it against; if either fails to parse, the follow-up is dropped and
        // the main action still runs.
        if (!TextUtils.isEmpty(completeName)) {
            try {
                final Content completeContent;

                if (action.getCompleteContent() != null) {
                    completeContent = new JsonContent(new JSONObject(action.getCompleteContent()));
                } else {
                    completeContent = null;
                }

                complete = new Action.ActionBuilder().fromJson(context, new JSONObject(completeName), completeContent, false).build(context);
            } catch (final JSONException e) {
                Logger.info("Not a valid complete action");
            }
        }

        // View actions should be executed using the interface dispatch
        // function.
        if (handler instanceof ViewAction) {
            // A ViewAction receives the follow-up and decides when to run it; the registry does
            // not run it itself on this path.
            return ((ViewAction) handler).dispatch(context, action, complete);
        }


        final boolean hasHandled = handler.handleRequest(context, action);


        // The follow-up runs only after a handled request, and is never run from here when the
        // handler is a BackendRequestHandler.
        if (complete != null && (hasHandled && !(handler instanceof BackendRequestHandler))) {
            complete.execute(context);
        }

        return hasHandled;
    }

    public void register(final LinkHandler handler) {
        final Set<String> actions = handler.getHandledActions();

        for (final String action : actions) {
            if (handlers.containsKey(action)) {
                Logger.debug("Overriding action: %s", action);
            }

            handlers.put(action, handler);
        }
    }

    protected void addListener(final ActionHandler listener) {
        listeners.add(listener);
    }

    /**
     * Removes every name the handler reports, whichever handler is currently stored under it, so a
     * name taken over by a later registration is removed as well.
     */
    public void unregister(final LinkHandler handler) {
        final Set<String> actions = handler.getHandledActions();

        for (final String action : actions) {
            handlers.remove(action);
        }
    }
}
