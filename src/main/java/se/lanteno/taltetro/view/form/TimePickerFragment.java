/*
 * Shows a 24-hour TimePickerDialog seeded with an hour and minute, and forwards the chosen time to
 * a TimeListener.
 */
package se.lanteno.taltetro.view.form;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TimeListener listener = null;

    public static TimePickerFragment newInstance(int hour, int minute) {
        TimePickerFragment fragment = new TimePickerFragment();
        // The arguments are kept in the fragment's Bundle, so the framework restores them when it
        // recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        int hour = arguments.getInt("hour");
        int minute = arguments.getInt("minute");

        // The final true selects the 24-hour view; this fragment receives the result through
        // onTimeSet.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute, true);

        return timePickerDialog;
    }

    /**
     * Sets the listener that is notified when a time is chosen.
     *
     * @param listener
     */
    public void setListener(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        if (listener != null) {
            // The listener is a plain field and is not saved in the Bundle, so after recreation
            // the choice is dropped until setListener is called again.
            listener.onTimeChosen(hour, minute);
        }
    }

    public interface TimeListener {
        void onTimeChosen(int hour, int minute);
    }
}
