/*
 * Detail-screen fragment that shows how many items its page list holds, in a themed container.
 * onCreateView inflates the layout, keeps the container and count label, adds a click listener
 * that runs the page configuration's "action", then styles the views and fills in the count. These
 * steps must run in that order, because setupStyles and updateCount use the fields it assigns.
 * onMessagesChanged repeats updateCount, which recounts the items and rebinds the configured
 * "bindings" against the page content.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ViewStyler;
import app.core.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;
import app.content.ContentList;

public class ItemCountFragment extends BaseFragment {
	private static final String TAG = "g";
	
	private int itemCount;
	private TextView countLabel;
	private LinearLayout container;
	
	/**
	 * Styles the count and label text views by theme key, then sets the container background from
	 * the page's background key.
	 */
	private void setupStyles() {
		Theme loader = getImageLoader();
		ViewStyler styler = new ViewStyler(getContext(), loader, container);
		
		styler.setTextStyle(ResourceIds2.countItems, "countItems");
		styler.setTextStyle(ResourceIds2.countLabel, "countLabel");
		
		Drawable background= loader.getBackground(getContext(), getBackgroundKey());
		ViewUtils.setBackgroundDrawable(container, background);
	}

	private void updateCount() {
		ContentList items = getItems();
		// A missing list counts as 0.
		itemCount = items != null?items.size():0;
		// The count is turned into a String because TextView.setText(int) would read a bare int as
		// a resource id.
		countLabel.setText("" + itemCount);
		try {
			JSONObject config = getPageConfig();
			if (config != null) {
				// A new Binder is built on every update. If "bindings" is missing, getJSONArray
				// throws and only the binding step is skipped; the count is already shown.
				Binder binder = new Binder(config.getJSONArray("bindings"));
				binder.setMode(getPageType());
				binder.bind(getContext(), container, getContentObject());
			} else {
				// Nothing specified
				container.setOnClickListener(null);
			}
		} catch (JSONException e) {
			Log.e(TAG, "Could not load bindings", e);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup content= (ViewGroup)view.findViewById(ResourceIds2.appContent);
		View layout= inflater.inflate(ResourceIds3.items_count_layout, content, true);
		
		this.container  = (LinearLayout)layout.findViewById(ResourceIds2.activitycontainer);
		this.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The configuration is read at tap time, so the action always comes from the
				// current page config.
				JSONObject config = getPageConfig();
				if (config != null) {
					JSONObject action = config.optJSONObject("action");
					new Action.ActionBuilder().fromJson(getContext(), action, getContentObject()).execute(getContext());
				}
			}
		});
		countLabel = (TextView) layout.findViewById(ResourceIds2.countItems);

		setupStyles();
		updateCount();
		
		return setupContainer(view);
		
	}
	
	@Override
	public void onMessagesChanged(String newValue) {
		super.onMessagesChanged(newValue);
		// The item list may have changed, so the count and bindings are refreshed.
		updateCount();
	}
	/**
	 * Builds the fragment for the DETAIL screen mode with the given action attached.
	 */
	public static class Factory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public ItemCountFragment createFragment(Action action) {
            return (ItemCountFragment) BaseFragment.attachAction(new ItemCountFragment(), action);
        }
    }

}
