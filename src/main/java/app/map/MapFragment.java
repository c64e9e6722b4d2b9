package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that hands its map to the view hosting it once the map is ready.
 */
public class MapFragment extends SupportMapFragment implements OnMapReadyCallback {

    private NestedScrollHost mapContainer;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void setMapContainer(NestedScrollHost mapContainer) {
        this.mapContainer = mapContainer;
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        if (mapContainer != null) {
            mapContainer.setMap(map);
        }
    }
}
