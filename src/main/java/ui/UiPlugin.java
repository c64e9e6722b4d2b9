/*
 * Handles plugin actions for "ui". The nested Factory creates the plugin with the application
 * context. handle finds the activity behind the calling context and acts only when there is both a
 * parameter and an activity. It returns true only for the command it carries out.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.component.ActionHandler;
import app.component.BaseComponent;
import app.component.PluginFactory;
import app.util.ActivityUtils;
import se.lanteno.taltetro.Action;

/**
 * System user interface commands for the current activity. The request's last path segment
 * "hidekeyboard" closes the soft keyboard.
 */
public class UiPlugin extends BaseComponent {

	public UiPlugin(Context appContext) {
		super(appContext);
	}

	@Override
	public boolean handle(Context context, Action action) {
		String parameter = action.getParameter();
		Activity activity = ActivityUtils.findActivity(context);
		// Without an activity there is no window whose keyboard token can be used.
		if (TextUtils.isEmpty(parameter) || activity == null) {
			return false;
		}
		if ("hidekeyboard".equals(Uri.parse(parameter).getLastPathSegment())) {
			View focus = activity.getCurrentFocus();
			// When nothing has focus, the decor view's window token still names the window whose
			// keyboard should close.
			View target = focus != null ? focus : activity.getWindow().getDecorView();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	public static class Factory implements PluginFactory {

		@Override
		public ActionHandler create(Context appContext) {
			return new UiPlugin(appContext);
		}

		@Override
		public String name() {
			return "ui";
		}
	}
}
