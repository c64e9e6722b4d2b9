/*
 * Action handler that parses the action's parameter as a geocoder request and performs it with the
 * application context. The nested factory creates it under the name "geocoder".
 */
package geocoder;

import android.content.Context;
import android.util.Log;

import app.component.ActionHandler;
import app.component.BaseComponent;
import app.component.ComponentException;
import app.component.PluginFactory;
import se.lanteno.taltetro.Action;

public class GeocoderActionHandler extends BaseComponent {

	private static final String TAG = "b";

	public GeocoderActionHandler(final Context appContext) {
		super(appContext);
	}

	@Override
	public boolean handle(Context context, Action action) {
		try {
			final GeocodeRequest request = GeocodeRequest.parse(action.getParameter());
			request.perform(getAppContext());
			return true;
		} catch (ComponentException e) {
			Log.e(TAG, "Could not handle action", e);
			return false;
		}
	}

	public static class GeocoderFactory implements PluginFactory {

		@Override
		public ActionHandler create(Context appContext) {
			return new GeocoderActionHandler(appContext);
		}

		@Override
		public String name() {
			return "geocoder";
		}

	}

}
