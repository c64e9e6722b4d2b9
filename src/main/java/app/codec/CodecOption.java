package app.codec;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

/**
 * One MediaFormat entry. Key and value are checked non-null at construction, which hashCode relies
 * on.
 */
public final class CodecOption {

  private final String key;

  private final Object value;

  public CodecOption(String str, Object obj) {
    Intrinsics.checkNotNullParameter(str, "key");
    Intrinsics.checkNotNullParameter(obj, "value");
    this.key = str;
    this.value = obj;
  }

  /**
   * Only Integer, Long, Float, String and ByteBuffer map to a setter. Anything else, such as
   * Double or Boolean, throws IllegalArgumentException, so pass 1.5f rather than 1.5.
   */
  public final void applyTo(MediaFormat mediaFormat) {
    Intrinsics.checkNotNullParameter(mediaFormat, "format");
    Object obj = this.value;
    if (true == obj instanceof Integer) {
      mediaFormat.setInteger(this.key, ((Number) obj).intValue());
    } else if (true == obj instanceof Long) {
      mediaFormat.setLong(this.key, ((Number) obj).longValue());
    } else if (true == obj instanceof Float) {
      mediaFormat.setFloat(this.key, ((Number) obj).floatValue());
    } else if (true == obj instanceof String) {
      mediaFormat.setString(this.key, (String) obj);
    } else if (true == obj instanceof ByteBuffer) {
      mediaFormat.setByteBuffer(this.key, (ByteBuffer) obj);
    } else {
      throw new IllegalArgumentException();
    }
  }

  public final String getKey() {
    return this.key;
  }

  public final Object getValue() {
    return this.value;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CodecOption)) {
      return false;
    }
    CodecOption codecOption = (CodecOption) obj;
    if (!Intrinsics.areEqual(this.key, codecOption.key)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.value, codecOption.value)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return (this.key.hashCode() * 31) + this.value.hashCode();
  }

  @Override
  public String toString() {
    return "CodecOption(key=" + this.key + ", value=" + this.value + ")";
  }
}
