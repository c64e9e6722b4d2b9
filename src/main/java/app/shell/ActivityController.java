package app.shell;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.action.RestartAction;

import app.core.AppConfig;
import app.core.ResourceAccess;
import app.core.MessagesListener;
import app.core.PageViewModel;
import app.core.PendingStore;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewUtils;

import app.logging.Logger;

import app.net.ConnectivityReceiver;

import taltetro.binding.BindingResolver;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.AppLaunchTask;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.TaltetroApplication;
import se.lanteno.taltetro.statistics.StatisticsHub;

/**
 * Controller class for the main activity.
 *
 */
public class ActivityController implements MessagesListener {


	/**
	 * Callbacks for the controller that usually represent some user visible
	 * change.
	 *
	 *
	 */
	public interface Listener {
		/** Called when the root has changed. */
		void onRootChanged();

		/** Called when the detail has changed. */
		void onDetailChanged();

		/** Called when the notification has changed. */
		void onNotificationChanged();
	}

	private ConnectivityReceiver connectivityReceiver;
	
	/**
	 * Shared by all controllers. It is resolved once, under lock, by createActivityIntent.
	 */
	private static Class activityClass = null;

	/**
	 * Resolve the activity class from the config.
	 * The resolved class is cached in activityClass.
	 *
	 * @param ctx - context used for loading the config.
	 * @return the activity class.
	 */
	private static Class resolveActivityClass(Context ctx) {
		String activity = null;

		try {
			AppConfig config = AppConfig.loadFromAssets(ctx);
			activity = config.getActivity();

			// A missing or empty activity name falls back to TaltetroActivity.
			if (!TextUtils.isEmpty(activity)) {
				activityClass = Class.forName(config.getActivity());
			} else {
				activityClass = TaltetroActivity.class;
			}

		} catch (Exception e) {
			// Any failure, whether loading the config or an unknown class name, is rethrown
			// unchecked. The createActivityIntent call that triggered it fails.
			throw new RuntimeException("Could not create activity class " + activity, e);
		}

		return activityClass;
	}

	private static final String TAG = "a";

	// Group ids for the message listeners
	private final String rootGroupId = UUID.randomUUID().toString();
	private final String detailGroupId = UUID.randomUUID().toString();
	private final String notificationGroupId = UUID.randomUUID().toString();

	private final AppCompatActivity activity;
	
	private PageViewModel viewModel;

	private final Listener listener;

	private String fragmentTag = null;
	private String detailTag = null;
	private String drawerTag = null;


	private boolean shakeAction;
	private boolean root;
	private boolean restarted;
	private String splash;

	private JSONObject actionJson;
	private JSONObject rootJson;

	/**
	 * Guards the lazy resolution of the static activityClass.
	 */
	private static final Object lock = new Object();

	public ActivityController(AppCompatActivity activity, Listener listener, Intent intent, Bundle savedState) {
		this.activity = activity;
		this.listener = listener;
		viewModel = new ViewModelProvider(activity).get(PageViewModel.class);

		init(intent, savedState);
	}

	/**
	 * Records a push-opened statistic when the app is opened from a
	 * notification.
	 *
	 * @param intent - the intent that opens the app.
	 * @param context - the context.
	 */
	public static void handleOpenFromNotification(Intent intent, Context context) {
		// The flag is cleared on the intent after it is read, so handling the same intent again
		// does not record a second push-opened.
		if (intent.getBooleanExtra("se.lanteno.taltetro.OPENFROMNOTIFICATION", false)) {
			intent.putExtra("se.lanteno.taltetro.OPENFROMNOTIFICATION", false);

			String notificationMessageId = intent.getStringExtra("se.lanteno.taltetro.PUSH_NOTIFICATION_ID");
			// The id is null when the extra is missing.
			StatisticsHub.INSTANCE.recordAction("push-opened", notificationMessageId, "");
		}
	}

	/**
	 * Creates the Intent for the activity class named in the app config.
	 *
	 * @param ctx The context that will be used to load the config.
	 * @return The Intent for the TaltetroActivity.
	 */
	public static Intent createActivityIntent(Context ctx) {
		// The outer check skips the lock once the class is resolved. The inner check stops two
		// threads from both resolving it.
		if (activityClass == null) {
			synchronized (lock) {
				if (activityClass == null) {
					// resolveActivityClass also assigns activityClass itself.
					activityClass = resolveActivityClass(ctx);
				}
			}
		}

		return new Intent(ctx, activityClass);
	}

	/**
	 * Finds a fragment for the given tag in the fragment manager of the given
	 * activity.
	 *
	 * @param activity - the activity whose fragment manager is searched.
	 * @param tag - the tag of the fragment to retrieve.
	 * @return the fragment if found. Otherwise null.
	 */
	public static Fragment findFragment(FragmentActivity activity, String tag) {
		// A null or empty tag returns null without a lookup.
		if (!TextUtils.isEmpty(tag)) {
			return activity.getSupportFragmentManager().findFragmentByTag(tag);
		}
		return null;
	}

	/**
	 * Restores a tag from bundle if possible otherwise a new random tag is
	 * created.
	 *
	 * @param key  - the key in the bundle.
	 * @param state - the saved instance bundlestate.
	 * @return the tag value.
	 */
	public static String restoreOrCreateTag(String key, Bundle state) {
		// A null state, or a bundle without the key, yields a fresh random tag. A saved tag is
		// reused so fragments added before recreation can be found again.
		String out = state != null ? state.getString(key) : UUID.randomUUID().toString();
		if (out == null) {
			out = UUID.randomUUID().toString();
		}

		return out;
	}

	private void init(Intent intent, Bundle savedState) {
		handleOpenFromNotification(intent, activity);

		fragmentTag = restoreOrCreateTag("fragmentTag", savedState);
		detailTag = restoreOrCreateTag("detailTag", savedState);
		drawerTag = restoreOrCreateTag("drawerTag", savedState);
		
		// True only when recreated from a bundle written by saveState, which always stores true.
		restarted = savedState != null ? savedState.getBoolean("hasRestarted") : false;

		ResourceAccess.registerListener(activity, this, rootGroupId);
		ResourceAccess.registerListener(activity, this, detailGroupId);
		ResourceAccess.registerListener(activity, this, notificationGroupId);

		// root.json is watched under the detail group, so its changes reach reloadConfig through
		// onMessagesChanged.
		ResourceAccess.watchResource(activity, detailGroupId, "root.json");
		ResourceAccess.watchResource(activity, notificationGroupId, "taltetro-notification.json");
		
		// A document already held by the view model is kept. The launch intent is only consulted
		// when there is none.
		if (getCurrentAction() == null) {
			loadRootAction(intent);
		}

		// Both steps come after the action is settled, because readActionFlags reads the current
		// action.
		readActionFlags();
		loadRootConfig();
	}

	/**
	 * Intent extras take precedence. The app's root action is only the fallback.
	 */
	private void loadRootAction(Intent launchIntent) {
		final Bundle extras = launchIntent.getExtras();
		loadActionFromBundle(extras);

		// Also reached after loadActionFromBundle requested a restart and returned, since no
		// document was set.
		if (getCurrentAction() == null) {
			try {
				Action action = AppLaunchTask.loadRootAction(activity);
				// If either exception is thrown, the document stays unset.
				viewModel.setDocument(action);
			}
			catch (JSONException e) {
				Log.e(TAG, "Couldn't get root action from JSON", e);
			}
			catch (IOException e) {
				Log.e(TAG, "Couldn't get root action", e);
			}
		}
	}

	/**
	 * Precedence is the "fullAction" parcel, then a "handoverAction" id looked up in PendingStore,
	 * then an action built from the plain action/parameter/content extras.
	 */
	private void loadActionFromBundle(Bundle extras) {
		if (extras != null) {
			Parcelable parcel = extras.getParcelable("fullAction");
			final Action action;
			if (parcel != null) {
				action = (Action) parcel;
			} else {
				Action largeAction = null;
				String sharedActionId = extras.getString("handoverAction");
				largeAction = PendingStore.take( sharedActionId);

				if (sharedActionId != null && largeAction == null) {
					// The handover content is missing, restart the app.
					RestartAction.restartApp(activity);
					return;
				}

				if (largeAction != null) {
					action = largeAction;
				} else {
					String actionParam = extras.getString("action");
					Action.ActionBuilder ab = null;
					// Without a non-empty "action" extra nothing is built, and the current
					// document is left unchanged.
					if(!TextUtils.isEmpty(actionParam)) {
						ab = new Action.ActionBuilder()
							.setAction(actionParam)
							.setParameter(extras.getString("parameter"))
							.setContent(extras.getString("content"));
					}
					action = ab != null ? ab.build(activity) : null;
				}
			}

			if (action != null) {
				viewModel.setDocument(action);
			}
		}
	}

	/**
	 * Orientation depends on rootJson, so it is re-applied after the reload.
	 */
	private void reloadConfig() {
		loadRootConfig();
		applyOrientation();
	}

	private void readActionFlags() {
		Action action = getCurrentAction();
		// With no action, root, splash and shakeAction keep their defaults: false, null and false.
		if(action == null) {
			return;
		}
		
		Bundle extra = action.getExtra();
		if (extra != null) {
			root = extra.getBoolean("isRoot", false);
			splash = extra.getString("splash");
			shakeAction = extra.getBoolean("isShakeAction", false);
		}
	}

	/**
	 * Preloads the root JSON.
	 */
	private void loadRootConfig() {
		try {
			final ResourceAccess messageSource = new ResourceAccess(activity);
			rootJson = new JSONObject(messageSource.readString("root.json"));
		} catch (JSONException e) {
			Logger.error(e, "Failed to parse %s config.", "root.json");
		} catch (IOException e) {
			Logger.error(e, "Failed to read %s data item.", "root.json");
		}
	}

	public void registerWithApplication() {
		final Application application = activity.getApplication();
		if (application instanceof TaltetroApplication) {
			((TaltetroApplication) application).setActiveFragmentHost(activity);
		}
	}

	/**
	 * Persists relevant pieces of data to the bundle.
	 *
	 * @param outstate - the bundle to persist data to.
	 */
	public void saveState(Bundle outstate) {
		// Always true, so any recreation from this bundle reports isRestarted.
		outstate.putBoolean("hasRestarted", true);
		// Tags are saved so restoreOrCreateTag returns the same ones, and existing fragments are
		// found again after recreation.
		outstate.putString("fragmentTag", fragmentTag);
		outstate.putString("detailTag", detailTag);
		outstate.putString("drawerTag", drawerTag);
	}
	
	/**
	 * The receiver is kept after unregistering, so registerConnectivityReceiver reuses the same
	 * instance.
	 */
	public void unregisterConnectivityReceiver() {
		if (connectivityReceiver != null) {
			activity.unregisterReceiver(connectivityReceiver);
		}
	}
	
	/**
	 * Updates the current action in the activity with the updated action. The
	 * new action will be the base from which the current action will be created
	 * and then it will receive the old extra bundle if any.
	 * <p>
	 * Large actions are handed over instead of being stored in the intent.
	 *
	 * @param newAction - the action to update.
	 */
	public void updateAction(Action newAction) {
		// Requires a current action, since its extra is read without a null check.
		Action currentAction = getCurrentAction();
		// The old extra bundle (isRoot, splash, isShakeAction) is carried over so these flags
		// survive the update.
		Action.ActionBuilder actionBuilder = new Action.ActionBuilder()
				.copyFrom(newAction)
				.setExtra(currentAction.getExtra());

		Action action = actionBuilder.build(activity);

		Intent newIntent = activity.getIntent();
		// Only one of "fullAction" and "handoverAction" is left on the intent.
		// loadActionFromBundle reads "fullAction" first.
		if (action.isLargeAction()) {
			newIntent.removeExtra("fullAction");
			newIntent.putExtra("handoverAction", "UPDATED_LARGE_ACTION");
		} else {
			newIntent.removeExtra("handoverAction");
			newIntent.putExtra("fullAction", action);
		}

		// Later getIntent calls see the updated extras.
		activity.setIntent(newIntent);
		viewModel.setDocument(action);
		loadActionJson();
	}

	public void applyStatusBarColor() {
		Theme theme = ThemeLoader.getTheme(activity.getApplicationContext());
		String navigationTintColor = actionJson != null ? actionJson.optString("navigationtitlecolor") : null;
		// Root screens get an empty title.
		ViewUtils.setTitleView(activity, theme, !isRoot() && getCurrentAction() != null
				? getCurrentAction().getTitleOrEmpty() : "", navigationTintColor);
	}

	public void unregisterWithApplication() {
		final Application application = activity.getApplication();
		if (application instanceof TaltetroApplication) {
			((TaltetroApplication) application).clearActiveFragmentHost(activity);
		}
	}

	/**
	 * Applies the orientation to the activity. This will apply the orientation
	 * from either the root.json or the root action json.
	 */
	public void applyOrientation() {
		String orientation = null;

		// root.json gives the default orientation. The action's own "orientation", when present,
		// overrides it.
		if (rootJson != null && rootJson.has("orientation")) {
			orientation = BindingResolver.resolveTextSource(activity, rootJson.optString("orientation"), null);
		}

		if (actionJson != null && actionJson.has("orientation"))
			orientation = BindingResolver.resolveTextSource(activity, actionJson.optString("orientation"), null);

		// If neither source sets an orientation, the current request is left as is. Any value
		// other than landscape or portrait resets it to unspecified.
		if (orientation != null) {
			if ("landscape".equals(orientation))
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else if ("portrait".equals(orientation))
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public Action getCurrentAction() {
		return viewModel.getDocument();
	}

	public JSONObject getActionJson() {
		// Lazily loaded. If loading yields null, every call tries again.
		if (actionJson == null) {
			loadActionJson();
		}
		return actionJson;
	}

	public String getDetailTag() {
		return detailTag;
	}

	public String getDrawerTag() {
		return drawerTag;
	}

	public String getFragmentTag() {
		return fragmentTag;
	}

	public String getParentView() {
		// Null when there is no action JSON or no "parentview" key.
		return getActionJson() == null
				? null
				: getActionJson().optString("parentview", null);
	}

	public String getDetailGroupId() {
		return detailGroupId;
	}

	public String getSplash() {
		return splash;
	}

	public boolean isRestarted() {
		return restarted;
	}

	public boolean isRoot() {
		return root;
	}

	public boolean isShakeAction() {
		return shakeAction;
	}
	
	@Override
	public void onMessagesChanged(String groupId) {
		// Without a listener even the JSON reloads below are skipped.
		if (listener == null) {
			Log.d(TAG, "Ignoring group change as no listener is set");
			return;
		}
		
		// The root group is the one loadActionJson reads through, so its changes refresh
		// actionJson.
		if (rootGroupId.equals(groupId)) {
			loadActionJson();
			listener.onRootChanged();
		}
		else if (detailGroupId.equals(groupId)) {
			reloadConfig();
			listener.onDetailChanged();
		}
		else if (notificationGroupId.equals(groupId)) {
			listener.onNotificationChanged();
		}
	}

	public void registerConnectivityReceiver() {
		// Created once and reused on later registrations.
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Each call registers again; pair every call with unregisterConnectivityReceiver.
		activity.registerReceiver(connectivityReceiver, intentFilter);
	}

	/**
	 * Undoes the three listener registrations made in init.
	 */
	public void clearGroups() {
		ResourceAccess.unregisterListener(activity, rootGroupId);
		ResourceAccess.unregisterListener(activity, detailGroupId);
		ResourceAccess.unregisterListener(activity, notificationGroupId);
	}

	public void loadActionJson() {
		ResourceAccess messageSource = new ResourceAccess(activity, rootGroupId);
		// Without a current action the JSON is null. Reading through rootGroupId ties this JSON to the root group
		// handled in onMessagesChanged.
		Action action = getCurrentAction();
		actionJson = action != null ? action.getConfigurationJson(messageSource) : null;
	}
}
