/*
 * Builds the AAC MediaFormat for an audio codec from four per-instance fields: sample rate and
 * channel count always, plus profile and bit rate only in encode mode. The nested Settings class
 * holds observable properties whose delegates push changed values into the linked codec's fields.
 * The fields are read only when createFormat runs, so a setter call affects formats built after it
 * and not one already returned. Two Settings objects are equal exactly when they refer to the same
 * codec, whatever values they hold.
 */
package app.codec;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import kotlin.reflect.KProperty;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

import kotlin.properties.Delegates;
import kotlin.properties.ReadWriteProperty;

public final class AacCodec extends BaseCodec {
  public static final Companion companion = new Companion(null);

  /**
   * Defaults are 44100 Hz, mono, 64000 bit/s and AAC-LC; the Settings delegates start at the same
   * first three values, so their old-versus-new checks agree with the codec's state.
   */
  private int sampleRate = 44100;
  private int channelCount = 1;
  private int bitRate = 64000;
  private int aacProfile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

  public AacCodec() {
    super(MediaFormat.MIMETYPE_AUDIO_AAC);
  }

  @Override
  protected MediaFormat createFormat() {
    // Sample rate and channel count are read here at call time, so a format built before a setter
    // runs keeps the old values.
    MediaFormat createAudioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, this.sampleRate, this.channelCount);
    Intrinsics.checkNotNullExpressionValue(createAudioFormat, "createAudioFormat(MIME, sampleRate, channelCount)");
    // Profile and bit rate are encoder settings, so decode formats never carry them.
    if (getMode() == BaseCodec.Mode.ENCODE) {
      // aacProfile is private and has no setter, so every encode format carries AAC-LC.
      createAudioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, this.aacProfile);
      createAudioFormat.setInteger(MediaFormat.KEY_BIT_RATE, this.bitRate);
    } else {
      // Decoding only needs a bound on the input buffer size
      createAudioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 2048);
    }
    return createAudioFormat;
  }

  public final int getBitRate() {
    return this.bitRate;
  }

  /**
   * Stores the value without range checks; it has no effect in decode mode, because only the
   * ENCODE branch writes KEY_BIT_RATE.
   */
  public final void setBitRate(int i) {
    this.bitRate = i;
  }

  public final void setChannelCount(int i) {
    this.channelCount = i;
  }

  public final void setSampleRate(int i) {
    this.sampleRate = i;
  }

  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  public static final class Settings extends BaseCodec.BaseSettings {
    /**
     * Property handles indexed 0 channelCount, 1 bitRate, 2 sampleRate, 3 muted; a setter passes
     * the matching entry to its delegate's setValue.
     */
    static final /* synthetic */ KProperty[] $$delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(Settings.class, "channelCount", "getChannelCount()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Settings.class, "bitRate", "getBitRate()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Settings.class, "sampleRate", "getSampleRate()I", 0)), Reflection.mutableProperty1(new MutablePropertyReference1Impl(Settings.class, "muted", "getMuted()Z", 0))};
    private AacCodec codec;
    private final ReadWriteProperty channelCount;
    private final ReadWriteProperty bitRate;
    private final ReadWriteProperty sampleRate;
    private final ReadWriteProperty muted;

    public Settings(AacCodec aacCodec) {
      super(aacCodec);
      // Kept so the observer classes can reach the codec through getCodec.
      this.codec = aacCodec;
      Delegates delegates = Delegates.INSTANCE;
      // Each observer forwards a changed value to the codec
      // Start values equal the codec's field defaults, so the observers stay quiet until a caller
      // sets a different value.
      this.channelCount = new ChannelCountObserver(Integer.valueOf(1), this);
      this.bitRate = new BitRateObserver(Integer.valueOf(64000), this);
      this.sampleRate = new SampleRateObserver(Integer.valueOf(44100), this);
      this.muted = new MutedObserver(Boolean.FALSE, this);
    }

    /**
     * Static accessor that lets the observer classes in this package read the private codec field.
     */
    public static final /* synthetic */ AacCodec getCodec(Settings settings) {
      return settings.codec;
    }

    /**
     * Writes through the delegate so MutedObserver's afterChange runs; writing false while the
     * value is already false forwards nothing.
     */
    public final void setMuted(boolean z) {
      this.muted.setValue(this, $$delegatedProperties[3], Boolean.valueOf(z));
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof Settings)) {
        return false;
      }
      Settings settings = (Settings) obj;
      // Only the codec reference is compared (null-safe), so two Settings on one codec are equal
      // even with different channel, rate or mute values.
      if (!Intrinsics.areEqual(this.codec, settings.codec)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      AacCodec aacCodec = this.codec;
      // Returns 0 for a null codec, which keeps hashCode consistent with equals, since two
      // Settings with null codecs are also equal.
      if (aacCodec == null) {
        return 0;
      }
      return aacCodec.hashCode();
    }

    @Override
    public String toString() {
      return "Setting(codec=" + this.codec + ")";
    }
  }
}
