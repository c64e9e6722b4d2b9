/*
 * Hosts one configured page as an Android fragment. It restores an Action into a view model and
 * reads the page's JSON configuration through that action. From the configuration it builds the
 * toolbar title, background, header and footer child fragments, bindings, parallax scrolling and
 * tooltips. Content comes from a config key, an action parameter or inline JSON; it is parsed or
 * fetched through the content loader that updateContentProvider picks, and cached in
 * contentObject. Registrations are made and released in pairs: onCreate with onDestroy,
 * onCreateView with onDestroyView, and onStart with onStop. refresh and message changes go through
 * reloadPage, which re-reads the configuration and rebuilds the title and subscriptions.
 */
package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import app.action.ReturnToViewAction;
import app.cells.CellChangeReceiver;
import app.cells.CellConfigException;
import app.cells.CellManager;
import app.cells.CellNotFoundException;
import app.content.ArrayContentSource;
import app.util.ConfigLoader;
import app.content.ConfigRequest;
import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;
import app.content.JsonContent;
import app.core.ActiveCheck;
import app.core.ConfigValue;
import app.core.LanguageBroadcasts;
import app.core.MessagesListener;
import app.core.ResourceAccess;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.SystemInsets;
import app.core.Theme;
import app.core.ThemeAttrs;
import app.core.ThemeLoader;
import app.core.ToolbarHost;
import app.core.TopInsetReceiver;
import app.core.ViewStyler;
import app.core.ViewUtils;
import app.event.bus.EventBusManager;
import app.event.bus.EventSubscriber;
import app.event.bus.AppLifecycleTracker;
import app.event.bus.RunnableSubscriber;
import app.event.bus.SubscriberBase;
import app.event.bus.TargetSubscriber;
import app.fragment.Reloadable;
import app.logging.Logger;
import app.menu.OptionsMenuBuilder;
import app.shell.Tooltips;
import app.util.CellConfigs;
import app.util.DisplayUtils;
import app.util.JsonUtils;
import app.widget.CellContainer;
import app.widget.ParallaxListener;
import taltetro.binding.BindingResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;
import se.lanteno.taltetro.parallax.ParallaxLayout;
import se.lanteno.taltetro.parallax.ParallaxListView;
import se.lanteno.taltetro.parallax.ParallaxTabView;

/**
 * Subclasses supply list or scroll views, layout choice and progress behaviour by overriding the
 * hooks that return null or false here. The header, footer, inset and menu handling is shared by
 * all of them.
 */
public abstract class PageFragment extends Fragment implements MessagesListener, ActiveCheck, Refreshable, TopInsetReceiver.InsetsListener, IndexListener {
	private static final String logTag = "m";
	/**
	 * These tags are created once per class load and shared by every instance. They only need to
	 * be unique within each fragment's own child fragment manager, where they locate the header
	 * and footer children.
	 */
	private static final String headerTag = UUID.randomUUID().toString();
	private static final String footerTag = UUID.randomUUID().toString();
	/**
	 * pageId keys ResourceAccess and triggerStore, and listenerId keys the language broadcasts. onDestroy
	 * must unregister with the same ids.
	 */
	protected final String pageId = UUID.randomUUID().toString();
	protected final String listenerId = UUID.randomUUID().toString();
	private Theme theme;
	/**
	 * This stays null until applyPageConfig runs, so most readers check it before use.
	 */
	private JSONObject pageConfig = null;
	private OptionsMenuBuilder menuHelper;
	/**
	 * This is the content key whose loaded result is cached in contentObject. parseContentValue
	 * refetches only when a different key arrives.
	 */
	private String lastContentKey;
	private ParallaxLayout parallaxLayout;
	private ViewGroup rootView;
	private ImageView backgroundImage;
	private ProgressBar progressBar;
	private FrameLayout progressContainer;
	private FrameLayout overlayContainer;

	private AppViewModel viewModel;
	private ResourceAccess triggerStore;
	private boolean onShowDone = false;
	/**
	 * This starts true, so onResume can run the on-show action before any setVisible call.
	 */
	private boolean visible = true;
	/**
	 * These are the event-bus subscribers currently registered for this page. clearEventTriggers
	 * unsubscribes them and empties the list.
	 */
	private List eventTriggers = new ArrayList<>();
	/**
	 * This is created on the first title cell. Its callback re-runs updateActionBar when the cell
	 * changes. onDestroy unregisters it.
	 */
	private CellChangeReceiver titleCellHolder;
	/**
	 * This is the registered loader for the current content source. It is replaced, and the old
	 * one unregistered, whenever updateContentProvider sees a new source.
	 */
	private ConfigRequest contentLoader;
	/**
	 * contentUrl and contentProviderName record the source behind contentLoader. A repeated source
	 * can then keep the existing loader.
	 */
	private String contentUrl;
	private String contentProviderName;
	/**
	 * This is the parsed or fetched content. reloadPage sets it to null so the next getContent
	 * rebuilds it.
	 */
	private Object contentObject;
	/**
	 * This guards the loader swap in updateContentProvider and the loader fetch in
	 * parseContentValue, so a fetch does not run against a loader being replaced.
	 */
	private final Object contentLock = new Object();
	/**
	 * This is updated only through onIndexChanged, which also fires the onTopInsetChanged hook.
	 */
	private int topInset = 0;
	private TopInsetReceiver insetReceiver = new TopInsetReceiver(this);

	/**
	 * This adapts a plain assignment to the Kotlin lambda that updateLayoutParams expects, which
	 * must return Unit.
	 */
	private static kotlin.Unit setLayoutHeight(int height, ViewGroup.LayoutParams params) {
		params.height = height;
		return kotlin.Unit.INSTANCE;
	}

	/**
	 * A plain page is uncontained and has no header. It also fails the standard-page test, so its
	 * toolbar is hidden, or it is a dialog or a drawer.
	 */
	private boolean isPlainPage() {
		return !this.isContained() && !this.isStandardPage() && !this.hasHeader();
	}

	/**
	 * This creates the slot's child fragment only once, tracked by the slot's tag. Later calls
	 * find the existing child and only resize the slot. A missing slot view makes the call do
	 * nothing.
	 */
	private void addFragmentInSlot(View container, JSONObject config, int slotId, int height) {
		View slot = container.findViewById(slotId);
		if (slot == null) {
			return;
		}

		Fragment existing = this.getChildFragmentManager().findFragmentByTag(this.getFragmentTag(slotId));
		Fragment created;
		if (existing == null) {
			// The child is built from the slot's own config and the page content, with this page's
			// action as its next action. CONTAINED affinity makes the child report isContained, so
			// it skips its own toolbar, header and footer.
			Action action = new Action.ActionBuilder().fromJson(this.getActivity(), config, this.getContentObject(), false)
					.setNextAction(this.getPageAction()).setAffinity(ScreenMode.CONTAINED).build(this.getActivity());
			created = ViewRegistry.getInstance().createFragment(action);
		} else {
			created = null;
		}

		if (existing == null && created == null) {
			Log.e(logTag, "Failed to create fragment");
		} else {
			// The height is applied whether the child is new or reused, so a changed inset or
			// height still reaches the slot.
			androidx.core.view.ViewKt.updateLayoutParams(slot, params -> setLayoutHeight(height, params));
			if (existing == null) {
				this.getChildFragmentManager().beginTransaction().replace(slotId, created, this.getFragmentTag(slotId)).commit();
			}
		}
	}

	/**
	 * This throws JSONException when "bindings" is not an array; onCreateView catches it. Header
	 * and footer text views are added only when the binder names them. Both start GONE from
	 * createHeaderView.
	 */
	private void applyBindings(ViewGroup group, Content content) throws JSONException {
		Binder binder = new Binder(this.pageConfig.getJSONArray("bindings"));
		binder.setMode(this.getPageType());
		if (binder.hasBinding("header")) {
			ViewGroup slot = (FrameLayout) group.findViewById(ResourceIds2.headerContainer);
			if (slot != null) {
				TextView view = this.createHeaderView(ResourceIds2.headerText, "header");
				slot.addView(view);
				// The background is sized for 32dp, matching the minimum height createHeaderView
				// gives the text view.
				this.theme.applyBackgroundForHeight(this.getActivity(), view, "header", ViewUtils.dpToPx(this.getActivity(), 32));
				if (this.theme.hasColor("headerText")) {
					view.setTextColor(this.theme.getColor("headerText"));
				}

				this.theme.applyFont(view, "headerText");
			}
		}

		if (binder.hasBinding("footer")) {
			ViewGroup slot = (FrameLayout) group.findViewById(ResourceIds2.footerContainer);
			if (slot != null) {
				TextView view = this.createHeaderView(ResourceIds2.footerText, "footer");
				slot.addView(view);
				this.theme.applyBackgroundForHeight(this.getActivity(), view, "footer", ViewUtils.dpToPx(this.getActivity(), 32));
				this.theme.applyFont(view, "footerText");
				if (this.theme.hasColor("footerText")) {
					view.setTextColor(this.theme.getColor("footerText"));
				}
			}
		}

		// Binding runs last, after the header and footer views are attached to the group.
		binder.bind(this.getActivity(), group, content);
	}

	/**
	 * The tooltip "key" defaults to "message" and "showcount" to 1. A count of 0 shows the tooltip
	 * every time and skips Tooltips.shouldShow. An empty key with a nonzero count is never shown.
	 */
	private void showTooltip() {
		JSONObject tooltip = Tooltips.loadTooltip(this.pageConfig, this.getTriggerStore());
		if (tooltip != null) {
			// Tooltips with triggers are shown by their event subscriptions instead
			if (tooltip.has("triggers")) {
				return;
			}

			String key = tooltip.optString("key", "message");
			int showCount = tooltip.optInt("showcount", 1);
			// Example: key "" with showcount 0 passes both tests and is shown. Key "tip" with
			// showcount 3 is left to shouldShow. Key "" with showcount 2 fails the first test.
			if ((!TextUtils.isEmpty(key) || showCount == 0)
					&& (showCount == 0 || Tooltips.shouldShow(this.getActivity(), key, showCount, tooltip.optString("showfrequency")))) {
				new CellLoaderTask(this.getActivity(), this.getTriggerStore(), this.overlayContainer).execute(new JSONObject[] { tooltip });
			}
		}
	}

	/**
	 * A value starting with "{" becomes JsonContent, and one starting with "[" becomes an
	 * ArrayContentSource. If that parse fails, the raw string is returned. Any other start throws,
	 * though parseContentValue only calls this for values starting with "{" or "[".
	 */
	private Object parseContent(String value) throws JSONException {
		if (value.startsWith("{")) {
			try {
				return new JsonContent(value);
			} catch (JSONException e) {
				Log.e(logTag, "Could not parse content");
				return value;
			}
		}

		if (!value.startsWith("[")) {
			throw new JSONException("Could not parse json");
		}

		try {
			return new ArrayContentSource(value);
		} catch (JSONException e) {
			Log.e(logTag, "Could not parse content ", e);
			return value;
		}
	}

	/**
	 * This replaces any existing arguments bundle with one holding just the action. restoreAction
	 * reads it back in onCreate.
	 */
	public static Fragment attachAction(Fragment fragment, Action action) {
		Bundle arguments = new Bundle();
		arguments.putParcelable("action", action);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Clearing contentObject first makes the next getContent reload the content. Subscriptions are
	 * cleared and re-added only when started. This mirrors the onStart and onStop pairing, so a
	 * stopped page does not gain subscriptions before its next onStart.
	 */
	private void reloadPage() {
		this.contentObject = null;
		// The new store reuses pageId, the same key onCreate registered with ResourceAccess.
		this.triggerStore = new ResourceAccess(this.getActivity(), this.pageId);
		this.applyPageConfig();
		this.updateActionBar();
		this.clearEventTriggers();
		if (this.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.STARTED)) {
			this.registerListeners();
		}
	}

	/**
	 * The configuration comes from the view model's action, resolved through the trigger store.
	 * The keep-awake window flag is only ever added here; nothing in this class clears it.
	 */
	private void applyPageConfig() {
		JSONObject config = this.viewModel.getApp().getConfigurationJson(this.getTriggerStore());
		this.pageConfig = config;
		if (config != null && config.optBoolean("keepawake", false)) {
			Log.d(logTag, "Requesting keep awake for " + this.viewModel.getApp());
			this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// The content loader is brought in line with the new configuration before header flags are
		// read. Later content lookups then use the right source.
		this.updateContentProvider();
		// parallaxLayout is still null on the first call from onCreate, because setupContainer
		// assigns it later. On reloads this re-applies zoom (default true) and parallax (default
		// false).
		if (this.viewModel.getApp().getAffinity() != ScreenMode.CONTAINED && this.parallaxLayout != null) {
			JSONObject header = this.pageConfig.optJSONObject("header");
			if (header != null) {
				this.parallaxLayout.setZoomEnabled(header.optBoolean("zoom", true));
				boolean parallax = header.optBoolean("parallax", false);
				this.parallaxLayout.setParallaxEnabled(parallax);
			}
		}
	}

	private String getBackgroundImageUrl() {
		JSONObject config = this.getPageConfig();
		return config != null ? config.optString("backgroundimage", null) : null;
	}

	/**
	 * The "height" string is resolved without content, parsed as a double and truncated to whole
	 * dp before the pixel conversion. Example: "120.7" gives 120dp. A missing value or "abc" gives
	 * 0.
	 */
	private int resolveHeaderHeight(JSONObject config) {
		String height = BindingResolver.resolveTextSource(this.getActivity(), config.optString("height"), null);
		double value;
		if (!TextUtils.isEmpty(height)) {
			try {
				value = Double.parseDouble(height);
			} catch (NumberFormatException e) {
				Log.w(logTag, "Could not resolve height: " + height, e);
				value = 0.0;
			}
		} else {
			value = 0.0;
		}

		return ViewUtils.dpToPx(this.getActivity(), (int) value);
	}

	/**
	 * The arguments keep "action" only when VIEWMODEL_UNSAFE is set. Otherwise it is removed, and
	 * small actions are kept under "action_backup". A later instance with an empty view model and
	 * no "action" can then fall back to that copy.
	 */
	private void restoreAction() {
		Bundle arguments = this.getArguments();
		if (arguments != null && arguments.containsKey("action")) {
			Action action = (Action) arguments.getParcelable("action");
			this.viewModel.setApp(action);
			if (!arguments.getBoolean("VIEWMODEL_UNSAFE", false)) {
				arguments.remove("action");
				if (action.isSmallAction()) {
					arguments.putParcelable("action_backup", action);
				}

				this.setArguments(arguments);
			}
			return;
		}

		Log.e(logTag, "No action");
		Action action;
		if (arguments != null && arguments.containsKey("action_backup")) {
			action = (Action) arguments.getParcelable("action_backup");
		} else {
			// With neither key present, an empty Action fills the view model and a "back" action
			// is executed.
			action = new Action();
			new Action.ActionBuilder().setAction("back").execute(this.getContext());
		}

		this.viewModel.setApp(action);
	}

	/**
	 * A configured background or background image returns the theme background alone. Otherwise
	 * the theme background and the centred theme "background" image are stacked, in that order. If
	 * both are missing, the result is a LayerDrawable with no layers.
	 */
	private Drawable buildBackgroundDrawable() {
		Drawable background = this.theme.getBackground(this.getActivity(), this.getBackgroundKey());
		if (this.hasBackgroundConfig()) {
			return background;
		}

		List<Drawable> layers = new ArrayList<>();
		if (background != null) {
			layers.add(background);
		}

		try {
			BitmapDrawable image = (BitmapDrawable) this.theme.getImageDrawable(this.getActivity(), "background");
			if (image != null) {
				image.setGravity(Gravity.CENTER);
				layers.add(image);
			}
		} catch (IOException e) {
			Log.w(logTag, "Could not read background image", e);
		}

		return new LayerDrawable(layers.toArray(new Drawable[layers.size()]));
	}

	/**
	 * The view starts GONE with a 32dp minimum height and 8dp padding on every side. applyBindings
	 * attaches it to the header or footer slot.
	 */
	private TextView createHeaderView(int id, String tag) {
		TextView view = new TextView(this.getActivity());
		view.setId(id);
		view.setTag(tag);
		view.setVisibility(View.GONE);
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setMinHeight(ViewUtils.dpToPx(this.getActivity(), 32));
		int padding = ViewUtils.dpToPx(this.getActivity(), 8);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}

	/**
	 * The top padding is zeroed because non-standard pages extend under the top inset. Plain pages
	 * also take the system inset as their top inset, but only when it differs. This avoids an
	 * extra onTopInsetChanged call.
	 */
	private void applyTopPadding(View view) {
		view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
		if (this.isPlainPage() && this.topInset != SystemInsets.getTopInset()) {
			this.onIndexChanged(SystemInsets.getTopInset());
		}
	}

	/**
	 * A listener is added only when the subclass list view is a ParallaxListView and the subclass
	 * itself is a ParallaxListener. The scroll-target branch of setupContainer adds its own
	 * listener, and there getListView is null, so this adds nothing twice.
	 */
	private void attachParallax() {
		if (this.parallaxLayout != null) {
			AbsListView listView = this.getListView();
			if (listView != null && listView instanceof ParallaxListView && this instanceof ParallaxListener) {
				this.parallaxLayout.addListener((ParallaxListener) this);
			}
		}
	}

	/**
	 * Standard pages get toolbar-height padding. All others instead add the system top inset to
	 * the header height.
	 */
	private boolean isStandardPage() {
		return !this.isContained() && !this.isViewHidden() && !this.isDialog() && !this.isDrawer();
	}

	/**
	 * onShowDone is only ever set from the result of executing the action and is never reset, not
	 * even by reloadPage. After one successful run, the on-show action does not fire again for
	 * this instance. A failed run is retried on the next onResume or setVisible(true).
	 */
	private boolean shouldRunOnShow() {
		if (this.visible) {
			JSONObject config = this.pageConfig;
			if (config != null && config.has("onshowaction") && !this.onShowDone) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Other slot ids get a null tag.
	 */
	private String getFragmentTag(int slotId) {
		if (ResourceIds2.footerContainer == slotId) {
			return footerTag;
		}
		if (ResourceIds2.headerContainer == slotId) {
			return headerTag;
		}
		return null;
	}

	private void updateContentProvider() {
		synchronized (this.contentLock) {
			JSONObject config = this.pageConfig;
			if (config != null && config.has("contentprovider")) {
				String provider = CellConfigs.getContentProvider(this.pageConfig);
				String current = this.contentProviderName;
				// A null provider name on either side counts as a change, so the loader is
				// rebuilt.
				if (current == null || provider == null || !current.equals(provider)) {
					this.contentUrl = null;
					this.contentProviderName = provider;
					ConfigRequest loader = this.contentLoader;
					if (loader != null) {
						loader.unregister();
					}

					(this.contentLoader = ConfigLoader.forProvider(this.getActivity(), this.contentProviderName)).register(this);
				}
			} else {
				String url = this.getContentUrl();
				if (url != null && url.contains("://")) {
					String current = this.contentUrl;
					if (current == null || !url.equals(current)) {
						this.contentUrl = url;
						this.contentProviderName = null;
						ConfigRequest loader = this.contentLoader;
						if (loader != null) {
							loader.unregister();
						}

						(this.contentLoader = ConfigLoader.forUrl(this.getActivity(), this.contentUrl)).register(this);
					}
				} else {
					this.contentUrl = null;
					this.contentProviderName = null;
					ConfigRequest loader = this.contentLoader;
					if (loader != null) {
						loader.unregister();
					}

					(this.contentLoader = ConfigLoader.forProvider(this.getActivity(), null)).register(this);
				}
			}
		}
	}

	/**
	 * This uses the same height rule as setupContainer: configured height plus the top inset on
	 * non-standard pages. It requires rootView from onCreateView to hold the header container.
	 */
	private void updateHeaderHeight() {
		if (this.hasHeader()) {
			int height = this.resolveHeaderHeight(this.pageConfig.optJSONObject("header"))
					+ (!this.isStandardPage() ? SystemInsets.getTopInset() : 0);
			View header = this.rootView.findViewById(ResourceIds2.headerContainer);
			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.height = height;
			header.setLayoutParams(params);
		}
	}

	/**
	 * The title source is chosen by precedence: title cell, then title icon, then text title and
	 * subtitle. Each later one is tried only if the earlier ones set nothing. With none
	 * configured, the action's own title is used. Toolbar hosts are then asked to redraw.
	 */
	private void updateActionBar() {
		if (this.usesToolbar()) {
			String titleColor;
			if (this.pageConfig != null) {
				titleColor = this.pageConfig.optString("navigationtitlecolor");
			} else {
				titleColor = null;
			}

			JSONObject config = this.pageConfig;
			if (config != null && (config.has("title") || config.has("titleicon") || config.has("titlecell"))) {
				boolean iconSet = false;
				boolean cellSet;
				if (this.pageConfig.has("titlecell")) {
					Context context = this.requireContext();
					Object content = this.contentObject;
					String cellName = BindingResolver.resolveTextSource(context, this.pageConfig.optString("titlecell"),
							content instanceof Content ? (Content) content : null);
					try {
						View cellView = CellManager.getInstance(this.requireContext()).createCell(this.requireContext(), cellName, null);
						// The holder is created once and reused. Each call adds the resolved cell
						// name to it again.
						if (this.titleCellHolder == null) {
							(this.titleCellHolder = new CellChangeReceiver(this.requireActivity(), () -> this.updateActionBar())).register();
						}

						this.titleCellHolder.addCell(cellName);
						Binder binder = new Binder(this.pageConfig.optJSONArray("titlebindings"));
						FragmentActivity activity = this.requireActivity();
						Object bindContent = this.contentObject;
						binder.bind(activity, cellView, bindContent instanceof Content ? (Content) bindContent : null);
						// cellSet comes from setCustomView's result, so a view that could not be
						// installed falls through to the icon or the text title.
						cellSet = ViewUtils.setCustomView((AppCompatActivity) this.requireActivity(), cellView);
					} catch (CellConfigException | CellNotFoundException e) {
						Logger.error(e, "Failed to set titlecell %s in action bar.", cellName);
						cellSet = false;
					}
				} else {
					cellSet = false;
				}

				if (!cellSet && this.pageConfig.has("titleicon")) {
					Object content = this.contentObject;
					String icon = BindingResolver.resolveTextSource(this.getActivity(), this.pageConfig.optString("titleicon"),
							content instanceof Content ? (Content) content : null);
					try {
						// The icon is tried only for Reloadable activities. Otherwise iconSet
						// stays false and the text title is used.
						if (this.getActivity() instanceof Reloadable) {
							iconSet = ViewUtils.setBackgroundImage((AppCompatActivity) this.getActivity(), new ResourceAccess(this.getContext()), icon, titleColor);
						}
					} catch (IOException e) {
						Logger.error(e, "Failed to set image in action bar.");
					}
				}

				if (!cellSet && !iconSet && this.pageConfig.has("title")) {
					Object content = this.contentObject;
					String title = BindingResolver.resolveTextSource(this.getActivity(), this.pageConfig.optString("title"),
							content instanceof Content ? (Content) content : null);
					Object subtitleContent = this.contentObject;
					String subtitle = BindingResolver.resolveTextSource(this.getActivity(), this.pageConfig.optString("subtitle"),
							subtitleContent instanceof Content ? (Content) subtitleContent : null);
					ViewUtils.setTitleOrCustomView((AppCompatActivity) this.getActivity(), this.getImageLoader(), title, subtitle, titleColor);
				}
			} else if (!TextUtils.isEmpty(this.viewModel.getApp().getTitleOrEmpty())) {
				ViewUtils.setTitleView((AppCompatActivity) this.getActivity(), this.getImageLoader(), this.viewModel.getApp().getTitleOrEmpty(), titleColor);
			}

			if (this.getActivity() instanceof ToolbarHost) {
				((ToolbarHost) this.getActivity()).invalidateToolbar();
			}
		}
	}

	/**
	 * A "content" object is resolved with BindingResolver, and a "content" string is returned as
	 * it stands. Without the key, the action's content is used. updateContentProvider treats the
	 * result as a URL only if it contains "://".
	 */
	private String getContentUrl() {
		JSONObject config = this.pageConfig;
		if (config != null && config.has("content")) {
			JSONObject content = this.pageConfig.optJSONObject("content");
			if (content != null) {
				return BindingResolver.resolveText(this.getContext(), content, null);
			}
			return this.pageConfig.optString("content");
		}

		if (this.viewModel.getApp().getContent() != null) {
			return this.viewModel.getApp().getContent();
		}
		return null;
	}

	private boolean hasBackgroundConfig() {
		JSONObject config = this.getPageConfig();
		return config != null && (config.has("background") || config.has("backgroundimage"));
	}

	private Fragment getFooterFragment() {
		return this.getChildFragmentManager().findFragmentByTag(footerTag);
	}

	private Fragment getHeaderFragment() {
		return this.getChildFragmentManager().findFragmentByTag(headerTag);
	}

	/**
	 * Each onshow* key is resolved against the current content. "onshowcontent" replaces the
	 * content passed to the action when present. The execute result becomes onShowDone, so a
	 * failed run is retried later.
	 */
	private void runOnShowAction() {
		if (this.shouldRunOnShow()) {
			Content content = this.getContentObject();
			Action.ActionBuilder builder = new Action.ActionBuilder()
					.setAction(this.getActivity(), this.pageConfig.optString("onshowaction"), content)
					.setParameter(this.getActivity(), this.pageConfig.optString("onshowparameter"), content)
					.setConfiguration(this.getActivity(), this.pageConfig.optString("onshowconfig"), content)
					.setAffinity(this.getActivity(), this.pageConfig.optString("onshowaffinity"), content)
					.setConfirm(this.getActivity(), this.pageConfig.optString("onshowconfirm"), content)
					.setAnimation(this.getActivity(), this.pageConfig.optString("onshowanimation"), content);
			if (this.pageConfig.has("onshowcontent")) {
				builder.setContent(this.getActivity(), this.pageConfig.optString("onshowcontent"), content);
			} else {
				builder.setContent(content);
			}

			this.onShowDone = builder.execute(this.getActivity());
		}
	}

	/**
	 * Only a JSON object counts as a header. A string value under "header" does not.
	 */
	private boolean hasHeader() {
		JSONObject config = this.pageConfig;
		return config != null && config.optJSONObject("header") != null;
	}

	private boolean hasMenu() {
		JSONObject config = this.pageConfig;
		return config != null && config.has("menu");
	}

	private boolean isDetailTablet() {
		return app.util.ViewUtils.isTablet(this.getActivity()) && this.viewModel.getApp().getAffinity() == ScreenMode.DETAIL;
	}

	private boolean isDialog() {
		return ScreenMode.DIALOG == this.viewModel.getApp().getAffinity();
	}

	public boolean isContained() {
		return ScreenMode.CONTAINED == this.viewModel.getApp().getAffinity();
	}

	/**
	 * Top padding becomes the theme toolbar size plus extra. Example: 56dp at density 3 is 168px,
	 * plus a 72px inset gives 240px. Clipping is turned off so scrolled content draws into that
	 * padding. If the attribute does not resolve, the view is left unchanged.
	 */
	protected void applyThemePadding(View view, int extra) {
		TypedValue value = new TypedValue();
		if (this.getActivity().getTheme().resolveAttribute(ThemeAttrs.toolbarSize, value, true)) {
			int size = TypedValue.complexToDimensionPixelSize(value.data, this.getResources().getDisplayMetrics());
			view.setPadding(view.getPaddingLeft(), size + extra, view.getPaddingRight(), view.getPaddingBottom());
			if (view instanceof ViewGroup) {
				((ViewGroup) view).setClipToPadding(false);
			}
		}
	}

	public boolean isOverlayEnabled() {
		return false;
	}

	protected void applyInset(View view) {
		DisplayUtils.applyTopInset(view, this.topInset);
	}

	/**
	 * Order of steps: top padding, then the footer slot, then the header slot, then parallax
	 * wiring. Contained pages and pages without configuration skip all three and lose both slots.
	 * An empty slot is removed only when the container is a RelativeLayout.
	 */
	protected View setupContainer(View container) {
		if (this.isStandardPage()) {
			this.applyThemePadding(container, SystemInsets.getTopInset());
		} else {
			this.applyTopPadding(container);
		}

		RelativeLayout layout;
		if (container instanceof RelativeLayout) {
			layout = (RelativeLayout) container;
		} else {
			Log.w(logTag, new StringBuilder().append("Container is of unexpected kind: ")
					.append(container != null ? container.getClass().getSimpleName() : null).toString());
			layout = null;
		}

		if (this.pageConfig != null && !this.isContained()) {
			if (this.pageConfig.optJSONObject("footer") != null) {
				JSONObject footer = this.pageConfig.optJSONObject("footer");
				int height = this.resolveHeaderHeight(footer);
				this.addFragmentInSlot(container, footer, ResourceIds2.footerContainer, height);
			} else {
				// An unused slot is removed only if it holds no children, so a child fragment view
				// already placed there is kept.
				ViewGroup slot = (FrameLayout) container.findViewById(ResourceIds2.footerContainer);
				if (slot != null && slot.getChildCount() == 0 && layout != null) {
					layout.removeView(slot);
				}
			}

			if (this.pageConfig.optJSONObject("header") != null) {
				JSONObject header = this.pageConfig.optJSONObject("header");
				// Non-standard pages draw behind the top inset, so the header grows by it.
				// Example: 200dp at density 3 is 600px, plus 72 gives 672px.
				int height = this.resolveHeaderHeight(header) + (!this.isStandardPage() ? SystemInsets.getTopInset() : 0);
				this.addFragmentInSlot(container, header, ResourceIds2.headerContainer, height);
			} else {
				ViewGroup slot = (FrameLayout) container.findViewById(ResourceIds2.headerContainer);
				if (slot != null && slot.getChildCount() == 0 && layout != null) {
					layout.removeView(slot);
				}
			}

			// A subclass list view takes precedence. The scroll target is used only when
			// getListView returns null.
			AbsListView listView = this.getListView();
			if (listView != null) {
				JSONObject header = this.pageConfig.optJSONObject("header");
				if (header != null) {
					ParallaxLayout found = (ParallaxLayout) container.findViewById(ResourceIds2.parallaxContainer);
					this.parallaxLayout = found;
					if (found != null) {
						found.setListView(listView);
						this.parallaxLayout.setZoomEnabled(header.optBoolean("zoom", true));
						boolean parallax = header.optBoolean("parallax", false);
						this.parallaxLayout.setParallaxEnabled(parallax);
					}
				}
			} else if (this.getScrollTarget() != null) {
				ViewGroup scrollTarget = this.getScrollTarget();
				JSONObject header = this.pageConfig.optJSONObject("header");
				if (header != null) {
					this.parallaxLayout = (ParallaxLayout) container.findViewById(ResourceIds2.parallaxContainer);
					ParallaxLayout found = this.parallaxLayout;
					if (found != null) {
						androidx.core.view.ViewCompat.setNestedScrollingEnabled(found, true);
						found.setListView(scrollTarget);
						if (this instanceof ParallaxListener) {
							this.parallaxLayout.addListener((ParallaxListener) this);
						}

						this.parallaxLayout.setZoomEnabled(header.optBoolean("zoom", true));
						boolean parallax = header.optBoolean("parallax", false);
						this.parallaxLayout.setParallaxEnabled(parallax);
						if (scrollTarget != null) {
							Drawable background = scrollTarget.getBackground();
							// With parallax on, the target's own background moves to its scroll or
							// tab background so it scrolls with the parallax. With parallax off,
							// that secondary background is cleared and the target keeps its own.
							if (parallax) {
								ViewUtils.setBackgroundDrawable(scrollTarget, null);
							}

							if (background != null) {
								if (scrollTarget instanceof CellContainer) {
									((CellContainer) scrollTarget).setScrollBackground(parallax ? background : null);
								} else if (scrollTarget instanceof ParallaxTabView) {
									((ParallaxTabView) scrollTarget).setTabBackground(parallax ? background : null);
								}
							}
						}
					}
				}
			}

			this.attachParallax();
			return container;
		}

		// Contained pages and pages with no configuration reach here and drop both slots, even
		// when a slot has children.
		if (layout != null) {
			View header = layout.findViewById(ResourceIds2.headerContainer);
			if (header != null) {
				layout.removeView(header);
			}

			int footerId = ResourceIds2.footerContainer;
			if (layout.findViewById(footerId) != null) {
				layout.removeView(layout.findViewById(footerId));
			}
		}

		return container;
	}

	protected void onTopInsetChanged() {
	}

	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}

	public JSONObject getPageConfig() {
		return this.pageConfig;
	}

	/**
	 * Detail panes on tablets skip the toolbar but still use the back button, because
	 * usesBackButton does not check isDetailTablet.
	 */
	protected boolean usesToolbar() {
		return !this.isContained() && !this.isDrawer() && !this.isDetailTablet() && !this.isDialog();
	}

	protected boolean usesBackButton() {
		return !this.isContained() && !this.isDrawer() && !this.isDialog();
	}

	@Override
	public void onIndexChanged(int inset) {
		this.topInset = inset;
		this.onTopInsetChanged();
	}

	/**
	 * The serial executor runs these loads one after another rather than in parallel.
	 */
	protected void loadInBackground(ConfigValue loader) {
		new PageLoadTask(loader).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
	}

	protected String getBackgroundKey() {
		JSONObject config = this.getPageConfig();
		if (config != null && config.has("background")) {
			return config.optString("background");
		}

		// Without a configured key, detail panes on tablets use "backgroundDetail".
		return this.isDetailTablet() ? "backgroundDetail" : "background";
	}

	/**
	 * This repeats setupContainer's scroll-target wiring but adds no parallax listener and only
	 * moves CellContainer backgrounds. pageConfig must be non-null. parallaxLayout is reassigned
	 * from the lookup even when there is no header.
	 */
	protected void setupParallaxBackground(View view) {
		ViewGroup scrollTarget = this.getScrollTarget();
		if (scrollTarget != null) {
			JSONObject header = this.pageConfig.optJSONObject("header");
			ParallaxLayout found = (ParallaxLayout) view.findViewById(ResourceIds2.parallaxContainer);
			this.parallaxLayout = found;
			if (header != null && found != null) {
				found.setListView(scrollTarget);
				this.parallaxLayout.setZoomEnabled(header.optBoolean("zoom", true));
				boolean parallax = header.optBoolean("parallax", false);
				this.parallaxLayout.setParallaxEnabled(parallax);
				if (scrollTarget instanceof CellContainer) {
					Drawable background = scrollTarget.getBackground();
					if (parallax) {
						ViewUtils.setBackgroundDrawable(scrollTarget, null);
					}

					if (background != null) {
						((CellContainer) scrollTarget).setScrollBackground(!parallax ? null : background);
					}
				}
			}
		}
	}

	protected void applyListDividers(ListView list) {
		if (list == null) {
			return;
		}

		JSONObject config = this.getPageConfig();
		if (config != null) {
			JSONObject layoutConfig = config.optJSONObject("layout");
			// "showseparators": false removes the dividers. Missing or true falls through to the
			// themed divider.
			if (layoutConfig != null && !layoutConfig.optBoolean("showseparators", true)) {
				list.setDivider(null);
				list.setDividerHeight(0);
				return;
			}
		}

		ViewStyler.applyListDivider(this.getActivity(), this.getImageLoader(), list);
	}

	protected void returnToView(String viewId) {
		new Action.ActionBuilder().setAction("return-to-view").setParameter(viewId).execute(this.getActivity());
	}

	/**
	 * Only the header and footer child fragments are consulted. Either one being active makes the
	 * page active.
	 */
	@Override
	public boolean isActive() {
		Fragment header = this.getHeaderFragment();
		if (header instanceof ActiveCheck && ((ActiveCheck) header).isActive()) {
			return true;
		}

		Fragment footer = this.getFooterFragment();
		return footer instanceof ActiveCheck && ((ActiveCheck) footer).isActive();
	}

	/**
	 * This only appends to eventTriggers. Callers must run clearEventTriggers first, or every
	 * topic gets subscribed twice. reloadPage does this, and onStart and onStop pair register with clear. A
	 * malformed entry is logged and skipped without stopping the rest.
	 */
	protected void registerListeners() {
		JSONObject config = this.getPageConfig();
		if (config != null && this.getPageConfig().has("eventlisteners")) {
			try {
				JSONArray listeners = this.getPageConfig().getJSONArray("eventlisteners");
				for (int i = 0; i < listeners.length(); i++) {
					try {
						SubscriberBase subscriber = SubscriberBase.create(this.getActivity(), listeners.getJSONObject(i), this.getContentObject());
						EventBusManager.Companion.subscribe(this.getContext(), subscriber, subscriber.getTopic());
						this.eventTriggers.add(subscriber);
					} catch (JSONException e) {
						Log.e(logTag, "Could not create event listener", e);
					}
				}
			} catch (JSONException e) {
				Log.e(logTag, "Invalid eventlisteners configuration", e);
			}
		}

		if (this.getPageConfig() != null && this.getPageConfig().has("refreshtriggers")) {
			try {
				JSONArray triggers = this.getPageConfig().getJSONArray("refreshtriggers");
				for (int i = 0; i < triggers.length(); i++) {
					try {
						String topic = triggers.getString(i);
						TargetSubscriber subscriber = new TargetSubscriber(this);
						EventBusManager.Companion.subscribe(this.getContext(), subscriber, topic);
						this.eventTriggers.add(subscriber);
					} catch (JSONException e) {
						Log.e(logTag, "Could not create refresh trigger", e);
					}
				}
			} catch (JSONException e) {
				Log.e(logTag, "Invalid refreshtriggers configuration", e);
			}
		}

		JSONObject tooltip = Tooltips.loadTooltip(this.pageConfig, this.getTriggerStore());
		if (tooltip != null) {
			JSONArray triggers = tooltip.optJSONArray("triggers");
			if (triggers != null) {
				for (int i = 0; i < triggers.length(); i++) {
					try {
						String topic = triggers.getString(i);
						RunnableSubscriber subscriber = new RunnableSubscriber(new Runnable() {
							@Override
							public void run() {
								new CellLoaderTask(PageFragment.this.getActivity(), PageFragment.this.getTriggerStore(),
										PageFragment.this.overlayContainer).execute(new JSONObject[] { tooltip });
							}
						});
						EventBusManager.Companion.subscribe(this.getContext(), subscriber, topic);
						this.eventTriggers.add(subscriber);
						Log.d(logTag, "Added tooltip trigger for topic " + topic);
					} catch (JSONException e) {
						Log.e(logTag, "Could not create tooltip trigger", e);
					}
				}
			}
		}
	}

	/**
	 * Hiding does not reset onShowDone. Showing runs the on-show action only while it has not yet
	 * succeeded.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (visible) {
			this.runOnShowAction();
		}
	}

	/**
	 * Without a toolbar host the view counts as not hidden.
	 */
	protected boolean isViewHidden() {
		View toolbar = this.getToolbar();
		return toolbar != null && toolbar.getVisibility() != View.VISIBLE;
	}

	protected AbsListView getListView() {
		return null;
	}

	public void setParallaxLayout(ParallaxLayout layout) {
		this.parallaxLayout = layout;
	}

	protected Toolbar getToolbar() {
		FragmentActivity activity = this.getActivity();
		if (activity instanceof ToolbarHost) {
			return ((ToolbarHost) activity).getToolbar();
		}
		return null;
	}

	/**
	 * This must run before onCreate's restoreAction to keep "action" in the arguments. It requires
	 * the fragment to already have arguments.
	 */
	public void markViewModelUnsafe() {
		Bundle arguments = this.getArguments();
		arguments.putBoolean("VIEWMODEL_UNSAFE", true);
		this.setArguments(arguments);
	}

	protected String resolveText(String key) {
		return JsonUtils.getStringByPath(this.pageConfig, key);
	}

	/**
	 * The content value is re-evaluated on every call. Only key-based content is cached, in
	 * parseContentValue.
	 */
	public Object getContent() {
		return this.parseContentValue(this.getContentValue());
	}

	/**
	 * A plain key is fetched through contentLoader and cached against lastContentKey. A fetch
	 * IOException returns the key and leaves the cache as it was. Inline JSON is reparsed on every
	 * call. updateActionBar reads contentObject directly, not getContent, so calling it here does
	 * not recurse.
	 */
	protected Object parseContentValue(String value) {
		Object result = value;
		if (value == null) {
			return null;
		}

		if (!value.startsWith("{") && !value.startsWith("[")) {
			try {
				if (this.contentObject == null || !value.equals(this.lastContentKey)) {
					synchronized (this.contentLock) {
						this.contentObject = this.contentLoader.getContent(value);
					}
					this.updateActionBar();
					this.lastContentKey = value;
				}
				return this.contentObject;
			} catch (IOException e) {
				return value;
			}
		}

		try {
			this.contentObject = this.parseContent(value);
			this.updateActionBar();
			result = this.contentObject;
		} catch (JSONException e) {
			// the raw value is returned when it cannot be parsed
		}
		return result;
	}

	/**
	 * When isProgressHidden is true, the default, progressContainer is hidden while the bar shows.
	 * hideProgress reverses both.
	 */
	protected void showProgress() {
		View bar = this.progressBar;
		if (bar != null && this.progressContainer != null) {
			bar.setVisibility(View.VISIBLE);
			if (this.isProgressHidden()) {
				this.progressContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This handles only request code 8363 with RESULT_OK, and expects a non-null data intent
		// then. A "backaction" extra is executed first. Otherwise, a non-contained page whose
		// toViewId differs from its own viewid returns to that view, unless the activity is the
		// task root. Every other case triggers any pending return action.
		if (requestCode == 8363 && resultCode == Activity.RESULT_OK) {
			if (data.hasExtra("backaction")) {
				((Action) data.getParcelableExtra("backaction")).execute(this.getContext());
				return;
			}

			if (this.viewModel.getApp().getAffinity() != ScreenMode.CONTAINED) {
				String toViewId = data.getStringExtra("toViewId");
				if (toViewId != null && !toViewId.equals(this.getViewId()) && !this.getActivity().isTaskRoot()) {
					this.returnToView(toViewId);
				} else {
					ReturnToViewAction.triggerPendingAction(this.getContext());
				}
			}
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public String getContentString() {
		Object content = this.getContent();
		return content != null ? content.toString() : null;
	}

	/**
	 * The config's "content" or the action's content is returned first if the trigger store has
	 * it. Otherwise a parameter without the "config-" prefix is tried, then the config's content
	 * again. Example: parameter "config-main" is skipped. The result is null unless the store
	 * reports it available.
	 */
	public String getContentKeyOrUrl() {
		String content;
		if (this.pageConfig != null) {
			content = this.pageConfig.optString("content", null);
		} else {
			content = null;
		}

		if (TextUtils.isEmpty(content)) {
			content = this.viewModel.getApp().getContent();
		}

		if (content != null && this.getTriggerStore().isAvailable(content)) {
			return content;
		}

		if (this.viewModel.getApp().getParameter() != null && !this.viewModel.getApp().getParameter().startsWith("config-")) {
			content = this.viewModel.getApp().getParameter();
		} else if (this.getPageConfig() != null) {
			content = this.getPageConfig().optString("content", null);
		}

		return this.getTriggerStore().isAvailable(content) ? content : null;
	}

	/**
	 * The vendor logo is hidden rather than removed when a background is configured, and is
	 * removed only for contained pages. backgroundImage must already be looked up, as onCreateView does
	 * before calling this.
	 */
	public void setupBackground(ViewGroup group) {
		if (!this.isContained()) {
			ImageView logo = (ImageView) group.findViewById(ResourceIds2.vendorLogo);
			if (!this.hasBackgroundConfig()) {
				// The logo is shown except on tablet detail panes and dialogs.
				if (logo != null && (!app.util.ViewUtils.isTablet(this.getActivity()) || this.viewModel.getApp().getAffinity() != ScreenMode.DETAIL)
						&& this.viewModel.getApp().getAffinity() != ScreenMode.DIALOG) {
					try {
						logo.setImageDrawable(this.theme.getImageDrawable(this.getActivity(), "vendorLogo"));
						logo.setVisibility(View.VISIBLE);
					} catch (IOException e) {
						Log.e(logTag, "Unable to set vendor icon");
					}
				}
			} else if (logo != null) {
				logo.setVisibility(View.INVISIBLE);
			}

			ViewUtils.setBackgroundDrawable(group, this.buildBackgroundDrawable());

			try {
				String imageUrl = this.getBackgroundImageUrl();
				if (!TextUtils.isEmpty(imageUrl)) {
					// backgroundImage must be non-null here, which the inflated layout provides.
					this.backgroundImage.setImageDrawable(this.theme.getImageDrawable(this.getActivity(), imageUrl));
				} else {
					this.backgroundImage.setImageDrawable(null);
				}
			} catch (IOException e) {
				Log.e(logTag, "Could not load background image", e);
			}
		} else {
			group.removeView(group.findViewById(ResourceIds2.vendorLogo));
		}
	}

	/**
	 * List content is returned as is. Object content yields its list under itemcontentkey, default
	 * "items". A missing list logs a warning and returns null.
	 */
	public ContentList getItems() {
		Object content = this.getContent();
		if (content == null) {
			Log.d(logTag, "No content");
			return null;
		}

		if (content instanceof ContentList) {
			return (ContentList) content;
		}

		if (content instanceof Content) {
			String key = this.getItemContentKey();
			try {
				return ((Content) content).getList(key);
			} catch (ContentException e) {
				Log.w(logTag, "No objects for key: " + key);
				return null;
			}
		}

		return null;
	}

	/**
	 * The iterator removes each entry as it is unsubscribed, leaving the list empty for the next
	 * registerListeners.
	 */
	protected void clearEventTriggers() {
		Iterator iterator = this.eventTriggers.iterator();
		while (iterator.hasNext()) {
			EventSubscriber subscriber = (EventSubscriber) iterator.next();
			EventBusManager.Companion.unsubscribe(this.getContext(), subscriber);
			iterator.remove();
		}
	}

	/**
	 * This parses the given value rather than the page's own. Unlike getItems, an empty or null
	 * key falls back to "items" and ignores itemcontentkey.
	 */
	protected ContentList getItemsByKey(String value, String key) {
		Object content = this.parseContentValue(value);
		if (content instanceof ContentList) {
			return (ContentList) content;
		}

		if (content instanceof Content) {
			if (key == null || key.length() <= 0) {
				key = "items";
			}

			try {
				return ((Content) content).getList(key);
			} catch (ContentException e) {
				Log.w(logTag, "No objects for key: " + key);
				return null;
			}
		}

		return null;
	}

	/**
	 * This runs getContent, so each call may reload or reparse the content.
	 */
	protected Content getContentObject() {
		Object content = this.getContent();
		if (content instanceof Content) {
			return (Content) content;
		}
		return null;
	}

	/**
	 * Listeners register before the view model is read. A view model kept across recreation
	 * already holds the action, so restoreAction runs only when it is empty. applyPageConfig needs
	 * that action, and hasMenu needs the resulting configuration.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ResourceAccess.registerListener(this.getActivity(), this, this.pageId);
		LanguageBroadcasts.register(this.getActivity(), this, this.listenerId);
		this.theme = ThemeLoader.getTheme(this.getActivity());
		this.viewModel = new androidx.lifecycle.ViewModelProvider(this).get(AppViewModel.class);
		if (this.viewModel.getApp() == null) {
			this.restoreAction();
		}

		this.applyPageConfig();
		this.updateActionBar();
		this.setHasOptionsMenu(this.hasMenu());
	}

	public int getTopInset() {
		return this.topInset;
	}

	public ConfigRequest getContentLoader() {
		return this.contentLoader;
	}

	protected boolean usesCustomLayout() {
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		if (this.hasMenu()) {
			this.menuHelper = new OptionsMenuBuilder(this.getContext(), this.pageConfig, menu, this.getTriggerStore());
		}
	}

	/**
	 * The config's "content" wins, then the action parameter. Values starting with "config-" are
	 * discarded. Example: a parameter "config-x" with no config content falls to the action's
	 * content array as JSON, then its content, then its selection. A non-empty value is resolved
	 * through BindingResolver.
	 */
	public String getContentValue() {
		String content;
		if (this.pageConfig != null) {
			content = this.pageConfig.optString("content", null);
		} else {
			content = null;
		}

		if (content == null) {
			content = this.viewModel.getApp().getParameter();
		}

		if (content != null && content.startsWith("config-")) {
			content = null;
		}

		if (TextUtils.isEmpty(content)) {
			ContentList list = this.viewModel.getApp().getContentArray();
			if (list != null) {
				return list.toJsonArray().toString();
			}

			if (!TextUtils.isEmpty(this.viewModel.getApp().getContent())) {
				return this.viewModel.getApp().getContent();
			}

			return this.viewModel.getApp().getSelection();
		}

		return BindingResolver.resolveTextSource(this.getActivity(), content, null);
	}

	/**
	 * View fields are looked up before setupBackground, which uses backgroundImage. Bindings apply
	 * only to non-contained pages. insetReceiver registered here is unregistered in onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The custom layout is used only for non-contained pages; contained pages always get the
		// standard layout.
		int resId = this.usesCustomLayout() && this.viewModel.getApp().getAffinity() != ScreenMode.CONTAINED
				? ResourceIds3.customPageLayout : ResourceIds3.pageLayout;
		this.rootView = (ViewGroup) inflater.inflate(resId, container, false);
		this.backgroundImage = (ImageView) this.rootView.findViewById(ResourceIds2.backgroundImage);
		this.progressBar = (ProgressBar) this.rootView.findViewById(ResourceIds2.progressBar);
		this.progressContainer = (FrameLayout) this.rootView.findViewById(ResourceIds2.progressContainer);
		this.overlayContainer = (FrameLayout) this.rootView.findViewById(ResourceIds2.overlayContainer);
		this.setupBackground(this.rootView);

		// Content is resolved once here for bindings; tooltips fetch their own data.
		Object content = this.getContent();
		try {
			if (this.pageConfig != null) {
				if (this.pageConfig.has("bindings") && !this.isContained()) {
					this.applyBindings(this.rootView, content instanceof Content ? (Content) content : null);
				}

				if (this.pageConfig.has("tooltip")) {
					this.showTooltip();
				}
			}
		} catch (JSONException e) {
			Log.d(logTag, "could not parse bindings");
		}

		this.insetReceiver.register(this.getContext());
		return this.rootView;
	}

	/**
	 * The store is created lazily, keyed by pageId, and replaced by reloadPage.
	 */
	protected ResourceAccess getTriggerStore() {
		if (this.triggerStore == null) {
			this.triggerStore = new ResourceAccess(this.getActivity(), this.pageId);
		}

		return this.triggerStore;
	}

	/**
	 * This releases what onCreate and updateContentProvider set up, including the last content loader.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ResourceAccess.unregisterListener(this.getActivity(), this.pageId);
		LanguageBroadcasts.unregister(this.getActivity(), this.listenerId);
		CellChangeReceiver holder = this.titleCellHolder;
		if (holder != null) {
			holder.unregister();
		}

		ConfigRequest loader = this.contentLoader;
		if (loader != null) {
			loader.unregister();
		}
	}

	protected Action getPageAction() {
		return this.viewModel.getApp();
	}

	@Override
	public void onDestroyView() {
		this.insetReceiver.unregister(this.getContext());
		super.onDestroyView();
	}

	protected String getItemContentKey() {
		JSONObject config = this.pageConfig;
		return config != null && config.has("itemcontentkey") ? this.pageConfig.optString("itemcontentkey") : "items";
	}

	/**
	 * A fresh empty object is returned when no layout exists, so callers need no null check.
	 * Changes to that object are not stored.
	 */
	protected JSONObject getLayoutConfig() {
		JSONObject config = this.getPageConfig();
		if (config != null) {
			JSONObject layoutConfig = config.optJSONObject("layout");
			return layoutConfig == null ? new JSONObject() : layoutConfig;
		}

		return new JSONObject();
	}

	/**
	 * Contained pages report their resolved affinity when one exists. A missing action gives
	 * UNKNOWN.
	 */
	protected ScreenMode getPageType() {
		if (this.viewModel.getApp() != null) {
			if (this.viewModel.getApp().getAffinity() == ScreenMode.CONTAINED && this.viewModel.getApp().getResolvedAffinity() != null) {
				return this.viewModel.getApp().getResolvedAffinity();
			}

			return this.viewModel.getApp().getAffinity();
		}

		return ScreenMode.UNKNOWN;
	}

	protected ViewGroup getScrollTarget() {
		return null;
	}

	public String getContentKey() {
		return this.viewModel.getApp().getParameter();
	}

	public Theme getImageLoader() {
		return this.theme;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		OptionsMenuBuilder builder = this.menuHelper;
		// The menu builder gets the first chance at the item. super is consulted when it declines
		// or was never built.
		return builder != null ? builder.handleItemSelected(item, this.getPageType()) || super.onOptionsItemSelected(item) : super.onOptionsItemSelected(item);
	}

	public String getViewId() {
		JSONObject config = this.pageConfig;
		// With no configuration this returns "", which onActivityResult compares against toViewId.
		return config != null ? config.optString("viewid") : "";
	}

	public boolean canHandleAction(Action action) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLifecycleTracker.getInstance().scheduleBackground(this.getActivity());
	}

	public boolean canHandleUrl(String url) {
		return false;
	}

	@Override
	public void onMessagesChanged(String message) {
		this.reloadPage();
	}

	/**
	 * The padding choice mirrors setupContainer. The header height is recomputed first so the
	 * header gains or loses the inset. rootView must exist.
	 */
	@Override
	public void onInsetsChanged() {
		this.updateHeaderHeight();
		if (this.isStandardPage()) {
			this.applyThemePadding(this.rootView, SystemInsets.getTopInset());
		} else {
			this.applyTopPadding(this.rootView);
		}
	}

	protected boolean isProgressHidden() {
		return true;
	}

	@Override
	public void refresh() {
		this.reloadPage();
	}

	/**
	 * Without config, neither the on-show action nor the page-shown tracking runs. onPause still
	 * reports the page hidden.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (this.pageConfig == null) {
			return;
		}

		this.runOnShowAction();
		AppLifecycleTracker.getInstance().onForeground(this.getContext());
	}

	protected void hideProgress() {
		View bar = this.progressBar;
		if (bar != null && this.progressContainer != null) {
			bar.setVisibility(View.GONE);
			if (this.isProgressHidden()) {
				this.progressContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		this.registerListeners();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.clearEventTriggers();
	}

	public boolean isDrawer() {
		return ScreenMode.DRAWER == this.viewModel.getApp().getAffinity();
	}

	/**
	 * onPreExecute activates the loader and shows progress on the UI thread. doInBackground reads
	 * the value off that thread. onPostExecute hides progress and hands the result back on the UI
	 * thread.
	 */
	private class PageLoadTask extends AsyncTask<Void, Void, Object> {
		private final ConfigValue loader;

		PageLoadTask(ConfigValue loader) {
			this.loader = loader;
		}

		protected Object loadContent(Void... params) {
			return this.loader.getValue();
		}

		@Override
		protected Object doInBackground(Void... params) {
			return this.loadContent(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Progress is hidden before setValue, matching the availability check that showed it.
			if (this.loader.isAvailable()) {
				PageFragment.this.hideProgress();
			}

			this.loader.setValue(result);
		}

		@Override
		protected void onPreExecute() {
			if (this.loader.isAvailable()) {
				PageFragment.this.showProgress();
			}

			this.loader.onActivate();
		}
	}
}
