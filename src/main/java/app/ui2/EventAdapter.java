/*
 * Shows one day's events at a time from a configured content list. The constructor reads the JSON
 * configuration, takes the item list from the root content, parses each item's date field and
 * groups the items under a yyyy-MM-dd day key. showDate then picks one day's group, sorts it by
 * date and refreshes the list. getView builds or reuses cells, fills them through the Binder, and
 * styles them only when no custom cell type is set. isEnabled and onItemClick both rely on the
 * detail* settings: a row is clickable only if its resolved detail action is a URL the
 * ActionRegistry handles, and a click runs that action.
 */
package app.ui2;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.LocalizationManager;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;

import org.json.JSONException;
import org.json.JSONObject;

import taltetro.binding.BindingResolver;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;
import app.logging.Logger;
import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;

public class EventAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private static final String TAG = "h";
	
	private Theme loader;
	/**
	 * Maps a day key made by format to the items on that day, in content order. The lists are
	 * created holding one item, so any list here is non-empty. showDate sorts them in place, so
	 * the sort persists.
	 */
	private Map<String, ArrayList<Content> > dates = new HashMap<String, ArrayList<Content>>();

	/**
	 * Day-key formatter in the default time zone. The grouping, hasEventsOn and showDate all use
	 * it, so their keys match: any instant during a day maps to that day's yyyy-MM-dd string.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Holds the items of the day currently shown. It is null before any showDate call and for a
	 * day with no events, and getCount then reports 0.
	 */
	private ArrayList<Content> dateList = null;
	
	private Context context;
	
	private ContentList content;

	private Binder binder = null;
	private String cellType = null;
	private String detailAction;
	private String detailParameter;
	private String detailConfirm;
	private String detailContent;
	private String detailTitle;
	private String detailConfig;
	private boolean sendFullList;
	
	public EventAdapter(Context context, JSONObject configuration, Content root, ContentList defaultContent, Date forDate, ScreenMode mode) {
		this.context = context;
		loader = ThemeLoader.getTheme(context);
		// defaultContent is used unless both a configuration and a root are given. In that case it
		// is replaced by the root's list under "itemcontentkey", which defaults to "items".
		content = defaultContent;
		try {
			if (configuration != null) {
				if (root != null) {
					content = root.getList(configuration.optString("itemcontentkey", "items"));
				}
				if (configuration.has("itembindings")) {
					binder = new Binder(configuration.getJSONArray("itembindings"));
					// The mode is handed to the binder before any bind call.
					binder.setMode(mode);
				}
				
				if (configuration.has("layout")) {
					JSONObject layout = configuration.optJSONObject("layout");
					if (layout != null) {
						cellType = layout.optString("cell");
					}
				}
					
				// optString without a fallback gives "" for a missing key. isEnabled therefore
				// checks the length of detailAction, and does not rely on a null check.
				detailAction= configuration.optString("detailaction");
				detailParameter= configuration.optString("detailparameter");
				detailConfirm= configuration.optString("detailconfirm");
				// These three fall back to null, not "", when the key is absent. They are passed
				// on to the action builder as they are.
				detailConfig= configuration.optString("detailconfig", null);
				detailContent= configuration.optString("detailcontent", null);
				detailTitle= configuration.optString("detailtitle", null);
				sendFullList = configuration.optBoolean("forwardcontent");
				String dateSource = configuration.optString("datesource");
				// The same pattern is used here to parse each item's raw date and again by
				// sortEvents, which runs later.
				String dateFormat = configuration.optString("dateformat", "yyy-MM-dd HH:mm:ss ZZZ");

				// Stored for sortEvents, which is called only through showDate after construction.
				this.datesource = dateSource;
				this.dateformat = dateFormat;
				
				if (content != null && dateSource != null) {
					// Parsing uses the locale from LocalizationManager, so month or day names in
					// the raw dates must match that locale.
					SimpleDateFormat df = new SimpleDateFormat(dateFormat, LocalizationManager.getInstance().getLocale());
					for (int i = 0; i < content.size(); i++) {
						try {
							// Group the item under the day it falls on
							Content item = content.get(i);
							// Parses the item's raw date string, then formats it again to a day
							// key, which drops the time of day.
							String value = format.format(df.parse(item.getString(dateSource)));
							if (dates.get(value) != null) {
								ArrayList<Content> list = dates.get(value);
								list.add(item);
							} else {
								ArrayList<Content> list = new ArrayList<Content>();
								list.add(item);
								dates.put(value, list);
							}
						} catch (ParseException pe) {
							// An item whose date cannot be parsed is skipped, so it never appears
							// under any day.
							Log.e(TAG, "Failed to parse date key: " + dateSource + " format: " + dateFormat);
						}
						
					}
					// Selects the initial day, which sorts and publishes that day's list.
					showDate(forDate);
				}
			}
		} catch (ContentException e) {
			Log.e(TAG, "Could not get content", e);
		} catch (JSONException e) {
			Log.e(TAG, "Could not parse configuration");
		}
	}

	private String datesource;
	private String dateformat;
	
	/**
	 * Sorts the given list in place, ascending by date. Items whose date text resolves to null
	 * come last, then items whose text will not parse, and both of those groups compare equal
	 * among themselves. Unlike the constructor, the date text here comes from BindingResolver
	 * using datesource as a binding source, and it is parsed with the default locale.
	 */
	private void sortEvents(List<Content> events) {
		
		if (dateformat == null || datesource == null) {
			Log.e(TAG, "Can not sort events without valid configuration");
			return;
		}
		
		if (events == null || events.size() == 0) {
			return;
		}
		
		final SimpleDateFormat sortFormat = new SimpleDateFormat(dateformat);
		final JSONObject source = BindingResolver.lookupSource(datesource);
		
		// The Comparator is raw, so compare casts both arguments to Content. Any other element
		// type would fail with a ClassCastException.
		Collections.sort(events, new Comparator() {
			public int compareItems(Content a, Content b) {
				String d1 = BindingResolver.resolveText(context, source, a);
				String d2 = BindingResolver.resolveText(context, source, b);
				
				if (d1 == null && d2 != null) {
					return 1;
				} else if (d1 != null && d2 == null) {
					return -1;
				} else if (d1 == null && d2 == null) {
					return 0;
				} else {				
					Date date1 = null;
					Date date2 = null;

					try {
						date1 = sortFormat.parse(d1);
					} catch (Exception e) {
					}
					try {
						date2 = sortFormat.parse(d2);
					} catch (ParseException e) {
					}
					
					if (date2 == null && date1 != null) {
						return -1;
					} else if (date2 != null && date1 == null) {
						return 1;
					} else if (date2 == null && date1 == null) {
						return 0;
					} else {
						return date1.compareTo(date2);
					}
				}
			}

			@Override
			public int compare(Object a, Object b) {
				return compareItems((Content)a, (Content)b);
			}
			
		});
	}
	
	/**
	 * A non-null list means at least one event, since lists are only created holding an item.
	 */
	public boolean hasEventsOn(Date date) {
		String day = format.format(date);
		if (dates.get(day) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sorting works on the map's own list, so showing the same day again re-sorts an already
	 * sorted list.
	 */
	public void showDate(Date date) {
		String day = format.format(date);
		dateList = (ArrayList<Content>) dates.get(day);
		sortEvents(dateList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (dateList != null ? dateList.size() : 0);
	}

	@Override
	public Object getItem(int index) {
		return dateList != null ? dateList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable identity beyond their position.
		return position;
	}
	
	/**
	 * Caches the child views of one cell so that a recycled row skips findViewById. A field is
	 * null when the cell layout lacks that id, and only iconView is checked for null.
	 */
	private class ViewHolder {
		private TextView titleView;
		private TextView subtitleView;
		private TextView timeView;
		private ImageView iconView;
		
		ViewHolder(View view) {
			titleView = (TextView)view.findViewById(ResourceIds2.c_general_title);
			subtitleView = (TextView)view.findViewById(ResourceIds2.c_general_text);
			timeView = (TextView)view.findViewById(ResourceIds2.c_general_time);
			iconView = (ImageView)view.findViewById(ResourceIds2.c_rightPanelDisclosure);
		}
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
		if (convertView == null) {
			// A null cellType falls back to the c_general layout. The holder is stored in the tag
			// so that the else branch can recover it.
			convertView = ViewRegistry.getInstance().createCellView(context, parent, cellType, ResourceIds3.c_general, null, null, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

    	// Use the binder
    	Content arg = (Content)getItem(position);
    	if (arg != null) {
        	if (binder != null) {
        		binder.bind(context, convertView, arg);
        	}
    	} else {
        	Logger.warn("Failed to parse item: %s", getItem(position));
    	}
    	

		// Only the default cell gets theme styling. Its height comes from the platform's
		// listPreferredItemHeight attribute, or -1 if that is undefined. Rows alternate
		// backgrounds: position 3, for example, gives 3 % 2 = 1 and so "tableBackgroundAlt".
		if (cellType == null) {
			TypedArray styled = context.obtainStyledAttributes(new int[] {
					android.R.attr.listPreferredItemHeight
			});
			
			int height = styled.getDimensionPixelSize(0, -1);
			styled.recycle();
			
			String style = (position % 2 == 0) ? "tableBackground" : "tableBackgroundAlt";
			loader.applyPressableBackgroundForHeight(context, convertView, style, height);
			
			if (holder.iconView != null) {
				// The disclosure icon appears only on rows whose detail action can run.
				holder.iconView.setVisibility(isEnabled(position) ? View.VISIBLE : View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		if (detailAction != null && detailAction.length() > 0) {
			String action = BindingResolver.resolveTextSource(context, detailAction, (Content)getItem(position));
			ActionRegistry registry= ActionRegistry.getInstance();
			return registry.handleUrl(context, action);
		}
		else {
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Content parameters = (Content)parent.getItemAtPosition(position);
		
		// Each detail template is resolved against the clicked item.
		Action.ActionBuilder builder = new Action.ActionBuilder().setAction(context, detailAction, parameters)
			.setParameter(context, detailParameter, parameters)
			.setConfirm(context, detailConfirm, parameters)
			.setConfiguration(context, detailConfig, parameters);
		
		if (sendFullList) {
			// With forwardcontent set, the whole list goes to the action instead of detailcontent
			// resolved for the item.
			builder.setContentList(content);
		} else {
			builder.setContent(context, detailContent, parameters);
		}
		
		// A bound "title" wins; an empty one, or none without itembindings, falls back to
		// detailtitle.
		String title = binder != null ? binder.resolveValue(context, "title", parameters) : "";
		
		if (TextUtils.isEmpty(title)) {
			builder.setTitle(context, detailTitle, parameters);
		} else {
			builder.setTitle(title);
		}
		
		// The clicked item travels as the selection content, whatever content was chosen above.
		builder.setSelectionContent(parameters).execute(context);
	}

}
