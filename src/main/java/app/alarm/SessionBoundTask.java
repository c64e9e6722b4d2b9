package app.alarm;

import android.app.Application;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.core.Titled;

import se.lanteno.taltetro.TaltetroApplication;

/**
 * A runnable implementation that validates the active session before running the internal code. Users of this class
 * should override onStale() and onCurrent() instead of Runnable.run().
 */
public abstract class SessionBoundTask implements Runnable {

	private final Application application;
	private final String sessionId;

	/**
	 * The session id is captured when the task is built and compared again when it runs. Throws
	 * unless the application context is a TaltetroApplication.
	 */
	public SessionBoundTask(Context context) {
		application = (Application) context.getApplicationContext();
		if (!(application instanceof TaltetroApplication)) {
			throw new RuntimeException(SessionBoundTask.class.getName() + " needs a " + TaltetroApplication.class.getSimpleName());
		}
		sessionId = readSessionId();
	}

	/**
	 * The session id is the title of the active host when that host is Titled; otherwise it is
	 * null.
	 */
	private String readSessionId() {
		if (!(application instanceof TaltetroApplication)) {
			throw new RuntimeException(SessionBoundTask.class.getName() + " needs a " + TaltetroApplication.class.getSimpleName());
		}
		TaltetroApplication app = (TaltetroApplication) application;
		FragmentActivity activeHost = app.getActiveFragmentHost();
		if (activeHost instanceof Titled) {
			return ((Titled) activeHost).getCurrentActionId();
		} else {
			return null;
		}
	}

	public abstract void onStale();
	public abstract void onCurrent();

	@Override
	public final void run() {
		// A null id captured at construction always counts as stale, even if the id is still null
		// at run time.
		if (sessionId == null || !sessionId.equals(readSessionId())) {
			onStale();
		} else {
			onCurrent();
		}
	}
}
