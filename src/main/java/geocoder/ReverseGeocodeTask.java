/*
 * Background task that reverse geocodes one request's coordinates with the platform Geocoder and
 * posts the outcome as an application-scoped event. Results go to
 * "event:geocoder/<requestId>/lookup" as JSON with the coordinates, country and a joined address,
 * and failures go to the matching "/error" event. doInBackground builds the event off the main
 * thread, and onPostExecute posts it.
 */
package geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeTask extends AsyncTask<Void, Void, Event> {

	private static final String TAG = "c";

	private final Geocoder geocoder;
	private final Context context;
	private final GeocodeRequest request;

	public ReverseGeocodeTask(final Context context, final GeocodeRequest request) {
		this.geocoder = new Geocoder(context);
		this.context = context;
		this.request = request;
	}

	private Event errorEvent(String message) {
		return new Event(EventScope.APPLICATION, "event:geocoder/" + request.getRequestId() + "/error", message, true);
	}

	private Event lookupEvent(Address address) {
		final JSONObject json = new JSONObject();
		try {
			json.put("lat", request.getLatitude());
			json.put("lon", request.getLongitude());
			json.put("countrycode", address.getCountryCode());
			json.put("countryname", address.getCountryName());

			final StringBuilder formattedAddress = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); ++i) {
				formattedAddress.append(address.getAddressLine(i));
				if (i + 1 <= address.getMaxAddressLineIndex()) {
					formattedAddress.append(", ");
				}
			}
			json.put("formattedaddress", formattedAddress.toString());

			return new Event(EventScope.APPLICATION, "event:geocoder/" + request.getRequestId() + "/lookup", json.toString(), true);
		} catch (JSONException e) {
			Log.e(TAG, "Could not create event from address", e);
			return errorEvent("Invalid address");
		}
	}

	@Override
	protected Event doInBackground(Void... params) {
		try {
			final List<Address> addresses = geocoder.getFromLocation(request.getLatitude(), request.getLongitude(), 1);
			// At most one result is requested and only the first is used. No result gives null, so
			// nothing is posted.
			return addresses != null && !addresses.isEmpty() ? lookupEvent(addresses.get(0)) : null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Could not create address from invalid coordinates: " + request.getLatitude() + ", " + request.getLongitude(), e);
			return errorEvent("Invalid coordinates: " + request.getLatitude() + ", " + request.getLongitude());
		} catch (IOException e) {
			// I/O failures post an error event with an empty message.
			Log.e(TAG, "I/O problem occurred, network might be unavailable", e);
			return errorEvent("");
		}
	}

	@Override
	protected void onPostExecute(Event event) {
		if (event != null) {
			EventBusManager.Companion.postEvent(context, event);
		} else {
			Log.e(TAG, "Failed to produce event for request: " + request);
		}
	}
}
