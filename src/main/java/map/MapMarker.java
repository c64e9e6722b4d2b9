/*
 * Turns content items into map pins by resolving pinlocation, pinicon, pintitle and pinsubtitle
 * through a Binder, and builds the MarkerOptions the fragments draw. A pin's icon comes from the
 * resource store when available; otherwise it is a default marker tinted with a fallback hue, and
 * that descriptor is shared through a static weak cache. markerId links a drawn pin back to this
 * object once it has been added to a map.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.content.Content;
import app.content.ContentList;
import app.core.ResourceAccess;

import se.lanteno.taltetro.Binder;

public class MapMarker {

    private static final String TAG = "b";
    private final LatLng position;
    private final Content item;
    private final String iconUrl;
    private final String title;
    private final String subtitle;
    private String markerId = null;

    /**
     * Keyed by hue as a Float. The values are WeakReferences, so the cache itself does not keep a
     * descriptor alive; a collected one is simply built again.
     */
    private static final Map iconCache = new HashMap();

    public MapMarker(Context context, Content item, Binder bindings) {
        // Parsed first, so an item without a usable location throws before any other field is
        // resolved.
        position = MapMarker.parsePosition(bindings.resolveValue(context, "pinlocation", item));
        iconUrl = bindings.resolveValue(context, "pinicon", item);
        title = bindings.resolveValue(context, "pintitle", item);
        subtitle = bindings.resolveValue(context, "pinsubtitle", item);
        this.item = item;
    }

    /**
     * Returns one marker per item that has a parseable location; the others are logged and
     * skipped, so the list can be shorter than the input or even empty. A NumberFormatException
     * from a bad number is an IllegalArgumentException and is skipped the same way.
     */
    public static List createMarkers(Context context, ContentList contentList, Binder bindings) {
        List<MapMarker> markers = new ArrayList<MapMarker>();
        for (int i = 0; i < contentList.size(); i++) {
            Content item = contentList.get(i);
            try {
                MapMarker marker = new MapMarker(context, item, bindings);
                markers.add(marker);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Failed to create map marker", e);
            }
        }
        return markers;
    }

    /**
     * Example: " 59.33 , 18.06" loses its spaces, splits into two parts and gives latitude 59.33
     * and longitude 18.06, both parsed as floats. Null, "1,2,3" or a single number throw
     * IllegalArgumentException, so the result is never null.
     */
    public static LatLng parsePosition(String latlng) {
        if (latlng != null) {
            String[] coords = latlng.replace(" ", "").split(",");
            if (coords.length == 2) {
                float latitude = Float.parseFloat(coords[0]);
                float longitude = Float.parseFloat(coords[1]);
                return new LatLng(latitude, longitude);
            }
        }
        throw new IllegalArgumentException("Could not parse " + latlng);
    }

    public MarkerOptions toMarkerOptions(ResourceAccess ra, Float hueFallback) {
        MarkerOptions options = new MarkerOptions();
        options.position(getPosition());
        options.title(getTitle());
        options.snippet(getSubtitle());
        // Order of choice: an available icon from ra, then a default marker tinted with
        // hueFallback; with neither, no icon is set.
        if ((getIconUrl() != null) && (ra.isAvailable(getIconUrl()))) {
            options.icon(loadIcon(ra));
        } else if (hueFallback != null) {
            WeakReference cached = (WeakReference) iconCache.get(hueFallback);
            BitmapDescriptor icon = (cached == null) ? null : (BitmapDescriptor) cached.get();
            if (icon == null) {
                icon = BitmapDescriptorFactory.defaultMarker(hueFallback);
                iconCache.put(hueFallback, new WeakReference(icon));
                options.icon(icon);
            } else {
                options.icon(icon);
            }
        }
        return options;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMarkerId() {
        return markerId;
    }

    public Content getItem() {
        return item;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns null for a missing, empty or unavailable icon reference, or when reading fails. The
     * stream is closed even if decoding throws.
     */
    public BitmapDescriptor loadIcon(ResourceAccess ra) {
        if (getIconUrl() == null) {
            return null;
        }
        if(getIconUrl().length() > 0 && ra.isAvailable(getIconUrl())) {
            try {
                InputStream in = ra.openStream(getIconUrl());
                try {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    return BitmapDescriptorFactory.fromBitmap(bmp);
                } finally {
                    in.close();
                }
            } catch (IOException ioe) {
                Log.e(TAG, "Failed to load icon " + getIconUrl(), ioe);
            }
        }
        return null;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    @Override
    public String toString() {
        return getTitle() + " " + getSubtitle() + " " + getPosition() + " " + getIconUrl() + " " + getItem();
    }
}
