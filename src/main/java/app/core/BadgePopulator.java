/*
 * Shows or hides a badge view inside a given view, taking its text from a badge type and a source
 * string. setupBadge styles the badge's text and background from a theme. populateBadge chooses
 * the content: unread counts come from the ReadTracker singleton, an item badge shows "1" while
 * the item is unread, and a literal badge shows the source as given. The badge is hidden whenever
 * no text results, so calling populateBadge again after read state changes refreshes it.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BadgePopulator {

    private static final String TAG = "i";

    public static void setupBadge(View v, Theme theme) {

        ViewStyler styler = new ViewStyler(v.getContext(), theme, v);
        styler.setTextStyle(ViewIds.badgeText, "menuBadgeText");
        styler.setImage(ViewIds.badgeBackground, "menuBadgeBackground");
    }

    /**
     * A non-empty contentText replaces the computed text on screen but never decides visibility.
     * With UNREAD_COUNT and 3 unread, contentText "New" shows "New"; with 0 unread the badge hides
     * either way.
     */
    public static void populateBadge(View v, BadgeType type, String source, String contentText) {

        if (v == null) {
            Log.w(TAG, "Can not populate badge in null view");
            return;
        }

        ViewGroup badge = v.findViewById(ViewIds.badge);
        if (badge == null) {
            Log.w(TAG, "No badge in view");
            return;
        }

        String text = null;
        if (type != null && source != null) {
            switch (type) {
                case UNREAD_COUNT:
                    int count = ReadTracker.getInstance(v.getContext()).getUnreadCount(source);
                    if (count > 0) {
                        text = "" + count;
                    }
                    break;
                // count is declared in the previous case's scope, so it must be assigned here,
                // because jumping straight to this label skips that initialization. The source is
                // a JSON array of keys whose unread counts are added up: ["a","b"] with 2 and 1
                // unread shows 3.
                case GROUP_UNREAD_COUNT:

                    try {
                        JSONArray items = new JSONArray(source);
                        count = 0;
                        for (int i = 0; i < items.length(); i += 1) {
                            String item = items.getString(i);
                            count += ReadTracker.getInstance(v.getContext()).getUnreadCount(item);
                        }
                        if (count > 0) {
                            text = "" + count;
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "Invalid group count configuration", e);
                    }
                    break;
                case ITEM:
                    boolean isUnread = !ReadTracker.getInstance(v.getContext()).isRead(source);
                    text = isUnread ? String.valueOf(1) : null;
                    break;
                // An empty source is still non-null text, so it shows a visible empty badge unless
                // contentText is set.
                case LITERAL:
                    text = source;
                    break;
                // NONE lands here, hiding the badge and returning before the text step.
                default:
                    badge.setVisibility(View.GONE);
                    return;
            }
            if (text != null) {
                TextView badgeText = badge.findViewById(ViewIds.badgeText);
                badgeText.setText(TextUtils.isEmpty(contentText) ? text : contentText);
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }
        } else {
            badge.setVisibility(View.GONE);
        }
    }
}
