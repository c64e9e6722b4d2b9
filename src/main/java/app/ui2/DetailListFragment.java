/*
 * Shows one detail cell for the page's content inside a FrameLayout holder, and rebuilds it when
 * cells, messages or a refresh signal change. onCreateView registers a CellChangeReceiver, wires
 * an optional click action from the page config, and calls rebuild; onDestroyView unregisters the
 * receiver. rebuild resolves the content object, picks a layout name by orientation, and creates
 * the view through ViewRegistry. It then notifies size listeners and restores the previous
 * vertical or horizontal scroll offset after a 100 ms delay. DetailFactory creates instances bound
 * to an action for the DETAIL screen mode.
 */
package app.ui2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

import app.cells.CellChangeReceiver;
import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.content.Content;
import app.logging.Logger;
import app.widget.CellContainer;

import taltetro.binding.BindingResolver;

import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

public class DetailListFragment extends PageFragment implements CellChangeReceiver.CellChangeListener, ViewCallbacks {
	private View root;
	private View content;
	private Content cellData;
	private FrameLayout container;
	private CellChangeReceiver loader;

	/**
	 * Builds an action from the config's "action" and "parameter" strings, resolved against the
	 * current cellData, and runs it only if the activity can handle it.
	 */
	private void runCellAction(View view) {
		JSONObject config = getPageConfig();
		if (config == null)
			return;
		Action action = new Action.ActionBuilder()
				.setAction(getActivity(), config.optString("action"), cellData)
				.setParameter(getActivity(), config.optString("parameter"), cellData)
				.setSelectionContent(cellData)
				.build(getActivity());
		if (action.canHandle(getActivity()))
			action.execute(getActivity());
	}

	@Override
	protected boolean usesCustomLayout() {
		return true;
	}

	private void scrollContentTo(int x, int y) {
		content.scrollTo(x, y);
	}

	/**
	 * Recreates the cell view, keeping the previous scroll position.
	 */
	private void rebuild() {
		resolveCellData();
		// -1 means no offset was captured. Only the axis that matches the old view's scroll type
		// is recorded.
		int y = -1, x = -1;
		if (content != null) {
			if (content instanceof NestedScrollView) {
				y = content.getScrollY();
			} else if (content instanceof HorizontalScrollView) {
				x = content.getScrollX();
			}
		}
		// The holder is emptied before the activity and config checks, so either early return
		// leaves it blank.
		container.removeAllViews();
		FragmentActivity activity = getActivity();
		if (activity == null) {
			Logger.log("Failed to refresh without activity");
			return;
		}
		JSONObject config = getPageConfig();
		if (config == null)
			return;
		JSONObject layoutConfig = getLayoutConfig();
		String layoutName = null;
		if (layoutConfig != null) {
			// In landscape, a "landscapecell" entry takes priority. Otherwise "cell" is used,
			// which optString turns into an empty string when absent.
			if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && layoutConfig.has("landscapecell")) {
				layoutName = layoutConfig.optString("landscapecell");
			} else {
				layoutName = layoutConfig.optString("cell");
			}
			loader.addCell(layoutName);
		}
		// Item bindings come from the config's "bindings" array, tagged with the page type as
		// their mode.
		Binder cellBinding = new Binder(config.optJSONArray("bindings"));
		cellBinding.setMode(getPageType());
		View cell = ViewRegistry.getInstance().createCellView(
				activity,
				container,
				layoutName,
				ResourceIds3.detailCell,
				cellBinding,
				cellData, null);
		// Listeners receive the new cell's layout-param width and height, which may be
		// MATCH_PARENT or WRAP_CONTENT constants rather than measured pixels.
		for (SizeListener l : resizeListeners) {
			l.onSizeChanged(cell.getLayoutParams().width, cell.getLayoutParams().height);
		}

		content = cell;
		// For example, an old NestedScrollView at scrollY 240 followed by a new NestedScrollView
		// gives a scroll to (0, 240). If the new view is of another type, the saved offset is
		// dropped.
		if (cell instanceof NestedScrollView && y != -1) {
			scrollContentLater(0, y);
		} else if (cell instanceof HorizontalScrollView && x != -1) {
			scrollContentLater(x, 0);
		}
		container.addView(cell);

		setupParallaxBackground(root);
	}

	/**
	 * Prefers the fragment's content object and falls back to the page action's selection content
	 * when that is null.
	 */
	private void resolveCellData() {
		cellData = getContentObject();
		if (cellData == null) {
			Action action = getPageAction();
			cellData = action.getSelectionContent();
		}
	}

	/**
	 * The delayed call scrolls whatever view the content field holds when it runs. If a second
	 * rebuild happens within 100 ms, the newer view is scrolled.
	 */
	private void scrollContentLater(final int x, final int y) {
		new Handler(Looper.getMainLooper()).postDelayed(() -> scrollContentTo(x, y), 100);
	}

	/**
	 * Being a HashSet, adding the same listener twice has no effect, and notification order is
	 * unspecified.
	 */
	private final Set<SizeListener> resizeListeners = new HashSet<>();

	@Override
	public void addListener(SizeListener l) {
		resizeListeners.add(l);
	}

	@Override
	public void removeListener(SizeListener l) {
		resizeListeners.remove(l);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = super.onCreateView(inflater, container, savedInstanceState);
		// The receiver and the holder must exist before rebuild runs, because rebuild calls
		// loader.addCell and fills this.container.
		loader = new CellChangeReceiver(getContext(), this);
		loader.register();
		this.container = (FrameLayout) root.findViewById(ResourceIds2.contentHolder);
		JSONObject config = getPageConfig();
		resolveCellData();
		if (config != null) {
			String action = config.optString("action");
			Content actionData = cellData;
			// The click handler is installed only when the configured action text resolves to a
			// non-empty string for this content.
			String resolvedAction = BindingResolver
					.resolveTextSource(getActivity(), action, actionData);
			if (!TextUtils.isEmpty(resolvedAction))
				this.container.setOnClickListener(view -> runCellAction(view));
		}
		rebuild();
		return setupContainer(root);
	}

	/** Stops listening for cell updates when the view is destroyed. */
	@Override public void onDestroyView() {
		super.onDestroyView();
		// Matches the register call in onCreateView, so each created view registers and
		// unregisters once.
		loader.unregister();
	}

	/**
	 * Called by the cell change receiver; rebuilds the view.
	 */
	@Override
	public void onCellsChanged() {
		rebuild();
	}

	@Override
	protected ViewGroup getScrollTarget() {
		// Returns the first direct child of the holder that is a CellContainer, or null when none
		// is present.
		for (int i = 0, N = container.getChildCount(); i < N; i++) {
			View view = container.getChildAt(i);
			if (view instanceof CellContainer) {
				return (ViewGroup) view;
			}
		}
		return null;
	}

	@Override
	public void onMessagesChanged(String category) {
		super.onMessagesChanged(category);
		rebuild();
	}

	@Override
	public void refresh() {
		super.refresh();
		rebuild();
	}


	public static class DetailFactory implements FragmentFactory {
		@Override
		public DetailListFragment createFragment(Action action) {
			return (DetailListFragment) attachAction(new DetailListFragment(), action);
		}

		@Override
		public ScreenMode getRouter() {
			return ScreenMode.DETAIL;
		}
	}
}
