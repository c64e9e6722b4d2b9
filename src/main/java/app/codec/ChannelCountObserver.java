/*
 * Delegate for Settings.channelCount: after each write, it compares the old and new values as ints
 * and, only when they differ and the codec is non-null, passes the new count to setChannelCount.
 */
package app.codec;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ObservableProperty;

public final class ChannelCountObserver extends ObservableProperty {
  final AacCodec.Settings settings;

  public ChannelCountObserver(Object initialValue, AacCodec.Settings settings) {
    super(initialValue);
    this.settings = settings;
  }

  @Override
  protected void afterChange(KProperty property, Object oldValue, Object newValue) {
    Intrinsics.checkNotNullParameter(property, "property");
    int intValue = ((Number) newValue).intValue();
    // For example, with the start value 1, writing 1 again forwards nothing, while writing 2 calls
    // setChannelCount(2).
    if (((Number) oldValue).intValue() != intValue) {
      AacCodec codec = AacCodec.Settings.getCodec(this.settings);
      if (codec != null) {
        codec.setChannelCount(intValue);
      }
    }
  }
}
