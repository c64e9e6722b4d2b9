package app.codec;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ObservableProperty;

public final class BitRateObserver extends ObservableProperty {
  final AacCodec.Settings settings;

  public BitRateObserver(Object obj, AacCodec.Settings settings) {
    super(obj);
    this.settings = settings;
  }

  /**
   * Calls setBitRate only when the value actually changed and a codec is attached. Otherwise the
   * new value lives only in the settings.
   */
  @Override
  protected void afterChange(KProperty property, Object obj, Object obj2) {
    Intrinsics.checkNotNullParameter(property, "property");
    int intValue = ((Number) obj2).intValue();
    if (((Number) obj).intValue() != intValue) {
      AacCodec codec = AacCodec.Settings.getCodec(this.settings);
      if (codec != null) {
        codec.setBitRate(intValue);
      }
    }
  }
}
