/*
 * Shows a month calendar as a non-selectable header above an agenda list, with an empty-state
 * label under the list. The calendar and the list share one EventAdapter: the calendar asks it
 * which days get an event marker, and each date change filters it to that day and updates the
 * empty label. onCreateView builds the adapter for today, styles the calendar from the theme and
 * then syncs the agenda to the calendar's selection. A message change rebuilds the adapter for the
 * selected date and keeps the list's scroll position.
 */
package app.ui2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import app.core.FragmentFactory;
import app.core.MenuIds;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ViewStyler;
import se.lanteno.taltetro.Action;
import taltetro.binding.BindingResolver;

import org.json.JSONObject;

public class CalendarFragment extends PageFragment implements MonthCalendarView.DateMarker, MonthCalendarView.OnDateChangeListener {
	private static final String TAG = MonthCalendarView.class.getSimpleName();
    private MonthCalendarView calendarView;		// Calendar view
    private EventAdapter agendaAdapter;			// Adapter for event list
    private ListView listView;					// Agenda list
	private TextView emptyView;					// Empty view

	/** Style calendar view */
	private void styleCalendar(View view) {
		// Theme colors with fallbacks where the key is missing. Header, title and day colors come
		// straight from the theme, and the border color is fixed.
		final Theme theme = getImageLoader();
		calendarView.setCalendarEventMarkerColor(theme.getColorOr("calendarEventMarker", Color.parseColor("#ffff0000")));
		calendarView.setCalendarSelectionMarkerColor(theme.getColorOr("calendarSelectionMarker", Color.parseColor("#ffcccccc")));
		calendarView.setCalendarTodayMarkerColor(theme.getColorOr("calendarTodayMarker", Color.parseColor("#ffaaaaaa")));
		calendarView.setBackgroundColor(theme.getColorOr("calendarBackground", Color.parseColor("#ffffffff")));
		calendarView.setHeaderColor(theme.getColor("tint"));
		calendarView.setTextColor(theme.getColorOr("calendarText", Color.parseColor("#ff000000")));
		calendarView.setTitleColor(theme.getColor("title"));
		calendarView.setDayColor(theme.getColor("title"));
		calendarView.setBorderColor(Color.parseColor("#ababab"));
		// listView must already be assigned, so onCreateView calls this only after finding the
		// list.
		applyListDividers(listView);

		// Style the empty view label
		new ViewStyler(getActivity(), theme, view).setTextStyle(ResourceIds2.emptyView, "emptyMessage");
	}

	/**
	 * Refresh agenda entries
	 */
	private void refreshList() {
		// setAdapter resets the list position, so the state is saved here and restored once the
		// new adapter is in place.
		final Parcelable listState = listView.onSaveInstanceState();
		
		Date selectedDate = calendarView.getSelectedDate();
		Log.d(TAG, "Selected date " + selectedDate);
		// The replacement adapter is built from the current items and starts at the date the user
		// had selected, not at today.
		agendaAdapter = new EventAdapter(getActivity(), getPageConfig(), getContentObject(), getItems(), selectedDate, getPageType());
       	listView.setAdapter(agendaAdapter);
       	listView.setOnItemClickListener(agendaAdapter);
       	calendarView.setSelectedDate(selectedDate);
       	listView.onRestoreInstanceState(listState);
       	// Narrows the new adapter to the selected day. Without this it would show what it shows
       	// after construction.
       	onDateChanged(selectedDate);
		updateEmptyView();
	}

	/** Update empty view */
	private void updateEmptyView() {
		// getCount is the adapter's own count, so the calendar header added to the ListView is not
		// counted.
		if(agendaAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDateChanged(Date date) {
		// Filters the shared adapter to the chosen day, so the empty label must be rechecked
		// afterwards.
		agendaAdapter.showDate(date);
		updateEmptyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is never called and the minimize toggle
		// never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The minimize toggle exists only with a back button. onOptionsItemSelected checks the same condition before
		// handling it.
		if(usesBackButton()) {
			inflater.inflate(MenuIds.calendar, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View 				v = super.onCreateView(inflater, container, savedInstanceState);
		final ViewGroup 		scroller = (ViewGroup)v.findViewById(ResourceIds2.pageContent);
		final View 				contentView = inflater.inflate(ResourceIds3.calendarPage, scroller, true);
		listView = (ListView)contentView.findViewById(ResourceIds2.list);
		final JSONObject config = getPageConfig();
		// The initial adapter starts at today. The sync at the end of this method moves it to the
		// calendar's selection.
		agendaAdapter = new EventAdapter(getActivity(), config, getContentObject(), getItems(), new Date(), getPageType());
		calendarView = new MonthCalendarView(getActivity());
		// isSelectable false keeps taps on the calendar header from reaching the agenda's item
		// click handler.
		listView.addHeaderView(calendarView, null, false);
		listView.setAdapter(agendaAdapter);
		listView.setOnItemClickListener(agendaAdapter);
		emptyView = (TextView)contentView.findViewById(ResourceIds2.emptyView);  
		emptyView.setText(getEmptyMessage());

		styleCalendar(contentView);

		// Set after the adapter exists, because hasMarker reads agendaAdapter when the calendar
		// draws its markers.
		calendarView.setAdapter(this);
		calendarView.setListener(this);
		updateEmptyView();
		// With no page config, or no "minimized" key, the calendar starts expanded.
		calendarView.setMinimized(config != null ? config.optBoolean("minimized", false) : false);
		this.onDateChanged(calendarView.getSelectedDate());
		
		return setupContainer(v);
	}
	
	/** Return the message shown when the agenda is empty */
	public String getEmptyMessage() {
		// Returns an empty message when the page has no config.
		String emptyMessage = "";
		final JSONObject config = getPageConfig();
		if(config != null) {
			emptyMessage = BindingResolver.resolveTextSource(getActivity(), config.optString("emptymessage"), getContentObject());
		}
		return emptyMessage;
	}

	/**
	 * Handle a menu selection
	 */	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The null check covers a menu selection arriving before onCreateView has built the
		// calendar.
		if(usesBackButton() && ResourceIds2.toggleMinimized == item.getItemId() && calendarView != null) {
			calendarView.setMinimized(!calendarView.isMinimized());
			// Refreshes the list after the header changes size.
			agendaAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean hasMarker(Date date) {
		// A day is marked when the agenda adapter reports at least one event on it.
		return agendaAdapter.hasEventsOn(date);
	}
	
	@Override
	public void onMessagesChanged(String message) {
		super.onMessagesChanged(message);
		// New content means a new adapter. refreshList keeps the selected date and the scroll
		// position.
		refreshList();
	}

	/**
	 * Create calendar page fragment
	 */
	static public class CalendarFragmentFactory implements FragmentFactory {
		@Override
		public ScreenMode getRouter() {
			return ScreenMode.DETAIL;
		}

		@Override
		public CalendarFragment createFragment(Action action) {
			return (CalendarFragment) PageFragment.attachAction(new CalendarFragment(), action);
		}
	}
}
