/*
 * Passes search view text to a Filterable's filter on each change and on submit, and clears the
 * filter with null on close. With no Filterable, change and submit report the event as unhandled.
 */
package app.ui2;

import android.widget.Filterable;

import androidx.appcompat.widget.SearchView;

public class FilterQueryListener implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
	private Filterable filterable;

	public FilterQueryListener(final Filterable filterable) {
		this.filterable = filterable;
	}

	@Override
	public boolean onQueryTextSubmit(final String query) {
		if (filterable != null) {
			filterable.getFilter().filter(query);
			return true;
		} else
			return false;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		if (filterable != null) {
			filterable.getFilter().filter(newText);
			return true;
		} else 
			return false;
	}

	@Override
	public boolean onClose() {
		if (filterable != null)
			filterable.getFilter().filter(null);
		// Returning false lets the SearchView still run its own close handling.
		return false;
	}
}
