/*
 * Turns one command config object into a (topic, source) pair: the "source" string is resolved by
 * BindingResolver.parseSource and the "topic" string becomes the key. It is the Function1 that
 * CommandConfigKt hands to JsonArrayUtils.mapObjects.
 */
package se.lanteno.taltetro.cell.dynamic.content.player;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import taltetro.binding.BindingResolver;

import org.json.JSONObject;

final class CommandConfigParser extends Lambda implements Function1 {
    /**
     * One stateless instance serves every parse.
     */
    public static final CommandConfigParser INSTANCE = new CommandConfigParser();

    CommandConfigParser() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        return parseCommand((JSONObject) o);
    }

    public final Pair<String, JSONObject> parseCommand(JSONObject commandConfig) {
        try {
            Intrinsics.checkNotNullParameter(commandConfig, "commandConfig");
            // A missing "source" or "topic" key makes getString throw JSONException, which is
            // rethrown unchecked through the caller.
            JSONObject source = BindingResolver.parseSource(commandConfig.getString("source"));
            if (source != null) {
                return TuplesKt.to(commandConfig.getString("topic"), source);
            }
            // When the source does not resolve, "topic" is never read, so a bad topic goes
            // unnoticed for that entry.
            return null;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
