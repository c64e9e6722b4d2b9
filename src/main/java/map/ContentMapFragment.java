/*
 * Shows page content as pins on a Google map, together with an optional selected item and optional
 * extra locations read from a JSON file. loadContent rebuilds the marker lists, the selection
 * marker and the combined bounds from the page config, then reloadMap asks the child map fragment
 * for the map. onMapReady and onStart both clear the map and redraw the three groups, and
 * moveCamera fits the view to them. The fields written during loading are read later by the map
 * callbacks. A marker's stored id is what ties an info-window click back to its content item.
 */
package map;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.content.ArrayContentSource;
import app.content.Content;
import app.content.ContentList;
import app.core.ConfigValue;
import app.core.FragmentFactory;
import app.core.ScreenMode;
import app.core.ResourceAccess;
import app.resid.IdIds;
import app.resid.LayoutIds;
import app.ui2.PageFragment;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;

public class ContentMapFragment extends PageFragment implements GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

    private static final String TAG = "a";
    private GoogleMap map;
    private ContentList contentItems = null;
    private Binder itemBindings = null;
    /**
     * Raw lists of MapMarker. markers comes from the page content and additionalMarkers from the
     * additionallocations file; each is null when nothing was loaded for it.
     */
    private List markers = null;
    private List additionalMarkers = null;
    private LatLngBounds bounds = null;
    private Binder bindings;
    private String detailAction = null;
    private String detailParameter = null;
    private boolean forwardContent;
    private boolean showUserPosition;
    private MapMarker selectedMarker;
    /**
     * Hue for additional-location pins that have no available icon; kept within 0..330 with a
     * default of 210.
     */
    private float markerHue;

    private void loadContent() {
        // getValue rebuilds the loaded state and returns nothing, setValue redraws through
        // reloadMap, and onActivate wipes whatever is already drawn.
        loadInBackground(new ConfigValue() {

            @Override
            public Void getValue() {
                // Runs before the page check, so additionalMarkers is ready when the bounds below
                // include it.
                parseAdditionalLocations();

                contentItems = getItems();
                JSONObject page = getPageConfig();
                if (page != null) {
                    showUserPosition = page.optBoolean("showuserposition", false);
                    detailAction = page.optString("detailaction");
                    detailParameter = page.optString("detailparameter");
                    forwardContent = page.optBoolean("forwardcontent", false);
                    // A freshly constructed Binder is never null, so only contentItems decides
                    // whether page markers are rebuilt. When contentItems is null, markers keeps
                    // its earlier value.
                    itemBindings = new Binder(page.optJSONArray("itembindings"));
                    if (itemBindings != null && contentItems != null) {
                        markers = MapMarker.createMarkers(getActivity(), contentItems, itemBindings);
                    }

                    // Selection, page and additional positions all feed one builder. For example,
                    // pins at latitudes 10, 20 and 30 give bounds spanning latitude 10 to 30.
                    LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                    selectedMarker = parseSelectionMarker(page);

                    if (selectedMarker != null) {
                        boundsBuilder.include(selectedMarker.getPosition());
                    }

                    if (markers != null) {
                        Iterator it = markers.iterator();
                        while (it.hasNext()) {
                            MapMarker marker = (MapMarker)it.next();
                            if (marker.getPosition() != null) {
                                boundsBuilder.include(marker.getPosition());
                            }
                        }
                    }
                    if (additionalMarkers != null) {
                        Iterator it = additionalMarkers.iterator();
                        while (it.hasNext()) {
                            MapMarker marker = (MapMarker)it.next();
                            if (marker.getPosition() != null) {
                                boundsBuilder.include(marker.getPosition());
                            }
                        }
                    }
                    try {
                        bounds = boundsBuilder.build();
                    } catch (IllegalStateException ise) {
                        //Bounds with no markers.
                        bounds = null;
                    }
                }
                return null;
            }

            @Override
            public void setValue(Object obj) {
                reloadMap();
            }

            @Override
            public void onActivate() {
                super.onActivate();
                clearMap();
            }
        });

    }

    /**
     * Builds the highlighted marker for the page's selection content from the page's "bindings"
     * array and keeps those bindings in the field. Returns null when either is missing or when the
     * selection has no parseable location.
     */
    private MapMarker parseSelectionMarker(JSONObject page) {

        JSONArray values = page.optJSONArray("bindings");
        Content selectionContent = getPageAction().getSelectionContent();
        if (values == null || selectionContent == null) {
            return null;
        }

        bindings = new Binder(values);

        try {
            return new MapMarker(getActivity(), selectionContent, bindings);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Could not parse selection marker", e);
            return null;
        }
    }

    /**
     * Fills additionalMarkers from the JSON file named in additionallocations.content.
     * additionalMarkers is reset first, so any failure, including a missing key, ends with a log
     * line and no additional markers.
     */
    private void parseAdditionalLocations() {
        if (getPageConfig() == null) {
            return;
        }

        additionalMarkers = null;
        JSONObject additionalLocations = getPageConfig().optJSONObject("additionallocations");
        if (additionalLocations != null) {
            try {
                // Out-of-range hues fall back to the default: 400 and -5 both become 210, while
                // 120 stays 120.
                markerHue = (float) additionalLocations.optDouble("hue", 210.0);
                if (markerHue < 0 || markerHue > 330) {
                    markerHue = 210;
                }

                String uri = additionalLocations.getString("content");
                // Only references ending in .json are read; any other value leaves no additional
                // markers.
                if (!TextUtils.isEmpty(uri) && uri.endsWith(".json")) {
                    String content = getTriggerStore().readString(uri);
                    JSONArray jsonItems;
                    try {
                       // The file may be an object holding the array under itemcontentkey (default
                       // "items"), or a bare array. The JSONException from the object parse routes
                       // to the array parse.
                       jsonItems = new JSONObject(content).optJSONArray(additionalLocations.optString("itemcontentkey", "items"));
                    } catch (JSONException e) {
                        jsonItems = new JSONArray(content);
                    }
                    Binder itemBindings = null;
                    ArrayContentSource items = null;
                    // If the object has no array under that key, itemBindings stays null and no
                    // markers are made.
                    if (jsonItems != null) {
                        itemBindings = new Binder(additionalLocations.getJSONArray("itembindings"));
                        items = new ArrayContentSource(jsonItems);
                    }

                    if (itemBindings != null) {
                        additionalMarkers = MapMarker.createMarkers(getActivity(), items, itemBindings);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not load static content");
            }
        }
    }

    /**
     * Asks the child fragment tagged "map" for its map, and onMapReady then draws the loaded
     * markers. If that child is not attached, only a warning is logged.
     */
    private void reloadMap() {
        // Request the map once the content has been loaded
        SupportMapFragment frag = (SupportMapFragment)getChildFragmentManager().
                findFragmentByTag("map");
        if (frag != null) {
            frag.getMapAsync(this);
        } else {
            Log.w(TAG, "Can not reload map before content is loaded");
        }
    }

    /**
     * Frames the loaded markers. A single target is shown at zoom 15, several targets are fitted
     * to the bounds, and a world view at zoom 1 is the last resort. animate chooses between a
     * smooth move and a jump.
     */
    private void moveCamera(boolean animate) {
        if (map == null) {
            Log.e(TAG, "Can not reset null map.");
            return;
        }

        if ((markers == null) && (selectedMarker == null)) {
            return;
        }

        CameraUpdate cameraUpdate;
        // Example: one page marker and no selection centres on that marker even when additional
        // locations exist. Two page markers, or one plus a selection, use the bounds with 128 px
        // padding.
        if (((markers != null) && (markers.size() == 1) && (selectedMarker == null)) ||
                ((markers == null) && (selectedMarker != null))) {
            MapMarker marker = selectedMarker == null ? (MapMarker) markers.get(0) : selectedMarker;
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15);
        } else if (bounds != null){
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 128);
        } else {
            // Reached, for example, when the page list produced no markers and nothing else had a
            // position.
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 1.0f);
        }

        // A bounds update can throw IllegalStateException before the map has been laid out; the
        // error is logged and the camera stays where it is.
        try {
            if (animate) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        } catch (IllegalStateException ise) {
            Log.e(TAG, "Could not move camera", ise);
        }
    }

    /**
     * With a null hue, markers whose icon is unavailable get no icon option. The id read back is
     * stored on the MapMarker so the click listener in onStart can match it.
     */
    private void addMarkers(GoogleMap map, List<MapMarker> markers, Float hue) {
        ResourceAccess ra = new ResourceAccess(getActivity(), pageId);
        // A null list draws nothing, so groups that were never loaded are skipped.
        if (markers != null) {
            for (MapMarker marker : markers) {
                Marker googleMarker = map.addMarker(marker.toMarkerOptions(ra, hue));
                marker.setMarkerId(googleMarker.getId());
            }
        }
    }

    private void clearMap() {
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Caches the map for moveCamera and onStart, then draws three groups: page markers with their
     * own icons only, the selection with hue 240, and additional locations with markerHue. Finally
     * it animates to frame them. Clearing first keeps repeated reloads from stacking duplicate
     * pins.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        map.clear();
        map.setMyLocationEnabled(showUserPosition);
        ResourceAccess ra = new ResourceAccess(getActivity(), pageId);
        addMarkers(map, markers, null);
        if (selectedMarker != null) {
            MapMarker marker = selectedMarker;
            Marker selectionMarker = map.addMarker(marker.toMarkerOptions(ra, 240f));
            selectedMarker.setMarkerId(selectionMarker.getId());
        }
        addMarkers(map, additionalMarkers, markerHue);

        moveCamera(true);
    }

    @Override
    protected boolean isProgressHidden() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Inflates the camera-reset control into the container under IdIds.secondId; tapping it
        // reframes the markers with animation.
        ImageView cameraButton = (ImageView) inflater.inflate(
                LayoutIds.secondId,
                root.findViewById(IdIds.secondId),
                true).findViewById(IdIds.firstId);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveCamera(true);
            }
        });

        GoogleMapOptions opts = new GoogleMapOptions();
        opts.compassEnabled(false);
        opts.zoomControlsEnabled(false);
        opts.mapToolbarEnabled(false);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance(opts);

        // After recreation the manager already holds the restored "map" child, so no second one is
        // added and the freshly built mapFragment goes unused.
        if (getChildFragmentManager().findFragmentByTag("map") == null) {
            getChildFragmentManager().beginTransaction()
                    .add(IdIds.fourthId, mapFragment, "map").commit();
        }
        // Content loads on every view creation and again in onMessagesChanged, so the markers are
        // rebuilt from current page data.
        loadContent();
        return root;
    }

    @Override
    public void onMessagesChanged(String msg) {
        super.onMessagesChanged(msg);
        loadContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // map stays null until onMapReady has run.
        if (map == null) {
            Log.e(TAG, "Unable to add markers to null map");
            return;
        }
        // Redraws the same three groups as onMapReady, so the pins reappear when the fragment
        // starts again with a cached map. The camera listener set here frames them on the next
        // camera change.
        map.clear();
        map.setMyLocationEnabled(showUserPosition);
        map.setOnCameraChangeListener(this);
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker googleMarker) {
                // Only page markers are searched, so the info windows of the selection and
                // additional pins open nothing.
                if (markers == null) {
                    return;
                }
                for (MapMarker marker : (List<MapMarker>) markers) {
                    if (googleMarker.getId().equals(marker.getMarkerId())) {
                        showMarkerDetail(marker);
                        break;
                    }
                }
            }
        });

        addMarkers(map, markers, null);
        if (selectedMarker != null) {
            Marker selectionMarker = map.addMarker(selectedMarker.toMarkerOptions(
                    new ResourceAccess(getActivity(), pageId), 240f));
            selectedMarker.setMarkerId(selectionMarker.getId());
        }
        addMarkers(map, additionalMarkers, markerHue);
    }

    /**
     * Opens the configured detail action for the item behind a tapped pin. The item is passed as
     * the selection and this page's action as the next one; with forwardcontent set, the whole
     * content list goes along.
     */
    private void showMarkerDetail(MapMarker marker) {
        Content content = marker.getItem();
        Action.ActionBuilder actionBuilder = new Action.ActionBuilder();
        if (forwardContent) {
            actionBuilder.setContentList(contentItems);
        }
        actionBuilder.setAction(getActivity(), detailAction, content)
                .setParameter(getActivity(), detailParameter, content)
                .setNextAction(getPageAction())
                .setSelectionContent(content)
                .execute(getActivity());
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (map == null) {
            Log.e(TAG, "Unable to update with null map");
            return;
        }

        // Null goes to the same setOnCameraChangeListener that onStart handed this to, so this repositioning happens once per
        // onStart call.
        moveCamera(false);
        map.setOnCameraChangeListener(null);
    }

    public static class ContentMapFragmentFactory implements FragmentFactory {

        @Override
        public Fragment createFragment(Action action) {
            return attachAction(new ContentMapFragment(), action);
        }

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }
    }
}
