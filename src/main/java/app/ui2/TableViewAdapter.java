/*
 * Adapts a content list to table rows for a ListView. The JSON config gives the columns, the item
 * bindings, the styles, the row height and the click, long-press and search-trigger actions. The
 * constructor reads the config and picks the item list, from the scope's content or the parent
 * list, then builds items through the base adapter. getView prefers a row from the base adapter
 * and otherwise builds or reuses a LinearLayout of cells, binds the item and stripes the
 * background. setScope creates a FilterSubscriber per search-trigger topic, and start and stop
 * subscribe and unsubscribe them on the event bus.
 */
package app.ui2;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewUtils;
import app.event.bus.EventBusManager;
import app.event.bus.EventSubscriber;
import app.event.bus.FilterSubscriber;
import app.event.bus.ScopedStartable;
import app.logging.Logger;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import taltetro.binding.BindingResolver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableViewAdapter extends TableAdapter2 implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ScopedStartable {
	/**
	 * Set from layout.columns. Stays null if the "layout" object is missing.
	 */
	private JSONArray 				columns = null;			// column layout definition
	private Binder 					itemBindings = null;	// item bindings
	private String 					fontStyle = "tableText";		// column font style
	private String 					textColorStyle = "tableText";	// column text color style
	private String 					detailAction;			// details request
	private String 					detailParameter;		// details request
	private String 					detailConfirm;			// details request
	/**
	 * Filled by setScope, keyed by the subscriber's topic, so a repeated topic replaces the
	 * earlier subscriber.
	 */
	private Map 					searchTriggers = new HashMap();	// Trigger topic to subscriber map
	private JSONObject 				longPressAction;		// action executed on long press
	private final JSONObject 		config;					// view configuration
	private LayoutInflater 			inflater;				// view inflater
	private Context 				context;				// host activity/context
	private Theme 					theme;					// style theme
	private String 					rowHeightSpec;			// row height override

	/** Construct an adapter using the given context and items */
	public TableViewAdapter(Context context, JSONObject config, Content scope, ContentList parent) {
		// Passes a null mode to the full constructor.
		this(context, config, scope, parent, null);
	}

	/** Construct an adapter using the given context and items */
	public TableViewAdapter(Context context, JSONObject config, Content scope, ContentList parent, ScreenMode mode) {
		this.context = context;
		this.config = config;
		// The mode must be set before the Binder is created, because the Binder takes it from
		// getMode.
		setMode(mode);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		theme = ThemeLoader.getTheme(context);
		
		// Configure
		if(config != null) {
			longPressAction 	= config.optJSONObject("longpressaction");
			detailAction 		= config.optString("detailaction");
			detailParameter 	= config.optString("detailparameter");
			detailConfirm 		= config.optString("detailconfirm");
			// Search keys are set before the layout is parsed, so they apply even when the layout
			// is missing.
			setSearchKeys(config.optJSONArray("searchkeys"));	
			try {
				// A missing "layout" or "columns" throws and skips everything below, so no items
				// are set and no bindings exist.
				final JSONObject layout = config.getJSONObject("layout");
				columns 		= layout.getJSONArray("columns");
				ContentList 	model;
				// The items come from the scope's list under "itemcontentkey", which defaults to
				// "items". The parent list is used when there is no scope or that read fails.
				if(scope != null) {
					try {
						model = scope.getList(config.optString("itemcontentkey", "items"));
					} catch (ContentException e1) {
						Logger.warn(e1, "Could not read content");
						model = parent;
					}
				} else {
					model = parent;
				}
				
				// An absent key gives an empty spec, so resolveRowHeight returns its default.
				rowHeightSpec = layout.optString("rowheight");
				itemBindings 	= new Binder(config.optJSONArray("itembindings"));
				itemBindings.setMode(getMode());
				fontStyle 		= config.optString("font", "tableText");
				textColorStyle 		= config.optString("textcolor", "tableText");
				final JSONObject boundaryMarker = config.optJSONObject("boundarymarker");
				final JSONArray boundaryMarkers = config.optJSONArray("boundarymarkers");
				setItems(buildItems(new SectionResolver(context, config), model, boundaryMarker, boundaryMarkers));
			} catch(JSONException e) {
				Logger.warn(e, "Could not configure view");
			}
		}
	}

	/**
	 * Create a new row view
	 */
	private View createRow(JSONArray columnDefs, String font, String textColor) {
		final LinearLayout row = new LinearLayout(context);
		// Rows are 32 dp high unless rowHeightSpec overrides it.
		final int height = resolveRowHeight(ViewUtils.dpToPxRounded(context, 32));
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

		try {
			// A bad column definition stops the loop, but the row is returned with the cells
			// already added.
			for(int i = 0; i < columnDefs.length(); ++i) {
				final JSONObject 				cell = columnDefs.getJSONObject(i);
				final String 					view = cell.getString("view");
				final String 					type = cell.getString("type");
				final String 					width = cell.getString("width");
				View 							cview = createCell(view, type, width, font, textColor);
				
				row.addView(cview);
			}
		} catch(Exception e) {
			Logger.error(e, "Failed to parse column configuration");
		}
		
		return row;
	}

	/**
	 * Create a new cell view
	 */
	private View createCell(String view, String type, String width, String font, String textColor) {
		View cview = null;
		// Only "text" and "image" types produce a cell. Any other type gives null.
		if("text".equals(type)) {
			final androidx.appcompat.widget.AppCompatTextView textView = new androidx.appcompat.widget.AppCompatTextView(context);
			textView.setMaxLines(1);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			theme.applyFont(textView, font);
			textView.setTextColor(theme.getColor(textColor));
			cview = textView;
		} else if("image".equals(type)) {
			final ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			cview = imageView;
		}
		
		if(cview != null) {
			LinearLayout.LayoutParams lp;
			// A "25%" width becomes weight 25 with zero width, so percent columns share the row in
			// proportion. For a "px" width, such as "40px", the number 40 goes through
			// dpToPxRounded.
			if(width.endsWith("%")) {
				float w = Float.parseFloat(width.substring(0, width.length() - 1));
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, w);
			} else if(width.endsWith("px")) {
				int w = Integer.parseInt(width.substring(0, width.length() - 2));
				lp = new LinearLayout.LayoutParams(ViewUtils.dpToPxRounded(context, w), ViewGroup.LayoutParams.MATCH_PARENT, 0);
			} else {
				// Any other width gives a zero-size cell, and the problem is logged.
				lp = new LinearLayout.LayoutParams(0, 0);
				Logger.log("Can not create cell %s %s %s", view, type, width);
			}
			cview.setLayoutParams(lp);
			
			if(view != null) {
				// The cell's view name is stored as its tag.
				cview.setTag(view);
			}
		}
		return cview;
	}
	
	/** Resolve the height definition */
	private int resolveRowHeight(int def) {
		// Resolved without an item, so every row gets the same height. "wrap" gives WRAP_CONTENT,
		// "48" gives dpToPx(48.0), and an empty or non-numeric value gives def.
		String s = BindingResolver.resolveTextSource(context, rowHeightSpec, null);
		if(!TextUtils.isEmpty(s)) {
			if("wrap".equals(s)) {
				return ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			try {
				double height = Double.parseDouble(s);
				return ViewUtils.dpToPx(context, height);
			} catch(NumberFormatException e) {
				Logger.log("Could not resolve row height");
				return def;
			}
		}
		return def;
	}

	@Override
	public void reset() {
		// Unsubscribes before clearing, so no subscriber stays on the bus after the map forgets
		// it.
		stop();
		searchTriggers.clear();
	}

	@Override
	public void setScope(Content content) {
		// Does nothing without "searchtriggers". A bad topic is skipped, and the others are still
		// subscribed by start.
		if(config != null && config.has("searchtriggers")) {
			try {
				final JSONArray triggers = config.getJSONArray("searchtriggers");
				for(int i = 0; i < triggers.length(); ++i) {
					try {
						final String topic = triggers.getString(i);
						final FilterSubscriber subscriber = FilterSubscriber.create(this, context, topic, content);
						searchTriggers.put(subscriber.getTopic(), subscriber);
					} catch(JSONException e) {
						Logger.warn(e, "Could not create search trigger");
					}
				}
			} catch (JSONException e) {
				Logger.warn(e, "Invalid searchtriggers configuration");
			}
			start();
		}
	}
	
	/** Create or recycle a table row and bind the item to it */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter may supply its own row for a position. Only when it returns null is a
		// table row used.
		View customView = getRowView(position, convertView, parent, inflater, theme, context);
		if(customView != null) {
			return customView; // row view provided by the base adapter
		}
		
		
		View fragmentView = convertView;
		// A recycled row is reused as it is, since every table row has the same column layout.
		if(fragmentView == null) {
			fragmentView = createRow(columns, fontStyle, textColorStyle);
		}
				
		// Bind data to view
		Content vc = (Content)getItem(position);
		if(vc != null) {
			itemBindings.bind(context, fragmentView, vc);				
		} else {
			Logger.log("Failed to parse item: %s", getItem(position));
		}
		
		
		final String style;
		final int itemPosition;
		// A wrapped item stripes by its own position, not its list position. For example, a
		// wrapped position 3 gets "tableBackgroundAlt" wherever it appears.
		if(vc instanceof ItemWrapper) {
			itemPosition = ((ItemWrapper)vc).getPosition();
		} else {
			itemPosition = position;
		}
		style = itemPosition % 2 == 0 ? "tableBackground" : "tableBackgroundAlt";
		theme.applyBackground(context, fragmentView, style);
		
		return fragmentView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// getItemAtPosition goes through the ListView, so header rows are counted. Items that are
		// not Content are ignored.
		Object oc = parent.getItemAtPosition(position);
		if(oc instanceof Content) {
			Content vc = (Content)oc;	
			// The action, parameter, confirmation and title are each resolved against the tapped
			// item.
			new Action.ActionBuilder()
				.setAction(context, detailAction, vc)
				.setParameter(context, detailParameter, vc)
				.setConfirm(context, detailConfirm, vc)
				.setTitle(itemBindings.resolveValue(context, "title", vc))
				.setSelectionContent(vc)
				.execute(context);
		}
	}	
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// Returns false when no long-press action is configured or there is no item, so the event
		// is not consumed.
		if(longPressAction != null) {
			Content selection = (Content)parent.getItemAtPosition(position);
			if(selection != null) {
				final Action.ActionBuilder ab = new Action.ActionBuilder().fromJson(context, longPressAction, selection, true);
				return ab.execute(context);
			}
		}
		return false;
	}
	
	@Override
	public void start() {
		// Subscribes every stored trigger under its topic key. stop unsubscribes the same
		// subscribers.
		Iterator it = searchTriggers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			final EventBusManager.Companion bm = EventBusManager.Companion;
			bm.subscribe(context, (EventSubscriber)entry.getValue(), (String)entry.getKey());
		}
	}

	@Override
	public void stop() {
		Iterator it = searchTriggers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			final EventBusManager.Companion bm = EventBusManager.Companion;
			bm.unsubscribe(context, (EventSubscriber)entry.getValue());
		}
	}
}
