/*
 * Serves location subscriptions requested through actions and publishes fused location updates to
 * them. handle asks for fine-location permission and parses the action into a
 * LocationSubscription. On START it adds the subscription under its request id; on STOP it removes
 * it. requestLocationUpdates connects the API client and, once connected, starts one shared stream
 * of updates if any subscription is below its limit. Each update reaches every subscription;
 * finishFulfilledRequests then drops those at their limit and stops updates and disconnects when
 * none remain. The started flag and the requests map are the state these steps share.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.location.LocationRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.component.ActionHandler;
import app.component.BaseComponent;
import app.component.ComponentException;
import app.component.PluginFactory;
import app.logging.Logger;
import se.lanteno.taltetro.Action;
import permissions.PermissionDeniedListener;

public class LocationPublisher extends BaseComponent implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
  /**
   * Maps request id to LocationSubscription; a START with an existing id replaces the entry.
   */
  private final Map requests = new HashMap();
  private final GoogleApiClient apiClient;
  private LocationRequest locationRequest;
  /**
   * True while updates are requested. It makes further requestLocationUpdates calls return early
   * and turns finishFulfilledRequests into a no-op before updates begin.
   */
  private boolean started;

  public static class Factory implements PluginFactory {
    @Override
    public ActionHandler create(Context appContext) {
      return new LocationPublisher(appContext);
    }

    @Override
    public String name() {
      return "location";
    }
  }

  public LocationPublisher(Context appContext) {
    super(appContext);
    apiClient = new GoogleApiClient.Builder(appContext)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();
    createLocationRequest();
  }

  protected void createLocationRequest() {
    locationRequest = new LocationRequest()
        .setInterval(2000L)
        .setFastestInterval(100L)
        .setPriority(100);
  }

  private void retryAction(Context context, Action action) {
    handle(context, action);
  }

  private void onPermissionError(final Context context, final Action action, DexterError error) {
    // Another permission request is still running: retry shortly.
    if (error == DexterError.REQUEST_ONGOING) {
      // The retry calls handle again with the same action after 60 ms and can repeat while the
      // request stays ongoing; any other error is dropped.
      new Handler().postDelayed(() -> retryAction(context, action), 60L);
    }
  }

  @Override
  public boolean handle(final Context context, final Action action) {
    Dexter.withContext(context)
        .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        .withListener(
            new PermissionDeniedListener(context, Manifest.permission.ACCESS_FINE_LOCATION) {

              @Override
              public void onPermissionGranted(PermissionGrantedResponse response) {
                LocationSubscription request;

                try {
                  // An empty or null parameter throws ComponentException, and the action is logged
                  // and dropped.
                  request = LocationSubscription.parse(action.getParameter());
                } catch (ComponentException e) {
                  Logger.error(e, "Could not handle action");
                  return;
                }

                switch (request.getType()) {
                  case START:

                    LocationSubscription oldRequest = (LocationSubscription) requests.get(request.getRequestId());

                    if (oldRequest != null) {
                      // Copying the count keeps a restarted subscription's progress: with a limit
                      // of 5 and 3 events already sent, only 2 more are posted.
                      request.copyCountFrom(oldRequest);
                    }

                    requests.put(request.getRequestId(), request);
                    request.sendActive(LocationPublisher.this.getAppContext());
                    // If updates already run, this returns at once and the new subscription joins
                    // the running stream.
                    requestLocationUpdates();

                    break;
                  case STOP:
                    requests.remove(request.getRequestId());
                    request.sendFinished(LocationPublisher.this.getAppContext());
                    // With no unfulfilled subscription left and updates running, this stops
                    // updates and disconnects.
                    finishFulfilledRequests();
                    break;
                  default:
                    Logger.warn("Unexpected request %s", request);
                }
              }
            }
        ).withErrorListener(error -> onPermissionError(context, action, error))
        .check();

    return true;
  }

  private synchronized void publishLocation(Location location) {
    Logger.debug("Publishing location: " + location + " to " + requests.size() + " requests");

    for (LocationSubscription request : (Collection<LocationSubscription>) requests.values()) {
      // Every subscription sees each location, and finishFulfilledRequests then removes those that
      // have reached their limit.
      request.onLocation(getAppContext(), location);
    }

    finishFulfilledRequests();
  }

  private void requestLocationUpdates() {
    if (started) {
      Logger.debug("Already started");
      return;
    }

    if (!apiClient.isConnected()) {
      // Connecting is asynchronous; onConnected calls this method again to finish starting.
      apiClient.connect();
      Logger.debug("Connecting - waiting");
      return;
    }

    for (LocationSubscription request : (Collection<LocationSubscription>) requests.values()) {
      // One subscription below its limit is enough to start updates; a map holding only fulfilled
      // ones leaves them off.
      if (!request.isLimitReached()) {
        Logger.debug("Starting to request location updates");
        started = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        return;
      }
    }

    Logger.debug("No valid request");
  }

  private void finishFulfilledRequests() {
    if (!started) {
      Logger.debug("Not yet started");
      return;
    }

    boolean active = false;
    Iterator<LocationSubscription> it = requests.values().iterator();

    while (it.hasNext()) {
      LocationSubscription request = it.next();

      if (request.isLimitReached()) {
        Logger.debug("Fulfilled: %s", request);
        // Removing through the iterator lets entries go while the map values are being walked,
        // without a ConcurrentModificationException.
        it.remove();
        request.sendFinished(getAppContext());
      } else {
        active = true;
      }
    }

    if (!active) {
      Logger.debug("Stopping location updates");
      LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
      started = false;
    }

    // Disconnects only once updates have stopped, so a client serving an active subscription stays
    // connected.
    if (apiClient.isConnected() && !started) {
      Logger.debug("Disconnecting");
      apiClient.disconnect();
    }
  }

  //////////////////////////////////
  // LISTENER
  //////////////////////////////////

  @Override
  public void onConnected(Bundle bundle) {
    requestLocationUpdates();
  }

  @Override
  public void onLocationChanged(Location location) {
    publishLocation(location);
  }

  @Override
  public void onConnectionSuspended(int errorCode) {
    Logger.info("Connection suspended");
    // Reconnecting leads to onConnected and requestLocationUpdates; if started is still true, that
    // call returns without requesting again.
    apiClient.connect();
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {
    Logger.info("Connection failed: ConnectionResult.getErrorCode() = %s", result.getErrorCode());

    for (LocationSubscription request : (Collection<LocationSubscription>) requests.values()) {
      // Every subscription gets the error with the numeric code in front; finishFulfilledRequests
      // then removes only those at their limit.
      request.sendError(getAppContext(), result.getErrorCode() + " Connection failed.");
    }

    finishFulfilledRequests();
  }
}
