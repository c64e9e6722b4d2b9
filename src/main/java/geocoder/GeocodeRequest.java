/*
 * Parses geocoder request text as a URI and runs it. The last path segment chooses the command,
 * and a lookup command starts a reverse geocoding task with the request's coordinates.
 */
package geocoder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.component.ComponentException;
import app.component.UriParams;

public class GeocodeRequest extends UriParams {

	private static final String TAG = "d";

	private final GeocoderCommand command;

	private Double latitude;
	private Double longitude;

	protected GeocodeRequest(Uri uri) throws ComponentException {
		super(uri);

		command = GeocoderCommand.parse(uri.getLastPathSegment());

		switch (command) {
			case LOOKUP:
				latitude = getDoubleOrNull("lat");
				longitude = getDoubleOrNull("lon");

				// Lookup needs both lat and lon; if either is null, construction fails here.
				if (latitude != null && longitude != null) {
					break;
				}

				throw new ComponentException("Invalid request " + latitude + "," + longitude);

			// Other commands are only logged. The request is still built, with no coordinates.
			default:
				Log.w(TAG, "Unknown command " + uri);
		}
	}

	public static GeocodeRequest parse(final String requestText) throws ComponentException {
		// Null or empty text is rejected before any URI parsing.
		if (TextUtils.isEmpty(requestText)) {
			throw new ComponentException("Request is empty");
		}

		return new GeocodeRequest(Uri.parse(requestText));
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void perform(Context context) {
		switch (command) {
			case LOOKUP:
				new ReverseGeocodeTask(context, this).execute();
				break;

			default:
				Log.w(TAG, "Unhandled request: " + this);
		}
	}

}
