/*
 * Handles the two SwitchAppTask broadcasts in its filter: when an app switch starts, it
 * unregisters the device from the push server, and when the switch finishes, it clears the stored
 * registered flag.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import appcontrol.SwitchAppTask;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Receiver for push notification related events (switching apps)
 */
public final class PushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Companion object that exposes the shared filter.
     */
    public static final Companion companion = new Companion(null);
    /**
     * Filled once in the static block; callers register the receiver with this filter.
     */
    private static final IntentFilter FILTER = new IntentFilter();

    static {
        FILTER.addAction(SwitchAppTask.SWITCH_STARTED_ACTION);
        FILTER.addAction(SwitchAppTask.SWITCH_FINISHED_ACTION);
    }

    public static final class Companion {
        private Companion(){}
        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
        public final IntentFilter getFilter() {
            return PushBroadcastReceiver.getFilter();
        }
    }

    public static final IntentFilter getFilter() {
        return FILTER;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String action = intent.getAction();
        if (Intrinsics.areEqual(action, SwitchAppTask.SWITCH_STARTED_ACTION)) {
            PushRegistration.unregister(context);
        } else if (Intrinsics.areEqual(action, SwitchAppTask.SWITCH_FINISHED_ACTION)) {
            // Clearing the flag lets isRegistrationEnabled decide again from the new app's
            // root.json.
            FcmPreferences.setRegistered(context, null);
        }
    }
}
