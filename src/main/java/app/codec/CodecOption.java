/*
 * Holds one MediaFormat key with a non-null value and writes it into a format, choosing the typed
 * setter from the value's runtime class. Equality and hashing use both key and value.
 */
package app.codec;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

public final class CodecOption {

  private final String key;

  private final Object value;

  public CodecOption(String key, Object value) {
    // Both arguments are null-checked here, so applyTo, equals and hashCode never see a null key
    // or value.
    Intrinsics.checkNotNullParameter(key, "key");
    Intrinsics.checkNotNullParameter(value, "value");
    this.key = key;
    this.value = value;
  }

  public final void applyTo(MediaFormat format) {
    Intrinsics.checkNotNullParameter(format, "format");
    Object value = this.value;
    // Accepted value types are Integer, Long, Float, String and ByteBuffer only; any other type,
    // such as a Double 1.5 or a Boolean, falls through to the IllegalArgumentException below.
    if (true == value instanceof Integer) {
      format.setInteger(this.key, ((Number) value).intValue());
    } else if (true == value instanceof Long) {
      format.setLong(this.key, ((Number) value).longValue());
    } else if (true == value instanceof Float) {
      format.setFloat(this.key, ((Number) value).floatValue());
    } else if (true == value instanceof String) {
      format.setString(this.key, (String) value);
    } else if (true == value instanceof ByteBuffer) {
      format.setByteBuffer(this.key, (ByteBuffer) value);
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
    // Key hash times 31 plus value hash, consistent with equals; an Integer 5 and a Long 5 under
    // the same key are unequal and usually hash differently.
    return (this.key.hashCode() * 31) + this.value.hashCode();
  }

  @Override
  public String toString() {
    return "CodecOption(key=" + this.key + ", value=" + this.value + ")";
  }
}
