/*
 * Names the kinds of badge content and parses a configuration string into one, falling back to
 * NONE for null or unrecognised input.
 */
package app.core;

import android.util.Log;

import java.util.Locale;

public enum BadgeType {

    ITEM, GROUP_UNREAD_COUNT, UNREAD_COUNT, LITERAL, NONE;

    private static final String TAG = BadgeType.class.getSimpleName();

    public static BadgeType fromString(String type) {

        if (type == null) {
            return BadgeType.NONE;
        }

        // The hyphenated spellings need explicit checks because upper-casing them keeps the
        // hyphens, which valueOf rejects. Other names such as "item" match case-insensitively, and
        // Locale.ROOT keeps the upper-casing independent of the device locale.
        try {
            if ("group-unread-count".equals(type)) {
                return GROUP_UNREAD_COUNT;
            }

            if ("unread-count".equals(type)) {
                return UNREAD_COUNT;
            }

            return BadgeType.valueOf(type.toUpperCase(Locale.ROOT));

        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Invalid badge type " + type, e);
            return NONE;
        }
    }
}
