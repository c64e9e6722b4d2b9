/*
 * Static view helpers for the app's screens. They wrap list adapters in named appearance
 * animations, build cell item views optionally framed by a badge, size content and dialogs by
 * whether the device counts as a tablet, show dialog fragments under a single tag, and walk or
 * wrap view trees. isTablet is the shared test behind getDialogSize and useFullscreen. Cell and
 * badge views come from ViewRegistry and CellManager and are themed through ThemeLoader.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.FrameLayout;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import app.cells.CellConfigException;
import app.cells.CellManager;
import app.cells.CellNotFoundException;
import app.core.BadgePopulator;
import app.core.BoolIds;
import app.core.LayoutIds;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import app.logging.Logger;
import se.lanteno.taltetro.ViewRegistry;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class ViewUtils {

	/**
	 * Add animation to AdapterView
	 *
	 * @param source    Adapter to decorate
	 * @param animation Animation identifier
	 * @param view      AbsListView to animate
	 */
	public static BaseAdapter withAnimation(BaseAdapter source, String animation, AbsListView view) {
		// A null or empty animation name means no decoration, so the source adapter itself is
		// returned.
		if (TextUtils.isEmpty(animation)) {
			return source;
		}

		if (source instanceof Filterable) {
			// Result is not used
			((Filterable) source).getFilter();
		}

		AnimationAdapter result = null;

		// The recognised names are alpha, scale, bottom, left and right. Any other name leaves
		// result null and is logged below.
		if ("alpha".equals(animation)) {
			result = new AlphaInAnimationAdapter(source);
		}

		if ("scale".equals(animation)) {
			result = new ScaleInAnimationAdapter(source);
		}

		if ("bottom".equals(animation)) {
			result = new SwingBottomInAnimationAdapter(source);
		}

		if ("left".equals(animation)) {
			result = new SwingLeftInAnimationAdapter(source);
		}

		if ("right".equals(animation)) {
			result = new SwingRightInAnimationAdapter(source);
		}

		if (result == null) {
			Logger.warn("Failed to add animation for: %s", animation);
			return source;
		}

		result.setAbsListView(view);

		return result;
	}

	/**
	 * Adds the given amounts to the view's current padding rather than replacing it, e.g. a top
	 * padding of 8 plus 4 gives 12. A null view is ignored. invalidate and requestLayout make the
	 * new padding take effect in drawing and measurement.
	 */
	public static void addPadding(View view, int left, int top, int right, int bottom) {
		if (view != null) {
			view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top,
					view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
			view.invalidate();
			view.requestLayout();
		}
	}

	public static void addTopPadding(View view, int size) {
		addPadding(view, 0, size, 0, 0);
	}

	/**
	 * Without a badge, returns the plain cell view. With one, a configured badge cell is tried
	 * first and must be a FrameLayout. On a missing id or a configuration error, the themed
	 * default badge container is inflated instead.
	 */
	public static View createItemView(ViewGroup parent, String cellId, JSONObject badge, Context ctx, String badgeCellId) {
		if (badge == null) {
			return ViewRegistry.getInstance().createCellView(ctx, parent, cellId, LayoutIds.cellItem, null, null, null);
		} else {
			View view = null;
			FrameLayout badgeView = null;

			CellManager cellManager = CellManager.getInstance(ctx);
			if (!TextUtils.isEmpty(badgeCellId) && cellManager.hasCell(badgeCellId)) {
				try {
					badgeView = (FrameLayout) cellManager.createCell(ctx, badgeCellId, parent);
					view = badgeView;
				} catch (CellConfigException e) {
					Logger.error(e, "Invalid badge configuration");
				} catch (CellNotFoundException e) {
					Logger.error(e, "No configuration for badge");
				}
			}

			if (view == null) {
				badgeView = (FrameLayout) LayoutInflater.from(ctx).inflate(LayoutIds.badgeContainer, parent, false);
				view = badgeView;
				BadgePopulator.setupBadge(badgeView, ThemeLoader.getTheme(ctx));
			}

			// The item is inserted at index 0 so that badge children in the frame draw over it.
			// The frame takes the item's height, and the item then fills the frame.
			View itemView = ViewRegistry.getInstance().createCellView(ctx, badgeView, cellId, LayoutIds.cellItem, null, null, null);
			ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
			ViewGroup.LayoutParams badgeParams = view.getLayoutParams();
			badgeParams.height = itemParams.height;
			itemParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			badgeView.addView(itemView, 0);
			return view;
		}
	}

	/**
	 * The width is the screen width passed through scaleForDensity, less 320, converted with
	 * dpToPxRounded and reduced by one pixel; 320 matches the dialog width that getDialogSize uses
	 * on tablets. The height is the full screen height.
	 */
	public static Point getContentSize(Context ctx) {
		Point size = app.core.ViewUtils.getScreenSize(ctx);
		int scaledDp = app.core.ViewUtils.scaleForDensity(ctx.getResources(), size.x);
		int normalizedPixels = app.core.ViewUtils.dpToPxRounded(ctx, scaledDp - 320);
		return new Point(normalizedPixels - 1, size.y);
	}

	public static int getScreenWidthDp(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp;
	}

	public static boolean isTablet(Context context) {
		// Both the resource flag and a smallest screen width of at least 640 dp are required.
		return context.getResources().getBoolean(BoolIds.isTablet) && getScreenWidthDp(context) >= 640;
	}

	/**
	 * On a tablet, returns a panel 320 dp wide less one pixel and full screen height; elsewhere,
	 * returns the full screen size.
	 */
	public static Point getDialogSize(Activity activity) {
		if (isTablet(activity)) {
			Point size = app.core.ViewUtils.getScreenSize(activity);
			int normalizedPixels = app.core.ViewUtils.dpToPxRounded(activity, 320);
			return new Point(normalizedPixels - 1, size.y);
		} else {
			return app.core.ViewUtils.getScreenSize(activity);
		}
	}

	public static void showDialogFragment(FragmentActivity activity, DialogFragment fragment) {
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Any fragment already under the tag "dialog" is removed in the same transaction
		// before show.
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		// show adds the fragment and commits the transaction, so the removal above and the show
		// take effect together.
		fragment.show(ft, "dialog");
	}

	/**
	 * A null observer or listener is logged and ignored instead of throwing.
	 */
	public static void removeLayoutListener(ViewTreeObserver viewtreeObserver, ViewTreeObserver.OnGlobalLayoutListener listener) {
		if (viewtreeObserver == null || listener == null) {
			Logger.warn("Can not remove %s from %s", listener, viewtreeObserver);
			return;
		}

		viewtreeObserver.removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Tints the item's icon with the theme's title color; a null theme or item does nothing.
	 */
	public static void tintMenuItem(Theme theme, MenuItem item) {
		if (theme == null || item == null) {
			return;
		}

		MenuItemCompat
				.setIconTintList(item, ColorStateList.valueOf(theme.getColor("title")));
	}

	/**
	 * True only on a tablet whose screen mode is not FULLSCREEN; a null mode counts as not
	 * FULLSCREEN.
	 */
	public static boolean useFullscreen(Activity activity, ScreenMode screenMode) {
		if (screenMode == null) {
			return isTablet(activity);
		}
		return !screenMode.equals(ScreenMode.FULLSCREEN) && isTablet(activity);
	}

	/**
	 * Calls the function for the view and, for a ViewGroup, for every view below it.
	 */
	public static void apply(View view, Function1<View, Unit> function) {
		// The view itself is visited before its children, depth first.
		function.invoke(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				apply(group.getChildAt(i), function);
			}
		}
	}

	/**
	 * Puts the view into the wrapper and returns the wrapper.
	 */
	public static View wrap(ViewGroup wrapper, View view) {
		wrapper.addView(view);
		return wrapper;
	}

	/**
	 * The owner set on the view tree, else the activity of the view's context when it is a
	 * LifecycleOwner; null when there is neither.
	 */
	public static LifecycleOwner getLifecycleOwner(View view) {
		LifecycleOwner owner = ViewTreeLifecycleOwner.get(view);
		if (owner == null) {
			Activity activity = ActivityUtils.findActivity(view.getContext());
			if (activity instanceof LifecycleOwner) {
				owner = (LifecycleOwner) activity;
			}
		}
		return owner;
	}
}
