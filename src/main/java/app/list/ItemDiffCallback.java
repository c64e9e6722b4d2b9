/*
 * DiffUtil item callback for JSON rows. Two rows count as the same item when their paging-key
 * values match as strings, and as having the same contents when JSONObject.equals returns true.
 */
package app.list;

import androidx.recyclerview.widget.DiffUtil;

import org.json.JSONObject;

public final class ItemDiffCallback extends DiffUtil.ItemCallback {
    private String pagingKey;

    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return isSameObject((JSONObject) oldItem, (JSONObject) newItem);
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return hasSamePagingKey((JSONObject) oldItem, (JSONObject) newItem);
    }

    public boolean isSameObject(JSONObject oldItem, JSONObject newItem) {
        return oldItem.equals(newItem);
    }

    public boolean hasSamePagingKey(JSONObject oldItem, JSONObject newItem) {
        // optString gives "" for a missing key, so two rows that both lack the paging key are
        // treated as the same item.
        return oldItem.optString(this.pagingKey).equals(newItem.optString(this.pagingKey));
    }

    public final void setPagingKey(String pagingKey) {
        this.pagingKey = pagingKey;
    }
}
