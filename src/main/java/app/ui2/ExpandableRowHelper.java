package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.ArrayList;

import org.json.JSONObject;

import app.content.Content;
import app.core.DrawableIds;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ViewUtils;
import taltetro.binding.BindingResolver;

/**
 * Tracks which list rows are expanded, by position, and sizes rows from configured height strings.
 * configure must run before setupExpandButton or getExpandedRows, because expandedRows is only
 * assigned there.
 */
public class ExpandableRowHelper {
	private static final String TAG = "b0";
	private final Context context;						// host context
	private Drawable expandedIcon;						// icon for when the row is expanded
	private Drawable collapsedIcon;						// icon for when the row is collapsed
	private final int defaultRowHeight;					// default row height from the theme
	private String rowHeight;							// row height override
	private String expandedRowHeight;					// row height for expanded rows
	private ArrayList expandedRows;						// positions of expanded rows

	/** Create a new instance */
	public ExpandableRowHelper(Context host) {
		context = host;
		loadIcons();
		defaultRowHeight = loadDefaultRowHeight();
	}

	/** Resolve the height definition for the given row */
	private int resolveHeight(Content po, String heightDef, int def) {
		String s = BindingResolver.resolveTextSource(context, heightDef, po);
		if(!TextUtils.isEmpty(s)) {
			if("wrap".equals(s)) {
				return ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			try {
				double height = Double.parseDouble(s);
				return ViewUtils.dpToPx(context, height);
			} catch(NumberFormatException e) {
				Log.e(TAG, "Could not resolve row height");
				return def;
			}
		}
		return def;
	}
	
	/** Return resolved row height */
	private int resolveRowHeight(Content po) {
		return resolveHeight(po, rowHeight, defaultRowHeight);
	}

	/** Load the expanded/collapsed icons for expandable rows */
	private void loadIcons() {
		final Resources resources = context.getResources();
		collapsedIcon = VectorDrawableCompat.create(resources, DrawableIds.collapsedIcon, null);
		expandedIcon = VectorDrawableCompat.create(resources, DrawableIds.expandedIcon, null);
	}

	/** Return the default row height */
	private int loadDefaultRowHeight() {
		final int[] 	attrs = new int[] { android.R.attr.listPreferredItemHeight };
		final TypedArray ta = context.obtainStyledAttributes(attrs);
		// Falls back to WRAP_CONTENT when the theme has no value. The TypedArray must be recycled
		// once it has been read.
		final int 		height = ta.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);				
		ta.recycle();
		return height;
	}

	/** Prepare a new row. Wraps the given view in a frame layout if the row is expandable */
	public View prepareRow(View rowView, ViewGroup parent, Content po) {
		int rowHeight = resolveRowHeight(po);
		// Only positive heights are applied, so "wrap" (WRAP_CONTENT is negative) leaves the row's
		// own layout height in place.
		if(rowHeight > 0) {
			ViewGroup.LayoutParams lp = rowView.getLayoutParams();
			lp.height = rowHeight;
			rowView.setLayoutParams(lp);
		}
		
		// wrap the row in the expandable row layout
		if(getExpandedRowHeight(po) > 0) {
			FrameLayout l = (FrameLayout)LayoutInflater.from(context).inflate(ResourceIds3.expandableRow, parent, false);
			ViewGroup.LayoutParams lp = rowView.getLayoutParams();
			ViewGroup.LayoutParams plp = l.getLayoutParams();
			// The frame takes over the row height and the inner view fills the frame, so expanding
			// only needs to resize the frame.
			plp.height = lp.height;
			lp.height = ViewGroup.LayoutParams.FILL_PARENT;
			// Index 0 puts the row beneath the frame's other children, so they draw on top of it.
			l.addView(rowView, 0);
			return l;
		} else {
			return rowView;
		}
	}

	/** Apply row height with given position */
	public void applyRowHeight(FrameLayout layout, Content po) {
		int rowHeight = resolveRowHeight(po);
		if(rowHeight > 0) {
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			lp.height = rowHeight;
			layout.setLayoutParams(lp);
		}
	}
	
	/** Setup button to expand  */
	public void setupExpandButton(View rowView, Content po, int position) {
		ImageView expand = (ImageView)rowView.findViewById(ResourceIds2.expandButton);
		if(expand != null) {
			expand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View parent = (View)v.getParent();
					if(expandedRows.contains(position)) {
						ViewGroup.LayoutParams lp = parent.getLayoutParams();
						lp.height = resolveRowHeight(po);
						parent.setLayoutParams(lp);
						((ImageView)v).setImageDrawable(collapsedIcon);
						// Removes by index after indexOf. A bare remove(position) would pick the
						// int overload and remove the element at that index instead.
						expandedRows.remove(expandedRows.indexOf(position));
					} else {
						ViewGroup.LayoutParams lp = parent.getLayoutParams();
						lp.height = getExpandedRowHeight(po);
						parent.setLayoutParams(lp);
						((ImageView)v).setImageDrawable(expandedIcon); 
						expandedRows.add(position);
					}
				}
			});

			// Apply expansion after recycling
			ViewGroup.LayoutParams lp = rowView.getLayoutParams();
			if(expandedRows.contains(position)) {
				expand.setImageDrawable(expandedIcon);
				lp.height = getExpandedRowHeight(po);
			} else {
				expand.setImageDrawable(collapsedIcon);
				lp.height = resolveRowHeight(po);
			}
			rowView.setLayoutParams(lp);
		}
	}

	/** Return positions of expanded rows */
	public ArrayList getExpandedRows() {
		// Returns the live list, which configure also accepts, so the expanded state can outlive
		// the helper.
		return expandedRows;
	}

	/** Return the expanded row height */
	public int getExpandedRowHeight(Content po) {
		return resolveHeight(po, expandedRowHeight, 0);
	}
	
	/** Configure the helper */
	public void configure(JSONObject config, ArrayList expandedRows) {
		// A non-null list is shared and mutated in place. Null starts with nothing expanded.
		this.expandedRows = expandedRows != null ? expandedRows : new ArrayList();
		if(config != null) {
			// optString yields an empty string for missing keys, which resolves to the default
			// heights.
			rowHeight 			= config.optString("rowheight");	
			expandedRowHeight	= config.optString("expandedrowheight");	
		}
	}
}
