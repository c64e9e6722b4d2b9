/*
 * Builds a map from command topic to resolved binding source out of a player config's "commands"
 * array, using CommandConfigParser to turn each array object into a pair. A missing or non-array
 * "commands" value is logged with the config pretty-printed at indent 2, and yields null rather
 * than an empty map.
 */
package se.lanteno.taltetro.cell.dynamic.content.player;

import app.logging.Logger;

import jsonutil.JsonArrayUtils;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommandConfigKt {
    public static final Map<String, JSONObject> parseCommands(JSONObject config) {
        return parseCommandsSafely(config);
    }

    private static final Map<String, JSONObject> parseCommandsSafely(JSONObject config) {
        try {
            try {
                JSONArray commands = config.getJSONArray("commands");
                Intrinsics.checkNotNullExpressionValue(commands, "getJSONArray(...)");
                // Each array object becomes a topic/source pair, and Kotlin's toMap keeps the last
                // pair when two objects share a topic.
                return MapsKt.toMap((Iterable) JsonArrayUtils.mapObjects(commands, CommandConfigParser.INSTANCE));
            } catch (JSONException e) {
                Logger.e(e, "Could not resolve commands from config: " + config.toString(2));
                // Null tells the caller the whole command list failed;
                // TalteTroPlayerView.loadCommands then leaves its command list empty.
                return null;
            }
        } catch (Throwable throwable) {
            // Anything else is rethrown unchanged, including a JSONException raised by toString(2)
            // while the error is being logged.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
