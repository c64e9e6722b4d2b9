/*
 * Hosts a map fragment in a FrameLayout and keeps the coordinate or list to draw until a map and a
 * renderer are both present. Attaching adds a fragment into this view's own id and detaching
 * removes it. setMap, setOffset and setConfig each call render, while setPositionList only stores
 * its list for a later call. Nested scrolling is forwarded to a NestedScrollingChildHelper.
 */
package app.map;

import app.cells.CellHost;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.ResourceAccess;

import com.google.android.gms.maps.GoogleMap;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

import app.content.ContentList;

public abstract class MapContainer extends FrameLayout implements NestedScrollHost, CellHost {
    /**
     * Static, so one random tag is shared by every container in the process.
     */
    private static final String fragmentTag = UUID.randomUUID().toString();
    private double latitude;
    private double longitude;
    private boolean usePositionList;
    private ContentList positionList;
    private JSONObject config;
    private GoogleMap map;
    private final NestedScrollingChildHelper nestedScrollHelper;
    private MapRenderer renderer;
    private boolean interactionEnabled;
    private MapFragment mapFragment;

    public MapContainer(Context context) {
        super(context);
        // The fragment transaction in onAttachedToWindow needs a real id to place the fragment in
        // this view.
        setId(View.generateViewId());
        nestedScrollHelper = new NestedScrollingChildHelper(this);
    }

    public interface MapRenderer {
        void renderPositions(GoogleMap map, ContentList positionList, JSONObject config);
        void renderCenter(GoogleMap map, double latitude, double longitude);
    }

    /**
     * Does nothing until a map is set. List mode needs both a list and a config; otherwise the
     * stored center is drawn, which is 0,0 if setOffset has not been called.
     */
    private void render() {
        if (map == null) {
            return;
        }
        if (usePositionList && config != null) {
            renderer.renderPositions(map, positionList, config);
        } else {
            renderer.renderCenter(map, latitude, longitude);
        }
    }

    @Override
    public void setMap(GoogleMap map) {
        this.map = map;
        // Nested scrolling is switched on only once a map exists.
        setNestedScrollingEnabled(true);
        render();
    }

    @Override
    public void setOffset(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        usePositionList = false;
        // Switching to center mode drops any stored list.
        positionList = null;
        render();
    }

    @Override
    public void setPositionList(ContentList positionList) {
        // Nothing is drawn here; the list is used by the next setConfig or setMap, while setOffset
        // would discard it.
        usePositionList = true;
        this.positionList = positionList;
    }

    public void setRenderer(MapRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast assumes the view's context is a FragmentActivity; any other context throws
        // ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        MapFragment fragment = MapFragment.newInstance();
        // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
        // state, and the fragment gets its reference to this container after the commit is
        // scheduled.
        fragmentManager.beginTransaction().add(getId(), fragment, fragmentTag).commitAllowingStateLoss();
        fragment.setMapContainer(this);
        mapFragment = fragment;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        nestedScrollHelper.onDetachedFromWindow();
        if (mapFragment != null) {
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            mapFragment = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With interaction off, default interception applies and the overlay added by MapComponent
        // handles taps.
        if (!interactionEnabled) {
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts a nested scroll on both axes so a scrolling parent is told of the
                // gesture.
                nestedScrollHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL | ViewCompat.SCROLL_AXIS_HORIZONTAL);
                break;

            default:
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                nestedScrollHelper.stopNestedScroll();
                break;
        }

        // Returning false always leaves the touch stream to the map.
        return false;
    }

    @Override
    public void setConfig(String configString) {
        try {
            // Values starting with "config-" name a resource to read; anything else is parsed as
            // JSON directly. A null string, bad JSON or read failure is logged and the previous
            // config stays.
            if (configString.startsWith("config-")) {
                configString = new ResourceAccess(getContext()).readString(configString);
            }
            config = new JSONObject(configString);
            render();
        } catch (JSONException | NullPointerException | IOException e) {
            Logger.warn("Not able to read config");
        }
    }

    public void setEnableInteraction(boolean interactionEnabled) {
        this.interactionEnabled = interactionEnabled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }
}
