/*
 * Delegate for Settings.bitRate: after each write, it compares the old and new values as ints and,
 * only when they differ and the Settings has a non-null codec, passes the new value to setBitRate.
 */
package app.codec;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ObservableProperty;

public final class BitRateObserver extends ObservableProperty {
  final AacCodec.Settings settings;

  public BitRateObserver(Object initialValue, AacCodec.Settings settings) {
    super(initialValue);
    this.settings = settings;
  }

  @Override
  protected void afterChange(KProperty property, Object oldValue, Object newValue) {
    Intrinsics.checkNotNullParameter(property, "property");
    // The cast assumes a Number value; with a null codec, a change only updates the stored value.
    int intValue = ((Number) newValue).intValue();
    if (((Number) oldValue).intValue() != intValue) {
      AacCodec codec = AacCodec.Settings.getCodec(this.settings);
      if (codec != null) {
        codec.setBitRate(intValue);
      }
    }
  }
}
