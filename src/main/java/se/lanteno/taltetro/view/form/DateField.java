/*
 * Holds a date-and-time form value in a Calendar and converts it to and from text. A "dateformat"
 * pattern in the JSON makes the value a formatted string; otherwise the value is epoch
 * milliseconds. setDate and setTime each replace one half of the calendar and keep the other, so a
 * picker can fill in date and time in separate steps. Each change made through setDate, setTime or
 * setValue is pushed to the attached DateListener when one is set.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import taltetro.binding.BindingResolver;
import app.content.Content;
import app.form.FieldState;
import app.form.FieldStateListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class DateField implements FieldState {

    private static final String TAG = "m";

    /**
     * State is stored in Calendar, to allow for partial input.
     */
    private Calendar calendar;

    private DateListener listener;

    private SimpleDateFormat format;

    public DateField(Context context, JSONObject json, Content content) {
        // optString with a null fallback yields null when the key is absent, which selects the
        // milliseconds representation throughout.
        String dateformat = json.optString("dateformat", null);
        this.format = dateformat != null ? new SimpleDateFormat(dateformat) : null;

        // Starts at the current time, so a field without a "value" key reports now.
        this.calendar = Calendar.getInstance();

        if (json.has("value")) {
            String name = json.optString("value");
            String value = BindingResolver.resolveTextSource(context, name, content);
            setValue(value);
        }
    }

    @Override
    public boolean isFieldValid() {
        return calendar != null;
    }

    @Override
    public Object getState() {
        return getValue();
    }

    public void setDate(int year, int month, int dayOfMonth) {
        // Hour and minute are carried over; the month is zero-based as in Calendar, so 0 means
        // January.
        calendar.set(year, month, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        if (listener != null) {
            listener.onDateChanged(calendar);
        }
    }

    public void setTime(int hour, int minute) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
        if (listener != null) {
            listener.onDateChanged(calendar);
        }
    }

    @Override
    public void reset() {
        // Replays the current calendar; a listener must already be set, as it is called here
        // without a null check.
        listener.onDateChanged(calendar);
    }

    @Override
    public void setListener(FieldStateListener listener) {
        // The listener must implement DateListener, or the cast throws ClassCastException.
        this.listener = (DateListener) listener;
    }

    public static interface DateListener extends FieldStateListener {
        void onDateChanged(Calendar calendar);
    }

    @Override
    public Object getValue() {
        // Returns a String when a format is set, or a boxed Long of milliseconds without one.
        return format != null ? format.format(calendar.getTime()) : calendar.getTimeInMillis();
    }

    @Override
    public void setValue(String value) {
        // A fresh calendar at the current time, so empty or unparseable input leaves the field at
        // now rather than at its previous value; the listener is notified in either case.
        calendar = Calendar.getInstance();

        if (!TextUtils.isEmpty(value)) {
            if (format != null) {
                try {
                    calendar.setTime(format.parse(value));
                } catch (ParseException e) {
                    Log.e(TAG, "Could not parse date", e);
                }
            } else {
                try {
                    long millis = Long.parseLong(value);
                    calendar.setTime(new Date(millis));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Could not parse date", e);
                }
            }
        }

        if (listener != null) {
            listener.onDateChanged(calendar);
        }
    }
}
