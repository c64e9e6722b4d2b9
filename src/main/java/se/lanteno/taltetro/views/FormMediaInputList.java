/*
 * A vertical RecyclerView that lists media records from a JSONArray. Each row shows a label,
 * duration and size, plus either a thumbnail loaded from the record's path or a fixed placeholder
 * image. The constructor installs one private RecordAdapter, and each public setter casts
 * getAdapter back to it and forwards the value. Styling from setMediaData is read only when rows
 * are created, so rows created earlier keep their old look. Clicks on a thumbnail and on a delete
 * button are reported by row position to the ItemListener.
 */
package se.lanteno.taltetro.views;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import se.lanteno.taltetro.R;
import app.core.Theme;
import app.core.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RecyclerView that displays a list of media inputs.
 */
public class FormMediaInputList extends RecyclerView {

    public static final String LOG_TAG = "FormMediaInputList";

    public FormMediaInputList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The adapter is installed here so every setter below can rely on getAdapter returning a
     * RecordAdapter.
     */
    private void initView() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        RecordAdapter adapter = new RecordAdapter();
        setAdapter(adapter);
    }

    /**
     * Sets the general presentation data.
     */
    public void setMediaData(Theme styler, String bgColor, String fontName, int activeColor) {
        // bgColor is a color name resolved through styler, while activeColor is already a color
        // int.
        RecordAdapter adapter = (RecordAdapter) getAdapter();
        adapter.setData(styler, bgColor, fontName, activeColor);
    }

    /**
     * Sets the records to be displayed.
     */
    public void setRecords(JSONArray records) {
        RecordAdapter adapter = (RecordAdapter) getAdapter();
        // Replaces the whole array and refreshes every row.
        adapter.setRecords(records);
    }

    public void setSelectedPosition(int position) {
        RecordAdapter adapter = (RecordAdapter) getAdapter();
        // Only the old and new positions are redrawn.
        adapter.setSelectedPosition(position);
    }

    public void setPlaceholderResId(int resId) {
        RecordAdapter adapter = (RecordAdapter) getAdapter();
        // Does not trigger a refresh; only rows bound afterwards see the change.
        adapter.setPlaceholderResId(resId);
    }

    public void setItemSelectedListener(ItemListener listener) {
        RecordAdapter adapter = (RecordAdapter) getAdapter();
        adapter.setListener(listener);
    }

    public void setUriIsVideo(boolean uriIsVideo) {
        RecordAdapter adapter = (RecordAdapter) getAdapter();
        // Also does not refresh; it affects thumbnails loaded from the next bind on.
        adapter.setUriIsVideo(uriIsVideo);
    }

    /**
     * Interface for removing an item from the list or display a preview.
     */
    public interface ItemListener {
        /**
         * Responds to a click on an item's thumbnail.
         */
        void onPreview(int position);

        /**
         * Responds to a click on an item's delete button.
         */
        void onRemove(int position);
    }

    /**
     * Holds all row data and presentation state; each row is bound by its index into records.
     */
    private static class RecordAdapter extends RecyclerView.Adapter<FormMediaInputList.RecordAdapter.RecordHolder> {
        private JSONArray records = new JSONArray();
        /**
         * Starts at 0, so the first call to setSelectedPosition also redraws row 0.
         */
        private int selectedPosition = 0;
        /**
         * -1 means no placeholder, in which case rows load thumbnails from each record's path.
         */
        private int placeholderResId = -1;
        private ItemListener listener;
        private Theme styler;
        private String fontName;
        /**
         * A color int resolved in setData, used for the left stroke, the info row background and
         * the text color.
         */
        private int backgroundColor;
        private int accentColor;
        private boolean uriIsVideo;

        @Override
        public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stroke and info row colors are set once per inflated view, not on each bind, so
            // colors changed later reach only newly created rows.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_media_input_item, parent, false);
            v.findViewById(R.id.bottomStroke).setBackgroundColor(accentColor);
            v.findViewById(R.id.leftStroke).setBackgroundColor(backgroundColor);
            v.findViewById(R.id.darkContainer).setBackgroundColor(backgroundColor);
            RecordHolder holder = new RecordHolder(v);
            holder.applyStyle(styler, fontName, backgroundColor);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecordHolder holder, int position) {
            // The position is stored before the record is read, so the click handlers report the
            // right index even if reading fails.
            holder.setPosition(position);
            try {
                // getJSONObject throws when the entry is missing or is not an object; the row then
                // keeps whatever its recycled view last showed.
                JSONObject item = records.getJSONObject(position);
                // optString yields an empty string for an absent key, so a missing field blanks
                // the text instead of leaving a stale value.
                holder.setLabel(item.optString("label"));
                holder.setDuration(item.optString("duration"));
                holder.setSize(item.optString("size"));
                // If the placeholder resource id was set get the placeholder instead of thumbnail.
                if (placeholderResId == -1) {
                    holder.setThumbnailPath(item.optString("path"));
                } else {
                    holder.showPlaceholder();
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Could not read record", e);
            }
        }

        @Override
        public int getItemCount() {
            // records becomes null after setRecords(null), and the count is then zero.
            if (records == null) {
                return 0;
            }

            return records.length();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row reports the same view type, so all holders are interchangeable when
            // recycled.
            return 3;
        }

        public void setListener(ItemListener listener) {
            this.listener = listener;
        }

        public void setData(
                Theme styler, String bgColor, String fontName, int activeColor) {
            this.styler = styler;
            this.fontName = fontName;
            this.accentColor = activeColor;
            // Needs a non-null styler; the color name is resolved once, here.
            this.backgroundColor = styler.getColor(bgColor);
        }

        public void setUriIsVideo(boolean uriIsVideo) {
            this.uriIsVideo = uriIsVideo;
        }

        public void setRecords(JSONArray records) {
            this.records = records;
            notifyDataSetChanged();
        }

        public void setSelectedPosition(int position) {
            // Example: moving from 2 to 5 redraws rows 2 and 5; setting the same position again
            // redraws that row twice.
            int lastPosition = selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(lastPosition);
            notifyItemChanged(selectedPosition);
        }

        public void setPlaceholderResId(int resId) {
            this.placeholderResId = resId;
        }

        /**
         * An inner, non-static class, so it can read the adapter's listener, placeholder id and
         * uriIsVideo flag.
         */
        private class RecordHolder extends RecyclerView.ViewHolder {
            private final ImageView removeButton;
            private final ImageView thumbnailView;
            private final TextView sizeView;
            private final TextView durationView;
            private final TextView labelView;
            private final View infoRow;
            /**
             * Stays -1 until the first bind; clicks use the last bound position.
             */
            private int adapterPosition = -1;

            RecordHolder(View view) {
                super(view);

                thumbnailView = view.findViewById(R.id.thumbnail);
                removeButton = view.findViewById(R.id.deleteButton);
                labelView = view.findViewById(R.id.mediaInputLabel);
                durationView = view.findViewById(R.id.duration);
                sizeView = view.findViewById(R.id.size);
                infoRow = view.findViewById(R.id.darkContainer);

                // Attach listeners
                removeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after the rows exist
                        // still receives clicks.
                        listener.onRemove(adapterPosition);
                    }
                });
                thumbnailView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPreview(adapterPosition);
                    }
                });
            }

            public void setDuration(String duration) {
                durationView.setText(duration);
                // Hide the info row when there is no duration
                if (duration == null) {
                    infoRow.setVisibility(GONE);
                } else {
                    infoRow.setVisibility(VISIBLE);
                }
            }

            public void setThumbnailPath(String path) {
                // Video records go through Glide as a bitmap using only the path part of the URI;
                // other records are set directly from the parsed URI.
                if (uriIsVideo) {
                    // Load thumbnail from video URI
                    Glide.with(thumbnailView.getContext())
                        .asBitmap()
                        .load(Uri.parse(path).getPath())
                        .into(thumbnailView);
                } else {
                    thumbnailView.setImageURI(Uri.parse(path));
                }
                // Reset
                thumbnailView.setBackgroundColor(Color.GRAY);
                thumbnailView.setPadding(0, 0, 0, 0);
            }

            public void setLabel(String label) {
                labelView.setText(label);
            }

            public void setPosition(int position) {
                this.adapterPosition = position;
            }

            public void setSize(String size) {
                sizeView.setText(size);
            }

            public void applyStyle(Theme styler, String fontName, int backgroundColor) {
                styler.applyFont(labelView, fontName);
                // The text color is the same background color int used for the strokes and the
                // info row.
                labelView.setTextColor(backgroundColor);
                styler.applyFont(durationView, fontName);
                durationView.setTextColor(backgroundColor);
                styler.applyFont(sizeView, fontName);
                sizeView.setTextColor(backgroundColor);
            }

            public void showPlaceholder() {
                // Uses the adapter's placeholder id, which onBindViewHolder asks for only when it
                // is not -1.
                thumbnailView.setImageResource(placeholderResId);
                thumbnailView.setBackgroundColor(Color.GRAY);
                // Padding of 6 dp, converted to pixels, insets the placeholder on its gray
                // background.
                int padding = ViewUtils.dpToPxRounded(thumbnailView.getContext(), 6);
                thumbnailView.setPadding(padding, padding, padding, padding);
            }
        }
    }
}
