package app.codec;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ObservableProperty;

public final class ChannelCountObserver extends ObservableProperty {
  final AacCodec.Settings settings;

  public ChannelCountObserver(Object obj, AacCodec.Settings settings) {
    super(obj);
    this.settings = settings;
  }

  /**
   * Forwards the new count only when it differs from the old one. With no codec attached, the
   * change stays in the settings alone.
   */
  @Override
  protected void afterChange(KProperty property, Object obj, Object obj2) {
    Intrinsics.checkNotNullParameter(property, "property");
    int intValue = ((Number) obj2).intValue();
    if (((Number) obj).intValue() != intValue) {
      AacCodec codec = AacCodec.Settings.getCodec(this.settings);
      if (codec != null) {
        codec.setChannelCount(intValue);
      }
    }
  }
}
