/*
 * Maps a numeric form value onto an integer progress position and back, for a stepped control.
 * Progress counts steps above the minimum, and the display text is the value formatted with a
 * fixed number of decimals. setValue converts text to progress, setProgress converts progress to
 * text, and the listener is told of both.
 */
package se.lanteno.taltetro.view.form;

import android.content.Context;

import app.content.Content;
import app.form.FieldState;
import app.form.FieldStateListener;
import app.form.FieldValueBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

import app.logging.Logger;

public class NumericField implements FieldState {

    private NumericListener listener;

    private int minimum;

    private double step;

    private String displayText;

    private int progress;

    /**
     * The US locale fixes '.' as the decimal separator regardless of device settings.
     */
    private NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

    public NumericField(Context context, JSONObject json, Content content) {
        setDecimals(json.optInt("decimals", 0));
        this.step = json.optDouble("stepvalue", 1);
        this.minimum = json.optInt("minvalue", 0);

        // Must run after step and minimum are read and before setValue, which subtracts the scaled
        // minimum; minvalue 2 with stepvalue 0.5 gives scale 2 and a minimum of 4 steps.
        scaleMinimum();
        setValue(FieldValueBus.createField(context, json.optString("value", ""), content));
    }


    private double getScale() {
        return 1 / step;
    }

    private String formatValue(int progress) {
        // With minimum 4 and scale 2, progress 3 gives (3 + 4) / 2 = 3.5.
        double x = (progress + minimum) / getScale();
        return formatter.format(x);
    }

    private void scaleMinimum() {
        // Compound assignment to an int truncates, so a minimum that is not a whole number of
        // steps loses its fraction.
        minimum *= getScale();
    }

    private void setDecimals(int decimals) {
        // Equal minimum and maximum fix the digit count, so with decimals 0 the value 3.5 is
        // rounded by the formatter's default half-even mode to "4".
        formatter.setMinimumFractionDigits(decimals);
        formatter.setMaximumFractionDigits(decimals);
    }

    @Override
    public boolean isFieldValid() {
        return true;
    }

    @Override
    public Object getState() {
        return getValue();
    }

    @Override
    public void reset() {
        listener.showProgress(progress);
        listener.showText(displayText);
    }

    @Override
    public void setListener(FieldStateListener listener) {
        this.listener = (NumericListener) listener;
    }

    public void setProgress(int progress) {
        String displayText = formatValue(progress);

        this.progress = progress;
        this.displayText = displayText;

        if (listener != null) {
            listener.showText(displayText);
        }
    }

    @Override
    public void setValue(String value) {
        // Value 3.7 with step 0.5 gives 7.4, truncated to 7, minus minimum 4 is progress 3.
        int progress;

        try {
            // The division truncates toward zero, so positive values between steps fall to the lower
            // step.
            progress = BigDecimal.valueOf(Double.parseDouble(value))
                    .divide(BigDecimal.valueOf(step), 0, RoundingMode.DOWN).intValue() - minimum;

        } catch (NumberFormatException | ArithmeticException e) {
            Logger.error(e, "Failed to set progress from value: " + value);
            // Empty or non-numeric text, or a step of 0 that makes the division throw, falls back
            // to progress 0, which is the minimum.
            progress = 0;
        }

        if (listener != null) {
            listener.showProgress(progress);
        }

        // setProgress stores progress and displayText and sends the text, so getValue returns the
        // formatted string rather than a number.
        setProgress(progress);
    }

    @Override
    public Object getValue() {
        return displayText;
    }

    public interface NumericListener extends FieldStateListener {

        void showText(String label);

        void showProgress(int progress);
    }
}
