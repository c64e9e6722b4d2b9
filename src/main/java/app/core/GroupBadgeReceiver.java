/*
 * Collects the ids a group view tracks and listens for local read-state broadcasts, passing on
 * only the changes that touch those ids to subclass callbacks. Callers fill the unread set through
 * addUnreadFromJson, parseBadgeItems or addUnreadId, and the item set through parseBadgeItems or
 * addItemId, then call register. onReceive intersects each broadcast's ids with the matching set.
 * clearIds resets both sets, and unregister undoes register.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.content.Content;
import app.content.ContentList;
import app.logging.Logger;
import app.util.JsonUtils;
import app.util.SetUtils;
import taltetro.binding.BindingResolver;

public abstract class GroupBadgeReceiver extends BroadcastReceiver {
    /**
     * Ids whose single or multiple item state changes are reported.
     */
    private Set itemIds = new HashSet();
    /**
     * Guards register and unregister so repeated calls neither register twice nor unregister
     * twice.
     */
    private boolean registered = false;
    /**
     * Ids whose unread count changes are reported to onUnreadCountsUpdated.
     */
    private Set unreadIds = new HashSet();
    
    /**
     * Receives the subset of itemIds named in a multiple-items broadcast, called only when that
     * subset is non-empty.
     */
    public abstract void onGroupUnreadChanged(Set changedItemIds);

    public abstract void onItemChanged(String itemId);

    /**
     * Receives the subset of unreadIds named in a changed broadcast, called only when that subset
     * is non-empty.
     */
    public abstract void onUnreadCountsUpdated(Set changedUnreadIds);

    /**
     * The value field may be a JSON array, each entry resolved against content, or a single value;
     * getJSONArray throws for a non-array and the catch then resolves value as one id. Unlike
     * parseBadgeItems, resolved ids are added without an emptiness check.
     */
    public void addUnreadFromJson(Context context, JSONObject jsonObject, Content content) {
        if (jsonObject != null && jsonObject.has("value")) {
            Set<String> ids;
            try {
                JSONArray valuesJson = jsonObject.getJSONArray("value");
                ids = new HashSet<>();
                for (int i = 0; i < valuesJson.length(); i++) {
                    ids.add(BindingResolver.resolveTextSource(context, valuesJson.optString(i), content));
                }
            } catch (JSONException e) {
                ids = SetUtils.setOf(new String[]{BindingResolver.resolveTextSource(context, jsonObject.optString("value"), content)});
            }
            for (String valueId : ids) {
                addUnreadId(valueId);
            }
        }
    }

    public void addUnreadId(String id) {
        this.unreadIds.add(id);
    }

    /**
     * For each item, resolves the itembadge type and value templates against that item and files
     * the value by type: unread count into unreadIds, item into itemIds, and group unread count,
     * parsed as a JSON array string, entry by entry into unreadIds. Empty resolved values are
     * skipped and other types add nothing. Nothing happens when groupJson, itembadge or items is
     * null.
     */
    public void parseBadgeItems(Context context, JSONObject groupJson, ContentList items) {
        if (groupJson != null) {
            JSONObject itemBadge = groupJson.optJSONObject("itembadge");
            if (itemBadge != null && items != null) {
                for (int i = 0; i < items.size(); i++) {
                    Content item = items.get(i);
                    BadgeType type = BadgeType.fromString(BindingResolver.resolveTextSource(context, itemBadge.optString("type"), item));
                    if (BadgeType.UNREAD_COUNT.equals(type)) {
                        String resolvedValue = BindingResolver.resolveTextSource(context, itemBadge.optString("value"), item);
                        if (!TextUtils.isEmpty(resolvedValue)) {
                            addUnreadId(resolvedValue);
                        }
                    } else if (BadgeType.ITEM.equals(type)) {
                        String resolvedValue2 = BindingResolver.resolveTextSource(context, itemBadge.optString("value"), item);
                        if (!TextUtils.isEmpty(resolvedValue2)) {
                            addItemId(resolvedValue2);
                        }
                    } else if (BadgeType.GROUP_UNREAD_COUNT.equals(type)) {
                        String resolvedValue3 = BindingResolver.resolveTextSource(context, itemBadge.optString("value"), item);
                        if (!TextUtils.isEmpty(resolvedValue3)) {
                            try {
                                // The resolved text must itself be a JSON array, so ["a","b"] adds
                                // a and b; a malformed value is logged and the rest of that item's
                                // entries are skipped.
                                JSONArray groupUnreadIds = new JSONArray(resolvedValue3);
                                for (int j = 0; j < groupUnreadIds.length(); j++) {
                                    addUnreadId(groupUnreadIds.getString(j));
                                }
                            } catch (JSONException e) {
                                Logger.info("Could not read group-unread-count");
                            }
                        }
                    }
                }
            }
        }
    }

    public void addItemId(String id) {
        this.itemIds.add(id);
    }

    /**
     * Replaces both sets with new ones; the registration state is left as it is.
     */
    public void clearIds() {
        this.unreadIds = new HashSet();
        this.itemIds = new HashSet();
    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent through that in-process
     * manager arrive, for the three read-tracker actions.
     */
    public void register(Context context) {
        if (!this.registered) {
            IntentFilter filter = new IntentFilter(ReadTracker.actionChangedKey);
            filter.addAction(ReadTracker.actionItemStateChangedKey);
            filter.addAction(ReadTracker.actionMultipleItemsStateChangedKey);
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
            this.registered = true;
        }
    }

    public void unregister(Context context) {
        if (this.registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            this.registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The changed extra holds a JSON array string of ids; for example [a,b,c] with unreadIds
        // {b,d} reports {b}. A parse failure is logged and nothing is reported.
        if (ReadTracker.actionChangedKey.equals(intent.getAction())) {
            String extraName = ReadTracker.changedExtraKey;
            if (intent.hasExtra(extraName)) {
                try {
                    Set<String> updatedIds = JsonUtils.toStringSet(new JSONArray(intent.getStringExtra(extraName)));
                    updatedIds.retainAll(this.unreadIds);
                    if (updatedIds.size() > 0) {
                        onUnreadCountsUpdated(updatedIds);
                        return;
                    }
                    return;
                } catch (JSONException e) {
                    Logger.error(e, "Failed to parse intent extras");
                    return;
                }
            }
            return;
        }
        if (ReadTracker.actionItemStateChangedKey.equals(intent.getAction())) {
            if (intent.hasExtra(ReadTracker.itemExtraKey)) {
                String updatedId = intent.getStringExtra(ReadTracker.itemExtraKey);
                // An empty id or one not in itemIds is ignored.
                if (!TextUtils.isEmpty(updatedId) && this.itemIds.contains(updatedId)) {
                    onItemChanged(updatedId);
                }
            }
        } else if (ReadTracker.actionMultipleItemsStateChangedKey.equals(intent.getAction())) {
            if (intent.hasExtra(ReadTracker.multipleItemsExtraKey)) {
                Set<String> changedItemIds = new HashSet<>();
                // Copied into a new set so retainAll can narrow it to tracked ids without touching
                // the intent's array.
                changedItemIds.addAll(Arrays.asList(intent.getStringArrayExtra(ReadTracker.multipleItemsExtraKey)));
                changedItemIds.retainAll(this.itemIds);
                if (changedItemIds.size() > 0) {
                    onGroupUnreadChanged(changedItemIds);
                }
            }
        }
    }
}
