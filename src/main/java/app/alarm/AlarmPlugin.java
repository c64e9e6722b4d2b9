/*
 * Runs delayed alarms for "alarm" actions and reports each firing as an application event. A "set"
 * request replaces any alarm with the same id and posts a SessionBoundTask on that id's
 * main-looper Handler. When the task fires in the same session, it posts "event:alarm/<id>/done"
 * and then either reschedules a reoccurring request or clears the id. If the session changed while
 * the app was in the background, the request is held and dispatched when a "foreground" state
 * event arrives. Handlers, held requests and the paused flag are shared by the timer callbacks and
 * the state events.
 */
package app.alarm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.component.BaseComponent;
import app.component.ActionHandler;
import app.component.ComponentException;
import app.component.PluginFactory;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import app.event.bus.EventSubscriber;

import se.lanteno.taltetro.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmPlugin extends BaseComponent implements EventSubscriber {

	/**
	 * Registered under the name "alarm"; each create call builds a new plugin bound to the given
	 * context.
	 */
	public static class Factory implements PluginFactory {
		@Override
		public ActionHandler create(Context appContext) {
			return new AlarmPlugin(appContext);
		}

		@Override
		public String name() {
			return "alarm";
		}
	}

	/**
	 * Holds one Handler per request id, and entries are never removed. Cancelling clears that
	 * handler's queued callbacks and drops held requests for the id, so a later "set" with the same
	 * id reuses it.
	 */
	private Map handlers = new HashMap();
	/**
	 * Requests whose timer fired while paused with a changed session; resume() dispatches them in
	 * insertion order.
	 */
	private List pendingRequests = new ArrayList();
	/**
	 * Set by application state events: true after any state value other than "foreground".
	 */
	private boolean paused;

	public AlarmPlugin(Context appContext) {
		super(appContext);
		registerStateListener();
	}

	/**
	 * Returns true whenever a handler was ever created for the id, even if nothing is queued on
	 * it; held requests are removed either way. The loop runs backwards so removals don't shift
	 * indices still to be visited.
	 */
	private boolean cancelAlarm(String requestId) {
		for (int i = pendingRequests.size() - 1; i >= 0; i--) {
			if (requestId.equals(((AlarmRequest) pendingRequests.get(i)).getRequestId())) {
				pendingRequests.remove(i);
			}
		}
		Handler handler = (Handler) handlers.get(requestId);
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
			return true;
		}
		return false;
	}

	private Handler getHandler(String requestId) {
		Handler handler = (Handler) handlers.get(requestId);
		if (null != handler) return handler;
		// Built on the main looper, so the alarm tasks run on the main thread.
		handler = new Handler(Looper.getMainLooper());
		handlers.put(requestId, handler);
		return handler;
	}

	private void dispatch(final AlarmRequest request) {
		// The done event goes out first; a reoccurring request is then posted again with the same
		// delay, otherwise everything still queued for its id is cleared.
		postDoneEvent(request);
		if (request.isReoccurring()) {
			scheduleAlarm(request);
		} else {
			cancelAlarm(request.getRequestId());
		}
	}

	private void pause() {
		paused = true;
	}

	private void resume() {
		paused = false;
		// The list is swapped out before dispatching because dispatch can call cancelAlarm, which
		// removes from pendingRequests; iterating that same list would then fail.
		List requests = pendingRequests;
		pendingRequests = new ArrayList();
		for (Object o : requests) {
			AlarmRequest request = (AlarmRequest) o;
			dispatch(request);
		}
	}

	private void postDoneEvent(AlarmRequest request) {
		// Example: request id "a1" gives the topic "event:alarm/a1/done".
		EventBusManager.Companion.postEvent(getAppContext(), new Event(EventScope.APPLICATION, "event:alarm/" + request.getRequestId() + "/done", "done", false));
	}

	private void scheduleAlarm(final AlarmRequest request) {
		getHandler(request.getRequestId()).postDelayed(new SessionBoundTask(getAppContext()) {
			@Override
			public void onStale() {
				// Session changed: while paused the request is held for resume(); otherwise it is
				// dropped and no done event is posted.
				if (paused) {
					pendingRequests.add(request);
				}
			}

			@Override
			public void onCurrent() {
				dispatch(request);
			}
		}, request.getDelay());
	}

	private void registerStateListener() {
		EventBusManager.Companion.subscribe(getAppContext(), this, "event:application/state");
	}

	@Override
	public void onEvent(Event event) {
		if (!"event:application/state".equals(event.getTopic())) return;
		if ("foreground".equals(event.getValue())) {
			resume();
		} else {
			pause();
		}
	}

	@Override
	public boolean handle(Context context, Action action) {
		AlarmRequest request;
		try {
			request = AlarmRequest.parse(action.getParameter());
		} catch (ComponentException e) {
			timber.log.Timber.e("Could not parse request: %s", action.getParameter());
			return false;
		}
		String method = request.getLastSegment();

		// The result follows cancelAlarm, so an id that was never set returns false.
		if ("cancel".equals(method)) {
			return cancelAlarm(request.getRequestId());
		}

		if ("set".equals(method)) {
			// Replace any existing alarm with the same id
			cancelAlarm(request.getRequestId());

			scheduleAlarm(request);

			// Immediate requests report done right away, and again when the delayed task fires.
			if (request.isImmediate()) {
				postDoneEvent(request);
			}
			return true;
		}

		timber.log.Timber.w("Unsupported method %s for request %s", method, request);
		return false;
	}

}
