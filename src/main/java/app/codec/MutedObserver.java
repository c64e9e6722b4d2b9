/*
 * Delegate for Settings.muted: after each write, it compares the old and new booleans and, only
 * when they differ and the codec is non-null, passes the new flag to the codec's setMuted.
 */
package app.codec;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ObservableProperty;

public final class MutedObserver extends ObservableProperty {
  final AacCodec.Settings settings;

  public MutedObserver(Object initialValue, AacCodec.Settings settings) {
    super(initialValue);
    this.settings = settings;
  }

  @Override
  protected void afterChange(KProperty property, Object oldValue, Object newValue) {
    Intrinsics.checkNotNullParameter(property, "property");
    boolean booleanValue = ((Boolean) newValue).booleanValue();
    if (((Boolean) oldValue).booleanValue() != booleanValue) {
      // Typed as BaseCodec because setMuted is not declared in AacCodec; a null codec leaves only
      // the stored flag changed.
      BaseCodec codec = AacCodec.Settings.getCodec(this.settings);
      if (codec != null) {
        codec.setMuted(booleanValue);
      }
    }
  }
}
