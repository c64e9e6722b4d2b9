/*
 * Static helpers that walk a JSONArray, pass elements to a Kotlin Function1, and collect non-null
 * results. forEachObject and forEachString do the walking. mapObjects and mapStrings build a local
 * collector function that applies the transform and adds non-null results to a list, hand it to
 * the matching forEach, then return the list through toList.
 */
package jsonutil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonArrayUtils {
    public static final void forEachObject(JSONArray array, Function1 action) {
        // Kotlin null checks: a null array or action throws right away.
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(action, "action");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so positions in the array are not
            // kept.
            if (object != null) {
                action.invoke(object);
            }
        }
    }

    public static final void forEachString(JSONArray array, Function1 action) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(action, "action");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // optString gives the string form of each entry, so numbers and other non-string
            // entries also reach the action.
            String string = array.optString(i);
            if (string != null) {
                action.invoke(string);
            }
        }
    }

    /**
     * Example: for [{"a":1}, "x", {"a":2}] and a transform reading "a", the string is skipped and
     * the result is [1, 2]. A transform returning null for an object drops that object too.
     */
    public static final List mapObjects(JSONArray array, final Function1 transform) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");
        final List results = new ArrayList<>();
        // Collects the non-null results of the transform
        final class CollectObject extends Lambda implements Function1 {
            CollectObject() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                map((JSONObject) o);
                return Unit.INSTANCE;
            }

            public final void map(JSONObject element) {
                Intrinsics.checkNotNullParameter(element, "element");
                Object value = transform.invoke(element);
                if (value != null) {
                    results.add(value);
                }
            }
        }
        forEachObject(array, new CollectObject());
        // toList returns a list separate from the mutable collector.
        return kotlin.collections.CollectionsKt.toList(results);
    }

    public static final List mapStrings(JSONArray array, final Function1 transform) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(transform, "transform");
        final List results = new ArrayList<>();
        // Collects the non-null results of the transform
        final class CollectString extends Lambda implements Function1 {
            CollectString() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                map((String) o);
                return Unit.INSTANCE;
            }

            public final void map(String element) {
                Intrinsics.checkNotNullParameter(element, "element");
                Object value = transform.invoke(element);
                if (value != null) {
                    results.add(value);
                }
            }
        }
        forEachString(array, new CollectString());
        return kotlin.collections.CollectionsKt.toList(results);
    }
}
