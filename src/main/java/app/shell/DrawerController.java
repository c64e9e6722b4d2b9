/*
 * Builds and manages the optional left navigation drawer. The constructor reads the drawer action
 * from root.json, merged with the tablet section on tablets, and keeps it only if the action can
 * handle the activity. attachToolbar must be called once the layout exists, since it looks up the
 * DrawerLayout, sizes the drawer and sets up the toggle. showFragment places the drawer action's
 * fragment into the left drawer container, and the theme supplies the toggle icon, its tint and
 * the drawer background.
 */
package app.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.core.DrawableIds;
import app.core.ResourceAccess;
import app.core.ScreenMode;
import app.core.StringIds;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewIds;
import app.core.ViewUtils;

import app.util.JsonUtils;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ViewRegistry;

public class DrawerController {
	private final AppCompatActivity activity;
	private final String groupId;
	/**
	 * When false, loadDrawer loads nothing, so drawerAction stays null and no toggle is ever
	 * created.
	 */
	private final boolean drawerEnabled;

	private JSONObject drawerConfig;
	private ActionBarDrawerToggle toggle;
	private Toolbar toolbar;

	private Action drawerAction;
	private DrawerLayout drawerLayout;

	private static final String TAG = "b";

	public DrawerController(
			AppCompatActivity activity,
			String groupId,
			boolean drawerEnabled) {

		this.activity = activity;
		this.groupId = groupId;
		this.drawerEnabled = drawerEnabled;

		loadDrawer();
	}

	/**
	 * Static accessor used by the click listener in setupToggle to reach drawerLayout.
	 */
	static DrawerLayout getDrawerLayout(DrawerController drawerController) {
		return drawerController.drawerLayout;
	}

	/**
	 * Loads the drawer action from the root.json configuration and returns the
	 * action if it exists otherwise null.
	 *
	 * @param ctx           - the calling context.
	 * @param messageSource - the ResourceAccess to read the drawer action from.
	 * @return the action to load for the drawer. null if no drawer.
	 */
	private static Action loadDrawerAction(Context ctx, ResourceAccess messageSource) {
		Action action = null;

		try {
			JSONObject rootJson = new JSONObject(messageSource.readString("root.json"));

			// On tablets, the "tablet" sub-object, when present, is merged with root.json by
			// JsonUtils.mergeObjects before the drawer entry is looked up.
			if (app.util.ViewUtils.isTablet(ctx)) {
				JSONObject tabletOverrideJson = rootJson.optJSONObject("tablet");
				if (tabletOverrideJson != null) {
					rootJson = JsonUtils.mergeObjects(tabletOverrideJson, rootJson);
				}
			}

			if (rootJson.has("leftdraweraction")) {
				JSONObject actionJson = rootJson.getJSONObject("leftdraweraction");
				if (actionJson != null) {
					// The action is built from the "leftdraweraction" object and set to the DRAWER
					// screen mode.
					action = new Action.ActionBuilder()
							.fromJson(ctx, actionJson, null)
							.setAffinityMode(ScreenMode.DRAWER)
							.build(ctx);
				}
			}
		} catch (JSONException e) {
			// A parse or read failure is logged and leaves action null, which loadDrawer treats as
			// having no drawer.
			Log.e(TAG, "Could not parse root.json", e);
		} catch (IOException e) {
			Log.e(TAG, "Could not open root.json", e);
		}

		return action;
	}

	/**
	 * Setup a drawer toggle and prepare the theme.
	 */
	private void setupToggle() {
		if (drawerLayout != null) {
			toggle = new ActionBarDrawerToggle(
					activity,
					drawerLayout,
					toolbar,
					StringIds.DRAWER_OPEN,
					StringIds.DRAWER_CLOSE);

			applyToggleIcon();

			// The built-in indicator is turned off so the themed icon set through
			// setHomeAsUpIndicator shows instead, and the listener below opens or closes the
			// drawer by hand.
			toggle.setDrawerIndicatorEnabled(false);
			toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (getDrawerLayout(DrawerController.this).isDrawerOpen(Gravity.START)) {
						getDrawerLayout(DrawerController.this).closeDrawer(Gravity.START);
					} else {
						getDrawerLayout(DrawerController.this).openDrawer(Gravity.START);
					}
				}
			});

			// Registering the toggle as the drawer listener keeps its icon state in step with the
			// drawer opening and closing.
			drawerLayout.setDrawerListener(toggle);
		}
	}

	private void applyToggleIcon() {
		final Theme theme = ThemeLoader.getTheme(activity);
		Drawable icon = null;
		try {
			// The theme's "drawerIcon" is tried first; an IOException is ignored and falls back to
			// the bundled DRAWER_ICON.
			icon = theme.getImageDrawable(activity, "drawerIcon");
		} catch (IOException ignored) {
		}

		if (icon == null) {
			icon = ResourcesCompat.getDrawable(activity.getResources(), DrawableIds.DRAWER_ICON, null);
		}

		// If neither source gives an icon, the toggle keeps its current indicator.
		if (icon == null) {
			return;
		}

		// The icon is tinted with the theme's "title" colour using SRC_ATOP.
		icon.setColorFilter(theme.getColor("title"), PorterDuff.Mode.SRC_ATOP);

		if (toggle != null) {
			toggle.setHomeAsUpIndicator(icon);
			toggle.syncState();
		}
	}

	private void applyDrawerBackground(Theme theme) {
		View leftDrawer = activity.findViewById(ViewIds.LEFT_DRAWER);
		if (leftDrawer != null) {
			theme.applyBackground(activity, leftDrawer, "leftDrawerBackground");
		}
	}

	private void applyDrawerWidth() {
		// The left drawer view is cast to NavigationView, so another view type under LEFT_DRAWER
		// would throw ClassCastException.
		NavigationView leftDrawer = (NavigationView) activity.findViewById(ViewIds.LEFT_DRAWER);
		if (leftDrawer != null && drawerConfig != null) {
			// A missing or zero "width" keeps the layout's own width; any other value is converted
			// from dp by dpToPxRounded and set at full height on the start edge.
			final int width = drawerConfig.optInt("width", 0);

			if (width != 0) {
				DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
						ViewUtils.dpToPxRounded(activity, width),
						ViewGroup.LayoutParams.MATCH_PARENT,
						Gravity.START);

				leftDrawer.setLayoutParams(params);
			}
		}
	}

	/**
	 * Closes the drawer.
	 */
	public void closeDrawer() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		}
	}

	/**
	 * Shows the drawer fragment under the given fragment tag.
	 *
	 */
	public void showFragment(String fragmentTag) {
		if (drawerAction == null) {
			return;
		}

		Fragment fragment = ViewRegistry.getInstance().createFragment(drawerAction);
		// The fragment is placed only if the registry created one and the activity has a left
		// drawer container.
		if (fragment != null && activity.findViewById(ViewIds.LEFT_DRAWER) != null) {
			// commitAllowingStateLoss lets the replacement run even after the activity has saved
			// its state, at the risk of the change being lost on restore.
			activity.getSupportFragmentManager().beginTransaction()
					.replace(ViewIds.LEFT_DRAWER, fragment, fragmentTag)
					.commitAllowingStateLoss();
		}

	}

	/**
	 * Returns true if the controller has loaded a drawer action.
	 */
	public boolean hasDrawerAction() {
		return drawerAction != null;
	}

	public void loadDrawer() {
		if (drawerEnabled) {
			final ResourceAccess messageSource = new ResourceAccess(activity, groupId);
			drawerAction = DrawerController.loadDrawerAction(activity, messageSource);

			// An action that cannot handle the activity is discarded, so hasDrawerAction returns
			// false and attachToolbar skips the drawer setup.
			if (drawerAction != null && drawerAction.canHandle(activity)) {
				// This configuration, read through the same group-bound source, supplies the
				// "width" used by applyDrawerWidth.
				drawerConfig = drawerAction.getConfigurationJson(messageSource);
			} else {
				drawerAction = null;
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		// The icon is reapplied only once setupToggle has created the toggle.
		if (toggle != null)
			applyToggleIcon();
	}

	public void syncToggle() {
		if (toggle != null) {
			toggle.syncState();
		}
	}

	public void refreshBackground() {
		final Theme theme = ThemeLoader.getTheme(activity);
		applyDrawerBackground(theme);
	}

	public void applyBackground(Theme theme) {
		applyDrawerBackground(theme);
	}

	public void attachToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;

		// Without a drawer action, only the background is refreshed; drawerLayout stays null, so
		// closeDrawer does nothing.
		if (drawerAction != null) {
			drawerLayout = (DrawerLayout) activity.findViewById(ViewIds.DRAWER_LAYOUT);

			applyDrawerWidth();

			if (drawerEnabled) {
				setupToggle();
			}
		}

		refreshBackground();
	}
}
