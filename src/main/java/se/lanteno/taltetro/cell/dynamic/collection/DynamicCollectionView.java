/*
 * Shows a JSON-configured, loaded list of content items as a grid of cell views, with an optional
 * header and footer, an empty-state message or cell, badges, and click and long-press actions.
 * setConfig takes either inline JSON or a key starting with "config-" that is read through
 * ResourceAccess. A posted applyConfig or reloadConfig then registers a provider request and asks
 * ContentLoader to load; onLoaded rebuilds the children. rebuildCells re-creates all child views
 * and event subscriptions and collects item views in cellViews. onMeasure measures them and fills
 * cellPositions through placeCell, positionCells and adjustOverflowOffsets, and onLayout places
 * them between the header and the footer. Badge updates, cell changes and message changes also
 * trigger rebuilds, and detaching drops the registrations.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import taltetro.binding.BindingResolver;

import app.cells.CellChangeReceiver;
import app.cells.CellConfigException;
import app.cells.CellManager;
import app.cells.CellNotFoundException;

import app.util.ConfigLoader;
import app.content.ConfigRequest;
import app.content.Content;
import app.content.ContentList;
import app.content.JsonContent;

import app.core.BadgePopulator;
import app.core.BadgeType;
import app.core.GroupBadgeReceiver;
import app.core.Ids;
import app.core.Layouts;
import app.core.MessagesListener;
import app.core.ResourceAccess;
import app.core.Theme;
import app.core.ScreenMode;
import app.core.ThemeLoader;
import app.core.ViewStyler;

import app.event.bus.CellValueBinder;
import app.event.bus.EventBusManager;
import app.event.bus.ListCellSubscriber;
import app.event.bus.SubscriberBase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action.ActionBuilder;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.ViewRegistry;

import app.util.CellConfigs;
import app.util.JsonUtils;

/**
 * Base class for all dynamic collections of views (cells).
 */
public abstract class DynamicCollectionView extends ViewGroup implements MessagesListener,
																		 CellChangeReceiver.CellChangeListener,
																		 ContentLoader.LoadCallback {

	/**
	 * Supplies both the single content (getContent) used for header, footer and actions and the
	 * item list (getItems) that drives the cells; set in init and replaceable by subclasses
	 * through setContentHelper.
	 */
	private ContentLoader contentHelper;

	/**
	 * Built from the "bindings" array on each rebuild and used only for header and footer cells;
	 * item cells get their binder from resolveItemBindings instead.
	 */
	private Binder itemBindings;

	/**
	 * One entry per index of cellViews, rebuilt in every onMeasure as pixel offsets inside the
	 * content area; an entry that is null or holds -1 hides its cell in onLayout.
	 */
	private Point[] cellPositions;

	private JSONObject config;
	private String configKey; // key for resource updates
	/**
	 * Set when setConfig registered this instance with ResourceAccess, so that
	 * onDetachedFromWindow knows to unregister it.
	 */
	private boolean resourceWatched=false;
	/**
	 * Random per view; it names this view to ResourceAccess, and onMessagesChanged compares
	 * incoming keys with it to tell a configuration change apart from a content change.
	 */
	private final String instanceId = UUID.randomUUID().toString();
	/**
	 * The content provider string the current configRequest was built for; updateConfigRequest
	 * compares against it to avoid re-registering, and detaching resets it to null to force a new
	 * request on the next attach.
	 */
	private String configDigest;
	private ConfigRequest configRequest;
	private String detailAction;
	private String detailTitle;
	private String detailParameter;
	private String detailConfig;
	private String detailConfirm;
	private String detailTarget;
	private boolean forwardContent;
	/**
	 * Subscriptions created per rebuild; they are kept here so the release methods can unsubscribe
	 * them before new ones are made.
	 */
	private List itemEventListeners;
	private List eventListeners;
	private JSONObject longPressAction;
	private String detailContent;
	private ScreenMode originAffinity;
	private String detailAffinity;
	/**
	 * Parsed from "itembindingskey" (default "itembindings"); resolved per item, it yields a path
	 * into config where that item's bindings array lives.
	 */
	private JSONObject itemBindingsKey;
	private JSONObject itemBadge;
	/**
	 * Maps a resolved bindings path to its Binder so items sharing a path share one Binder;
	 * cleared in reloadConfig because paths point into the old config.
	 */
	private Map itemBindingsCache;

	/**
	 * Compared with LinearLayout.HORIZONTAL; any other value takes the vertical branches of the
	 * layout code.
	 */
	private int orientation;
	/**
	 * Rows and columns of 0 mean no fixed count on that axis; when both are positive the cells
	 * form a fixed table.
	 */
	private int rows;
	private int columns;
	/**
	 * verticalSpacing is the gap added between columns in width calculations, and
	 * horizontalSpacing the gap between rows and around the header and footer.
	 */
	private int verticalSpacing;
	private int horizontalSpacing;
	/**
	 * Header and footer are children of this view but are kept out of cellViews, so they are
	 * measured and laid out separately from the grid.
	 */
	private View headerView;
	private View footerView;
	private String detailStatistics;
	private CellValueBinder itemEventContext;
	private String content;
	/**
	 * Item, empty-cell or empty-message views in display order; null until the first rebuild, in
	 * which case onMeasure reports a size of zero.
	 */
	private ArrayList cellViews;
	/**
	 * Created lazily in rebuildCells with this view as its listener; it collects the cell ids in
	 * use and calls back through onCellsChanged.
	 */
	private CellChangeReceiver cellBinder;

	/**
	 * Only a Context constructor is offered; init prepares the collections and a default
	 * ContentLoader before any configuration arrives.
	 */
	public DynamicCollectionView(Context context) {
		super(context);

		init();
	}

	/**
	 * Add a header (a viewport) according to the given section (header
	 * or footer) in the configuration.
	 * @param section the section to parse the configuration
	 * from.
	 */
	private View addSectionView(String section) {
		// The section may be an object with a "cell" key or a plain value; either way the cell id
		// is resolved against the loaded content.
		JSONObject headerConf = config.optJSONObject(section);
		String viewportId = null;
		if (headerConf != null && headerConf.has("cell")) {
			viewportId = BindingResolver.resolveTextSource(getContext(), headerConf.optString("cell"), contentHelper.getContent());
		} else {
			viewportId = BindingResolver.resolveTextSource(getContext(), config.optString(section), contentHelper.getContent());
		}
		// Records the id with cellBinder so changes to that cell reach onCellsChanged.
		cellBinder.addCell(viewportId);
		View vp = ViewRegistry.getInstance().createCellView(getContext(), this, viewportId, Layouts.cellContainer, itemBindings, contentHelper.getContent(), null);
		// A click action is attached only when the section is an object with an "action" key;
		// bindClickAction returns early for a plain value.
		bindClickAction(vp, headerConf);
		addView(vp);
		return vp;
	}

	private void createItemEventContext() {
		// Item event subscriptions need a string view tag and loaded items; otherwise the context
		// stays null and registerItemEventListeners does nothing.
		Object tag = getTag();
		if (tag instanceof String && contentHelper.getItems() != null) {
			String tagStr = (String)tag;
			itemEventContext = new CellValueBinder(getContext(), tagStr, contentHelper.getItems());
		} else {
			itemEventContext = null;
		}
	}

	private Binder resolveItemBindings(Content item) {
		// The key resolves to a path into config, e.g. "itembindings" selects config's
		// "itembindings" array for this item.
		String bindingsId = BindingResolver.resolveText(getContext(), itemBindingsKey, item);
		if (TextUtils.isEmpty(bindingsId)) {
			Logger.info("No item bindings key for item %s", item);
			// Binder.EMPTY is returned without caching, so items with no key or no bindings array
			// repeat the lookup on every call.
			return Binder.EMPTY;
		}
		Binder cachedBinder = (Binder)itemBindingsCache.get(bindingsId);
		if (cachedBinder != null) {
			return cachedBinder;
		}
		JSONArray bindingsConf = JsonUtils.getJsonArrayByPath(config, bindingsId);
		if (bindingsConf == null) {
			Logger.info("No item bindings for item %s", item);
			return Binder.EMPTY;
		}
		// The mode is fixed when the Binder is first built, so a later setOriginAffinity does not
		// reach already cached binders.
		Binder binder = new Binder(bindingsConf);
		binder.setMode(originAffinity);
		itemBindingsCache.put(bindingsId, binder);
		return binder;
	}

	/**
	 * Spreads the space left over between the container size and the
	 * cells' size over the columns and rows, one pixel at a time.
	 */
	private void adjustOverflowOffsets(int childCount, int containerWidth, int cellFinalWidth, int containerHeight, int cellFinalHeight) {
		// Distributes one pixel per pass, cycling i over the columns; each pass shifts every cell
		// from index "cell" onward whose index modulo columns exceeds i. Example with 3 columns, 6
		// cells and 2 spare pixels: pass one moves cells 1, 2, 4 and 5 right by one, pass two
		// moves cells 2 and 5 again, so column 1 shifts by 1 and column 2 by 2.
		int overflow;
		if (containerWidth > cellFinalWidth && verticalSpacing > 0 && columns > 0) {
			// horizontal overflow
			overflow = containerWidth - cellFinalWidth;
			int cell = 1;
			int i = 0;
			while (overflow > 0) {
				shiftColumnCells(cell, childCount, i);
				cell ++;
				overflow--;
				i++;
				if (i == columns) {
					i = 0;
				}
			}
		}
		// Same distribution for rows, moving y by one per pass; it runs only when there is a row
		// gap and a fixed row count.
		if (containerHeight > cellFinalHeight && horizontalSpacing > 0 && rows > 0) {
			// vertical overflow
			overflow = containerHeight - cellFinalHeight;
			int cell = 1;
			int i = 0;
			while (overflow > 0) {
				shiftRowCells(cell, childCount, i);
				cell++;
				overflow--;
				i++;
				if (i == rows) {
					i = 0;
				}
			}
		}
	}

	private void init() {
		// Called from the constructor, so these collections exist before any configuration or
		// callback arrives.
		itemBindingsCache = new HashMap();
		itemEventListeners = new ArrayList();
		eventListeners = new ArrayList();
		setContentHelper(new ContentLoader());

	}

	private void applyConfig() {
		// The provider request must be current before loading, since loadContent passes
		// configRequest to the loader.
		updateConfigRequest();
		loadContent();
	}

	private Point measureSection(int widthMeasureSpec, int heightMeasureSpec, View child) {
		// A missing or non-visible section contributes nothing to the container size.
		Point sizeInfo =  new Point(0, 0);
		if (child == null || child.getVisibility() != VISIBLE) {
			return sizeInfo;
		}
		int verticalMargins = 0;
		int horizontalMargins = 0;
		LayoutParams childLp = child.getLayoutParams();
		if (childLp instanceof MarginLayoutParams) {
			MarginLayoutParams marginLp = (MarginLayoutParams)childLp;
			verticalMargins += (marginLp.bottomMargin + marginLp.topMargin);
			horizontalMargins += (marginLp.leftMargin + marginLp.rightMargin);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
		} else {
			measureChild(child , widthMeasureSpec, heightMeasureSpec);
		}
		// The row gap is included in the height, so one gap is reserved under the header and above
		// the footer. Example: 40 px tall, margins 4 and 4, horizontalSpacing 8 gives y = 56.
		sizeInfo.y = verticalMargins + child.getMeasuredHeight() + horizontalSpacing;
		sizeInfo.x = horizontalMargins + child.getMeasuredWidth();
		return sizeInfo;
	}

	private int computeRowHeight(int heightMeasureSpec, Point header, Point footer) {
		// Receives the measured size rather than a spec. The value with header and footer removed
		// is kept only when no row count is fixed or derived; the branches below overwrite it.
		int height = heightMeasureSpec - header.y - footer.y;
		if (rows > 0) {
			// Example: rows 3, horizontalSpacing 10 and 320 px give (320 - 20) / 3 = 100 px per
			// row.
			height = (heightMeasureSpec - (rows - 1) * horizontalSpacing) / rows;
		} else if (rows == 0 && columns > 0) {
			// Compute cell height based on number of rows
			// Compute the number of rows based on number of cells per row
			int verticalCount = (int)Math.ceil((double)cellViews.size() / (double)columns);
			if (verticalCount > 0) {
				int rowHeight = (heightMeasureSpec - horizontalSpacing * (verticalCount - 1)) / verticalCount;
				// Adds back a share of the vertical padding; with 300 px, a gap of 10 and padding
				// totalling 12, the row height is (300 - 20) / 3 = 93 plus ceil(2 * 12 / 3) = 8,
				// giving 101.
				rowHeight += (int)Math.ceil((double)(verticalCount - 1) * (getPaddingTop() + getPaddingBottom()) / (double)verticalCount);
				height = rowHeight;
			}
		}
		return height;
	}

	private int computeColumnWidth(int widthMeasureSpec) {
		// Receives the measured size; with neither columns nor rows fixed, the whole width is
		// offered to each cell.
		int width = widthMeasureSpec;
		if (columns > 0) {
			// Example: columns 3, verticalSpacing 10, width 320 and no padding give (320 - 20) / 3
			// = 100 px per column.
			width = (widthMeasureSpec - (columns - 1) * verticalSpacing) / columns;
			width += (int)Math.ceil((double)(columns - 1) * (getPaddingLeft() + getPaddingRight()) / (double)columns);
		} else if (columns == 0 && rows > 0) {
			// Compute cell width based on number of columns
			// Compute the number of columns based on number of cells per row
			int horizontalCount = (int)Math.ceil((double)cellViews.size() / (double)rows);
			if (horizontalCount > 0) {
				int columnWidth = (widthMeasureSpec - verticalSpacing * (horizontalCount - 1)) / horizontalCount;
				columnWidth += (int)Math.ceil((double)(horizontalCount - 1) * (getPaddingLeft() + getPaddingRight()) / (double)horizontalCount);
				width = columnWidth;
			}
		}
		return width;
	}

	private void positionCells(int childCount, MeasuredSize containerSize, LineBreaker lineBreaker, int[] rowSizes, int[] columnSizes) {
		// Converts the per-line maxima gathered in placeCell into pixel offsets. Example: row
		// heights 50 and 60 with a gap of 10 give offsets 0 and 60 and a height of 120.
		if (rows > 0 && columns > 0) { // Structure needs to be a table
			int totalHeight = 0;
			int[] rowOffsets = new int[rows];
			for (int i = 0; i < rows; i++) {
				rowOffsets[i] = totalHeight;
				// Which tracker holds row heights depends on orientation: horizontal filling keeps
				// them as line maxima, vertical filling as per-index sizes.
				int size = orientation == LinearLayout.HORIZONTAL ? lineBreaker.getLineMaxSize(i) : lineBreaker.getSize(i);
				totalHeight += size + horizontalSpacing;
			}
			// One gap too many was added in the loop, so it is removed from the total.
			containerSize.height = totalHeight - horizontalSpacing;
			int totalWidth = 0;
			int[] columnOffsets = new int[columns];
			for (int i = 0; i < columns; i++) {
				columnOffsets[i] = totalWidth;
				int size = orientation == LinearLayout.HORIZONTAL ? lineBreaker.getSize(i) : lineBreaker.getLineMaxSize(i);
				totalWidth += size + verticalSpacing;
			}
			containerSize.width = totalWidth - verticalSpacing;
			lineBreaker.setColumnCount(0);
			lineBreaker.setRowCount(0);
			// Walks the children in the same order placeCell used, filling across columns when
			// horizontal and down rows otherwise, so the same index maps to the same slot.
			for (int i = 0; i < childCount; i++) {
				cellPositions[i] = new Point(columnOffsets[lineBreaker.getColumnCount()], rowOffsets[lineBreaker.getRowCount()]);
				// Fill a row across the columns, then move to the
				// next row.
				if (orientation == LinearLayout.HORIZONTAL) {
					lineBreaker.incrementColumnCount();
					if (lineBreaker.getColumnCount() >= columns) {
						lineBreaker.setColumnCount(0);
						lineBreaker.incrementRowCount();
					}
				} else {
					lineBreaker.incrementRowCount();
					if (lineBreaker.getRowCount() >= rows) {
						lineBreaker.setRowCount(0);
						lineBreaker.incrementColumnCount();
					}
				}
				// A cell taller or wider than its line's recorded size still grows the container
				// to enclose it.
				if ((cellPositions[i].y + ((View)cellViews.get(i)).getMeasuredHeight()) > containerSize.height) {
					containerSize.height = cellPositions[i].y + ((View)cellViews.get(i)).getMeasuredHeight();
				}
				if ((cellPositions[i].x + ((View)cellViews.get(i)).getMeasuredWidth()) > containerSize.width) {
					containerSize.width = cellPositions[i].x + ((View)cellViews.get(i)).getMeasuredWidth();
				}
			}
		} else if (rows > 0) { // Structure needs to be a rectangle of rows height
			int totalHeight = 0;
			int offsets[] = new int[rows];
			for (int i = 0; i < rows; i++) {
				offsets[i] = totalHeight;
				int size = rowSizes[i];
				// Empty rows add no height or gap, so the rows after them share the same offset.
				if (size != 0) {
					totalHeight += size + horizontalSpacing;
				}
			}
			containerSize.height = totalHeight - horizontalSpacing;
			for (int i = 0; i < childCount; i++) {
				Point cellPos = cellPositions[i];
				// Cells that did not fit into the fixed number of rows keep (-1, -1) and are
				// hidden in onLayout.
				if (cellPos.x == -1 || cellPos.y == -1) {
					continue;
				}
				cellPos.y = offsets[cellPos.y];
				if ((cellPos.x + ((View)cellViews.get(i)).getMeasuredWidth()) > containerSize.width) {
					containerSize.width = cellPositions[i].x + ((View)cellViews.get(i)).getMeasuredWidth();
				}
			}
		} else if (columns > 0) { // Structure needs to be a rectangle of columns height
			int totalWidth = 0;
			int[] offsets = new int[columns];
			for (int i = 0; i < columns; i++) {
				offsets[i] = totalWidth;
				int size = columnSizes[i];
				if (size != 0) {
					totalWidth += size + verticalSpacing;
				}
			}
			// Since the size algorithm adds it one extra time we shall subtract it
			containerSize.width = totalWidth - verticalSpacing;
			lineBreaker.setColumnCount(0);
			lineBreaker.setRowCount(0);
			for (int i = 0; i < childCount; i++) {
				Point cellPos = cellPositions[i];
				if (cellPos.x == -1 || cellPos.y == -1) {
					continue;
				}
				cellPos.x = offsets[cellPos.x];
				if ((cellPos.y + ((View)cellViews.get(i)).getMeasuredHeight()) > containerSize.height) {
					containerSize.height = cellPositions[i].y + ((View)cellViews.get(i)).getMeasuredHeight();
				}
			}
		}
	}

	private int[] createColumnSizes(LineBreaker lineBreaker) {
		// Returns an empty array when no column count is fixed, so callers index it only in
		// branches that require columns > 0.
		int[] columnSizes = new int[0];
		if (columns > 0) {// Row breaking
			columnSizes = new int[columns];
			// In vertical orientation columns are the lines being filled, so they track line
			// maxima; in horizontal orientation they track per-column sizes.
			if (orientation == LinearLayout.VERTICAL) {
				lineBreaker.allocateLineMaxSizes(columns);
			} else {
				lineBreaker.allocateSizes(columns);
			}
		}
		return columnSizes;
	}

	private int[] createRowSizes(LineBreaker lineBreaker) {
		// Mirrors createColumnSizes, with rows acting as lines in horizontal orientation.
		int[] rowSizes = new int[0];
		if (rows > 0) { // Column breaking
			rowSizes = new int[rows];
			if (orientation == LinearLayout.HORIZONTAL) { 
				lineBreaker.allocateLineMaxSizes(rows);
			} else {
				lineBreaker.allocateSizes(rows);
			}
		}
		return rowSizes;
	}

	private void placeCell(View child, int position, int widthMeasureSpec, int heightMeasureSpec, LineBreaker lineBreaker, int[] rowSizes, int[] columnSizes, int horizontalMargin, int verticalMargin) {
		// Records each measured child, margins included, into the line breaker and the size
		// arrays; positionCells later turns these into pixel offsets.
		if (orientation == LinearLayout.HORIZONTAL) {
			if (rows > 0) { // Structure needs to be a table
				if (columns > 0) { // Structure needs to be a table
					// Fixed table filled row by row: the row keeps its tallest cell and the column
					// keeps its widest cell.
					lineBreaker.updateLineMaxSize(lineBreaker.getRowCount(), child.getMeasuredHeight() + verticalMargin);
					lineBreaker.updateSize(lineBreaker.getColumnCount(), child.getMeasuredWidth() + horizontalMargin);
					lineBreaker.incrementColumnCount();
					if (lineBreaker.getColumnCount() >= columns) {
						lineBreaker.setColumnCount(0);
						lineBreaker.incrementRowCount();
					}
				} else { // Structure needs to be a rectangle of rows height
					// With only rows fixed, the line breaker wraps items against the available
					// width; the row height becomes the tallest child placed in it.
					lineBreaker.addItem(child.getMeasuredHeight() + verticalMargin, child.getMeasuredWidth() + horizontalMargin, verticalSpacing, widthMeasureSpec);
					if (lineBreaker.getCurrentLine() < rows) {
						if (rowSizes[lineBreaker.getCurrentLine()] < (child.getMeasuredHeight() + verticalMargin)) {
							rowSizes[lineBreaker.getCurrentLine()] = child.getMeasuredHeight() + verticalMargin;
						}
						cellPositions[position] = new Point(lineBreaker.getCurrentColumn(), lineBreaker.getCurrentLine());
					} else { // The child don't fit, break the stuff
						// An item that wraps past the last allowed row gets (-1, -1) and is
						// hidden.
						cellPositions[position] = new Point(-1, -1);
					}
				}
			} else {
				if (columns > 0) { // Structure needs to be a rectangle of columns height
					lineBreaker.finishRow(child.getMeasuredHeight() + verticalMargin, horizontalSpacing);
					if (columnSizes[lineBreaker.getCurrentColumn()] < (child.getMeasuredWidth() + horizontalMargin)) {
						columnSizes[lineBreaker.getCurrentColumn()] = child.getMeasuredWidth() + horizontalMargin;
					}
					cellPositions[position] = new Point(lineBreaker.getCurrentColumn(), lineBreaker.getCurrentLine());
				} else { // Structure can be anything
					// Neither rows nor columns fixed: no position is stored, so the entry stays
					// null and onLayout hides the cell.
					Logger.unexpected("This case should not occur, something may appear in the future");
				}
			}
		} else {
			if (rows > 0) { // Structure needs to be a rectangle of rows height
				if (columns > 0) { // Structure needs to be a table
					// Fixed table filled column by column, so row and column roles swap compared
					// with the horizontal branch.
					lineBreaker.updateSize(lineBreaker.getRowCount(), child.getMeasuredHeight() + verticalMargin);
					lineBreaker.updateLineMaxSize(lineBreaker.getColumnCount(), child.getMeasuredWidth() + horizontalMargin);
					lineBreaker.incrementRowCount();
					if (lineBreaker.getRowCount() >= rows) {
						lineBreaker.setRowCount(0);
						lineBreaker.incrementColumnCount();
					}
				} else { // Structure needs to be a rectangle of rows height
					lineBreaker.finishRow(child.getMeasuredWidth() + horizontalMargin, verticalSpacing);
					if (rowSizes[lineBreaker.getCurrentColumn()] < (child.getMeasuredHeight() + verticalMargin)) {
						rowSizes[lineBreaker.getCurrentColumn()] = child.getMeasuredHeight() + verticalMargin;
					}
					lineBreaker.updateSize(lineBreaker.getCurrentColumn(), child.getMeasuredHeight() + verticalMargin);
					// The line index goes into x and the column index into y; positionCells later
					// maps y through the row offsets.
					cellPositions[position] = new Point(lineBreaker.getCurrentLine(), lineBreaker.getCurrentColumn());
				}
			} else {
				if (columns > 0) { // Structure needs to be a rectangle
					// of columns height
					lineBreaker.addItem(child.getMeasuredWidth() + horizontalMargin, child.getMeasuredHeight() + verticalMargin, horizontalSpacing, heightMeasureSpec);
					if (lineBreaker.getCurrentLine() < columns) {
						if (columnSizes[lineBreaker.getCurrentLine()] < (child.getMeasuredWidth() + horizontalMargin)) {
							columnSizes[lineBreaker.getCurrentLine()] = child.getMeasuredWidth() + horizontalMargin;
						}
						cellPositions[position] = new Point(lineBreaker.getCurrentLine(), lineBreaker.getCurrentColumn());
					} else { // The child don't fit, break the stuff
						cellPositions[position] = new Point(-1, -1);
					}
				} else { // Structure can be anything
					Logger.unexpected("This case should not occur, something may appear in the future");
				}
			}
		}

	}

	private void shiftColumnCells(int start, int end, int column) {
		for (int i = start; i < end; i++) {
			// A cell counts as being in a later column when its index modulo the column count
			// exceeds the given column.
			if (isShiftedCell(i, column, columns)) {
				cellPositions[i].x++;
			}
		}
	}

	private void shiftRowCells(int start, int end, int row) {
		for (int i = start; i < end; i++) {
			if (isShiftedCell(i, row, rows)) {
				cellPositions[i].y++;
			}
		}
	}

	private boolean isShiftedCell(int position, int column, int controlValue) {
		// Example: with controlValue 3, position 5 gives 5 % 3 = 2, which is shifted for column 0
		// or 1 but not for column 2.
		return (position % controlValue) > column;
	}

	private void releaseEventListeners() {
		// Unsubscribes and empties the list, so the next registration starts without old
		// subscribers.
		Iterator i = eventListeners.iterator();
		while (i.hasNext()) {
			SubscriberBase listener = (SubscriberBase)i.next();
			EventBusManager.Companion.unsubscribe(getContext(), listener);
			i.remove();
		}
	}

	private void releaseItemEventListeners() {
		Iterator i = itemEventListeners.iterator();
		while (i.hasNext()) {
			ListCellSubscriber listener = (ListCellSubscriber)i.next();
			EventBusManager.Companion.unsubscribe(getContext(), listener);
			i.remove();
		}
	}


	/**
	 * Mutable width and height accumulated by positionCells and then padded in onMeasure.
	 */
	private static class MeasuredSize {

		private int width = 0;
		private int height = 0;

	}

	/**
	 * Every badge or item notification rebuilds all cells; the watched ids are set in
	 * bindDataObserver, the observer is registered in reloadConfig and unregistered on detach.
	 */
	private final GroupBadgeReceiver dataObserver = new GroupBadgeReceiver() {
			@Override
			public void onUnreadCountsUpdated(Set counts) {
				rebuildCells();
			}

			@Override
			public void onItemChanged(String item) {
				rebuildCells();
			}

			@Override
			public void onGroupUnreadChanged(Set groupIds) {
				rebuildCells();
			}
		};

	private void applyCellStyle(View cellView, Content item) {
		// Type, value and override colour come from the "itembadge" object, each resolved against
		// the item; it is called only when itemBadge is set.
		String type = BindingResolver.resolveTextSource(getContext(), itemBadge.optString("type"), item);
		BadgeType badgeType = BadgeType.fromString(type);
		String value = BindingResolver.resolveTextSource(getContext(), itemBadge.optString("value"), item);
		String color = BindingResolver.resolveTextSource(getContext(), itemBadge.optString("override"), item);
		BadgePopulator.populateBadge(cellView, badgeType, value, color);
	}

	private void reloadConfig() {
		ResourceAccess resourceAccess = new ResourceAccess(getContext(), instanceId);
		JSONObject resourceConfig = null;
		try {
			// On a read or parse failure resourceConfig stays null, so config becomes null and the
			// rebuild below leaves the view empty.
			String body = resourceAccess.readString(configKey);
			resourceConfig = new JSONObject(body);
		} catch (IOException e) {
			Logger.error(e, "Could not get hold of resource");
		} catch (JSONException e) {
			Logger.error(e, "Could not get valid JSON configuration");
		}
		// Dropping the receiver makes rebuildCells create a fresh one for the new configuration's
		// cells.
		if (cellBinder != null) {
			cellBinder.unregister();
			cellBinder = null;
		}
		config = resourceConfig;
		// Cached binders were built from paths into the old config, so they must not outlive it.
		itemBindingsCache.clear();
		dataObserver.register(getContext());
		updateConfigRequest();
		loadContent();
		rebuildCells();
	}

	private void loadContent() {
		// A content value given through setContent takes precedence; the config's "content" is
		// used only while the field is unset, and once copied it stays for later reloads.
		if (config != null && content == null) {
			content = config.optString("content", null);
		}
		// This view is the callback, so a finished load arrives in onLoaded and rebuilds the
		// cells.
		contentHelper.loadFromString(getContext(), content, configRequest, config, this);
	}

	private void updateConfigRequest() {
		// An unchanged provider keeps the existing request, avoiding an unregister and register on
		// every reload.
		if (configDigest != null && configDigest.equals(CellConfigs.getContentProvider(config))) {
			return;
		}
		// The old request is unregistered before the new one is made, so only one provider request
		// is live per view.
		if (configRequest != null) {
			configRequest.unregister();
			configRequest = null;
		}
		configDigest = CellConfigs.getContentProvider(config);
		configRequest = ConfigLoader.forProvider(getContext(), configDigest);
		configRequest.register(this);
	}

	private void bindDataObserver(JSONObject dynamicConfig, ContentList data) {
		// Old ids are cleared first, so badges for items no longer shown stop triggering rebuilds.
		dataObserver.clearIds();
		dataObserver.parseBadgeItems(getContext(), dynamicConfig, data);
	}

	private View wrapInBadge(String badgeCell, Content item, View cellView) {
		CellManager cellManager = CellManager.getInstance(getContext());
		FrameLayout newCell = null;
		// A configured badge cell is used when CellManager knows it; lookup or config errors are
		// only logged and fall through to the default container.
		if (!TextUtils.isEmpty(badgeCell) && cellManager.hasCell(badgeCell)) {
			try {
				newCell = (FrameLayout)cellManager.createCell(getContext(), badgeCell, this);
			} catch (CellNotFoundException e) {
				Logger.warn(e, "No cell configuration for badge");
			} catch (CellConfigException e) {
				Logger.warn(e, "Invalid badge configuration");
			}
		}
		if (newCell == null) {
			// Fallback badge wrapper inflated from Layouts.badgeContainer and styled with the
			// current theme.
			newCell = (FrameLayout)LayoutInflater.from(getContext()).inflate(Layouts.badgeContainer, this, false);
			Theme theme = ThemeLoader.getTheme(getContext());
			BadgePopulator.setupBadge(newCell, theme);
		}
		// The wrapper takes over the cell's layout params and elevation, and the cell then fills
		// the wrapper with no elevation of its own, so the wrapper occupies the cell's slot in the
		// grid; this requires the cell's params to be MarginLayoutParams.
		newCell.setLayoutParams((MarginLayoutParams)cellView.getLayoutParams());
		newCell.setElevation(cellView.getElevation());
		cellView.setElevation(0);
		cellView.setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
														ViewGroup.LayoutParams.MATCH_PARENT));
		newCell.addView(cellView, 0);
		applyCellStyle(newCell, item);
		return newCell;
	}

	/**
	 * The parameter shadows the config field; it is the section object whose "action" key enables
	 * the click.
	 */
	private void bindClickAction(View item, final JSONObject config) {
		if (config == null || (!config.has("action"))) {
			return;
		}
		item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The action is built when clicked, from the content loaded at that moment
					// rather than at bind time.
					ActionBuilder a = new ActionBuilder().fromJson(getContext(), config, contentHelper.getContent());
					if (forwardContent) {
						a.setContentList(contentHelper.getItems());
					}
					a.execute(getContext());
				}
			});
	}

	private void bindDetailAction(final Content item, View listItem) {
		final Context context = getContext();
		// Resolve the detail parameter against the item.
		final String parameter =  BindingResolver.resolveTextSource(context, detailParameter, item);
		// The item list is captured at bind time and forwarded on click only when forwardcontent
		// is set.
		final ContentList itemSet = contentHelper.getItems();
		listItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionBuilder a = new ActionBuilder()
						.setAffinity(context, detailAffinity, item)
						.setContent(context, detailContent, item)
						.setConfirm(context, detailConfirm, item)
						.setConfiguration(context, detailConfig, item)
						.setAction(context, detailAction, item)
						.setTarget(context, detailTarget, item)
						.setStatistics(context, detailStatistics, item)
						.setParameter(parameter)
						.setSelectionContent(item)
						.setAffinity(originAffinity);
					Binder itemBinder = resolveItemBindings(item);
					// A "title" from the item's bindings wins; the configured detail title is the
					// fallback when it resolves empty.
					String title = itemBinder.resolveValue(context, "title", item);
					if (TextUtils.isEmpty(title)) {
						a.setTitle(context, detailTitle, item);
					} else {
						a.setTitle(title);
					}
					if (forwardContent) {
						a.setContentList(itemSet);
					}
					a.execute(context);
				}
			});
	}

	private void addEmptyCell() {
		// The empty cell id is resolved against the loaded single content, as there are no items
		// to resolve against.
		String viewportId = config.optString("emptycell");
		viewportId = BindingResolver.resolveTextSource(getContext(), viewportId, contentHelper.getContent());
		cellBinder.addCell(viewportId);
		JSONArray bindings = config.optJSONArray("emptybindings");
		Binder binder = null;
		if (bindings != null) {
			binder = new Binder(bindings);
		}
		View vp = ViewRegistry.getInstance().createCellView(getContext(), this, viewportId, Layouts.cellContainer, binder, contentHelper.getContent(), null);
		addView(vp);
		// Adding it to cellViews lets onMeasure and onLayout treat it like an item cell.
		cellViews.add(vp);
	}

	private void addEmptyMessage() {
		TextView textView = new TextView(getContext());
		textView.setId(Ids.emptyMessage);
		JsonContent content = null;
		try {
			String c = this.content;
			// The raw content string is parsed as JSON for text resolution; a parse failure leaves
			// content null and the text is resolved without it.
			if (c != null) {
				content = new JsonContent(c);
			}
		} catch (JSONException e) {
		}
		String emptyMessage = config.optString("emptymessage");
		String text = BindingResolver.resolveTextSource(getContext(), emptyMessage, content);
		textView.setText(text);
		if (emptyMessage != null) {
			// The message text is also tried as a JSON action object; plain text fails to parse
			// and the message stays without a click action.
			try {
				final JSONObject messageAction = new JSONObject(emptyMessage);
				textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							new ActionBuilder().fromJson(getContext(), messageAction, null).setAffinity(originAffinity).execute(getContext());
						}
					});
			} catch (JSONException e) {}
		}
		addView(textView);
		cellViews.add(textView);
		Theme theme = ThemeLoader.getTheme(getContext());
		new ViewStyler(getContext(), theme, textView)
			.setTextStyle(Ids.emptyMessage, "emptyMessage");
	}

	private void bindLongPressAction(final Content item, View listItem) {
		listItem.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ActionBuilder a = new ActionBuilder().fromJson(getContext(), longPressAction, item);
					a.execute(getContext());
					// Returning true consumes the long press, so no click is delivered after it.
					return true;
				}
			});
	}

	private void registerEventListeners() {
		// Register event listeners
		if (config != null && config.has("eventlisteners")) {
			try {
				JSONArray eventListenersConfig = config.getJSONArray("eventlisteners");
				for (int i = 0; i < eventListenersConfig.length(); i++) {
					// Each entry has its own try, so a bad listener is logged and the rest still
					// subscribe.
					try {
						SubscriberBase subscriber = SubscriberBase.create(getContext(), eventListenersConfig.getJSONObject(i), contentHelper.getContent());
						EventBusManager.Companion.subscribe(getContext(), subscriber, subscriber.getTopic());
						eventListeners.add(subscriber);
					} catch (JSONException e) {
						Logger.error(e, "Could not create event listener");
					}
				}
			} catch (JSONException e) {
				Logger.error(e, "Invalid %s configuration", "eventlisteners");
			}
		}
	}

	private void registerItemEventListeners() {
		// Without an item event context, set in createItemEventContext, no item listeners are
		// created.
		if (itemEventContext == null) {
			return;
		}
		if (config != null && config.has("itemeventlisteners")) {
			// One try covers the loop, so an invalid entry stops the subscriptions for the entries
			// after it.
			try {
				JSONArray eventListenersConfig = config.getJSONArray("itemeventlisteners");
				for (int i = 0; i < eventListenersConfig.length(); i++) {
					ListCellSubscriber subscriber = ListCellSubscriber.create(getContext(), eventListenersConfig.getJSONObject(i), contentHelper.getItems(), itemEventContext);
					EventBusManager.Companion.subscribe(getContext(), subscriber, subscriber.getTopic());
					itemEventListeners.add(subscriber);
				}
			} catch (JSONException e) {
				Logger.error(e, "Invalid %s configuration", "eventlisteners");
			}
		}
	}

	protected void rebuildCells() {
		// Header, footer and cell list are reset first so measure and layout never see views from
		// the previous build.
		headerView = null;
		footerView = null;
		cellViews = new ArrayList();

		// The receiver is null after detach or reloadConfig and is recreated here.
		if (cellBinder == null) {
			cellBinder = new CellChangeReceiver(getContext(), this);
			cellBinder.register();
		}
		removeAllViews();
		// With no configuration the view ends up empty after removeAllViews.
		if (config == null) {
			return;
		}

		JSONArray bindings = config.optJSONArray("bindings");
		itemBindings = null;
		if (bindings != null) {
			itemBindings = new Binder(bindings);
		}
		int limit = -1;

		// Old subscriptions are released before new ones are made, so a rebuild does not stack
		// duplicates.
		releaseItemEventListeners();
		releaseEventListeners();
		createItemEventContext();
		registerItemEventListeners();
		registerEventListeners();
		if (config != null) {
			// The detail and badge settings are reread on every rebuild, so the click handlers
			// bound below use the current configuration.
			itemBindingsKey = BindingResolver.parseSource(config.optString("itembindingskey", "itembindings"));
			detailAction = config.optString("detailaction");
			detailParameter = config.optString("detailparameter");
			detailConfig = config.optString("detailconfig");
			detailConfirm = config.optString("detailconfirm");
			detailContent = config.optString("detailcontent");
			detailAffinity = config.optString("detailaffinity");
			detailTitle = config.optString("detailtitle");
			detailTarget = config.optString("detailtarget");
			detailStatistics = config.optString("detailstatistics");
			forwardContent = config.optBoolean("forwardcontent");
			longPressAction = config.optJSONObject("longpressaction");
			itemBadge = config.optJSONObject("itembadge");

			if (config.has("header")) {
				headerView = addSectionView("header");
			}

			if (config.has("footer")) {
				footerView = addSectionView("footer");
			}
			limit = config.optInt("itemlimit", -1);
		}
		// A fixed table caps the item count at its cells. Example: rows 2 and columns 3 turn an
		// itemlimit of -1 or 10 into 6, while an itemlimit of 4 stays 4.
		if (rows > 0 && columns > 0) {
			// If we have both rows and columns, limit the
			// visible items to what's possible to show based
			// on the defined layout
			if ((rows * columns) < limit || limit == -1) {
				limit = rows * columns;
			}
		}

		if (config == null || contentHelper.getItems() == null || contentHelper.getItems().size() <= 0) {
			// With no items an empty message takes precedence over an empty cell; with neither
			// configured the view stays empty.
			if (config != null && config.has("emptymessage")) {
				addEmptyMessage();
			} else if (config != null && config.has("emptycell")) {
				addEmptyCell();
			}
			
		} else {
			bindDataObserver(config, contentHelper.getItems());
			// Caps the limit at the loaded item count; -1, meaning no limit, is then replaced by
			// that count as well.
			if (limit > contentHelper.getItems().size()) {
				limit = contentHelper.getItems().size();
			}
			if (limit == -1) {
				limit = contentHelper.getItems().size();
			}
			JSONObject layoutConf = config.optJSONObject("layout");
			String badgeCell = null;
			// Item cells need a "layout" object; without one nothing is created even when items
			// exist.
			if (layoutConf != null) {
				badgeCell = layoutConf.optString("badgecell", null);
				for (int i = 0; i < limit; i++) {
					Content item = contentHelper.getItems().get(i);
					String viewportId = layoutConf.optString("cell");
					viewportId = BindingResolver.resolveTextSource(getContext(), viewportId, item);
					// Each item's resolved cell id is recorded so cell changes trigger
					// onCellsChanged.
					cellBinder.addCell(viewportId);
					View listItem = ViewRegistry.getInstance().createCellViewAt(getContext(), this, viewportId,
																				Layouts.cellContainer,
																				resolveItemBindings(item),
																				item, null, i);
					if (!TextUtils.isEmpty(detailAction)) {
						bindDetailAction(item, listItem);
					}
					if (longPressAction != null) {
						bindLongPressAction(item, listItem);
					}
					// Badge wrapping happens after the handlers are bound, so the handlers stay on
					// the inner cell view.
					if (itemBadge != null) {
						listItem = wrapInBadge(badgeCell, item, listItem);
					}
					addView(listItem);
					cellViews.add(listItem);
				}
			}
		}
		invalidate();
	}

	@Override
	public void onLoaded() {
		// A finished content load rebuilds all cells from the new items.
		rebuildCells();
	}

	@Override
	public void onCellsChanged() {
		rebuildCells();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores the provider request cleared on detach; without a config there is nothing to
		// request.
		if (config != null) {
			updateConfigRequest();
		}
		registerEventListeners();
		registerItemEventListeners();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Undoes the registrations made by setConfig, updateConfigRequest, rebuildCells and
		// reloadConfig.
		if (resourceWatched) {
			ResourceAccess.unregisterListener(getContext(), instanceId);
		}
		if (configRequest != null) {
			configRequest.unregister();
			configRequest = null;
		}
		configDigest = null;
		if (cellBinder != null) {
			cellBinder.unregister();
			cellBinder = null;
		}
		releaseItemEventListeners();
		releaseEventListeners();
		dataObserver.unregister(getContext());
	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header sits at the top; cells start below it at the header's height plus its margins
		// and the row gap. Example: top padding 10, margins 5 and 5, height 40 and gap 8 place the
		// header from 15 to 55 and the cells from 68.
		int startLeft = getPaddingLeft();
		int startTop = getPaddingTop();
		View header = headerView;
		if (header != null) {
			int left;
			int nextTop;
			LayoutParams headerLp = header.getLayoutParams();
			if (headerLp instanceof MarginLayoutParams) {
				MarginLayoutParams marginLp = (MarginLayoutParams)headerLp;
				left = startLeft + marginLp.leftMargin;
				nextTop = startTop + (marginLp.topMargin + marginLp.bottomMargin);
				startTop += marginLp.topMargin;
			} else {
				left = startLeft;
				nextTop = startTop;
			}
			int right = left + headerView.getMeasuredWidth();
			int bottom = startTop + headerView.getMeasuredHeight();
			nextTop += (headerView.getMeasuredHeight() + horizontalSpacing);
			headerView.layout(left, startTop, right, bottom);
			startTop = nextTop;
		}

		int lowestBottom = startTop;
		// Bounded by both sizes, since cellPositions comes from the last measure and cellViews may
		// have been rebuilt since.
		for (int i = 0, count = (cellViews != null ? cellViews.size() : 0); i < count && i < cellPositions.length; i++) {
			View child = (View)cellViews.get(i);
			Point cellPos = cellPositions[i];
			if (cellPos == null || cellPos.x == -1 || cellPos.y == -1) {
				// Cells without a position did not fit or had no structure; they are set to GONE
				// instead of being laid out.
				child.setVisibility(View.GONE);
				continue;
			}
			int left = startLeft + cellPos.x;
			int top = startTop  + cellPos.y;
			int bottomMargin = 0;
			LayoutParams lp = child.getLayoutParams();
			if (lp instanceof MarginLayoutParams) {
				MarginLayoutParams marginLp = (MarginLayoutParams)lp;
				left += marginLp.leftMargin;
				top += marginLp.topMargin;
				bottomMargin = marginLp.bottomMargin;
			}
			int right = left + child.getMeasuredWidth();
			int bottom = top + child.getMeasuredHeight();
			child.layout(left, top, right, bottom);
			int childBottom = bottom + bottomMargin;
			if (lowestBottom < childBottom) {
				lowestBottom = childBottom;
			}
		}
		if (footerView != null) {
			// The footer follows the lowest cell bottom, margins included, plus one row gap,
			// rather than a fixed row count.
			int footerTop = lowestBottom + horizontalSpacing;
			int footerLeft = startLeft;
			LayoutParams footerLp = footerView.getLayoutParams();
			if (footerLp instanceof MarginLayoutParams) {
				MarginLayoutParams footerMargins = (MarginLayoutParams)footerLp;
				footerLeft += footerMargins.leftMargin;
				footerTop += footerMargins.topMargin;
			}
			int footerRight = footerLeft + footerView.getMeasuredWidth();
			int footerBottom = footerTop + footerView.getMeasuredHeight();
			footerView.layout(footerLeft, footerTop, footerRight, footerBottom);
		}
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (cellViews == null) {
    		setMeasuredDimension(0, 0);
    		return;
    	}
    	int childCount = cellViews.size();
    	int childWidth;
    	int childHeight;
    	boolean perChildWidthSpecified = false;
    	boolean perChildHeightSpecified = false;
    	MeasuredSize containerSize = new MeasuredSize();

    	int widthMeasureMode = MeasureSpec.getMode(widthMeasureSpec);
    	int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
    	int heightMeasureMode = MeasureSpec.getMode(heightMeasureSpec);
    	int heightMeasureSize = MeasureSpec.getSize(heightMeasureSpec);
		Point headerSize = measureSection(widthMeasureSpec, heightMeasureSpec, headerView);
		Point footerSize = measureSection(widthMeasureSpec, heightMeasureSpec, footerView);

    	// A bounded width is split into columns; an unspecified width gives an unlimited size, so
    	// nothing wraps on that axis.
    	if (widthMeasureMode == MeasureSpec.AT_MOST || widthMeasureMode == MeasureSpec.EXACTLY) {
			childWidth = computeColumnWidth(widthMeasureSize);
    	} else {
			childWidth = Integer.MAX_VALUE;
			widthMeasureSize = Integer.MAX_VALUE;
    	}

    	if (heightMeasureMode == MeasureSpec.AT_MOST || heightMeasureMode == MeasureSpec.EXACTLY) {
			childHeight = computeRowHeight(heightMeasureSize, headerSize, footerSize);
    	} else {
			childHeight = heightMeasureSize = Integer.MAX_VALUE;
    	}
    	// Positions are rebuilt on every measure, one per cell view, and read by onLayout.
    	cellPositions = new Point[childCount];
		// The line breaker holds information about the
		// columns/rows breaking

		LineBreaker lineBreaker = new LineBreaker();

		// Both arrays are created before the loop, since placeCell writes into whichever one the
		// rows and columns settings require.
		int[] rowSizes = createRowSizes(lineBreaker);
		int[] columnSizes = createColumnSizes(lineBreaker);
		try {
			for (int i = 0; i < childCount; i++) {
				final View child = (View)cellViews.get(i);

				LayoutParams lp = child.getLayoutParams();

				int horizontalMargin = 0;
				int verticalMargin = 0;
				int childWidthSpec; 
				int childHeightSpec;

				// MATCH_PARENT children get exactly the cell size; other children get the cell
				// size with the parent's measure mode.
				if (lp.width == LayoutParams.MATCH_PARENT) {
					childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
				} else {
					childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, widthMeasureMode);
				}

				if (lp.height == LayoutParams.MATCH_PARENT) {
					childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
				} else {
					childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, heightMeasureMode);
				}

				if (lp instanceof MarginLayoutParams) {
					MarginLayoutParams marginLp = (MarginLayoutParams)lp;
					horizontalMargin = marginLp.leftMargin + marginLp.rightMargin;
					verticalMargin = marginLp.topMargin + marginLp.bottomMargin;

					measureChildWithMargins(child, childWidthSpec, 0, childHeightSpec, 0);
				} else {
					measureChild(child, childWidthSpec, childHeightSpec);
				}

				// Remembers whether any child wants to fill its cell, which decides below whether
				// an AT_MOST size is used in full.
				if (lp.height == LayoutParams.MATCH_PARENT) {
					perChildHeightSpecified = true;
				}
				if (lp.width == LayoutParams.MATCH_PARENT) {
					perChildWidthSpecified = true;
				}

				// Passes the available sizes, not the specs, so the line breaker can wrap against
				// real pixel limits.
				placeCell(child, i, widthMeasureSize, heightMeasureSize, lineBreaker, rowSizes, columnSizes, horizontalMargin, verticalMargin);
			}

			positionCells(childCount, containerSize, lineBreaker, rowSizes, columnSizes);
		} catch (IndexOutOfBoundsException e) {
			Logger.error(e, "This should not happen, error in algorithm or wrong number of views");
		}
		// Header and footer heights already include one row gap each (see measureSection); the
		// content is as wide as the widest of cells, header and footer.
		containerSize.height += headerSize.y + footerSize.y + getPaddingTop() + getPaddingBottom();
		if (headerView != null && containerSize.width < headerSize.x) {
			containerSize.width = headerSize.x;
		}
		if (footerView != null && containerSize.width < footerSize.x) {
			containerSize.width = footerSize.x;
		}
		containerSize.width += getPaddingLeft() + getPaddingRight();
		boolean estimatedWidth = false;
		boolean estimatedHeight = false;
		// The offered width is used in full when it is exact, or when it is an upper bound and
		// some child fills its cell; otherwise the content width is used.
		if ((MeasureSpec.AT_MOST == widthMeasureMode && perChildWidthSpecified) || MeasureSpec.EXACTLY == widthMeasureMode) {
			estimatedWidth = true;
		}
		if ((MeasureSpec.AT_MOST == heightMeasureMode && perChildHeightSpecified) || MeasureSpec.EXACTLY == heightMeasureMode) {
			estimatedHeight = true;
		}
		// When the used size exceeds the content size, the spare pixels are spread across columns
		// and rows.
		adjustOverflowOffsets(childCount,
							  estimatedWidth ? widthMeasureSize : containerSize.width,
							  containerSize.width,
							  estimatedHeight ? heightMeasureSize : containerSize.height,
							  containerSize.height);
		setMeasuredDimension(
							 MeasureSpec.makeMeasureSpec(estimatedWidth ? widthMeasureSize : containerSize.width, widthMeasureMode),
							 MeasureSpec.makeMeasureSpec(estimatedHeight ? heightMeasureSize : containerSize.height, heightMeasureMode));
	}

	public void setConfig(String config) {
		if (config != null) {
			// A "config-" prefix marks a resource key: the view watches the resource and reads it
			// in reloadConfig, deferred with post until the message queue runs.
			if (config.startsWith("config-")) {
				configKey = config;
				ResourceAccess.registerListener(getContext(), this, instanceId);
				ResourceAccess.watchResource(getContext(), instanceId, config);
				resourceWatched = true;
				post(() -> {
					reloadConfig();
				});
			} else {
				try {
					// Inline JSON is parsed at once, but the request and load run later through
					// post; an invalid string is only logged.
					this.config = new JSONObject(config);
					post(() -> {
						applyConfig();
					});
				} catch (JSONException e) {
					Logger.error(e, "Configuration not a valid JSONObject");
				}
			}
		}
		// Ensures config is non-null after the call, falling back to an empty object if nothing
		// valid is set yet; a resource key replaces it when reloadConfig runs.
		if (this.config == null) {
			this.config = new JSONObject();
		}
	}

	public void setOriginAffinity(ScreenMode affinity) {
		// Used as the mode of newly built item binders and as the affinity of detail and
		// empty-message actions.
		this.originAffinity = affinity;
	}

	@Override
	public void onMessagesChanged(String key) {
		Context ctx = getContext();
		if (ctx instanceof AppCompatActivity) {
			AppCompatActivity activity = ((AppCompatActivity)ctx);
			// Ignores messages arriving after the hosting activity was destroyed.
			if (activity.isDestroyed()) {
				return;
			}
		}

		// A key equal to instanceId signals that the watched configuration changed; any other key,
		// including an empty one, reloads only the content.
		if (!TextUtils.isEmpty(key) && key.equals(instanceId)) {
			reloadConfig();
		} else {
			loadContent();
		}
	}

	public void setColumns(int columns) {
		// Stored only; it takes effect on the next measure and rebuild, and 0 means no fixed
		// column count.
		this.columns = columns;
	}

	public void setContent(String content) {
		// Overrides the config's "content" value; it must be set before the config load to take
		// part in it.
		this.content = content;
	}

	protected void setContentHelper(ContentLoader contentHelper) {
		this.contentHelper = contentHelper;
	}

	public void setHorizontalSpacing(int horizontalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
	}

	public void setOrientation(int orientation) {
		// LinearLayout.HORIZONTAL fills across first; any other value fills down first.
		this.orientation = orientation;
	}

	public void setRows(int rows) {
		// Stored only; 0 means no fixed row count, and both counts positive caps the shown items
		// at rows times columns.
		this.rows = rows;
	}

	public void setVerticalspacing(int verticalSpacing) {
		// Despite the name, this is the gap between columns, and it also gates horizontal overflow
		// distribution.
		this.verticalSpacing = verticalSpacing;
	}
}
