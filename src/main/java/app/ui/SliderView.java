/*
 * Wraps a SeekBar, which has integer progress, and maps that progress to a value range. The value
 * is minValue plus progress times stepValue, formatted with at most the configured number of
 * fraction digits and passed to a single ValueListener. The range setters recompute the bar's
 * maximum progress, and setValue maps in the other direction with truncation. Every progress
 * change is reported, including changes made by setValue.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

import app.binding.ValueListener;

public abstract class SliderView extends FrameLayout implements SeekBar.OnSeekBarChangeListener {
  private SeekBar seekBar;
  private int minValue = 0;
  private int maxValue = 100;
  private int decimals = 0;
  private double stepValue = 1.0;
  private NumberFormat numberFormat;

  private ValueListener valueListener;

  public SliderView(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    seekBar = new SeekBar(context);
    seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // These padding values are raw pixels and are not scaled for screen density.
    seekBar.setPadding(24, 12, 24, 12);
    addView(seekBar);
    // The initial maximum is (100 - 0) / 1.0 = 100.
    updateMaxProgress();
    numberFormat = NumberFormat.getInstance();
    numberFormat.setMaximumFractionDigits(0);
    seekBar.setOnSeekBarChangeListener(this);
  }

  private void notifyValueChanged(int progress) {
    // Example: min 0, step 0.5 and progress 7 give 3.5. With decimals 1 it is reported as 3.5,
    // written in the default locale's number format.
    Double value = minValue + progress * stepValue;
    if(valueListener != null) {
      valueListener.onValueChanged(numberFormat.format(value));
    }
  }

  private void updateMaxProgress() {
    // The cast truncates. Example: min 0, max 10 and step 3 give 3, so the highest reachable value
    // is 9, not 10.
    int maxProgress = (int) ((maxValue - minValue) / stepValue);
    seekBar.setMax(maxProgress);
  }

  public void setDecimals(int decimals) {
    this.decimals = decimals;
    numberFormat.setMaximumFractionDigits(decimals);
  }

  public void setMaxTrackColor(int color) {
    // Intentionally does nothing
  }

  public void setMaxValue(int maxValue) {
    this.maxValue = maxValue;
    updateMaxProgress();
  }

  public void setMinTrackColor(int color) {
    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    Drawable progressDrawable = seekBar.getProgressDrawable();
    progressDrawable.setColorFilter(colorFilter);
  }

  public void setMinValue(int minValue) {
    this.minValue = minValue;
    updateMaxProgress();
  }

  public void setStepValue(double stepValue) {
    // A zero step is replaced by 1, because both the range computation and setValue divide by it.
    this.stepValue = stepValue == 0 ? 1 : stepValue;
    updateMaxProgress();
  }

  public void setThumbColor(int color) {
    PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    Drawable thumbDrawable = seekBar.getThumb();
    thumbDrawable.setColorFilter(colorFilter);
  }

  public void setValue(double value) {
    // Rounds toward zero. Example: min 0, step 0.5 and value 1.9 give progress 3, which maps back
    // to 1.5. The seek bar clamps progress that falls outside its range.
    int progress = BigDecimal.valueOf(value - minValue)
        .divide(BigDecimal.valueOf(stepValue), 0, RoundingMode.DOWN).intValue();
    seekBar.setProgress(progress);
  }

  public void setValueUpdatedListener(ValueListener listener) {
    this.valueListener = listener;
    // The current value is reported at once, so a new listener starts in sync without waiting for
    // a change.
    notifyValueChanged(seekBar.getProgress());
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    notifyValueChanged(progress);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }


}
