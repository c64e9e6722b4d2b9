/*
 * Delegate for Settings.sampleRate: after each write, it compares the old and new values as ints
 * and, only when they differ and the codec is non-null, passes the new rate to setSampleRate.
 */
package app.codec;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ObservableProperty;

public final class SampleRateObserver extends ObservableProperty {
  final AacCodec.Settings settings;

  public SampleRateObserver(Object initialValue, AacCodec.Settings settings) {
    super(initialValue);
    this.settings = settings;
  }

  @Override
  protected void afterChange(KProperty property, Object oldValue, Object newValue) {
    Intrinsics.checkNotNullParameter(property, "property");
    int intValue = ((Number) newValue).intValue();
    // For example, from the start value 44100, writing 48000 calls setSampleRate(48000), while
    // writing 44100 forwards nothing.
    if (((Number) oldValue).intValue() != intValue) {
      AacCodec codec = AacCodec.Settings.getCodec(this.settings);
      if (codec != null) {
        codec.setSampleRate(intValue);
      }
    }
  }
}
