/*
 * Shows a month grid of day cells for the selected date, with previous/next buttons, weekday
 * labels and optional per-date markers. Every change of selectedDate, whether from a button, a
 * cell tap or a setter, goes through rebuildDays, which recomputes the visible month, relabels and
 * recolors each cell and records which cell is selected. In minimized mode the header and grid are
 * hidden and the buttons step one day instead of one month. The registered listener is told of
 * each new date that comes from a button or a cell tap, but not of one passed to setSelectedDate.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.LocalizationManager;
import app.core.ViewIds;
import app.core.ViewUtils;

public class MonthCalendarView extends FrameLayout {

	/**
	 * Queried once per visible cell on each rebuild; a true result puts the tinted marker drawable
	 * behind that day's label.
	 */
	public interface DateMarker {
		public boolean hasMarker(Date date);
	}

	/**
	 * Receives the new selected date after navigation or a cell tap.
	 */
	public interface OnDateChangeListener {
		public void onDateChanged(Date newDate);
	}

	/**
	 * Attached to each day cell as its tag so the shared click logic can recover the cell's label
	 * and date.
	 */
	public class DayViewHolder {
		private TextView label;
		private Date date;
	}

	private final View headerView;
	private final View bodyView;

	private OnDateChangeListener listener = null;
	private DateMarker adapter = null;
	/**
	 * The cell currently painted as selected; rebuildDays sets it and same-month taps move it so
	 * the old cell can be repainted.
	 */
	private FrameLayout selectedDayView;
	private Date selectedDate = null;
	/**
	 * When true, header and body are hidden, the title includes the day and the arrow buttons move
	 * by one day.
	 */
	private boolean minimized;
	private Drawable markerDrawable;

	private int textColor = Color.WHITE;
	private int otherMonthTextColor = Color.LTGRAY;
	private int eventMarkerColor = Color.WHITE;
	private int selectionColor = Color.BLUE;
	private int todayColor = Color.LTGRAY;

	/**
	 * Reused to read year, month and month length in rebuildDays and to do date arithmetic in the
	 * navigation methods.
	 */
	private Calendar displayCalendar = Calendar.getInstance();
	/**
	 * Scratch calendars shared by isSameDay and isSameMonth; each call overwrites both, so a
	 * result must be read before the next comparison.
	 */
	private Calendar tempCalendarA = Calendar.getInstance();
	private Calendar tempCalendarB = Calendar.getInstance();

	public MonthCalendarView(Context context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.monthCalendar, this, true);

		headerView = findViewById(ViewIds.calendarHeader);
		bodyView = findViewById(ViewIds.calendarBody);

		findViewById(ViewIds.previousButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (minimized) {
					previousDay();
				} else {
					previousMonth();
				}
			}
		});

		findViewById(ViewIds.nextButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (minimized) {
					nextDay();
				} else {
					nextMonth();
				}
			}
		});

		// Starts on the current moment; rebuildDays must not run before this, because it formats
		// and compares against selectedDate.
		selectedDate = new Date();

		populateWeekdayLabels();

		setTextColor(textColor);

		// Builds markerDrawable before any adapter can be set, since rebuildDays uses it for
		// marked dates.
		setCalendarEventMarkerColor(eventMarkerColor);

		// Overrides the uniform text color just applied with per-date colors for selected, today
		// and other-month cells.
		rebuildDays();

	}

	/**
	 * Returns the 35 cells of five rows, or all 42 when extended is true, in row-major order
	 * matching the consecutive dates rebuildDays assigns.
	 */
	private List dayCells(boolean extended) {
		List list = new ArrayList();
		list.add(findViewById(ViewIds.dayCell1));
		list.add(findViewById(ViewIds.dayCell2));
		list.add(findViewById(ViewIds.dayCell3));
		list.add(findViewById(ViewIds.dayCell4));
		list.add(findViewById(ViewIds.dayCell5));
		list.add(findViewById(ViewIds.dayCell6));
		list.add(findViewById(ViewIds.dayCell7));
		list.add(findViewById(ViewIds.dayCell8));
		list.add(findViewById(ViewIds.dayCell9));
		list.add(findViewById(ViewIds.dayCell10));
		list.add(findViewById(ViewIds.dayCell11));
		list.add(findViewById(ViewIds.dayCell12));
		list.add(findViewById(ViewIds.dayCell13));
		list.add(findViewById(ViewIds.dayCell14));
		list.add(findViewById(ViewIds.dayCell15));
		list.add(findViewById(ViewIds.dayCell16));
		list.add(findViewById(ViewIds.dayCell17));
		list.add(findViewById(ViewIds.dayCell18));
		list.add(findViewById(ViewIds.dayCell19));
		list.add(findViewById(ViewIds.dayCell20));
		list.add(findViewById(ViewIds.dayCell21));
		list.add(findViewById(ViewIds.dayCell22));
		list.add(findViewById(ViewIds.dayCell23));
		list.add(findViewById(ViewIds.dayCell24));
		list.add(findViewById(ViewIds.dayCell25));
		list.add(findViewById(ViewIds.dayCell26));
		list.add(findViewById(ViewIds.dayCell27));
		list.add(findViewById(ViewIds.dayCell28));
		list.add(findViewById(ViewIds.dayCell29));
		list.add(findViewById(ViewIds.dayCell30));
		list.add(findViewById(ViewIds.dayCell31));
		list.add(findViewById(ViewIds.dayCell32));
		list.add(findViewById(ViewIds.dayCell33));
		list.add(findViewById(ViewIds.dayCell34));
		list.add(findViewById(ViewIds.dayCell35));

		if (extended) {
			list.add(findViewById(ViewIds.dayCell36));
			list.add(findViewById(ViewIds.dayCell37));
			list.add(findViewById(ViewIds.dayCell38));
			list.add(findViewById(ViewIds.dayCell39));
			list.add(findViewById(ViewIds.dayCell40));
			list.add(findViewById(ViewIds.dayCell41));
			list.add(findViewById(ViewIds.dayCell42));
		}

		return list;
	}

	/**
	 * Lists all 42 cell borders plus the sixth-row separator so setBorderColor paints them whether
	 * or not the sixth row is shown.
	 */
	private List borderViews() {
		List list = new ArrayList();
		list.add(findViewById(ViewIds.border1));
		list.add(findViewById(ViewIds.border2));
		list.add(findViewById(ViewIds.border3));
		list.add(findViewById(ViewIds.border4));
		list.add(findViewById(ViewIds.border5));
		list.add(findViewById(ViewIds.border6));
		list.add(findViewById(ViewIds.border7));
		list.add(findViewById(ViewIds.border8));
		list.add(findViewById(ViewIds.border9));
		list.add(findViewById(ViewIds.border10));
		list.add(findViewById(ViewIds.border11));
		list.add(findViewById(ViewIds.border12));
		list.add(findViewById(ViewIds.border13));
		list.add(findViewById(ViewIds.border14));
		list.add(findViewById(ViewIds.border15));
		list.add(findViewById(ViewIds.border16));
		list.add(findViewById(ViewIds.border17));
		list.add(findViewById(ViewIds.border18));
		list.add(findViewById(ViewIds.border19));
		list.add(findViewById(ViewIds.border20));
		list.add(findViewById(ViewIds.border21));
		list.add(findViewById(ViewIds.border22));
		list.add(findViewById(ViewIds.border23));
		list.add(findViewById(ViewIds.border24));
		list.add(findViewById(ViewIds.border25));
		list.add(findViewById(ViewIds.border26));
		list.add(findViewById(ViewIds.border27));
		list.add(findViewById(ViewIds.border28));
		list.add(findViewById(ViewIds.border29));
		list.add(findViewById(ViewIds.border30));
		list.add(findViewById(ViewIds.border31));
		list.add(findViewById(ViewIds.border32));
		list.add(findViewById(ViewIds.border33));
		list.add(findViewById(ViewIds.border34));
		list.add(findViewById(ViewIds.border35));
		list.add(findViewById(ViewIds.border36));
		list.add(findViewById(ViewIds.border37));
		list.add(findViewById(ViewIds.border38));
		list.add(findViewById(ViewIds.border39));
		list.add(findViewById(ViewIds.border40));
		list.add(findViewById(ViewIds.border41));
		list.add(findViewById(ViewIds.border42));
		list.add(findViewById(ViewIds.sixthRowBorder));
		return list;
	}

	/**
	 * Ordered to match populateWeekdayLabels, which fills them from index 1 of the short weekday
	 * names.
	 */
	private List weekdayLabels() {
		List list = new ArrayList();
		list.add(findViewById(ViewIds.sundayLabel));
		list.add(findViewById(ViewIds.mondayLabel));
		list.add(findViewById(ViewIds.tuesdayLabel));
		list.add(findViewById(ViewIds.wednesdayLabel));
		list.add(findViewById(ViewIds.thursdayLabel));
		list.add(findViewById(ViewIds.fridayLabel));
		list.add(findViewById(ViewIds.saturdayLabel));
		return list;
	}

	/**
	 * Selection wins over today: if today is selected the cell gets selectionColor; any other date
	 * is transparent.
	 */
	private int backgroundColorFor(Date date) {
		if (isSameDay(date, selectedDate)) {
			return selectionColor;
		} else if (isSameDay(date, new Date())) {
			return todayColor;
		}
		return Color.TRANSPARENT;
	}

	/**
	 * Recomputes the whole grid from selectedDate, rewiring each cell's click handler, marker,
	 * colors, text and tag.
	 */
	private void rebuildDays() {

		Calendar calendar = Calendar.getInstance();
		displayCalendar.setTime(selectedDate);
		int year = displayCalendar.get(Calendar.YEAR);
		int month = displayCalendar.get(Calendar.MONTH);

		calendar.clear();
		calendar.setTime(selectedDate);
		// Moves to the first of the selected month; the time of day carried over from selectedDate
		// stays on every cell date, which the day comparisons ignore.
		calendar.set(year, month, 1);

		// Minimized mode shows the full date because the grid that would show the day is hidden.
		String pattern = (minimized) ? "dd MMMM yyyy" : "MMMM yyyy";
		SimpleDateFormat format = new SimpleDateFormat(pattern, LocalizationManager.getInstance().getLocale());
		((TextView)findViewById(ViewIds.titleText)).setText(format.format(selectedDate));

		// Step back to the Monday that starts the first grid row
		final int dayCount = (calendar.get(Calendar.DAY_OF_WEEK) == 1) ? 7 : calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// dayCount maps Monday to 1 through Sunday to 7; e.g. a month starting on Wednesday gives
		// dayCount 3, so the calendar steps back 2 days.
		calendar.add(Calendar.DATE, -(dayCount - 1));

		// Leading days are dayCount - 1, so six rows are needed once leading plus month days
		// exceed 35; e.g. a 31-day month starting Saturday gives 6 + 31 = 37 > 36 (36 cells),
		// while a 28-day February starting Monday gives 29 and fits in five rows.
		boolean need6Rows = ((dayCount + displayCalendar.getActualMaximum(Calendar.DATE)) > 36);

		findViewById(ViewIds.sixthRow).setVisibility((need6Rows) ? View.VISIBLE : View.GONE);

		findViewById(ViewIds.sixthRowBorder).setVisibility((need6Rows) ? View.VISIBLE : View.GONE);

		// Each cell gets the next consecutive date, so leading and trailing cells show days of the
		// adjacent months.
		for (FrameLayout view : (List<FrameLayout>) dayCells(need6Rows)) {

			DayViewHolder holder = new DayViewHolder();
			holder.label = (TextView) view.findViewById(ViewIds.dayLabel);

			int day = calendar.get(Calendar.DAY_OF_MONTH);
			Date dateToAdd = calendar.getTime();
			holder.date = dateToAdd;

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					DayViewHolder vh = (DayViewHolder) view.getTag();
					// Within the same month only the two affected cells are repainted instead of
					// rebuilding the grid.
					if (isSameMonth(selectedDate, vh.date)) {
						// Must be assigned before repainting the old cell so backgroundColorFor
						// and dayTextColorFor no longer treat it as selected.
						selectedDate = vh.date;
						DayViewHolder vholder = (DayViewHolder) selectedDayView.getTag();
						selectedDayView.setBackgroundColor(backgroundColorFor(vholder.date));
						vholder.label.setTextColor(dayTextColorFor(vholder.date));
						view.setBackgroundColor(backgroundColorFor(selectedDate));
						vh.label.setTextColor(dayTextColorFor(selectedDate));
						selectedDayView = (FrameLayout) view;
					} else {
						// A tap on an adjacent month's day changes the visible month, so the grid
						// is rebuilt before the listener is told.
						selectedDate = vh.date;
						rebuildDays();
						if (listener != null) {
							listener.onDateChanged(selectedDate);
						}
						return;
					}

					if (listener != null) {
						listener.onDateChanged(selectedDate);
					}

				}
			});

			// With no adapter every label's background is cleared, removing markers left from an
			// earlier rebuild.
			if (adapter != null && adapter.hasMarker(dateToAdd)) {
				ViewUtils.setBackgroundDrawable(holder.label, markerDrawable);

			} else {
				ViewUtils.setBackgroundDrawable(holder.label, null);
			}

			// The selected date always lies in the displayed month, so this match happens once per
			// rebuild and sets the cell later used by taps.
			if (isSameDay(dateToAdd, selectedDate)) {
				selectedDayView = (FrameLayout)view;
			}
			view.setBackgroundColor(backgroundColorFor(dateToAdd));
			holder.label.setTextColor(dayTextColorFor(dateToAdd));
			holder.label.setText(Integer.toString(day));

			// The tag is read back by the click handler; it is replaced on every rebuild, so a
			// handler always sees the cell's current date.
			view.setTag(holder);
			calendar.add(Calendar.DATE, 1);

		}

	}

	/**
	 * Compares year and day-of-year only, so two dates on the same day at different times count as
	 * equal.
	 */
	private boolean isSameDay(Date date, Date otherDate) {
		tempCalendarA.setTime(date);
		tempCalendarB.setTime(otherDate);
		return tempCalendarA.get(Calendar.YEAR) == tempCalendarB.get(Calendar.YEAR) && tempCalendarA.get(Calendar.DAY_OF_YEAR) == tempCalendarB.get(Calendar.DAY_OF_YEAR);
	}

	private boolean isSameMonth(Date date, Date otherDate) {
		tempCalendarA.setTime(date);
		tempCalendarB.setTime(otherDate);
		return tempCalendarA.get(Calendar.YEAR) == tempCalendarB.get(Calendar.YEAR) && tempCalendarA.get(Calendar.MONTH) == tempCalendarB.get(Calendar.MONTH);
	}

	/**
	 * getShortWeekdays is indexed by Calendar day constants, where 1 is Sunday, so labels take
	 * names 1 through 7 in list order.
	 */
	private void populateWeekdayLabels() {
		List<TextView> labels = weekdayLabels();
		DateFormatSymbols symbols = new DateFormatSymbols(LocalizationManager.getInstance().getLocale());
		String[] values = symbols.getShortWeekdays();
		int index = 1;
		for (TextView label : labels) {
			label.setText(values[index++]);
		}
	}

	/**
	 * Selected and today cells get white text to stand out on their colored backgrounds; cells
	 * outside the selected month are dimmed.
	 */
	private int dayTextColorFor(Date date) {
		if (isSameDay(date, selectedDate)) {
			return Color.WHITE;
		} else if (isSameDay(date, new Date())) {
			return Color.WHITE;
		} else if (!isSameMonth(date, selectedDate)) {
			return otherMonthTextColor;
		}

		return textColor;
	}

	public DateMarker getAdapter() {
		return adapter;
	}

	public OnDateChangeListener getListener() {
		return listener;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public boolean isMinimized() {
		return minimized;
	}

	/**
	 * Each step method moves from selectedDate, notifies the listener with the new date and only
	 * then rebuilds the grid.
	 */
	public void nextDay() {
		displayCalendar.setTime(selectedDate);
		displayCalendar.add(Calendar.DAY_OF_MONTH, 1);
		Date date = displayCalendar.getTime();
		selectedDate = date;
		if (listener != null) {
			listener.onDateChanged(date);
		}
		rebuildDays();
	}

	/**
	 * Calendar clamps the day when the target month is shorter, e.g. January 31 plus one month
	 * lands on the last day of February.
	 */
	public void nextMonth() {
		displayCalendar.setTime(selectedDate);
		displayCalendar.add(Calendar.MONTH, 1);
		Date date = displayCalendar.getTime();
		selectedDate = date;
		if (listener != null) {
			listener.onDateChanged(date);
		}
		rebuildDays();
	}

	public void previousDay() {
		displayCalendar.setTime(selectedDate);
		displayCalendar.add(Calendar.DAY_OF_MONTH, -1);
		Date date = displayCalendar.getTime();
		selectedDate = date;
		if (listener != null) {
			listener.onDateChanged(date);
		}
		rebuildDays();
	}

	public void previousMonth() {
		displayCalendar.setTime(selectedDate);
		displayCalendar.add(Calendar.MONTH, -1);
		Date date = displayCalendar.getTime();
		selectedDate = date;
		if (listener != null) {
			listener.onDateChanged(date);
		}
		rebuildDays();
	}

	/**
	 * Rebuilds only when a different adapter object is given; passing the same one again does not
	 * refresh markers.
	 */
	public void setAdapter(DateMarker adapter) {
		if (adapter != this.adapter) {
			this.adapter = adapter;
			rebuildDays();
		}
	}

	public void setBorderColor(int color) {

		for (View view : (List<View>) borderViews()) {
			view.setBackgroundColor(color);
		}

	}

	/**
	 * Loads and tints a new marker drawable; labels keep the one they already hold until
	 * rebuildDays assigns this one.
	 */
	public void setCalendarEventMarkerColor(int color) {
		eventMarkerColor = color;
		markerDrawable = getResources().getDrawable(DrawableIds.calendarMarker);
		markerDrawable.setColorFilter(eventMarkerColor, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Stored only; the new color appears on the next rebuild or same-month tap, as does the today
	 * color below.
	 */
	public void setCalendarSelectionMarkerColor(int color) {
		selectionColor = color;
	}

	public void setCalendarTodayMarkerColor(int color) {
		todayColor = color;
	}

	public void setDayColor(int color) {
		for (TextView label : (List<TextView>) weekdayLabels()) {
			label.setTextColor(color);
		}
	}

	public void setHeaderColor(int color) {
		findViewById(ViewIds.headerBar).setBackgroundColor(color);
	}

	public void setListener(OnDateChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns early when the mode is unchanged to avoid a needless rebuild.
	 */
	public void setMinimized(boolean minimize) {

		if (minimized == minimize) {
			return;
		} else {
			minimized = minimize;
		}

		if (minimize) {
			headerView.setVisibility(View.GONE);
			bodyView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);
			bodyView.setVisibility(View.VISIBLE);
		}

		rebuildDays();
	}

	public void setSelectedDate(Date date) {
		selectedDate = date;
		rebuildDays();
	}

	/**
	 * Paints every one of the 42 labels the same color; the next rebuildDays restores the per-date
	 * colors from dayTextColorFor.
	 */
	public void setTextColor(int color) {
		textColor = color;
		for (FrameLayout cell : (List<FrameLayout>) dayCells(true)) {
			TextView label = (TextView) cell.findViewById(ViewIds.dayLabel);
			label.setTextColor(color);
		}
	}

	public void setTitleColor(int color) {
		((TextView) findViewById(ViewIds.titleText)).setTextColor(color);
	}

}
