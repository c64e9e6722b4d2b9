package app.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.ResourceAccess;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewUtils;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;

import taltetro.binding.BindingResolver;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.ArrayContentSource;
import app.content.Content;
import app.content.ContentList;

/**
 * Static tooltip helpers. Use count, last reset time and last picked index are kept per key in the
 * "tooltips.usage" preferences.
 */
public abstract class Tooltips {

    private static final String TAG = "i";

    /**
     * Records stay cached for the process lifetime and are never evicted, so each key maps to one
     * shared record.
     */
    private static Map usageCache;

    /**
     * Pick an index from the range of contents, either randomly or cyclically, in which case the
     * last picked index is kept per tooltip key.
     *
     * @param iContext    the context needed to read and write SharedPreferences (persisting the index)
     * @param itemContent the tooltip configuration
     * @param contentSize the amount of contents to pick from
     * @return the index of the content in the contents that should be picked.
     */
    public static int pickIndex(Context iContext, JSONObject itemContent, final int contentSize) {
        boolean random = "random".equals(itemContent.optString("selection"));
        String key = itemContent.optString("key");
        // An empty key falls back to the message text.
        if (TextUtils.isEmpty(key))
            key = itemContent.optString("message");
        // contentSize must be positive here, because Random.nextInt throws otherwise.
        if (random)
            return new Random().nextInt(contentSize);
        else {
            if (TextUtils.isEmpty(key)) {
                Log.e(TAG, "No key for tooltip!");
                // Without a key nothing is persisted, and index 0 is always picked.
                return 0;
            }

            UsageRecord record = getUsage(iContext, key);
            int lastIndex = record.getLastIndex();
            // lastIndex starts at -1, so with three contents the picks run 0, 1, 2, 0. An index
            // left over from a longer list also wraps to 0.
            int nextIndex = lastIndex + 1;

            if (nextIndex < contentSize) {
                record.setLastIndex(nextIndex);
            } else {
                record.setLastIndex(0);
                nextIndex = 0;
            }
            // save only writes to preferences when the record changed.
            record.save(iContext, key);
            return nextIndex;
        }
    }

    /**
     * Parse a String into the array of contents that a tooltip should be presented with.
     *
     * @param contentsString the contents that either is a reference to resources or literally contains
     *                       the real contents.
     * @param subContentKey  the key of the array inside a contents object
     * @return the array of contents that can be used in combination with the tooltip.
     * @throws org.json.JSONException when the contents not parseable
     */
    public static ContentList parseContent(String contentsString, String subContentKey) throws JSONException {

        // No trimming is done, so leading whitespace makes the string count as a resource
        // reference.
        if (contentsString.startsWith("{")) {
            JSONObject contentsObject = new JSONObject(contentsString);
            if (!TextUtils.isEmpty(subContentKey)) {
                JSONArray subArray = contentsObject.optJSONArray(subContentKey);
                if (subArray != null) {
                    return new ArrayContentSource(subArray);
                }
            }
            // An object without an array at subContentKey, or with an empty key, throws rather
            // than returning null.
            throw new JSONException("Could not read content");
        } else {
            // A literal array is used whole. Anything else returns null, which tells the caller to
            // read the string as a resource name.
            if (contentsString.startsWith("[")) {
                return new ArrayContentSource(new JSONArray(contentsString));
            } else
                return null;
        }
    }


    /**
     * Loads the content for the tooltip. The content can either be a reference to a JSON resource,
     * or be given literally as an object or an array.
     *
     * @param object the JSONObject that contains the contents in the content attribute.
     * @param res    the resource access used to read a referenced content resource
     * @return the loaded itemcontent array.
     */
    public static ContentList loadContent(JSONObject object, ResourceAccess res) {
        String contentsString = object.optString("content");
        if (TextUtils.isEmpty(contentsString))
            return null;

        try {
            // "items" is the default key of the array inside a content object.
            String subContentKey = object.optString("itemcontentkey", "items");
            ContentList contents = parseContent(contentsString, subContentKey);
            // In the case the content as found in the attribute is a content source reference, we need to parse it once more.
            if (contents == null) {
                // Only one level of reference is followed. If the resource text is neither an
                // object nor an array, the result is null.
                contents = parseContent(res.readString(contentsString), subContentKey);
            }
            return contents;
        } catch (JSONException e) {
            Log.e(TAG, "Could not read content for tooltip", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not read data resource " + contentsString, e);
        }
        return null;
    }


    public static JSONObject loadTooltip(JSONObject tooltipObject, ResourceAccess res) {
        if (tooltipObject == null)
            return null;
        // "tooltip" can hold the configuration inline as an object, or a resource path as a
        // string.
        JSONObject result = tooltipObject.optJSONObject("tooltip");
        if (result != null)
            return result;

        String tooltipPath = tooltipObject.optString("tooltip");
        if (TextUtils.isEmpty(tooltipPath))
            return null;
        try {
            return new JSONObject(res.readString(tooltipPath));
        } catch (IOException e) {
            Log.e(TAG, "Could not read tooltip configuration!", e);
            return null;
        } catch (JSONException e) {
            Log.e(TAG, "Tooltip configuration not valid JSON!", e);
            return null;
        }
    }

    /**
     * "once" caps the lifetime count at maxShow. "month", "week" and "day" reset the count after
     * that period. Any other value returns false without saving. A maxShow of 0 or less never
     * shows.
     */
    public static boolean shouldShow(Context iContext, String key, int maxShow, String showFrequency) {
        UsageRecord record = getUsage(iContext, key);
        if (!"once".equals(showFrequency)) {
            Calendar periodStart = Calendar.getInstance();
            if ("month".equals(showFrequency)) {
                periodStart.add(Calendar.MONTH, -1);
            } else {
                if ("week".equals(showFrequency)) {
                    periodStart.add(Calendar.DAY_OF_YEAR, -7);
                } else {
                    if ("day".equals(showFrequency)) {
                        periodStart.add(Calendar.DAY_OF_YEAR, -1);
                    } else {
                        Log.e(TAG, "Invalid value for key: showfrequency");
                        return false;
                    }
                }
            }
            // Now we know periodStart's time in the past.
            Calendar now = Calendar.getInstance();
            long currentTime = System.currentTimeMillis();
            // This is currentTime minus one period. For "day" it is about currentTime - 86,400,000
            // ms.
            long periodStartMillis = currentTime - now.getTimeInMillis() + periodStart.getTimeInMillis();
            // The period runs from the last reset, not from calendar boundaries.
            if (record.getLastReset() < periodStartMillis) {
                // Set the last reset to the current time...
                record.setLastReset(currentTime);
                record.setCount(0);
            }
        }

        if (record.getCount() < maxShow) {
            // Increment the number of times showing the tooltip.
            record.setCount(record.getCount() + 1);
            record.save(iContext, key);
            return true;
        } else {
            // Saving here too stores a new or reset record even when the tooltip is not shown.
            record.save(iContext, key);
            return false;
        }
    }

    private static UsageRecord getUsage(Context iContext, String key) {
        if (usageCache == null)
            usageCache = new HashMap();

        SharedPreferences preferences = iContext.getSharedPreferences("tooltips.usage", Context.MODE_PRIVATE);

        // Records are cached by key alone. The context passed on later calls is not used to reload
        // them.
        if (!usageCache.containsKey(key)) {
            UsageRecord record = new UsageRecord(preferences, key);
            usageCache.put(key, record);
        }
        return (UsageRecord) usageCache.get(key);
    }

    static String getTag() {
        return TAG;
    }

    private static class UsageRecord {
        private int count;
        private int lastIndex;
        private long lastReset;
        private boolean dirty;

        UsageRecord(SharedPreferences preferences, String key) {
            // A record that was never persisted starts dirty, so its first save writes the
            // defaults.
            dirty = !preferences.contains(key + "_RESERVED_USE_COUNT");
            try {
                // A value stored with another type throws ClassCastException and falls back to the
                // default.
                count = preferences.getInt(key + "_RESERVED_USE_COUNT", 0);
            } catch (ClassCastException cce) {
                Log.e(Tooltips.getTag(), "Wrongly persisted data in tooltip data", cce);
                count = 0;
            }
            try {
                // For a new key, the period starts when its record is first created.
                lastReset = preferences.getLong(key + "_RESERVED_USE_LAST_RESET", System.currentTimeMillis());
            } catch (ClassCastException cce) {
                Log.e(Tooltips.getTag(), "Wrongly persisted data in tooltip data", cce);
                lastReset = System.currentTimeMillis();
            }
            try {
                lastIndex = preferences.getInt(key + "_RESERVED_USE_LAST_INDEX", -1);
            } catch (ClassCastException cce) {
                Log.e(Tooltips.getTag(), "Wrongly persisted data in tooltip data", cce);
                lastIndex = -1;
            }
        }

        public int getCount() {
            return count;
        }

        public int getLastIndex() {
            return lastIndex;
        }

        public long getLastReset() {
            return lastReset;
        }

        public void save(Context iContext, String key) {
            if (dirty) {
                SharedPreferences prefs = iContext.getSharedPreferences("tooltips.usage", Context.MODE_PRIVATE);
                // commit writes synchronously on the calling thread.
                prefs.edit().putInt(key + "_RESERVED_USE_COUNT", count).putLong(key + "_RESERVED_USE_LAST_RESET", lastReset)
                        .putInt(key + "_RESERVED_USE_LAST_INDEX", lastIndex).commit();
                dirty = false;
            }
        }

        public void setCount(int count) {
            dirty = true;
            this.count = count;
        }

        public void setLastIndex(int index) {
            this.lastIndex = index;
            this.dirty = true;
        }

        public void setLastReset(long lastReset) {
            dirty = true;
            this.lastReset = lastReset;
        }
    }

    /**
     * Adds the close button for the tooltip. On click, the close button will hide the tooltip.
     *
     * @param context     the context to load the image from
     * @param contentView the view that contains tooltip content
     * @param tooltip     the tooltip configuration, used to determine how to hide the tooltip
     */
    private static void addCloseButton(Context context, final ViewGroup contentView, final JSONObject tooltip) {
        ImageView closeButton = new ImageView(context);
        Theme theme = ThemeLoader.getTheme(context);
        try {
            closeButton.setImageDrawable(theme.getImageDrawable(context, "tooltipCloseIcon"));
        } catch (IOException e) {
            Log.e(TAG, "Could not load image for key: tooltipCloseIcon", e);
        }
        // An image 48 dp wide, and top/right aligned on top of the content view.
        int w = ViewUtils.dpToPxRounded(context, 48);
        int p = ViewUtils.dpToPxRounded(context, 15);
        int q = ViewUtils.dpToPxRounded(context, 5);
        // These are FrameLayout params, so the gravity takes effect only when contentView is a
        // FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, w, Gravity.TOP | Gravity.RIGHT);
        closeButton.setLayoutParams(layoutParams);
        // Padding is left 15, top 5, right 5 and bottom 15 dp. This leaves a 28 dp area in the
        // top-right corner where the icon is centered.
        closeButton.setPadding(p, q, q, p);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        contentView.addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide(contentView, tooltip);
            }
        });

    }

    static void hide(ViewGroup contentView, JSONObject tooltip) {
        slideOut(contentView, tooltip);
    }

    /**
     * Sets up dismissal, tap handling and the onshow action. The view is slid in separately by
     * slideIn.
     */
    public static void show(final Context context, final JSONObject tooltip, final Content content, boolean appendIcon, final View contentView, final ViewGroup rootViewGroup) {

        boolean closable = true;

        if ("delay".equals(tooltip.optString("dismisstype"))) {
            closable = false;
            // delaytimeout is in seconds, default 15, so 15000 ms. The interval equals the total,
            // so only onFinish matters.
            int delay = 1000 * tooltip.optInt("delaytimeout", 15);
            new CountDownTimer(delay, delay) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Do nothing here
                }

                @Override
                public void onFinish() {
                    hide(rootViewGroup, tooltip);
                }
            }.start();

        }

        final JSONObject action = tooltip.optJSONObject("action");
        // A final copy so the click listener can read it.
        final boolean canDismiss = closable;

        // If a tooltip has an action, but is dismiss-able, then add a close button for that.
        if (canDismiss && action != null) {
            // With an action, a tap runs it instead of hiding, so the close button is the only way
            // to dismiss.
            addCloseButton(context, rootViewGroup, tooltip);
        }

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (action != null) {
                    new Action.ActionBuilder()
                            .fromJson(context, action, content)
                            .execute(v.getContext());
                } else {
                    // Without an action, a delay-dismissed tooltip ignores taps.
                    if (canDismiss) {
                        hide(rootViewGroup, tooltip);
                    }
                }
            }
        });

        // Actually show the tooltip
        JSONObject onShow = tooltip.optJSONObject("onshow");
        if (onShow != null) {
            new Action.ActionBuilder().fromJson(context, onShow, content).execute(context);
        }
    }

    public static int getGravity(JSONObject tooltip) {
        String placement = getPosition(tooltip);
        // Anything but "bottom", including a missing position, places the tooltip at the top.
        return "bottom".equals(placement) ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    private static String getPosition(JSONObject tooltip) {
        return tooltip.optString("position");
    }

    public static void slideIn(ViewGroup rootViewGroup, JSONObject tooltip) {
        Animation animation;
        int startPos = 0;
        // The first child's height is used as the distance to slide in from.
        View child = rootViewGroup.getChildAt(0);
        // Before layout the child's height is 0, so the slide covers no visible distance.
        if (child != null)
            startPos = child.getHeight();
        String placement = getPosition(tooltip);
        if ("bottom".equals(placement)) {
            animation = new TranslateAnimation(0, 0, startPos, 0);
        } else {
            animation = new TranslateAnimation(0, 0, -startPos, 0);
        }
        animation.setDuration(500);
        // Keeps the final position once the animation ends.
        animation.setFillAfter(true);
        // Alpha is forced to 1 so the group is fully visible during the slide.
        rootViewGroup.setAlpha(1.0f);
        rootViewGroup.startAnimation(animation);
    }

    private static void slideOut(final ViewGroup rootViewGroup, JSONObject tooltip) {
        Animation animation;
        String placement = getPosition(tooltip);
        if ("bottom".equals(placement)) {
            // Slides by its own height away through its edge. Setting GONE at the end also frees
            // its layout space.
            animation = new TranslateAnimation(0, 0, 0, rootViewGroup.getHeight());
        } else {
            animation = new TranslateAnimation(0, 0, 0, -rootViewGroup.getHeight());
        }
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootViewGroup.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootViewGroup.startAnimation(animation);
    }

    /**
     * Creates a binding for the content of the nested tooltip.
     *
     * @param iContext                 the context to use for looking up the localized string content.
     * @param nestedTooltipItemContent the content that is bound to the view
     * @param tooltip                  the JSONObject which contains the attributes to derive the layout from
     * @param appendIcon               whether the icon is appended elsewhere; if not, an icon view is added
     * @param iconUri                  the icon used for the icon view. May be null.
     * @return the binding for the tooltip content.
     */
    public static Binder createBinding(final Context iContext, final Content nestedTooltipItemContent, final JSONObject tooltip, boolean appendIcon, String iconUri) {
        try {
            JSONArray layoutJson = new JSONArray();
            // Unless the icon is appended elsewhere, add an icon view.
            if (!appendIcon) {
                JSONObject iconLayout = new JSONObject();
                iconLayout.put("view", "icon");
                JSONObject iconLayoutSource = new JSONObject();
                iconLayoutSource.put("type", "literal");
                // org.json's put with a null value removes the key, so a null iconUri leaves the
                // source without "value".
                iconLayoutSource.put("value", iconUri);
                iconLayout.put("source", iconLayoutSource);
                // The icon comes first.
                layoutJson.put(iconLayout);
            }
            // Directly show a message view.
            JSONObject messageLayout = new JSONObject();
            messageLayout.put("view", "message");
            JSONObject messageLayoutSource = new JSONObject();
            messageLayoutSource.put("type", "literal");
            String message = tooltip.optString("message");
            // The message text is resolved against this content item.
            message = BindingResolver.resolveTextSource(iContext, message, nestedTooltipItemContent);
            messageLayoutSource.put("value", message);
            messageLayout.put("source", messageLayoutSource);
            layoutJson.put(messageLayout);
            return new Binder(layoutJson);
        } catch (JSONException jsone) {
            Log.e(TAG, "Could not create binding for tooltip", jsone);
            // On failure an empty layout is bound instead of returning null.
            return new Binder(new JSONArray());
        }

    }
}
