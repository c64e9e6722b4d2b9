/*
 * Shows a page of room bookings, with one swipeable list per room and the current room's name in a
 * header. onResume starts a backend GET built from the page config's "path" and "backend" until a
 * load has succeeded. bookingReceiver parses the reply, collects room names and calls
 * populatePages. populatePages builds shared "HH:mm" labels from openStart, openEnd and
 * stepInterval and gives each room a ListView backed by BookingAdapter inside the ViewPager. The
 * receiver is registered in onStart and unregistered in onStop, the menu button opens a room
 * chooser that jumps the pager, and the add action receives the whole bookings JSON.
 */
package booking;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.core.FragmentFactory;
import app.core.LayoutIds;
import app.core.MenuIds;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ViewIds;
import app.network.ResponseType;
import app.ui2.PageFragment;
import app.util.JsonUtils;

import taltetro.backend.BackendReceiver;
import taltetro.backend.TaltetroRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;

public class RoomBookingFragment extends PageFragment {
    private static final String TAG = "b";
    private LinearLayout headerBar;
    private ProgressBar progressBar;
    private TextView title;
    private TextView message;
    private ViewPager roomsPager;
    /**
     * Whole response object, holding openStart, openEnd, stepInterval and the "rooms" array.
     */
    private JSONObject bookings;
    private JSONArray rooms;
    /**
     * One name per room, in the same order as rooms; pager pages and context menu item ids both
     * index into it.
     */
    private List titles = new ArrayList();
    /**
     * Set only after a reply that has a rooms array, so onResume fetches again after errors or a
     * reply without rooms.
     */
    private boolean loaded = false;
    BackendReceiver bookingReceiver = new BackendReceiver() {
        @Override
        public void onError(String error) {
            Log.e(RoomBookingFragment.logTag(), "Could not connect to backend.");
            RoomBookingFragment.this.hideProgressBar();
            RoomBookingFragment.this.showMessageView("No bookings to display");
        }

        @Override
        public void onSuccess(int status, String body) {
            if (status >= 200 && status < 300) {
                try {
                    // A null body becomes an empty object, which has no "rooms" and so takes the
                    // "No bookings" branch.
                    RoomBookingFragment.this.bookings = body != null ? new JSONObject(body) : new JSONObject();
                    RoomBookingFragment.this.rooms = JsonUtils.getJsonArrayByPath(RoomBookingFragment.this.bookings, "rooms");
                    if (RoomBookingFragment.this.rooms != null) {
                        for (int i = 0; i < RoomBookingFragment.this.rooms.length(); i++) {
                            // Rooms without a name get their index, for example "Room 0".
                            RoomBookingFragment.this.titles.add(RoomBookingFragment.this.rooms.getJSONObject(i).optString("name", "Room " + i));
                        }
                        RoomBookingFragment.this.loaded = true;
                        RoomBookingFragment.this.populatePages();
                        if (!RoomBookingFragment.this.titles.isEmpty()) {
                            // Shows the name for whichever page the pager is on once the pages
                            // exist.
                            RoomBookingFragment.this.showRoomTitle(RoomBookingFragment.this.roomsPager.getCurrentItem());
                        }
                    } else {
                        Log.w(RoomBookingFragment.logTag(), "No array found at " + RoomBookingFragment.this.getItemContentKey());
                        RoomBookingFragment.this.showMessageView("No bookings to display");
                    }
                } catch (JSONException jsone) {
                    Log.e(RoomBookingFragment.logTag(), "Could not read result as json array", jsone);
                    RoomBookingFragment.this.showMessageView("No bookings to display");
                }
            } else {
                Log.e(RoomBookingFragment.logTag(), "Unexpected status code: " + status);
                RoomBookingFragment.this.showMessageView("Could not fetch bookings");
            }
            // Every status path ends here: the progress bar is hidden and the pager shown, even
            // when only a message is displayed.
            RoomBookingFragment.this.hideProgressBar();
            RoomBookingFragment.this.roomsPager.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Opens in DETAIL mode; the action is attached to the new fragment through PageFragment.
     */
    public static class Factory implements FragmentFactory {
        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public RoomBookingFragment createFragment(Action action) {
            return (RoomBookingFragment) PageFragment.attachAction(new RoomBookingFragment(), action);
        }
    }

    static String logTag() {
        return TAG;
    }

    private void showMessageView(String text) {
        this.message.setVisibility(View.VISIBLE);
        this.message.setText(text);
    }

    /**
     * Labels run from openStart up to but excluding openEnd: "08:00", "10:00" and step 1800 give
     * 08:00, 08:30, 09:00 and 09:30. A missing key or bad format is logged and returns the labels
     * built so far, which is none when parsing fails before the loop.
     */
    private List buildTimeSlots(int step) {
        if (this.bookings == null) {
            return new ArrayList();
        }
        List slots = new ArrayList();
        try {
            String startTime = this.bookings.getString("openStart");
            String endTime = this.bookings.getString("openEnd");
            int start = (Integer.parseInt(startTime.substring(0, 2)) * 3600) + (Integer.parseInt(startTime.substring(3, 5)) * 60);
            int end = (Integer.parseInt(endTime.substring(0, 2)) * 3600) + (Integer.parseInt(endTime.substring(3, 5)) * 60);
            for (int i = start; i < end; i += step) {
                slots.add(String.format("%02d", Integer.valueOf(i / 3600)) + ":" + String.format("%02d", Integer.valueOf((i % 3600) / 60)));
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse content.", e);
        }
        return slots;
    }

    private String getConfigString(String key) {
        JSONObject config = getPageConfig();
        // optString with a null default returns null for a missing key, which callers treat as
        // "not configured".
        String value = config != null ? config.optString(key, (String) null) : null;
        if (value == null) {
            Log.w(TAG, "No " + key + " in configuration");
        }
        return value;
    }

    private void hideProgressBar() {
        this.progressBar.setVisibility(View.GONE);
    }

    /**
     * Nothing is requested unless both keys are configured. The reply comes back through
     * bookingReceiver's action, which onStart registers before onResume runs.
     */
    private void loadBookings() {
        String path = getConfigString("path");
        String backend = getConfigString("backend");
        if (path != null && backend != null) {
            this.message.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
            TaltetroRequests.get(getActivity(), path, this.bookingReceiver.getAction(), backend, ResponseType.STRING);
        }
    }

    private void showRoomTitle(int index) {
        // index must be below titles.size().
        this.title.setText((CharSequence) this.titles.get(index));
    }

    private void populatePages() {
        if (this.rooms == null) {
            return;
        }
        // A missing or zero stepInterval leaves the pager without an adapter, so no pages are
        // shown.
        int stepInterval = this.bookings.optInt("stepInterval", 0);
        if (stepInterval == 0) {
            return;
        }
        List bookingSlots = buildTimeSlots(stepInterval);
        List<ListView> roomsList = new ArrayList<>();
        for (int i = 0; i < this.rooms.length(); i++) {
            ListView list = new ListView(getActivity());
            list.setDivider(null);
            // Every room gets its own adapter, and all of them share one label list and the page
            // config.
            list.setAdapter(new BookingAdapter(getActivity(), getPageConfig(), this.rooms.optJSONObject(i), bookingSlots, stepInterval));
            roomsList.add(list);
        }
        this.roomsPager.setAdapter(new RoomPagerAdapter(roomsList));
        this.roomsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
               RoomBookingFragment.this.showRoomTitle(pageIndex);
            }
        });
        for (final ListView listView : roomsList) {
            // The cast relies on roomsPager holding the RoomPagerAdapter set just above; every
            // scroll callback of any room list calls its adjustHeight.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    ((RoomPagerAdapter) roomsPager.getAdapter()).adjustHeight(roomsPager);
                }
            });
        }
    }

    private void applyTheme(View root, Theme theme) {
        RelativeLayout statusBar = (RelativeLayout) root.findViewById(ViewIds.titleBar);
        // The header, title bar and title text use fixed colours; only the title font comes from
        // the theme.
        this.headerBar.setBackgroundColor(Color.parseColor("#ffffff"));
        statusBar.setBackgroundColor(Color.parseColor("#ff661a"));
        theme.applyFont(this.title, "menuTitle");
        this.title.setTextColor(Color.parseColor("#ffffff"));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (this.rooms == null) {
            return false;
        }
        // Item ids are the room indexes given in onCreateContextMenu, so they map directly to
        // pager pages.
        this.roomsPager.setCurrentItem(item.getItemId(), true);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.roomBooking, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // The booking layout is inflated into the page container that PageFragment created;
        // setupContainer then wraps the whole layout.
        View contentLayout = inflater.inflate(LayoutIds.roomBooking, (ViewGroup) layout.findViewById(ViewIds.pageContent), true);
        this.headerBar = (LinearLayout) contentLayout.findViewById(ViewIds.bookingHeader);
        this.title = (TextView) contentLayout.findViewById(ViewIds.roomTitle);
        this.message = (TextView) contentLayout.findViewById(ViewIds.bookingMessage);
        this.progressBar = (ProgressBar) contentLayout.findViewById(ViewIds.bookingProgress);
        this.roomsPager = (ViewPager) contentLayout.findViewById(ViewIds.roomPager);
        ImageView back = (ImageView) contentLayout.findViewById(ViewIds.backButton);
        ImageView menu = (ImageView) contentLayout.findViewById(ViewIds.menuButton);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is rebuilt by onCreateContextMenu on each show, so it lists the rooms
                // loaded at that moment.
                RoomBookingFragment.this.registerForContextMenu(v);
                v.showContextMenu();
            }
        });
        applyTheme(contentLayout, getImageLoader());
        return setupContainer(layout);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Before rooms load, the context menu gets no header and no items.
        if (this.rooms == null) {
            return;
        }
        menu.setHeaderTitle("Choose room");
        for (int i = 0; i < this.rooms.length(); i++) {
            menu.add(0, i, 0, (String) this.titles.get(i));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.bookings == null) {
            // Before the bookings load, menu items are consumed without any effect.
            return true;
        }
        if (item.getItemId() == ViewIds.actionAdd) {
            // The "addaction" object from the page config is executed with the full bookings JSON
            // as its content.
            new Action.ActionBuilder().fromJson(getActivity(), getPageConfig().optJSONObject("addaction"), null).setContent(this.bookings.toString()).execute(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.loaded) {
            loadBookings();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver is registered only while the
        // fragment is started.
        this.bookingReceiver.register(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        this.bookingReceiver.unregister(getActivity());
    }
}
