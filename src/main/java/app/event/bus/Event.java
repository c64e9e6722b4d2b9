/*
 * Immutable message carried on the bus: a scope, topic, string value, sticky flag and sender id,
 * the last being used by list cells as an item index. It can be parcelled so scene buses can save
 * it in a Bundle. Its value can be parsed once on demand as JSON content so that a key path can be
 * resolved inside it. Equality and hashing cover all five fields but not the parsed value.
 */
package app.event.bus;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import taltetro.binding.ArgumentResolver;

import app.content.Content;
import app.content.JsonContent;

import org.json.JSONException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class Event implements Parcelable {
    public static final Parcelable.Creator<Event> CREATOR = new EventCreator();
    /**
     * Lazily parsed form of value; stays null while unparsed or when value is not valid JSON.
     */
    private Content inflatedValue;
    private final EventScope scope;
    private final int senderId;
    private final String topic;
    private final String value;
    private final boolean isSticky;

    public Event(EventScope scope, String topic, String value, boolean isSticky) {
        // Mask 16 selects only the senderId default, so senderId is 0 while scope and isSticky are
        // taken as given.
        this(scope, topic, value, isSticky, 0, 16, null);
    }

    public static final class EventCreator implements Parcelable.Creator<Event> {

        @Override
        public final Event createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates arguments left to right, so the reads follow the order writeToParcel
            // wrote them: scope name, topic, value, sticky flag as 0 or 1, sender id.
            return new Event(EventScope.valueOf(parcel.readString()), parcel.readString(), parcel.readString(),
                    parcel.readInt() != 0, parcel.readInt());
        }

        @Override
        public final Event[] newArray(int size) {
            return new Event[size];
        }
    }

    /**
     * Synchronized and rechecking the field, so concurrent callers parse the value once; a parse
     * failure is logged and leaves inflatedValue null, so a later call tries again.
     */
    private final synchronized void inflateValue() {
        if (this.inflatedValue != null) {
            return;
        }
        try {
            this.inflatedValue = new JsonContent(this.value);
        } catch (JSONException e) {
            Timber.e(e, "Could not inflate value");
        }
    }

    public final EventScope getScope() {
        return this.scope;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        boolean stickyDiffers = true;
        if (this == object) {
            return true;
        }
        if (!(object instanceof Event)) {
            return false;
        }
        Event event = (Event) object;
        if (this.scope != event.scope) {
            return false;
        }
        if (!Intrinsics.areEqual(this.topic, event.topic)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, event.value)) {
            return false;
        }
        if (this.isSticky == event.isSticky) {
            stickyDiffers = false;
        }
        if (stickyDiffers) {
            return false;
        }
        return this.senderId == event.senderId;
    }

    public final int getSenderId() {
        return this.senderId;
    }

    public final String getTopic() {
        return this.topic;
    }

    @Override
    public int hashCode() {
        // scope, topic and value are never null after construction, so no null checks are needed;
        // the same five fields as equals are combined.
        return (((((((this.scope.hashCode() * 31) + this.topic.hashCode()) * 31) + this.value.hashCode()) * 31) + Boolean.hashCode(this.isSticky)) * 31) + this.senderId;
    }

    public final String getValue() {
        return this.value;
    }

    public final boolean isSticky() {
        return this.isSticky;
    }

    public final String resolveValue(Context context, String keyPath) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(keyPath, "keyPath");
        if (this.inflatedValue == null) {
            inflateValue();
        }
        // The key path is resolved against the parsed JSON content of value.
        return ArgumentResolver.resolveArgument(context, this.inflatedValue, keyPath);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Event(scope=");
        sb.append(this.scope);
        sb.append(", topic=");
        sb.append(this.topic);
        sb.append(", value=");
        sb.append(this.value);
        sb.append(", isSticky=");
        sb.append(this.isSticky);
        sb.append(", senderId=");
        sb.append(this.senderId);
        sb.append(')');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.scope.name());
        out.writeString(this.topic);
        out.writeString(this.value);
        // The boolean is written as an int, 1 for true, because createFromParcel reads it back
        // with readInt.
        out.writeInt(this.isSticky ? 1 : 0);
        out.writeInt(this.senderId);
    }

    public Event(EventScope scope, String topic, String value, boolean isSticky, int senderId) {
        // A null scope, topic or value fails here, before any field is set.
        Intrinsics.checkNotNullParameter(scope, "scope");
        Intrinsics.checkNotNullParameter(topic, "topic");
        Intrinsics.checkNotNullParameter(value, "value");
        this.scope = scope;
        this.topic = topic;
        this.value = value;
        this.isSticky = isSticky;
        this.senderId = senderId;
    }

    // Bits of mask mark the arguments that take their default value.
    public Event(EventScope scope, String topic, String value, boolean isSticky, int senderId, int mask, DefaultConstructorMarker marker) {
        // Example: mask 9 (bits 1 and 8) gives scope SCENE and isSticky true whatever was passed,
        // and keeps the given senderId.
        this((mask & 1) != 0 ? EventScope.SCENE : scope, topic, value, (mask & 8) != 0 ? true : isSticky, (mask & 16) != 0 ? 0 : senderId);
    }
}
