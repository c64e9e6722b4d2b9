/*
 * Date and time field that shows a formatted date and time and opens picker dialogs when tapped.
 * initialize sets the label, starts the local calendar at the current moment and uses the "date"
 * and "time" flags to decide which parts are visible and which dialog a tap opens. Picks flow out
 * to the DateField state through onDateSelected and onTimeChosen. The displayed values change only
 * when the state calls back onDateChanged. When time is shown, choosing a date opens the time
 * dialog next, so a full pick runs date first, then time.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Set;

import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.Theme;
import app.core.ViewStyler;
import app.core.ViewUtils;
import app.form.FieldFactory;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;
import app.form.FormCallbacks;
import app.form.FormField;
import app.form.FormHost;
import app.util.SetUtils;

import org.json.JSONObject;

import app.content.Content;

public class InputTime extends LinearLayout implements FormField, TimePickerFragment.TimeListener, DatePickerFragment.DateSetListener, DateField.DateListener {
    /**
     * Kept so the pickers can check whether the view lives in a FragmentActivity, whose fragment
     * manager shows the dialogs.
     */
    private Context context;
    private TextView labelView;
    private TextView dateView;
    private TextView timeView;
    private View container;
    /**
     * Local copy of the displayed moment. It is null until initialize, so updateLabels,
     * onDateChanged and the pickers need initialize to have run.
     */
    private Calendar calendar;
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    private DateField state;
    private JSONObject json;
    private boolean showDate;
    private boolean showTime;

    public InputTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Both formats follow the device locale and 12/24-hour setting and are obtained once, at
        // construction.
        dateFormat = android.text.format.DateFormat.getDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(ResourceIds3.input_time, this, true);


        labelView = (TextView) findViewById(ResourceIds2.label);
        dateView = findViewById(ResourceIds2.date);
        timeView = findViewById(ResourceIds2.time);
        container = findViewById(ResourceIds2.date_time_container);
    }

    private void updateLabels() {
        // Date and time text are both refreshed, even when one of them is hidden.
        dateView.setText(dateFormat.format(calendar.getTime()));
        timeView.setText(timeFormat.format(calendar.getTime()));
    }

    private void showDatePicker() {
        // Without a FragmentActivity context no dialog is shown, and the tap does nothing.
        if(context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            // The dialog opens on the date held in the local calendar; Calendar.MONTH is
            // zero-based, e.g. 0 for January.
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerFragment.setOnDateSetListener(this);
            FragmentManager fm = activity.getSupportFragmentManager();
            datePickerFragment.show(fm, "datePicker");
        }
    }

    private void showTimePicker() {
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity)context;
            // Starts at the calendar's 24-hour hour and its minute.
            TimePickerFragment dialog = TimePickerFragment.newInstance(calendar
                    .get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            dialog.setListener(this);
            dialog.show(activity.getSupportFragmentManager(), "timePicker");
        }
    }

    @Override
    public void bindListener(Theme theme) {

        labelView.setTextColor(theme.getColor(json.optString("labelColor", "label")));
        theme.applyFont(labelView, json.optString("labelFont", "label"));

        Drawable background = ViewStyler.createStrokedBackground(getContext(),
                theme.getColor("inputBackground"), theme.getColor("inputBorder"),
                ViewUtils.dpToPxRounded(getContext(), 5));
        ViewUtils.setBackgroundDrawable(this, background);

        int valueColor = theme.getColor(json.optString("valueColor", "value"));
        String valueFont = json.optString("valueFont", "value");
        dateView.setTextColor(valueColor);
        timeView.setTextColor(valueColor);
        theme.applyFont(dateView, valueFont);
        theme.applyFont(timeView, valueFont);
    }

    @Override
    public FieldStateListener getFieldStateListener() {
        return this;
    }

    @Override
    public void onDateChanged(Calendar calendar) {
        // Copies year, month, day, hour and minute from the given calendar; seconds and
        // milliseconds keep the values set when initialize created the local calendar.
        this.calendar.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
        );
        updateLabels();
    }

    @Override
    public void onDateSelected(int year, int month, int dayOfMonth) {
        // The state receives the date first; the labels here update only if the state later calls
        // onDateChanged.
        if (state != null) {
            state.setDate(year, month, dayOfMonth);
        }
        // Chains straight into the time dialog, so one tap gathers both parts.
        if (showTime) {
            showTimePicker();
        }
    }

    @Override
    public void onTimeChosen(int hour, int minute) {
        if (state != null) {
            state.setTime(hour, minute);
        }
    }

    @Override
    public void initialize(FormHost host, JSONObject field, Content store) {
        json = field;
        String label = FieldValueBus.createField(getContext(), field.optString("label", ""), store);
        labelView.setText(label);

        if (TextUtils.isEmpty(label)) {
            labelView.setVisibility(GONE);
        }
        // Starts at now, so the labels show the current date and time until a state callback
        // replaces them.
        calendar = Calendar.getInstance();
        updateLabels();
        // Both parts default to shown; with both flags false, the click listener below opens
        // nothing.
        showDate = field.optBoolean("date", true);
        showTime = field.optBoolean("time", true);

        dateView.setVisibility(showDate ? VISIBLE : GONE);
        timeView.setVisibility(showTime ? VISIBLE : GONE);

        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Date takes priority: when both parts are shown, the date dialog opens and
                // onDateSelected then opens the time dialog.
                if (showDate) {
                    showDatePicker();
                } else if (showTime) {
                    showTimePicker();
                }
            }
        });
    }

    @Override
    public void setFieldState(FieldState state) {
        this.state = (DateField) state;
    }

    public static class TimeFactory implements FieldFactory {
        @Override
        public View createView(ViewGroup parent, LayoutInflater inflater) {
            return inflater.inflate(ResourceIds3.field_input_time, parent, false);
        }

        @Override
        public Set<String> getFieldTypes() {
            return SetUtils.setOf("inputtime");
        }

        @Override
        public FieldState createField(Context context, JSONObject field, Content store,
                FormCallbacks formCallbacks) {
            // Unlike the text fields' state, this state is built without the FormCallbacks.
            return new DateField(context, field, store);
        }
    }
}
