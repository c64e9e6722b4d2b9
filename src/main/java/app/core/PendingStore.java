package app.core;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import se.lanteno.taltetro.Action;

/**
 * Holds actions too large to travel in an intent. store gives a handle for the intent, take
 * returns the action once and forgets it.
 */
public abstract class PendingStore {

    private static final Map actions = new HashMap();

    public static synchronized String store(Action action) {
        String id = UUID.randomUUID().toString();
        actions.put(id, action);
        return id;
    }

    /**
     * Null for a null or unknown handle, or one already taken.
     */
    public static synchronized Action take(String id) {
        if (id == null) {
            return null;
        }
        return (Action) actions.remove(id);
    }
}
