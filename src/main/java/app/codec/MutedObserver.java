package app.codec;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ObservableProperty;

public final class MutedObserver extends ObservableProperty {
  final AacCodec.Settings settings;

  public MutedObserver(Object obj, AacCodec.Settings settings) {
    super(obj);
    this.settings = settings;
  }

  /**
   * Toggles mute through the BaseCodec setter, and only when the flag flips. Repeated identical
   * setMuted calls do nothing further.
   */
  @Override
  protected void afterChange(KProperty property, Object obj, Object obj2) {
    Intrinsics.checkNotNullParameter(property, "property");
    boolean booleanValue = ((Boolean) obj2).booleanValue();
    if (((Boolean) obj).booleanValue() != booleanValue) {
      BaseCodec codec = AacCodec.Settings.getCodec(this.settings);
      if (codec != null) {
        codec.setMuted(booleanValue);
      }
    }
  }
}
