package se.lanteno.taltetro.view.form;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Shows a DatePickerDialog preset to the date given to newInstance and passes the user's choice on
 * to a DateSetListener.
 */
public class DatePickerFragment extends DialogFragment implements
    DatePickerDialog.OnDateSetListener {

  public interface DateSetListener {
    void onDateSelected(int year, int month, int day);
  }

  private DateSetListener listener = null;

  /**
   * month is in DatePickerDialog's 0-based form (0 = January) and is passed through unchanged.
   */
  public static DatePickerFragment newInstance(int year, int month, int day) {
    DatePickerFragment fragment = new DatePickerFragment();
    Bundle args = new Bundle();
    args.putInt("year", year);
    args.putInt("month", month);
    args.putInt("day", day);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the date passed in the arguments as the default date in the picker
    Bundle inputArgs = getArguments();
    int year = inputArgs.getInt("year");
    int month = inputArgs.getInt("month");
    int day = inputArgs.getInt("day");

    // Create a new instance of DatePickerDialog and return it
    return new DatePickerDialog(getActivity(), this, year, month, day);
  }

  /**
   * The listener is a plain field, not part of the arguments. A newly created instance has none
   * until this is called, and onDateSet then drops the date.
   */
  public void setOnDateSetListener(DateSetListener listener) {
    this.listener = listener;
  }

  @Override
  public void onDateSet(DatePicker view, int year, int month, int day) {
    // Forward the date chosen by the user
    if (listener != null) {
      listener.onDateSelected(year, month, day);
    }
  }
}
