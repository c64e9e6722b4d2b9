/*
 * Holds named feature switches in a concurrent map seeded with bitrate_change set to true;
 * isEnabled reports false for any name not present, and toString renders a snapshot of the map as
 * JSON.
 */
package app.utils;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class FeatureFlags {

    public static final FeatureFlags INSTANCE = new FeatureFlags();
    private static ConcurrentHashMap flags;

    private FeatureFlags() {
    }

    public final boolean isEnabled(String feature) {
        var it = (Boolean) flags.get(feature);
        return it != null ? it : false;
    }

    @Override
    public String toString() {
        String json = (new JSONObject(MapsKt.toMap(flags))).toString();
        return json;
    }

    static {
        flags = new ConcurrentHashMap(MapsKt.mapOf(TuplesKt.to("bitrate_change", Boolean.TRUE)));
    }
}
