package vibration;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.component.ActionHandler;
import app.component.BaseComponent;
import app.component.PluginFactory;
import app.util.VibrationUtils;
import se.lanteno.taltetro.Action;

/**
 * Vibrates once for the request's "duration" in ms (500 when missing or unreadable) when its last
 * path segment is "vibrate". False when the device cannot vibrate.
 */
public class VibrationPlugin extends BaseComponent {

	public VibrationPlugin(Context appContext) {
		super(appContext);
	}

	@Override
	public boolean handle(Context context, Action action) {
		String parameter = action.getParameter();
		if (TextUtils.isEmpty(parameter)) {
			return false;
		}
		Uri request = Uri.parse(parameter);
		if (!"vibrate".equals(request.getLastPathSegment())) {
			return false;
		}
		long duration = 500;
		String value = request.getQueryParameter("duration");
		if (!TextUtils.isEmpty(value)) {
			try {
				duration = Long.parseLong(value);
			} catch (NumberFormatException e) {
				// keeps the default
			}
		}
		return VibrationUtils.vibratePatternOnce(getAppContext(), new long[]{0, duration});
	}

	public static class Factory implements PluginFactory {

		@Override
		public ActionHandler create(Context appContext) {
			return new VibrationPlugin(appContext);
		}

		@Override
		public String name() {
			return "vibration";
		}
	}
}
