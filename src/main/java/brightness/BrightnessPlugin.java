package brightness;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import app.component.ActionHandler;
import app.component.BaseComponent;
import app.component.ComponentException;
import app.component.PluginFactory;
import app.util.ActivityUtils;
import se.lanteno.taltetro.Action;

/**
 * Sets the screen brightness of the current activity from the "brightness" key of the request,
 * 0.0 to 1.0. A missing or unreadable value gives the system brightness back.
 */
public class BrightnessPlugin extends BaseComponent {

	private static final String TAG = "BrightnessPlugin";

	public BrightnessPlugin(Context appContext) {
		super(appContext);
	}

	private static float parseBrightness(String value) {
		if (value == null) {
			return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		}
		try {
			return Math.max(0f, Math.min(1f, Float.parseFloat(value)));
		} catch (NumberFormatException e) {
			return WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		}
	}

	@Override
	public boolean handle(Context context, Action action) {
		try {
			BrightnessRequest request = BrightnessRequest.Companion.parse(action.getParameter());
			Activity activity = ActivityUtils.findActivity(context);
			// The brightness belongs to a window, so there is nothing to set without an activity.
			if (activity == null) {
				return false;
			}
			Window window = activity.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.screenBrightness = parseBrightness(request.getBrightness());
			window.setAttributes(params);
			return true;
		} catch (ComponentException e) {
			Log.e(TAG, "Could not handle action", e);
			return false;
		}
	}

	public static class Factory implements PluginFactory {

		@Override
		public ActionHandler create(Context appContext) {
			return new BrightnessPlugin(appContext);
		}

		@Override
		public String name() {
			return "brightness";
		}
	}
}
