package app.codec;

import android.media.MediaFormat;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base of the media codecs: holds the mime type, the mode (these codecs encode) and the muted
 * flag. Subclasses build the MediaFormat for the current settings in createFormat.
 */
public abstract class BaseCodec {

  public enum Mode {
    ENCODE,
    DECODE
  }

  private final String mime;
  private final Mode mode = Mode.ENCODE;
  private boolean muted;

  public BaseCodec(String mime) {
    Intrinsics.checkNotNullParameter(mime, "mime");
    this.mime = mime;
  }

  protected abstract MediaFormat createFormat();

  public final Mode getMode() {
    return this.mode;
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }

  /**
   * Settings that forward their changes to a codec.
   */
  public static class BaseSettings {
    private final BaseCodec codec;

    public BaseSettings(BaseCodec codec) {
      this.codec = codec;
    }
  }
}
