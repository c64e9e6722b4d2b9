/*
 * Handles actions for the "wakelock" plugin. The nested Factory creates the plugin with the
 * application context. handle finds the activity behind the calling context and sets or clears
 * FLAG_KEEP_SCREEN_ON on its window. The flag holds only while that window is shown, and no system
 * wake lock is taken.
 */
package wakelock;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import app.component.ActionHandler;
import app.component.BaseComponent;
import app.component.PluginFactory;
import app.util.ActivityUtils;
import se.lanteno.taltetro.Action;

/**
 * Keeps the screen of the current activity on: the request's last path segment "acquire" keeps it
 * on, "release" lets it turn off again.
 */
public class WakeLockPlugin extends BaseComponent {

	public WakeLockPlugin(Context appContext) {
		super(appContext);
	}

	@Override
	public boolean handle(Context context, Action action) {
		String parameter = action.getParameter();
		Activity activity = ActivityUtils.findActivity(context);
		// Without an activity there is no window to flag, so the action is reported as not
		// handled.
		if (TextUtils.isEmpty(parameter) || activity == null) {
			return false;
		}
		String command = Uri.parse(parameter).getLastPathSegment();
		// A repeated acquire or release changes nothing, since it adds a flag that is already set
		// or clears one that is already clear.
		if ("acquire".equals(command)) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			return true;
		}
		if ("release".equals(command)) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			return true;
		}
		return false;
	}

	public static class Factory implements PluginFactory {

		@Override
		public ActionHandler create(Context appContext) {
			return new WakeLockPlugin(appContext);
		}

		@Override
		public String name() {
			return "wakelock";
		}
	}
}
