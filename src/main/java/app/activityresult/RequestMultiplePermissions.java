/*
 * Requests a set of runtime permissions and reports the outcome as a map from permission name to
 * Boolean. createIntent packs the names into a request Intent. getSynchronousResult answers
 * without any launch when every permission is already held. parseResult pairs the names and grant
 * codes that come back. The Object overrides cast the input to String[] and delegate to the typed
 * overloads, so any other input type fails with ClassCastException.
 */
package app.activityresult;

import kotlin.ranges.RangesKt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RequestMultiplePermissions extends ActivityResultContract {
    public static final Companion Companion = new Companion(null);

    /**
     * Holds the Intent builder so that it can be used without an instance of the contract.
     */
    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // parseResult reads the names back under this same extra key, so the two must stay
            // identical.
            Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return intent;
        }
    }

    @Override // ActivityResultContract
    public Intent createIntent(Context context, Object input) {
        return createIntent(context, (String[]) input);
    }

    @Override // ActivityResultContract
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return getSynchronousResult(context, (String[]) input);
    }

    public Intent createIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return Companion.createIntent(input);
    }

    public SynchronousResult getSynchronousResult(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request is answered at once with an empty map and launches nothing.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        }
        int length = input.length;
        int i = 0;
        // The first permission that is not granted returns null, which makes the caller launch the
        // request. For example, ["A","B"] with only A held gives null.
        while (i < length) {
            String permission = input[i];
            i++;
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
        }
        // mapCapacity sizes the map for the element count at the default load factor, and the
        // floor is 16. For example, three names still get a capacity of 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        // A LinkedHashMap keeps the input order, and a repeated name collapses into one key.
        for (String permission : input) {
            kotlin.Pair pair = TuplesKt.to(permission, Boolean.TRUE);
            linkedHashMap.put(pair.getFirst(), pair.getSecond());
        }
        return new SynchronousResult(linkedHashMap);
    }

    @Override // ActivityResultContract
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // A code other than RESULT_OK, a null intent or a missing extra gives the
        // same MapsKt.emptyMap() result.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        }
        if (intent == null) {
            return MapsKt.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return MapsKt.emptyMap();
        }
        ArrayList arrayList = new ArrayList(intArrayExtra.length);
        // A code counts as true only if it equals PERMISSION_GRANTED; any other code becomes
        // false.
        for (int grantResult : intArrayExtra) {
            arrayList.add(Boolean.valueOf(grantResult == PackageManager.PERMISSION_GRANTED));
        }
        // filterNotNull drops null names, then zip pairs names with results by position and stops
        // at the shorter list. For example, names [A,B] with codes [GRANTED, DENIED] give {A=true,
        // B=false}.
        return MapsKt.toMap(CollectionsKt.zip(ArraysKt.filterNotNull(stringArrayExtra), arrayList));
    }
}
