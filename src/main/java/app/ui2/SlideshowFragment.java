package app.ui2;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.core.FragmentFactory;
import app.core.ResourceAccess;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.util.JsonUtils;

import app.content.ArrayContentSource;
import app.content.Content;
import app.content.ContentList;

import taltetro.binding.BindingResolver;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

/**
 *
 * A fragment presenting a slideshow of images.
 */
public class SlideshowFragment extends PageFragment implements ViewSwitcher.ViewFactory {

    // Tag
    private static final String TAG = "y0";

    // The image switcher
    private ViewSwitcher switcher;
    // Resolver
    private ResourceAccess resolver;
    // The time period
    private int periodSeconds = 10;
    // The timer
    private Timer timer;
    // The handler
    private Handler handler;
    // The current index
    private int index = 0;
    // The items
    private ContentList items;
    // The binding
    private Binder itemBindings;
    // The source of the bindings key for each item
    private JSONObject itemBindingsConfig;
    // The layout for each cell
    private String cellLayout;
    // The binders cached by key
    private Map bindingCache;

    // Resolve the bindings for this item
    private Binder resolveBindings(Content item) {
        // Resolve key
        String key = BindingResolver.resolveText(this.getActivity(), this.itemBindingsConfig, item);
        // Items without a bindings key get the empty binder, and nothing is cached for them.
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "No item bindings key for item " + item);
            return Binder.EMPTY;
        }
        // Check cache
        Binder cached = (Binder) this.bindingCache.get(key);
        // Binders are cached per resolved key, so items sharing a key share one binder.
        if (cached != null) {
            return cached;
        }
        // Check itembindings from configuration
        JSONArray content = JsonUtils.getJsonArrayByPath(this.getPageConfig(), key);
        // A key with no matching array is not cached, so its lookup repeats for each such item.
        if (content == null) {
            Log.w(TAG, "No item bindings for item " + item);
            return Binder.EMPTY;
        }
        // Create binder
        Binder list = new Binder(content);
        list.setMode(this.getPageType());
        // Cache binder
        this.bindingCache.put(key, list);
        // Return result
        return list;
    }

    // Load the configuration
    private void loadConfig() throws Exception {
        // Cleared on every reload so binders from an earlier config are not reused.
        this.bindingCache = new HashMap();
        JSONObject conf = this.getPageConfig();
        if (conf != null) {
            // Get the key to select bindings by item
            this.itemBindingsConfig = BindingResolver.parseSource(conf.optString("itembindingskey", "itembindings"));
            // Get the periodicity
            this.periodSeconds = conf.optInt("period", 10);
            // Get item binding
            JSONArray config = conf.optJSONArray("itembindings");
            // Reset first so a reload without "itembindings" drops the earlier binder.
            this.itemBindings = null;
            if (config != null) {
                // In case the cell layout is used
                this.itemBindings = new Binder(config);
            }
            // Get layout for each cell
            JSONObject layout = conf.optJSONObject("layout");
            if (layout != null) {
                // With no "layout" object the cell layout keeps its earlier value.
                this.cellLayout = layout.optString("cell");
            }
        }
        // Get the iteration container
        this.items = this.getItems();
        // Default to an empty JSON array
        this.items = this.items != null ? this.items : new ArrayContentSource("[]");
        // An empty or missing item list is an error, so advance never wraps modulo zero after a
        // load that succeeds.
        if (this.items.size() < 1) {
            throw new Exception("No images in slideshow");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Save the resolver
        this.resolver = new ResourceAccess(this.getActivity(), this.pageId);
        // Created here as well as in loadConfig so the cache exists before any config is loaded.
        this.bindingCache = new HashMap();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The standard container
        View view = super.onCreateView(inflater, container, savedInstanceState);
        /** Load the view into the container created above */
        View fragmentView = inflater.inflate(ResourceIds3.fragmentSlideshow,
                (ViewGroup) view.findViewById(ResourceIds2.pageContent), true);
        try {
            // Load config
            this.loadConfig();
        } catch (Exception e) {
            Log.e(TAG, "Unable to load configuration " + this.getContentKey(), e);
            // On failure the bare container is returned; the handler stays null, so timer ticks
            // post nothing.
            return view;
        }
        // Prepare animations
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                android.R.anim.fade_in);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this.getActivity(),
                android.R.anim.fade_out);
        // Get the view switcher
        this.switcher = (ImageSwitcher) fragmentView.findViewById(ResourceIds2.imageSwitcher);
        // setFactory calls makeView, which reads cellLayout, so the config must be loaded before
        // this.
        this.switcher.setFactory(this);
        this.switcher.setInAnimation(fadeInAnimation);
        this.switcher.setOutAnimation(fadeOutAnimation);
        // Create timer and handler
        this.timer = new Timer();
        // The timer thread posts through this handler so advance changes views on the thread that
        // created the fragment's view.
        this.handler = new Handler();
        // Setup container properties
        return this.setupContainer(view);
    }

    // Go to next image
    public void advance() {
        // While detached only the index moves on, so the slideshow resumes at the right item.
        if (this.getActivity() == null) {
            this.index = (this.index + 1) % this.items.size();
            return;
        }
        if (this.items != null && this.items.size() >= 1) {
            // Check if we can build views
            if (!TextUtils.isEmpty(this.cellLayout)) {

                // Get current content
                Content item = this.items.get(this.index);

                // The cell layout name is resolved per item, so items can use different cell
                // types.
                String clayout = BindingResolver.resolveTextSource(
                        this.getActivity(),  this.cellLayout, item);

                // Create container
                FrameLayout container = (FrameLayout) this.switcher.getNextView();
                // Create a view with the given cell type;
                View cell = ViewRegistry.getInstance().createCellView(
                        this.getActivity(), container, clayout, ResourceIds3.cellDefault,
                        this.resolveBindings(item), item, null);
                // Clear container
                container.removeAllViews();
                // Add new content to the container
                container.addView(cell);

                // Next view
                this.switcher.showNext();

                // Advance current index
                this.index = (this.index + 1) % this.items.size();

            } else {
                try {
                    // Only a JSON array of image paths is shown
                    if (this.items instanceof ArrayContentSource) {
                        // Get relative path of the next image
                        String path = this.items.toJsonArray().optString(this.index);
                        // Make sure path is available
                        if (path == null || !this.resolver.isAvailable(path)) {
                            // A missing image returns without advancing, so the same item is tried
                            // again on the next tick.
                            Log.w(TAG, "Slideshow image " + path + " + not found.");
                            return;
                        }
                        // Set image
                        ((ImageView) this.switcher.getNextView()).setImageURI(this.resolver.getUri(path));
                        // Next view
                        this.switcher.showNext();
                    }
                    // Advance current index
                    this.index = (this.index + 1) % this.items.size();
                } catch (IOException e) {
                    // An open failure also skips the index advance.
                    Log.w(TAG, "Failed to open slideshow image.", e);
                }
            }
        }
    }

    // Launch or restart timer
    public void restartTimer() {
        if (this.timer != null) {
            this.timer.cancel();
        }
        // A cancelled Timer cannot be reused, so a new one is made; the first tick runs at once,
        // then every period seconds (10 gives 10000 ms). A period of 0 or less makes schedule
        // throw.
        this.timer = new Timer();
        // Create timer task
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // No handler means the view was never set up, so the tick is skipped.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            advance();
                        }
                    });
                }
            }
        };
        // Schedule
        this.timer.schedule(task, 0, this.periodSeconds * 1000);
    }

    // Create new view. This is used for the image switcher
    @Override
    public View makeView() {
        // Must agree with advance: a cell layout needs FrameLayout containers, otherwise the
        // switcher holds ImageViews.
        if(!TextUtils.isEmpty(cellLayout)) {
            FrameLayout container = new FrameLayout(this.getActivity());
            // Apply properties
            container.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return container;
        } else {
            ImageView view = new ImageView(this.getActivity());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Apply properties
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop image switching
        if (this.timer != null) {
            // Ticks stop here; onResume starts a new timer.
            this.timer.cancel();
        }
    }

    @Override
    public void onMessagesChanged(String message) {
        super.onMessagesChanged(message);
        try {
            // Load config
            this.loadConfig();
            // Reset index
            this.index = 0;
            // Advance, when the view switcher has been set up
            if (this.switcher != null) {
                this.advance();
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to load configuration " + this.getContentKey(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Schedule image switching
        this.restartTimer();
    }

    // Factory
    public static class Factory implements FragmentFactory {
        @Override
        public ScreenMode getRouter() {
            // Slideshows always open as detail pages.
            return ScreenMode.DETAIL;
        }

        @Override
        public SlideshowFragment createFragment(Action action) {
            return (SlideshowFragment) PageFragment.attachAction(new SlideshowFragment(), action);
        }
    }

}
