/*
 * Chooses one of two loading paths in setUpItemView from the page config. A positive "limit" sends
 * a PagedList from SearchViewModel straight to a ListAdapter2 and returns, leaving adapter null.
 * Otherwise a SelectableListAdapter reads items through the ListController methods, which delegate
 * to the view model, while LiveData observers switch between the list and the message view.
 * onStart and onStop start and stop only that second adapter.
 */
package app.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.ArrayContentSource;
import app.content.ContentList;
import app.core.FragmentFactory;
import app.core.ScreenMode;
import app.list.ListAdapter2;
import app.list.ListController;
import app.list.SelectableListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.R;

import swipe.SwipeCallbacks;

/**
 * Lists the items the page's backend returns for "path" (the array under "itemcontentkey").
 * With a "limit" the list is loaded in pages of that size, keyed by "pagingkey"; otherwise it is
 * loaded at once and can be filtered by "searchkeys". Cells, detail actions, swipe actions and
 * triggers come from the same page config.
 */
public class BackendListFragment extends BindableFragment implements ListController, SwipeCallbacks {

	/**
	 * Obtained in setUpItemView; getContentSource, getItem, getViewType and getFilter read it, so
	 * they assume the view has been set up.
	 */
	private SearchViewModel viewModel;
	private RecyclerView list;
	private TextView message;
	/**
	 * Set only on the unpaged path; onStart and onStop check for null, and showItems is reached
	 * only through observers registered on that path.
	 */
	private SelectableListAdapter adapter;

	@Override
	protected int getLayoutResId() {
		return R.layout.backend_list;
	}

	@Override
	protected void setUpItemView(View item, Bundle savedInstanceState) {
		list = (RecyclerView) item.findViewById(R.id.backendList);
		message = (TextView) item.findViewById(R.id.backendListMessage);
		list.setLayoutManager(new LinearLayoutManager(getContext()));

		JSONObject config = getListConfig();
		viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
		viewModel.setConfig(config);
		viewModel.setSearchKeys(config.optJSONArray("searchkeys"));

		// optInt gives 0 when "limit" is missing, so a missing, zero or negative limit selects the
		// unpaged list.
		int limit = config.optInt("limit", 0);
		if (limit > 0) {
			final ListAdapter2 pagedAdapter = new ListAdapter2(this, this);
			list.setAdapter(pagedAdapter);
			// The paging key defaults to "index"; observing with the view lifecycle owner stops
			// submissions once the view is destroyed.
			viewModel.getPagedList(config.optString("pagingkey", "index"), limit, getStore()).observe(getViewLifecycleOwner(), new Observer() {
				@Override
				public void onChanged(Object pagedList) {
					pagedAdapter.submitList((PagedList) pagedList);
				}
			});
			return;
		}

		adapter = new SelectableListAdapter(this, this);
		adapter.setScope(getStore());
		list.setAdapter(adapter);
		// One observer serves both loading and result changes: either one shows the list and
		// rebinds every row.
		Observer itemsChanged = new Observer() {
			@Override
			public void onChanged(Object value) {
				showItems();
			}
		};
		viewModel.getLoadingState().observe(getViewLifecycleOwner(), itemsChanged);
		viewModel.getResultsState().observe(getViewLifecycleOwner(), itemsChanged);
		viewModel.getEmptyState().observe(getViewLifecycleOwner(), new Observer() {
			@Override
			public void onChanged(Object value) {
				showMessage(null);
			}
		});
		viewModel.getErrorState().observe(getViewLifecycleOwner(), new Observer() {
			@Override
			public void onChanged(Object value) {
				showMessage(viewModel.getStatusMessage());
			}
		});
		viewModel.getLogState().observe(getViewLifecycleOwner(), new Observer() {
			@Override
			public void onChanged(Object value) {
				showMessage(viewModel.getErrorMessage());
			}
		});
		viewModel.fetchItems(getStore());
	}

	private void showItems() {
		message.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the message in place of the list; without a message the list stays as it is.
	 */
	private void showMessage(String text) {
		// For example, an empty state calls this with null: hasText is false, so the message is
		// hidden and the list shown.
		boolean hasText = !TextUtils.isEmpty(text);
		message.setText(text);
		message.setVisibility(hasText ? View.VISIBLE : View.GONE);
		list.setVisibility(hasText ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (adapter != null) {
			adapter.start();
		}
	}

	@Override
	public void onStop() {
		if (adapter != null) {
			adapter.stop();
		}
		super.onStop();
	}

	@Override
	public JSONObject getListConfig() {
		JSONObject config = getPageConfig();
		// Never null, so setUpItemView can read keys from it directly.
		return config != null ? config : new JSONObject();
	}

	@Override
	public ContentList getContentSource() {
		// Null items become an empty source rather than a null one.
		JSONArray items = viewModel.getVisibleItems();
		return new ArrayContentSource(items != null ? items : new JSONArray());
	}

	@Override
	public ScreenMode getActionHandler() {
		return getPageType();
	}

	/**
	 * The number of visible items.
	 */
	@Override
	public int getViewType() {
		return viewModel.getCount();
	}

	@Override
	public JSONObject getItem(int i) {
		return viewModel.getItem(i);
	}

	@Override
	public Filter getFilter() {
		return viewModel.getItemFilter();
	}

	/**
	 * A swiped row has settled; its cells are bound again so it shows unswiped.
	 */
	@Override
	public void reset() {
		// Rebinds whichever adapter the list holds rather than the adapter field, so it also works
		// in paged mode, where that field is null.
		RecyclerView.Adapter current = list.getAdapter();
		if (current != null) {
			current.notifyDataSetChanged();
		}
	}

	public static class Factory implements FragmentFactory {

		@Override
		public ScreenMode getRouter() {
			return ScreenMode.DETAIL;
		}

		@Override
		public BackendListFragment createFragment(Action action) {
			return (BackendListFragment) attachAction(new BackendListFragment(), action);
		}
	}
}
