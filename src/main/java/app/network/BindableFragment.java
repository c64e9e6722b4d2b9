/*
 * Builds a page fragment around a subclass-supplied layout, driven by the page's JSON config.
 * onCreate fetches the page action's merged content as the store and builds two Binder instances
 * from the "bindings" and "itembindings" arrays, both set to the page type's mode.
 * onMessagesChanged rebuilds the binders. onCreateView appends the item layout to the page content
 * container and lets the subclass set it up.
 */
package app.network;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.content.Content;
import app.core.ResourceIds;
import app.ui2.PageFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import se.lanteno.taltetro.Binder;

public abstract class BindableFragment extends PageFragment {

	private Binder bindings;
	private Binder itemBindings;
	private Content store;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		store = getPageAction().getMergedContent(getContext());
		initBindings();
	}
	
	private void initBindings() {
		JSONObject pageConfig = getPageConfig();
		// Without a page config, both binders get an empty array.
		JSONArray config = pageConfig != null ? pageConfig.optJSONArray("bindings") : new JSONArray();
		bindings = new Binder(config);
		bindings.setMode(getPageType());
		config = pageConfig != null ? pageConfig.optJSONArray("itembindings") : new JSONArray();
		itemBindings = new Binder(config);
		itemBindings.setMode(getPageType());
	}

	protected abstract int getLayoutResId();

	protected abstract void setUpItemView(View item, Bundle savedInstanceState);

	protected String getBackend() {
		JSONObject pageConfig = getPageConfig();
		// Falls back to "default" when there is no page config or it has no backend value.
		if (pageConfig != null && null != pageConfig.optString("backend", null)) {
			return pageConfig.optString("backend");
		}
		return "default";
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup root = (ViewGroup) view.findViewById(ResourceIds.pageContentContainer);
		// Inflated with attachToRoot false, then added explicitly as the container's last child.
		View item = inflater.inflate(getLayoutResId(), root, false);
		root.addView(item, root.getChildCount());
		setUpItemView(item, savedInstanceState);
		return setupContainer(view);
	}

	protected Content getStore() {
		return store;
	}
	
	@Override
	protected String getItemContentKey() {
		JSONObject pageConfig = getPageConfig();
		// "items" is used both when there is no page config and when the key is absent.
		return pageConfig == null ? "items" : pageConfig.optString("itemcontentkey", "items");
	}

	@Override
	public void onMessagesChanged(String type) {
		super.onMessagesChanged(type);
		initBindings();
	}
}
