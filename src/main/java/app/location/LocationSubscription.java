/*
 * Holds one location subscription parsed from a request URI and posts its events to the
 * application event bus. The last path segment picks the request type. Query parameters give an
 * accuracy threshold and an event limit, and the request id forms the event name prefix.
 * onLocation counts each accurate-enough location and posts it as JSON; isLimitReached lets the
 * publisher drop the subscription once the count hits the limit.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.component.ComponentException;
import app.component.UriParams;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import taltetro.binding.DateFormatFactory;

public class LocationSubscription extends UriParams {
  private static final String TAG = "e";

  private final RequestType type;
  private final int accuracy;
  private final int limit;
  private final String eventPrefix;

  private int eventCount = 0;

  public LocationSubscription(Uri request) {
    super(request);
    this.type = RequestType.fromName(request.getLastPathSegment());
    // Without the parameter the threshold is 100, compared strictly, so a reading of exactly 100
    // is skipped.
    this.accuracy = this.getInt("accuracy", 100);
    // A limit of 0 means no limit: isLimitReached stays false whatever the count.
    this.limit = this.getInt("limit", 0);
    // For request id "abc", events go to "event:location/abc/last", "event:location/abc/status"
    // and "event:location/abc/error".
    this.eventPrefix = "event:location/" + this.getRequestId();
  }

  private boolean isAccurateEnough(Location location) {
    return location.getAccuracy() < this.accuracy;
  }

  public static LocationSubscription parse(String request) throws ComponentException {
    // TextUtils.isEmpty treats null and "" alike, so both throw here.
    if (TextUtils.isEmpty(request)) {
      throw new ComponentException("Request is empty");
    }

    Uri uriRequest = Uri.parse(request);
    return new LocationSubscription(uriRequest);
  }

  private static String toJson(Location location) {
    JSONObject json = new JSONObject();

    try {
      // Coordinates, accuracy, bearing and altitude are stored as strings, while the speed values
      // below are numbers.
      json.put("lat", location.getLatitude() + "");
      json.put("lon", location.getLongitude() + "");
      json.put("accuracy", location.getAccuracy() + "");
      json.put("bearing", location.getBearing() + "");
      json.put("altitude", location.getAltitude() + "");

      JSONObject jsonSpeed = new JSONObject();
      jsonSpeed.put("meterpersecond", location.getSpeed());
      // Speed in m/s times 3.6 gives km/h and times 2.23694 gives mph: 10 m/s becomes 36 km/h and
      // about 22.37 mph.
      jsonSpeed.put("kilometerperhour", location.getSpeed() * 3.6d);
      jsonSpeed.put("milesperhour", location.getSpeed() * 2.23694d);

      json.put("speed", jsonSpeed);
      json.put("time", DateFormatFactory.getDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(location.getTime())));
    } catch (JSONException e) {
      // The partly filled object is still returned, with whatever keys were put before the
      // exception.
      Log.e(TAG, "Could not create event");
    }

    return json.toString();
  }

  public void sendError(Context context, String errorMessage) {
    EventBusManager.Companion.postEvent(context, new Event(EventScope.APPLICATION, this.eventPrefix + "/error", errorMessage, true));
  }

  public RequestType getType() {
    return this.type;
  }

  public boolean isLimitReached() {
    // With a limit of 3 this turns true after the third accepted location.
    return this.limit != 0 && this.eventCount >= this.limit;
  }

  public void copyCountFrom(LocationSubscription otherRequest) {
    this.eventCount = otherRequest.eventCount;
  }

  public void onLocation(Context context, Location location) {
    if (!this.isAccurateEnough(location)) {
      return;
    }

    // Only locations that pass the accuracy check count toward the limit.
    this.eventCount++;

    EventBusManager.Companion.postEvent(context, new Event(EventScope.APPLICATION, this.eventPrefix + "/last", toJson(location), true));
  }

  public void sendActive(Context context) {
    EventBusManager.Companion.postEvent(context, new Event(EventScope.APPLICATION, this.eventPrefix + "/status", "active", true));
  }

  public void sendFinished(Context context) {
    EventBusManager.Companion.postEvent(context, new Event(EventScope.APPLICATION, this.eventPrefix + "/status", "finished", true));
  }

  @Override
  public String toString() {
    return this.uri.toString();
  }
}
