package app.map;

import androidx.core.view.NestedScrollingChild;

import com.google.android.gms.maps.GoogleMap;

/**
 * A view that hosts a map and passes the gestures on the map to its scrolling parent.
 */
public interface NestedScrollHost extends NestedScrollingChild {

    /**
     * Called by MapFragment once its map is ready.
     */
    void setMap(GoogleMap map);
}
