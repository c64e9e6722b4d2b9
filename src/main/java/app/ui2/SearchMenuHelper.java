/*
 * Inflates the search menu, tints its search view from the theme, and wires it to a Filterable
 * once one is given. Whichever of the constructor and setFilterable runs second attaches the
 * listener, and any query already typed is replayed through the new filter.
 */
package app.ui2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import app.core.MenuIds;
import app.core.ResourceIds2;
import app.core.Theme;

/**
 * Helper class for handling search menu features.
 */
public class SearchMenuHelper {
	private SearchView searchView = null;
	private FilterQueryListener filterListener;

	public SearchMenuHelper(final Menu menu, final Activity activity, final Theme theme) {
		activity.getMenuInflater().inflate(MenuIds.search, menu);
		final MenuItem searchItem = menu.findItem(ResourceIds2.search);
		searchView = (SearchView) searchItem.getActionView();
		attachListeners();
		applyColors(theme);
	}

	/**
	 * Does nothing until setFilterable has run. A non-empty current query is submitted first so
	 * the new filter matches the text already shown.
	 */
	private void attachListeners() {
		if (filterListener != null) {
			String currentQuery = searchView.getQuery().toString();
			if (!TextUtils.isEmpty(currentQuery))
				filterListener.onQueryTextSubmit(currentQuery);
			searchView.setOnQueryTextListener(filterListener);
			searchView.setOnCloseListener(filterListener);
		}
	}

	/**
	 * Both icons, the text and the hint all take the theme's "title" colour.
	 */
	private void applyColors(final Theme theme) {
		final int textColor = theme.getColor("title");
		((ImageView)searchView.findViewById(ResourceIds2.searchIcon)).setColorFilter(textColor);
		((ImageView)searchView.findViewById(ResourceIds2.searchCloseIcon)).setColorFilter(textColor);
		EditText text = (EditText) searchView.findViewById(ResourceIds2.searchText);
		text.setHintTextColor(textColor);
		text.setTextColor(textColor);
	}

	/**
	 * Each call builds a new listener that replaces the previous one on the search view.
	 */
	public void setFilterable(final Filterable filterable) {
		filterListener = new FilterQueryListener(filterable);
		if (searchView != null)
			attachListeners();
	}
}
