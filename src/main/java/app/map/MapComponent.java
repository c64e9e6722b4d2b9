/*
 * Configures a Google map from a JSON cell definition and draws pins on it, serving as the
 * renderer a MapContainer calls once a map is available. apply binds the component to its
 * container and theme; the container then calls renderCenter for a single coordinate or
 * renderPositions for a list of content items. Every marker placed goes into the shared pins list,
 * which clearPins empties before pins are redrawn and which the click, info window and item action
 * handlers search by position to find the item behind a tapped marker. Center pins post a scene
 * event with their coordinates, and a dragged pin is rebuilt where it is dropped.
 */
package app.map;

import app.cells.LayoutConfig;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import app.core.Theme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

import taltetro.binding.BindingResolver;

import permissions.PermissionDeniedListener;

import app.logging.Logger;

import app.content.Content;
import app.content.ContentList;

import app.resid.LayoutIds;

/** Map with pins */
public class MapComponent extends LayoutConfig implements MapContainer.MapRenderer {
    private static final String TAG = "b";

    private Context context;

    private MapContainer mapView;
    /**
     * Holds Marker objects in insertion order. Pins added from data carry their item as the tag.
     */
    private ArrayList pins = new ArrayList<>();
    /**
     * Theme color name taken from arguments.theme.pincolor; it stays null when missing, and data
     * pins then fall back to red inside PinBitmapFactory.
     */
    private String pinColor;
    /**
     * Set only by apply, and both pinHue and data pins read it, so apply must run before any
     * render call.
     */
    private Theme theme;
    private boolean draggablePin;
    /**
     * Camera zoom used by moveCamera, clamped to the range 1 to 20.
     */
    private float zoom;
    private boolean showPin;
    private boolean interactionEnabled;
    /**
     * The transparent overlay last added by setupMapClicks, kept so a repeat call can remove it
     * instead of stacking another one.
     */
    private View catchAllOverlay;

    public MapComponent(Context context, JSONObject arguments) {
        super(context, arguments);
        // Default 17, then clamped: 25 becomes 20 and 0 becomes 1.
        zoom = arguments.optInt("zoomlevel", 17);
        if (zoom > 20) {
            zoom = 20;
        } else if (zoom < 1) {
            zoom = 1;
        }
        showPin = arguments.optBoolean("displaypin", false);
        try {
            // getJSONObject and getString throw when "theme" or its "pincolor" key is absent,
            // leaving pinColor null.
            pinColor = arguments.getJSONObject("theme").getString("pincolor");
        } catch (JSONException e) {
            Log.i(TAG, "No pin color specified");
        }
        draggablePin = arguments.optBoolean("dragablepin", false);
        interactionEnabled = arguments.optBoolean("enableinteraction", false);

        this.context = context;
    }

    /**
     * Markers are removed from the map before the list is emptied; clearing only the list would
     * leave them drawn with no way to reach them.
     */
    private void clearPins() {
        for (Object o : pins) {
            Marker m = (Marker) o;
            m.remove();
        }
        pins.clear();
    }

    /**
     * Builds the pin event payload with "lat" and "lon" keys. JSONObject.put rejects NaN and
     * infinite doubles, in which case this returns null and addPin posts nothing.
     */
    private String pinEventJson(LatLng position) {
        JSONObject eventObject = new JSONObject();
        try {
            eventObject.put("lat", position.latitude);
            eventObject.put("lon", position.longitude);
            return eventObject.toString();
        } catch (JSONException e) {
            Log.e(TAG, "Could not create pin event", e);
        }
        return null;
    }

    /**
     * With bindings, the value comes from the Binder for this item; without them, the field named
     * by name is read straight from the item.
     */
    private String resolveValue(String name, Binder binder, Content content) {
        if (binder != null) {
            return binder.resolveValue(context, name, content);
        } else {
            return content.optString(name);
        }
    }

    /**
     * Finds every pin whose position equals the tapped marker's and runs arguments.itemaction with
     * that pin's tagged item. The loop does not stop at the first match, so pins sharing a
     * coordinate each run the action; a missing itemaction is logged and nothing runs.
     */
    private void runItemAction(Marker marker, JSONObject arguments, ContentList items) {
        LatLng markerPosition = marker.getPosition();
        for (int i = 0; i < pins.size(); i++) {
            if (markerPosition.equals(((Marker) pins.get(i)).getPosition())) {
                try {
                    JSONObject itemAction = arguments.getJSONObject("itemaction");
                    Content item = (Content) ((Marker) pins.get(i)).getTag();
                    new Action.ActionBuilder().fromJson(context, itemAction, item, true).execute(context);
                } catch (JSONException e) {
                    Log.e(TAG, "Could not read itemaction");
                }
            }
        }
    }

    /**
     * Reduces the theme color to its hue, the only input defaultMarker accepts; colorToHSV yields
     * a hue in 0 to 360, and saturation and brightness are dropped, so pure red and dark red both
     * give hue 0.
     */
    private float pinHue() {
        int color = theme.getColor(pinColor);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[0];
    }

    /**
     * Gives each tapped pin a custom window when arguments.layout.cell resolves to a cell type
     * other than "default". The pin is found by position and its tagged item is used both to
     * resolve the cell type and to bind the cell view.
     */
    private void applyInfoWindow(GoogleMap view, ContentList items, JSONObject arguments, Binder binder) {
        view.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Find item
                LatLng markerPosition = marker.getPosition();
                for (int i = 0; i < pins.size(); i++) {
                    if (markerPosition.equals(((Marker) pins.get(i)).getPosition())) {
                        try {
                            JSONObject layout = arguments.getJSONObject("layout");
                            String cellType = BindingResolver.resolveTextSource(context, layout.optString("cell"), (Content) ((Marker) pins.get(i)).getTag());
                            // Returning null here makes the map ask getInfoContents, which also
                            // returns null, so the map draws its standard title and snippet
                            // window.
                            if (cellType.equals("default")) {
                                return null;
                            } else {
                                FrameLayout tmp = new FrameLayout(context);
                                // The wrap-content frame is passed to the registry as the parent
                                // for the new cell view.
                                tmp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                return ViewRegistry.getInstance().createCellView(context, tmp, cellType, LayoutIds.firstId, binder, (Content) ((Marker) pins.get(i)).getTag(), null);
                            }
                        } catch (JSONException e) {
                            // A missing "layout" object is logged and the loop goes on, ending
                            // with null and the standard window.
                            Logger.error(e, "Could not read cell");
                        }
                    }
                }
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
    }

    /**
     * Installs a click listener that swallows marker taps; renderPositions later replaces it with
     * its own. When interaction is disabled, a transparent overlay covering the whole container
     * takes touches and forwards clicks to the container itself.
     */
    private void setupMapClicks(GoogleMap view) {
        view.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true suppresses the map's default reaction of centering the camera and
                // opening the info window.
                return true;
            }
        });

        if (!interactionEnabled) {
            // Put a transparent "catch all" view on top of the map with a listener to keep it clickable.
            final View catchAllView = new View(context);
            // A transparent background keeps the map visible while this view still receives
            // touches.
            catchAllView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            catchAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapView.performClick();
                }
            });
            // Render calls repeat this setup, so the previous overlay is removed to keep exactly
            // one.
            if (catchAllOverlay != null) {
                mapView.removeView(catchAllOverlay);
            }
            catchAllOverlay = catchAllView;
            mapView.addView(catchAllView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void moveCamera(GoogleMap view, LatLng position) {
        // Jumps without animation to the position at the clamped zoom.
        view.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
    }

    /**
     * Adds a default marker tinted with the theme hue, records it in pins and reports its position
     * as an event. Because onMarkerDragEnd calls back into this method, each drop also posts a new
     * event with the dropped coordinates.
     */
    private void addPin(GoogleMap view, LatLng position) {
        MarkerOptions options = new MarkerOptions();
        options.position(position);
        options.icon(BitmapDescriptorFactory.defaultMarker(pinHue()));
        Marker marker = view.addMarker(options);
        marker.setDraggable(draggablePin);
        pins.add(marker);

        // Each added pin replaces the listener. A dropped pin is replaced by a new pin at its end
        // position.
        view.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                LatLng dropPosition = marker.getPosition();
                // Dropping the marker from pins before addPin re-adds one keeps a single list
                // entry per visible pin.
                pins.remove(marker);
                marker.remove();
                addPin(view, dropPosition);
            }
        });

        if (getLayoutName() != null) {
            String eventJson = pinEventJson(position);
            if (eventJson != null) {
                // For a layout named "shop" the topic becomes "event:view/shop/pin".
                String topic = "event:view/" + getLayoutName() + "/pin";
                Event event = new Event(EventScope.SCENE, topic, eventJson, true);
                EventBusManager.Companion.postEvent(context, event);
                Log.d(TAG, "Pin moved: " + event);
            }
        } else {
            Log.w(TAG, "Could not notify pin changed for " + getLayoutName());
        }
    }

    /**
     * Places one marker for a content item and adds its position to the camera bounds. The
     * coordinate is split at the first comma and each half parsed as a double, so "59.33, 18.06"
     * gives 59.33 and 18.06, since parseDouble trims spaces. A value with no comma, or one like
     * "1,2,3" whose second half does not parse, is logged and the item gets no pin.
     */
    private void addPinFromData(GoogleMap view, final Binder binder, LatLngBounds.Builder bounds, Content item, PinBitmapFactory bitmapFactory) {
        MarkerOptions options = new MarkerOptions();
        String coordinateValue = resolveValue("pincoordinate", binder, item);
        if (coordinateValue != null && coordinateValue.contains(",")) {
            int commaIndex = coordinateValue.indexOf(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(coordinateValue.substring(0, commaIndex));
                lng = Double.parseDouble(coordinateValue.substring(commaIndex + 1, coordinateValue.length()));
            } catch (NumberFormatException e) {
                Log.e(TAG, "Could not resolve position");
                return;
            }

            options.position(new LatLng(lat, lng));
            options.title(resolveValue("title", binder, item));
            options.snippet(resolveValue("subtitle", binder, item));

            String iconName = resolveValue("pinicon", binder, item);
            // With no icon name, the pin is the theme-colored drawable with its title; otherwise
            // the named icon resource is drawn under the title.
            if (TextUtils.isEmpty(iconName)) {
                String label = resolveValue("pintitle", binder, item);
                Bitmap markerBitmap = bitmapFactory.createPinWithTitleAndColor(context, label, theme, pinColor);
                options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            } else {
                String label = resolveValue("pintitle", binder, item);
                Bitmap markerBitmap = bitmapFactory.createPinWithTitleAndIcon(context, label, theme, iconName);
                options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
            }
            Marker marker = view.addMarker(options);
            // The tag lets the info window and item actions recover the content behind the marker.
            marker.setTag(item);
            bounds.include(marker.getPosition());
            pins.add(marker);
        } else {
            Log.w(TAG, "Could not resolve position");
        }
    }

    @Override
    public void renderPositions(final GoogleMap view, final ContentList items, final JSONObject arguments) {
        Binder binder = null;
        JSONArray bindings = arguments.optJSONArray("itembindings");
        if (bindings != null) {
            binder = new Binder(bindings);
        }

        // Scroll gestures stay off in both render modes, so the camera moves only through the
        // calls below.
        view.getUiSettings().setScrollGesturesEnabled(false);

        // Sets up the overlay; the marker click listener it installs is replaced further down.
        setupMapClicks(view);

        LatLngBounds.Builder bounds = LatLngBounds.builder();
        // Clearing first keeps a re-render from leaving the previous pass's markers on the map.
        clearPins();

        // One factory per pass, so items sharing an icon name reuse the scaled bitmap in its
        // cache.
        PinBitmapFactory bitmapFactory = new PinBitmapFactory(context);
        for (int i = 0; i < items.size(); i++) {
            addPinFromData(view, binder, bounds, items.get(i), bitmapFactory);
        }

        String focusOn = arguments.optString("focuson");
        // The camera frames all pins only when there are at least two and focuson is empty or
        // "allpins". The padding is a fifth of the container's shorter side: a 1000 by 500 pixel
        // view gives 100 pixels.
        if (pins.size() > 1 && (TextUtils.isEmpty(focusOn) || focusOn.equals("allpins"))) {
            int margin = Math.min(mapView.getWidth(), mapView.getHeight()) / 5; // 20%
            final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds.build(), margin);
            // If the camera cannot be moved yet, retry once the map has loaded.
            try {
                // A bounds update with padding throws while the map has not been laid out yet.
                view.animateCamera(update);
            } catch (Exception e) {
                view.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        view.animateCamera(update);
                    }
                });
            }
        } else if (pins.size() > 0) {
            // A single pin, or any other focuson value, centers on the last pin added.
            moveCamera(view, ((Marker)pins.get(pins.size() - 1)).getPosition());
        }

        boolean hasInfoWindow = arguments.has("layout");
        if (hasInfoWindow) {
            applyInfoWindow(view, items, arguments, binder);
        }

        // With a layout, a tap toggles the info window; without one, it runs the item action
        // directly. Returning true keeps the map's default behavior out.
        view.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (hasInfoWindow) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    } else {
                        marker.showInfoWindow();
                    }
                } else {
                    runItemAction(marker, arguments, items);
                }
                return true;
            }
        });
        if (hasInfoWindow) {
            view.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // With an info window, the action runs on a tap on the window rather than on
                    // the marker.
                    runItemAction(marker, arguments, items);
                }
            });
        }

        if (arguments.optBoolean("showuserlocation", false)) {
            // Dexter asks for fine location; only when it is granted are the my-location layer and
            // its button turned on.
            Dexter.withContext(context)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionDeniedListener(context, Manifest.permission.ACCESS_FINE_LOCATION) {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            view.setMyLocationEnabled(true);
                            view.getUiSettings().setMyLocationButtonEnabled(true);
                        }
                    })
                    .check();
        }
    }

    @Override
    public void renderCenter(GoogleMap map, double latitude, double longitude) {
        LatLng position = new LatLng(latitude, longitude);
        map.getUiSettings().setScrollGesturesEnabled(false);

        moveCamera(map, position);
        setupMapClicks(map);

        if (showPin) {
            clearPins();
            addPin(map, position);
        }
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);
        if (view instanceof MapContainer == false) {
            throw new RuntimeException("Trying to apply " + this.getClass().getSimpleName() + " to " + view.getClass().getSimpleName());
        }
        mapView = (MapContainer) view;
        mapView.setRenderer(this);
        mapView.setEnableInteraction(interactionEnabled);
        this.theme = theme;
    }
}
