package se.lanteno.taltetro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.bind.ViewBinderRegistry;
import app.cells.LayoutConfig;
import app.core.ViewAction;
import app.core.IoUtils;
import app.core.ResourceAccess;
import app.core.ScreenMode;
import app.core.ViewIds;
import app.core.ViewUtils;
import app.util.ConfigLoader;
import app.util.JsonUtils;

import taltetro.binding.BindingResolver;
import taltetro.binding.ClickTracker;
import taltetro.binding.ViewBinder;
import taltetro.binding.BinderProvider;
import taltetro.binding.ListBinder;

import se.lanteno.taltetro.binder.ViewHandler;

import se.lanteno.taltetro.binder.ViewBinderProvider;
import se.lanteno.taltetro.cell.ContentCallback;

import app.logging.Logger;

import app.content.Content;
import app.content.JsonContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides support for binding JSON and SQLite to views
 */
public class Binder {

    private static final String TAG = Binder.class.getSimpleName();

    /**
     * Single shared instance; its list is the one getBindings and removeBinding work on, so any
     * change shows for every user of EMPTY.
     */
    public static final Binder EMPTY = new Binder(new ArrayList<ViewAction>());

    private List<ViewAction> bindings = new ArrayList<>();

    private LruCache bitmapCache;
    /**
     * Passed into actions built on click, so a clicked action knows the mode of the view it came
     * from.
     */
    private ScreenMode mode = ScreenMode.UNKNOWN; //the current mode of the view that is bound

    /**
     * Constructs an empty Binder instance
     */
    public Binder() {
    }


    /**
     * Constructs a new Binder and copies the bindings from the supplied binder.
     *
     * @param binder the binder to copy bindings from
     */
    public Binder(Binder binder) {
        // A null binder or one with a null list gives an empty binder. Otherwise the list is new
        // but the Binding objects are shared with the source.
        if (binder == null || binder.getBindings() == null) {
            Logger.info("Binder has no bindings");
            return;
        }

        for (ViewAction action : binder.getBindings()) {
            bindings.add(action);
        }
    }

    /**
     * Constructs a new binder, parses JSONArray which is expected to contain bindings.
     *
     * @param array array with bindings
     */
    public Binder(JSONArray array) {
        if (array == null) {
            Logger.info("Binder has no bindings");
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                // Entries without a "view" key are skipped silently. Entries that fail to parse
                // are logged and skipped, and the rest are still read.
                if (json.has("view")) {
                    bindings.add(new ViewAction(json));
                }
            } catch (JSONException e) {
                Logger.warnException(e, "Unable to parse binding%s", array.opt(i));
            }
        }
    }

    /**
     * Constructs a new Binder and sets the bindings to the supplied list
     *
     * @param bindings the list to set bindings to.
     */
    public Binder(List<ViewAction> bindings) {
        // The list is held as given, not copied, so changes through either reference show in both.
        this.bindings = bindings;
    }

    /**
     * Builds a JSON object from the values of the given JSON object, using the given
     * source/field mappings. Values are inserted into the returned JSON object.
     *
     * @param context the current context
     * @param js      the JSON object to read values from
     * @param array   the source/field mappings
     * @return the built JSON object, or null if js or array is null
     */
    public static JSONObject buildJsonObject(final Context context, final JSONObject js, final JSONArray array) {
        // Returns null if js or array is null; otherwise an object, possibly empty.
        JSONObject jsonObj = null;

        if (array != null && js!= null) {
            jsonObj = new JSONObject();
            Content content = new JsonContent(js);

            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject element = array.getJSONObject(i);
                    // A missing "source" or "field" throws here; that element is logged and
                    // skipped.
                    String arg = element.getString("source");

                    String value = BindingResolver.resolveTextSource(context, arg, content);

                    // Empty values are never written, so the field is absent rather than "".
                    if (TextUtils.isEmpty(value))
                        continue;

                    String key = element.getString("field");

                    try {
                        // Text that starts with { or [ is stored as a nested object or array. If
                        // it fails to parse it falls through to the plain string. For example,
                        // "[1,2]" becomes an array, and "[1," stays a string.
                        if (value.startsWith("{")) {
                            jsonObj.put(key, JsonUtils.parseJsonObject(value));
                        } else if (value.startsWith("[")) {
                            jsonObj.put(key, JsonUtils.parseJsonArray(value));
                        }
                    } catch (JSONException e) {
                        Logger.debug("JSON parsing failed for string: %s", value);
                    }

                    // If two elements share a field, a later plain string does not replace an
                    // earlier value, but a later parsed object or array does.
                    if (!jsonObj.has(key))
                        jsonObj.put(key, value);
                } catch (JSONException e) {
                    Logger.warnException(e, "Could not parse value");
                }
            }
        }

        return jsonObj;
    }



    private void bindView(final Context context, final View view, final ViewAction binding, final Content bindingContext, final boolean skipRegistry) {
        applyBinding(context, view, binding, bindingContext, skipRegistry, false);
    }

    private void applyBinding(final Context context, final View view, final ViewAction binding, final Content bindingContext,
                              final boolean skipRegistry, final boolean async) {
        String discoveredAttribute = null;

        BinderProvider provider = ViewBinderProvider.getInstance();

        // Custom properties go only to a ViewHandler and skip click and visibility setup below,
        // but the registry and requireValues still run.
        if (binding.isCustomProperty()) {
            ViewHandler handler = provider.getViewHandler(view);
            if (handler != null)
                handler.handle(view, binding.getProperty(), binding.getSource(), bindingContext);
        } else {
            ViewBinder viewBinder;
            // An empty source means no view binder runs; a click action can still be attached.
            viewBinder = (binding.getSource().length() > 0) ? provider.getViewBinder(view): null;

            if (viewBinder != null) {
                // The handler variant is used only when async is requested and the binder supports
                // it.
                if (viewBinder instanceof ListBinder && async) {
                    discoveredAttribute = ((ListBinder) viewBinder).bindPaged(context, this, view, binding, bindingContext);
                } else {
                    discoveredAttribute = viewBinder.bind(context, this, view, binding, bindingContext);
                }
            }

            // The listener is attached only when the resolved action is one the registry accepts.
            // Otherwise it is cleared, so a reused view does not keep an earlier row's click.
            if (binding.getAction() != null && binding.getAction().length() > 0
                    && ActionRegistry.getInstance().handleUrl(context, BindingResolver.resolveText(context, binding.getAction(), bindingContext))) {
                ClickTracker.setClickListener(view, clickedView -> handleClick(context, binding, bindingContext, clickedView));

                view.setClickable(true);

                // Marks the view as bound so the visibility step below shows it even when no value
                // was bound.
                if (discoveredAttribute == null) {
                    discoveredAttribute = "clickAction";
                }
            } else {
                ClickTracker.setClickListener(view, null);
            }

            // Evaluate binding so that exclude layout and conditions are processed
            if (discoveredAttribute != null && discoveredAttribute.length() > 0) {
                Object layoutParamsObject = view.getTag(ViewIds.layoutConfigTag);

                if (layoutParamsObject instanceof LayoutConfig) {
                    LayoutConfig layoutParams = (LayoutConfig) layoutParamsObject;

                    if (!layoutParams.getExcluded()) {
                        view.setVisibility(View.VISIBLE);
                    }
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }


        // Use view binder registry to bind a view and its child views.
        if (!skipRegistry) {
            final ViewBinderRegistry registry = ViewBinderRegistry.getInstance();
            registry.bind(view, bindingContext, this, binding);
        }

        // Determine the visibility state of the view
        updateVisibility(context, binding, view, bindingContext);
    }

    private void executeAction(final Context context, final ViewAction action, final Content content) {
        new Action.ActionBuilder()
                .applyTemplate(context, action, content)
                .setAffinity(this.mode)
                .build(context)
                .execute(context);
    }

    private LruCache getBitmapCache() {
        if (bitmapCache == null) {

            // Heap limit in kilobytes, with one eighth used for bitmaps. For example, a 256 MB
            // heap is 262144 KB, giving a 32768 KB cache.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            final int cacheSize = maxMemory / 8;

            bitmapCache = new LruCache(cacheSize) {

                protected int sizeOfBitmap(String key, Bitmap value) {

                    // The cache size will be measured in kilobytes rather than number of items.
                    return value.getByteCount() / 1024;
                }

                @Override
                protected int sizeOf(Object key, Object value) {
                    return sizeOfBitmap((String) key, (Bitmap) value);
                }
            };
        }
        return bitmapCache;
    }

    private boolean isFalsy(final String input) {
        // Empty text, "false" and "null" are falsy; anything else, including "0", counts as true.
        if(TextUtils.isEmpty(input) || "false".equals(input) || "null".equals(input)) {
            return true;
        }

        return false;
    }

    private void handleClick(Context context, ViewAction action, Content content, View view) {
        executeAction(context, action, content);
    }

    // Shows or hides the view depending on the conditions in the binding's required values
    private void updateVisibility(final Context context, final ViewAction binding, final View view, final Content bindingContext) {
        final String conditions = binding.getRequireValues();

        if (!TextUtils.isEmpty(conditions)) {
            // Splits on || or &&, without trimming, so "a || b" is resolved as "a " and " b". A
            // string mixing both operators is not evaluated and the view is shown.
            final String[] logicalConditions = conditions.split("(\\|\\||\\&\\&)");

            if (logicalConditions.length == 1) {
                final String condition = logicalConditions[0];

                // Single condition: shown unless it resolves falsy.
                if (!isFalsy(BindingResolver.resolveTextSource(context, condition, bindingContext))) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else if (conditions.contains("||")) {
                if (!conditions.contains("&&")) {
                    boolean anyTruthy = false;

                    // OR: shown as soon as one part is truthy, and hidden only if all are falsy.
                    for (String condition : logicalConditions) {
                        if (!isFalsy(BindingResolver.resolveTextSource(context, condition, bindingContext))) {
                            view.setVisibility(View.VISIBLE);
                            anyTruthy = true;

                            break;
                        }
                    }

                    if (anyTruthy) {
                        return;
                    }

                    view.setVisibility(View.GONE);
                } else {
                    Logger.warn("Only one type of logical operator allowed for now");
                    view.setVisibility(View.VISIBLE);
                }
            } else if (conditions.contains("&&")) {
                if (!conditions.contains("||")) {
                    boolean allTruthy = true;

                    // AND: hidden as soon as one part is falsy.
                    for (String condition : logicalConditions) {
                        if (isFalsy(BindingResolver.resolveTextSource(context, condition, bindingContext))) {
                            allTruthy = false;
                            break;
                        }
                    }

                    if (allTruthy) {
                        view.setVisibility(View.VISIBLE);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else {
                    Logger.warn("Only one type of logical operator allowed for now");
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void cacheBitmap(String key, Bitmap bitmap) {
        // The first bitmap cached under a key is kept; later ones and null keys or bitmaps are
        // ignored.
        if (getCachedBitmap(key) == null) {
            if (key != null && bitmap != null)
                getBitmapCache().put(key, bitmap);
        }
    }

    /**
     * Run the current list of bindings on the supplied view
     *
     * @param context        the current context
     * @param view           the view to run the bindings on
     * @param bindingContext the binding context (json or content )
     */
    public void bind(final Context context, final View view, final Content bindingContext) {
        bindAll(context, view, bindingContext, false);
    }

    /**
     * Run the current list of bindings on the supplied view
     *
     * @param context        the current context
     * @param view           the view to run the bindings on
     * @param bindingContext the binding context (json or content)
     * @param async          enable async binding
     */
    public void bindAll(final Context context, final View view, Content bindingContext, final boolean async) {
        // A null context becomes empty JSON, so binders never receive null.
        if (bindingContext == null) {
            bindingContext = new JsonContent(new JSONObject());
        }

        // Views implementing ContentCallback take over binding entirely, and no per-binding lookup
        // runs.
        if (view instanceof ContentCallback) {
            ((ContentCallback) view).onContentBound(this, bindings, bindingContext);
        } else {
            for (ViewAction binding : bindings) {
                // Targets are matched by tag equal to the binding's view id; the search includes
                // the view itself. Bindings with no matching view are skipped.
                final View target = view.findViewWithTag(binding.getViewId());

                if (target == null) {
                    continue;
                }

                applyBinding(context, target, binding, bindingContext, false, async);
            }
        }
    }

    /**
     * Run a single binding on a view
     *
     * @param context        the current context
     * @param view           the view to run the bindings on
     * @param binding        the binding to run
     * @param bindingContext the binding context (json or content )
     */
    public void bindSingle(final Context context, final View view, final ViewAction binding, final Content bindingContext) {
        bindView(context, view, binding, bindingContext, false);
    }

    /**
     * Get the complete list of bindings
     *
     * @return list of all bindings.
     */
    public List<ViewAction> getBindings() {
        return bindings;
    }

    /**
     * Get a cached Bitmap
     *
     * @param key the resource id (picture in app)
     * @return a Bitmap if in cache, null otherwise
     */
    public Bitmap getCachedBitmap(String key) {
        if (key != null)
            return (Bitmap) getBitmapCache().get(key);

        return null;
    }

    /**
     * Get a drawable by loading it from a local file, the app's resources or base64 encoded data.
     *
     * @param context the current context
     * @param asset   the assets source
     * @return a drawable loaded from the supplied asset
     */
    public Drawable loadDrawable(Context context, String asset) throws FileNotFoundException {
        Drawable drawable = null;
        Bitmap bitmap = getCachedBitmap(asset);

        if (bitmap == null && !TextUtils.isEmpty(asset)) {
            // Handle local files
            if (ConfigLoader.isLocalFile(asset)) {
                bitmap = BitmapFactory.decodeFile(asset.substring(7));

                // decodeFile returns null for an unreadable file. cacheBitmap ignores null, so the
                // load is retried on the next call.
                cacheBitmap(asset, bitmap);
            } else {
                ResourceAccess resourceAccess = new ResourceAccess(context);

                InputStream stream = null;
                try {
                    if (resourceAccess.isAvailable(asset)) {
                        stream = resourceAccess.openStream(asset);

                        bitmap = BitmapFactory.decodeStream(stream, null, ViewUtils.getBitmapOptions(resourceAccess, asset, false));

                        cacheBitmap(asset, bitmap);
                    } else if (asset.length() > 5) {
                        try {
                            // Looks for a dot among the four characters before the last one.
                            // "icon.png" checks "n.pn", finds one, and is treated as an
                            // unavailable file, returning null. Text without a dot there is
                            // decoded as base64, and the result is not cached.
                            if (!asset.substring(asset.length() - 5, asset.length() - 1).contains(".")) {
                                //Is it base64 encoded?
                                byte[] decodedString = Base64.decode(asset, Base64.NO_WRAP);

                                bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            } else {
                                return null;
                            }
                        } catch (Exception e) {
                            Logger.error(e, "Invalid image data");
                            return null;
                        }
                    } else {
                        return null;
                    }
                } finally {
                    // Runs on every path, including the early null returns.
                    IoUtils.closeQuietly(stream);
                }
            }
        }

        if (bitmap != null)
            drawable = new BitmapDrawable(context.getResources(), bitmap);

        return drawable;
    }

    /**
     * Get the current mode
     *
     * @return the current mode
     */
    public ScreenMode getMode() {
        return mode;
    }

    public boolean hasBinding(final String viewId) {
        for (ViewAction binding : bindings) {
            if (binding.getViewId().equals(viewId)) {
                return true;
            }
        }

        return false;
    }


    public void rebind(final Context context, final View view, final ViewAction binding, final Content bindingContext) {
        bindView(context, view, binding, bindingContext, true);
    }

    /**
     * Remove a binding
     *
     * @param key the key to remove
     */
    public void removeBinding(final String key) {
        // Null or empty keys do nothing. Only the first binding with a matching view id is
        // removed.
        if (key == null || key.length() < 1) {
            return;
        }

        for (int i = 0; i < bindings.size(); i++) {
            ViewAction binding = bindings.get(i);

            if (key.equals(binding.getViewId())) {
                bindings.remove(binding);
                return;
            }
        }
    }

    /**
     * Set the current mode (should be the mode of the view that is bound)
     *
     * @param mode the mode to set view
     */
    public void setMode(ScreenMode mode) {
        this.mode = mode;
    }

    public String resolveValue(final Context context, final String id, final Content content) {
        // Returns "" rather than null when id or content is null or no binding matches; the first
        // matching binding is used.
        if (id == null || content == null) {
            return "";
        }

        for (ViewAction binding : bindings) {
            if (id.equals(binding.getViewId())) {
                return BindingResolver.resolveText(context, binding.getSource(), content);
            }
        }

        return "";
    }
}
