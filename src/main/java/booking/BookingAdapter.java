/*
 * Turns one room's booking JSON into fixed-width time slot rows for a ListView, one row per entry
 * in the shared label list. The constructor keeps the room's bookings that lie inside the first
 * and last label, sorts them by start second and expands them in buildSlots. Each booking becomes
 * a first, ongoing and last row, or a single row, and free time becomes an empty object.
 * getItemViewType maps those row shapes to five view types, and getView inflates the matching
 * layout, binds the slot, tints it by booking type and writes the label for that position.
 */
package booking;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.LayoutIds;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewIds;
import app.util.JsonUtils;

import app.content.JsonContent;

import java.util.List;

import app.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

public class BookingAdapter extends BaseAdapter {
    /**
     * Slot width in seconds; every loop in buildSlots advances time by this amount.
     */
    private int stepInterval;
    /**
     * "HH:mm" strings, one per row; getView shows labels.get(position), so the list must have at
     * least as many entries as slots.
     */
    private List labels;
    JSONObject config;
    private JSONArray slots;
    private Context context;
    private Binder itemBindings = new Binder();
    private String cellLayout;
    private Theme theme;

    public BookingAdapter(Context context, JSONObject config, JSONObject bookingData, List timeLabels, int intervalSequence) {
        this.context = context;
        this.stepInterval = intervalSequence;
        this.labels = timeLabels;
        this.config = config;
        // The first and last label bound which bookings are kept, so an empty label list throws
        // IndexOutOfBoundsException here.
        this.slots = getBookingSlots(bookingData, (String) timeLabels.get(0), (String) timeLabels.get(timeLabels.size() - 1));
        if (config.has("layout")) {
            JSONObject layoutDef = config.optJSONObject("layout");
            if (layoutDef != null) {
                // cellLayout stays null unless config has layout.cell; getView then passes null to
                // getCellLayout together with the default single-slot layout.
                this.cellLayout = layoutDef.optString("cell");
            }
        }
        if (config.has("itembindings")) {
            this.itemBindings = new Binder(config.optJSONArray("itembindings"));
        }
        // Used only to tint slot backgrounds in getView.
        this.theme = ThemeLoader.getTheme(context);
    }

    /**
     * Parses "HH:mm" by fixed character positions and ignores anything after index 5: "09:30"
     * gives 9*3600 + 30*60 = 34200.
     */
    private int toSeconds(String timeString) {
        return (Integer.parseInt(timeString.substring(0, 2)) * 3600) + (Integer.parseInt(timeString.substring(3, 5)) * 60);
    }

    /**
     * Expects bookingSlots sorted by startInt and already carrying startInt/endInt. Adding 300
     * seconds to end lets the walk emit a row for the last label itself: labels 08:00 to 09:30
     * with step 1800 give time 28800 and endTime 34500, so rows at 28800, 30600, 32400 and 34200,
     * four rows for four labels.
     */
    private JSONArray buildSlots(JSONArray bookingSlots, String start, String end) {
        int time = toSeconds(start);
        int endTime = toSeconds(end) + toSeconds("00:05");
        JSONArray newArray = new JSONArray();
        if (bookingSlots.length() == 0) {
            for (int i = time; i < endTime; i += this.stepInterval) {
                newArray.put(new JSONObject());
            }
        } else {
            try {
                JSONObject ongoing = new JSONObject();
                ongoing.put("ongoing", true);
                int index = 0;
                // A booking is placed only when the walk lands exactly on its start second. index
                // stays on the last booking once reached, so slots after it stay empty.
                while (time < endTime) {
                    JSONObject currentBooking = bookingSlots.getJSONObject(index);
                    int bookingStart = currentBooking.getInt("startInt");
                    int bookingEnd = currentBooking.getInt("endInt");
                    if (time != bookingStart) {
                        newArray.put(new JSONObject());
                        time += this.stepInterval;
                        continue;
                    }
                    // Trace with step 1800 and a booking 09:00–10:30 (32400–37800): the booking
                    // itself goes at 32400, one ongoing row at 34200, the last-slot copy at 36000,
                    // and time ends at 37800, giving three rows.
                    if (bookingEnd > bookingStart + this.stepInterval) {
                        newArray.put(currentBooking);
                        for (time += this.stepInterval; time + this.stepInterval < bookingEnd; time += this.stepInterval) {
                            // The slot just before the end is filled by the last-slot copy below.
                            if (time != bookingEnd - this.stepInterval) {
                                JSONObject attributes = currentBooking.optJSONObject("attributes");
                                // Ongoing rows are new objects holding only the ongoing flag and
                                // the booking's attributes, with no id, so getItemViewType reports
                                // them as type 4 while getBookingType can still read the type for
                                // colouring.
                                JSONObject slotCopy = new JSONObject(ongoing.toString());
                                slotCopy.put("attributes", attributes);
                                newArray.put(slotCopy);
                            }
                        }
                        // Copied through a string round trip so the lastslot flag is not added to
                        // the first row, which is the booking object itself.
                        JSONObject lastslot = new JSONObject(currentBooking.toString());
                        lastslot.put("lastslot", true);
                        newArray.put(lastslot);
                        time += this.stepInterval;
                    } else {
                        // A booking no longer than one step is emitted as one flagged copy and
                        // takes exactly one row.
                        JSONObject singleSlot = new JSONObject(currentBooking.toString());
                        singleSlot.put("singleslot", true);
                        newArray.put(singleSlot);
                        time += this.stepInterval;
                    }
                    if (bookingSlots.length() - 1 > index) {
                        index++;
                    }
                }
            } catch (JSONException e) {
                Logger.e(e, "Could not add empty objects to jsonArray.");
            }
        }
        return newArray;
    }

    /**
     * Returns null when config has no "attributecolors" object or no entry for the type; getView
     * then leaves the layout's own background.
     */
    private String getAttributeColor(String attribute) {
        try {
            return this.config.getJSONObject("attributecolors").getString(attribute);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Empty rows have no attributes and get "notype", so a colour configured under that key tints
     * free slots.
     */
    private String getBookingType(JSONObject booking) {
        try {
            return booking.getJSONObject("attributes").getString("type");
        } catch (JSONException e) {
            return "notype";
        }
    }

    /**
     * Each booking's start and end strings have their time taken from character 11 on, as in a
     * "yyyy-MM-ddTHH:mm" value. Kept bookings get startInt and endInt written into the original
     * objects. If the room has no "bookings" array the result is null, which getCount reports as
     * zero rows.
     */
    private JSONArray getBookingSlots(JSONObject roomData, String start, String end) {
        JSONArray bookings = null;
        try {
            bookings = roomData.getJSONArray("bookings");
            JSONArray filteredArray = new JSONArray();
            for (int i = 0; i < bookings.length(); i++) {
                int startInt = toSeconds(timePart(bookings.optJSONObject(i).getString("startTime")));
                int endInt = toSeconds(timePart(bookings.optJSONObject(i).getString("endTime")));
                if (isWithin(startInt, endInt, start, end)) {
                    JSONObject booking = bookings.optJSONObject(i);
                    booking.put("startInt", startInt);
                    booking.put("endInt", endInt);
                    filteredArray.put(booking);
                }
            }
            bookings = JsonUtils.sortArray(filteredArray, "startInt", true);
            bookings = buildSlots(bookings, start, end);
        } catch (JSONException e) {
            Logger.d("Could not parse JSONArray containing bookings.");
        }
        return bookings;
    }

    private String timePart(String dateTime) {
        return dateTime.substring(11);
    }

    /**
     * Keeps only bookings wholly inside the window with positive length; with window 08:00–17:00,
     * 16:30–17:00 is kept and 16:30–17:30 is dropped. A window whose end is not after its start
     * keeps nothing.
     */
    private boolean isWithin(int slotStart, int slotEnd, String rangeStart, String rangeEnd) {
        int rangeStartInt = toSeconds(rangeStart);
        int rangeEndInt = toSeconds(rangeEnd);
        return rangeStartInt < rangeEndInt && slotStart >= rangeStartInt && slotEnd <= rangeEndInt && slotEnd > slotStart;
    }

    @Override
    public int getCount() {
        return this.slots != null ? this.slots.length() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.slots != null ? this.slots.opt(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows with "id" are bookings: 1 single, 3 last and 2 first. Rows without it are 4 for
        // ongoing and 0 for free time. Every value must stay below getViewTypeCount's 5.
        JSONObject item = this.slots.optJSONObject(position);
        if (!item.has("id")) {
            if (item.has("ongoing")) {
                return 4;
            }
            return 0;
        } else if (item.has("singleslot")) {
            return 1;
        } else {
            if (item.has("lastslot")) {
                return 3;
            }
            return 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject slot = null;
        try {
            slot = this.slots.getJSONObject(position);
        } catch (JSONException e) {
            Logger.e(e, "Could not get current booking.");
        }
        if (convertView == null) {
            // Only single-slot rows go through the ViewRegistry cell layout lookup; the other
            // types use fixed layouts. The layout is chosen only on first inflation because
            // ListView hands back recycled views of the same view type.
            int layout = getItemViewType(position) == 1 ? ViewRegistry.getInstance().getCellLayout(this.cellLayout, LayoutIds.slotSingle) : getItemViewType(position) == 2 ? LayoutIds.slotFirst : getItemViewType(position) == 3 ? LayoutIds.slotLast : getItemViewType(position) == 4 ? LayoutIds.slotOngoing :  LayoutIds.slotEmpty;
            convertView = ViewRegistry.getInstance().inflateView(this.context, parent, layout, null, null);
        }
        // Without "itembindings" in the config, the binder has no bindings.
        this.itemBindings.bind(this.context, convertView, new JsonContent(slot));
        // Colour lookup is keyed by the slot's attributes.type, or "notype" when the slot has
        // none.
        String attributeColor = getAttributeColor(getBookingType(slot));
        if (attributeColor != null) {
            this.theme.applyBackground(this.context, convertView.findViewById(ViewIds.slotBackground), attributeColor);
        }
        ((TextView) convertView.findViewById(ViewIds.slotTime)).setText((CharSequence) this.labels.get(position));
        return convertView;
    }
}
