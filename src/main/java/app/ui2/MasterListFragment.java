/*
 * Runs a horizontally scrolling marquee of content cells in a LinearLayout row. loadConfiguration
 * reads the items and detail-action settings from the page config. restartScrolling waits for a
 * measured width, fills the row with enough cells to cover the screen plus one, and calls
 * startScrolling. startScrolling shifts every cell left by one cell width over `period` seconds.
 * When each animation starts, a CellLoader prepares the next cell into pendingView, which
 * fillContainer uses first. When each animation ends, the leftmost cell is dropped and the cycle
 * repeats while the fragment is resumed. nextIndex, pendingView and recycledView are shared by
 * these paths.
 */
package app.ui2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ViewUtils;
import app.content.Content;
import app.content.ContentList;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

public class MasterListFragment extends PageFragment {
	private static final String TAG = "f1";
	/**
	 * Index in cells of the next item to show; it wraps modulo the list size.
	 */
	private int nextIndex = 0;
	private LinearLayout container = null;
	private ContentList cells = null;
	private String detailAction = null;
	private String detailParameter = null;
	private Binder binder = null;
	private LinearLayout spareRow = null;
	/**
	 * Seconds taken to shift the row by one cell width.
	 */
	private double period = 5;
	private LinearLayout.LayoutParams cellLayoutParams;
	/**
	 * Pixel width of every cell, and also the distance covered by one animation cycle.
	 */
	private int cellPixelWidth;
	private boolean resumed = false;
	/**
	 * When set, createCell reuses this view once and clears the field.
	 */
	private View recycledView = null;
	/**
	 * Cell built by CellLoader during the current cycle, consumed by the next fillContainer.
	 */
	private View pendingView = null;
	/**
	 * Set by onMessagesChanged so that the next animation end clears the whole row and refills it
	 * from the reloaded configuration.
	 */
	private Boolean running = false;
	private AnimatorSet animator = null;

	/**
	 * Registers a one-shot layout listener that removes itself before running. A positive
	 * cellWidth is taken as dp, so 120 dp at density 2 gives 240 px; otherwise each cell spans the
	 * container's full width. It then calls restartScrolling again with the width now known.
	 */
	private void awaitLayout() {
		if (container == null)
			return;
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				app.util.ViewUtils.removeLayoutListener(container.getViewTreeObserver(), this);
				int dimension = container.getWidth();
				cellPixelWidth = cellWidth > 0 ? ViewUtils.dpToPxRounded(getActivity(), cellWidth) : dimension;
				cellLayoutParams = new LinearLayout.LayoutParams(cellPixelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				restartScrolling();
			}
		});
	}

	private void startScrolling() {
		Set<Animator> animators = new HashSet<Animator>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View cell = container.getChildAt(i);
			// Every child runs from 0 to -cellPixelWidth together, so the row slides by exactly
			// one cell. For example, 240 px over a period of 5 gives 48 px per second.
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(cell, "translationX", 0, -cellPixelWidth);
			animators.add(objectAnimator);
		}
		animator = new AnimatorSet();
		animator.playTogether(animators);
		animator.setInterpolator(new LinearInterpolator());
		// period is in seconds, so 2.5 becomes 2500 ms.
		animator.setDuration((long) (period * 1000));

		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// There are three cases. When resumed and not reloading, the scrolled-off first
				// cell is removed and the row restarts; because the new animators start again from
				// translation 0, the remaining cells keep their visual place. When paused,
				// including the end fired by cancel in onPause, nothing happens. When resumed with
				// running set, the flag is cleared and the row is rebuilt from scratch.
				if (!running || !resumed) {
					if (resumed) {
						container.removeViewAt(0);
						restartScrolling();
					}
				} else {
					running = false;
					container.removeAllViews();
					restartScrolling();
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				// Starts preparing the next cell at the start of each cycle so it is ready in
				// pendingView by the end.
				new CellLoader().execute(new Void[0]);
			}
		});

		animator.start();
	}

	private class CellLoader extends AsyncTask {

		/**
		 * Tries at most cells.size() items, advancing nextIndex past each one that throws. On
		 * success nextIndex is left in place, and fillContainer advances it after use. It returns
		 * null when every item fails.
		 */
		protected View loadCellInBackground(Void... params) {
			for (int i = 0; i < cells.size(); i++) {
				try {
					return createCell(nextIndex);
				} catch (JSONException e) {
					nextIndex = (nextIndex + 1) % cells.size();
				}
			}
			return null;
		}

		protected void showCell(View view) {
			// A null result just leaves pendingView empty, so fillContainer builds the cell
			// itself.
			pendingView = view;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadCellInBackground((Void[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showCell((View) result);
		}
	}

	private View createCell(int cellNumber) throws JSONException {
		Content data = cells.get(cellNumber);
		View cellView = this.recycledView;
		if (cellView != null) {
			this.recycledView = null;
		} else {
			cellView = ViewRegistry.getInstance().createCellView(
					getActivity(),
					container,
					cellLayout,
					ResourceIds3.marqueeCell,
					binder,
					data, null);
		}
		// The item is stored as the view's tag, and the click handler reads it from there, so a
		// reused view acts on its current item.
		cellView.setTag(data);
		if (detailAction != null) {
			cellView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Content selection = (Content) view.getTag();
					Action.ActionBuilder actionBuilder = new Action.ActionBuilder();
					// With forwardcontent the whole list is passed on; otherwise content is
					// resolved from "detailcontent" against the tapped item.
					if (forwardContent) {
						actionBuilder.setContentList(cells);
					} else {
						actionBuilder.setContent(getActivity(), detailContent, selection);
					}
					actionBuilder.setAction(getActivity(), detailAction, selection)
							.setParameter(getActivity(), detailParameter, selection)
							.setConfirm(getActivity(), detailConfirm, selection)
							.setConfiguration(getActivity(), detailConfig, selection)
							.setSelectionContent(selection)
							.execute(getActivity());
				}
			});
		}
		// All cells share the single LayoutParams instance created in awaitLayout.
		cellView.setLayoutParams(cellLayoutParams);
		return cellView;
	}

	private void fillContainer() {
		// neededViews is ceil(screenWidth / cellWidth) + 1 minus the cells already present. For a
		// 1080 px screen and 240 px cells, that is ceil(4.5) + 1 = 6, so a row of 5 gets one more.
		// The extra cell keeps the screen covered while the row is shifted by up to one cell.
		int neededViews =
				(int) (Math.ceil((float) ViewUtils.getScreenSize(
						getActivity()).x / cellPixelWidth) + 1) -
						container.getChildCount();

		int failures = 0;
		for (int i = 0; i < neededViews; i++) {
			try {
				// A cell prepared in the background is used before building a new one.
				View cellView = pendingView;
				if (cellView != null) {
					pendingView = null;
				} else {
					cellView = createCell(nextIndex);
				}
				container.addView(cellView);
			} catch (JSONException e) {
				Log.e(TAG, "Could not create cell", e);
				// Retries this slot until every item has failed once; nextIndex still advances
				// below, so the next item is tried.
				if (++failures < cells.size())
					i--;
			}
			// With 3 items the index runs 0, 1, 2, 0, so items repeat endlessly.
			nextIndex = (nextIndex + 1) % cells.size();
		}
	}

	private String detailConfirm;
	private String detailConfig;
	private String detailContent;
	private boolean forwardContent;
	private String cellLayout;
	private int cellWidth;

	/**
	 * nextIndex restarts at 0 on every load. With no config it returns early, and every other
	 * field keeps its previous value.
	 */
	private void loadConfiguration() {
		nextIndex = 0;
		JSONObject config = getPageConfig();
		if (config == null) {
			Log.e(TAG, "Unable to load configuration/content");
			return;
		}
		cells = getItems();
		detailAction = config.optString("detailaction");
		detailParameter = config.optString("detailparameter");
		detailConfirm = config.optString("detailconfirm");
		// These two default to null, while the other detail strings default to empty strings from
		// optString.
		detailConfig = config.optString("detailconfig", null);
		detailContent = config.optString("detailcontent", null);
		forwardContent = config.optBoolean("forwardcontent", false);
		period = config.optDouble("period", 5d);
		// 0 means no fixed width, so awaitLayout sizes cells to the container width.
		cellWidth = config.optInt("cellwidth", 0);
		if (config.has("layout")) {
			JSONObject layoutConfig = config.optJSONObject("layout");
			if (layoutConfig != null) {
				cellLayout = layoutConfig.optString("cell");
			}
		}
		if (config.has("itembindings")) {
			try {
				binder = new Binder(config.getJSONArray("itembindings"));
				binder.setMode(getPageType());
			} catch (JSONException warn) {
				Log.e(TAG, "Could not load binder", warn);
			}
		}
	}

	public void restartScrolling() {
		// An empty list stops here, but a null list passes this check.
		if (cells != null && cells.size() == 0)
			return;
		// A width of 0 means the row has not been laid out yet, so sizing is deferred to
		// awaitLayout, which calls back here.
		if (container == null || container.getWidth() == 0)
			awaitLayout();
		else {
			fillContainer();
			// No cell could be built, so there is nothing to scroll.
			if (container.getChildCount() == 0)
				return;
			startScrolling();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup contentHolder = (ViewGroup) view.findViewById(ResourceIds2.contentHolder);
		View root = inflater.inflate(ResourceIds3.marquee, contentHolder, true);
		this.container = (LinearLayout) root.findViewById(ResourceIds2.cellRow);
		// Configuration is read when the view is created, while scrolling itself begins in
		// onResume.
		loadConfiguration();
		return setupContainer(view);
	}

	@Override
	public void onPause() {
		super.onPause();
		// resumed is cleared before cancel, so the end callback that cancel triggers neither
		// removes a cell nor restarts.
		resumed = false;
		if (animator != null)
			animator.cancel();
	}

	@Override
	public void onMessagesChanged(String category) {
		// The new configuration takes effect at the next animation end, which sees running and
		// rebuilds the row.
		running = true;
		loadConfiguration();
	}

	@Override
	public void onResume() {
		super.onResume();
		// resumed must be true before restarting, because the animation-end handler continues the
		// cycle only while it is set.
		resumed = true;
		if (container != null && cells != null)
			restartScrolling();
	}


	public static class MasterFactory implements FragmentFactory {
		@Override
		public MasterListFragment createFragment(Action action) {
			return (MasterListFragment) attachAction(new MasterListFragment(), action);
		}

		@Override
		public ScreenMode getRouter() {
			return ScreenMode.MASTER;
		}
	}
}
