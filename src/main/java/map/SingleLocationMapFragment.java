/*
 * Shows one content item's location as a single pin on a small map, with the item's remaining
 * bound values listed underneath. setup, run from onCreate, resolves the location and icon from
 * the page's bindings and strips those two bindings. onCreateView uses the position for the
 * initial camera and the bindings for the list. onStart requests the map, and onMapReady draws the
 * pin.
 */
package map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.content.Content;
import app.core.FragmentFactory;
import app.core.ScreenMode;
import app.core.ResourceAccess;
import app.resid.IdIds;
import app.resid.LayoutIds;
import app.ui2.PageFragment;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.BindingListAdapter;

public class SingleLocationMapFragment extends PageFragment implements OnMapReadyCallback {

    private Content item = null;
    private LatLng position = null;
    private String iconUrl = null;

    private Binder bindings = null;

    private static final String TAG = "c";

    /**
     * The item comes from the page content, falling back to the action's selection. Any missing
     * piece leaves position null, which later means no initial camera and no pin.
     */
    private void setup() {
        item = getContentObject();
        if (item == null) {
            item = getPageAction().getSelectionContent();
        }
        if (item == null) {
            return;
        }

        if (getPageConfig() == null) {
            return;
        }

        try {
            Binder bindings = new Binder(getPageConfig().getJSONArray("bindings"));
            // Stored before parsing, so a bad location still leaves the list populated, only
            // without a pin.
            this.bindings = bindings;
            String position = bindings.resolveValue(getActivity(), "mappinlocation", item);
            iconUrl = bindings.resolveValue(getActivity(), "mappinicon", item);
            // Removing both after resolving keeps the location and icon out of the bindings handed
            // to BindingListAdapter.
            bindings.removeBinding("mappinicon");
            bindings.removeBinding("mappinlocation");

            // Expects "lat, lng" as read by MapMarker.parsePosition; anything else throws the
            // IllegalArgumentException caught below.
            this.position = MapMarker.parsePosition(position);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse content", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Could not parse position", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup content = (ViewGroup)frame.findViewById(IdIds.secondId);
        View root = inflater.inflate(LayoutIds.thirdId, content, true);

        GoogleMapOptions opts = new GoogleMapOptions();
        opts.compassEnabled(false);
        // Pinch zoom is off while the on-screen zoom buttons are on, and rotation is disabled.
        opts.zoomGesturesEnabled(false);
        opts.zoomControlsEnabled(true);
        opts.mapToolbarEnabled(false);
        opts.rotateGesturesEnabled(false);
        // Starting the camera on the pin at zoom 15 opens the map centred on the item instead of
        // the default world view.
        if (position != null) {
            CameraPosition cameraPos = CameraPosition.fromLatLngZoom(position, 15);
            opts.camera(cameraPos);
        }

        SupportMapFragment mapFragment = SupportMapFragment.newInstance(opts);
        // The tag "mapFragment" must match the lookup in onStart.
        if (getChildFragmentManager().findFragmentByTag("mapFragment") == null) {
            getChildFragmentManager().beginTransaction()
                   .add(IdIds.fourthId, mapFragment, "mapFragment").commit();
        }

        ListView listView = (ListView) root.findViewById(android.R.id.list);
        // Without parsed bindings the list gets no adapter.
        if (bindings != null) {
            BindingListAdapter adapter = new BindingListAdapter(getActivity(), bindings, item);
            listView.setOnItemClickListener(adapter);
            listView.setAdapter(adapter);
        }

        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();

        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().
                findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            return;
        }
        // Requested on every start; onMapReady clears the map first, so repeated starts do not
        // stack pins.
        mapFragment.getMapAsync(this);
    }

    /**
     * Draws a pin only when a position was parsed. If an icon is available, it is decoded from the
     * resource store; on a read failure the pin keeps the default icon.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        map.clear();
        if (position != null) {
            ResourceAccess ra = new ResourceAccess(getActivity());
            MarkerOptions marker = new MarkerOptions();
            marker.position(position);
            if ((iconUrl != null) && (ra.isAvailable(iconUrl))) {
                try (InputStream in = ra.openStream(iconUrl)) {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    marker.icon(BitmapDescriptorFactory.fromBitmap(bmp));
                } catch (IOException ioe) {
                    Log.e(TAG, "Failed to load icon " + iconUrl, ioe);
                }
            }
            map.addMarker(marker);
        }
    }

    /**
     * Builder for this fragment, routed to ScreenMode.DETAIL.
     */
    public static class SingleLocationMapFragmentFactory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public SingleLocationMapFragment createFragment(Action action) {
            return (SingleLocationMapFragment) attachAction(new SingleLocationMapFragment(), action);
        }
    }
}
