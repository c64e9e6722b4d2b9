/*
 * Builds a page made of several child pages stacked in one container, one per JSON action in the
 * page config's "stack" array. Each child is added to the child FragmentManager under a tag, and
 * transactionTags keeps one tag per stack entry, by index. The tags are saved with the instance
 * state, so a recreated fragment finds its restored children and does not add them again. A
 * message change removes all children, reloads the config and adds them again. Changes to the top
 * inset are passed to every child that is an IndexListener.
 */
package app.ui2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.UUID;

import app.core.FragmentFactory;
import app.core.ResourceAccess;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ViewRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StackFragment extends PageFragment {
	private static final String TAG = "b1";
	/**
	 * Null until loadConfig succeeds. When it is null, addStackViews adds nothing.
	 */
	private JSONArray stackConfig = null;						// list of pages to include
	/**
	 * Entry i holds the tag of the child for stack entry i, or a placeholder when that entry could
	 * not be built.
	 */
	private ArrayList transactionTags = new ArrayList();	// fragment tags of the stacked pages
	
	/**
	 *  Add the new stack views
	 */	
	private void addStackViews(boolean immediate) {
		if(stackConfig == null) {
			return;
		}
		
		for(int i = 0; i < stackConfig.length(); i++) {
			try {
				// A saved tag whose child is still registered means the FragmentManager restored
				// it, so nothing is added for that entry.
				final String tag = transactionTags.size() > i ? (String)transactionTags.get(i) : null; 
				final Fragment page = (tag != null ? getChildFragmentManager().findFragmentByTag(tag) : null);
				if(page == null) {
					String tran = tag != null ? tag : UUID.randomUUID().toString();
					final Action.ActionBuilder viewBuilder = new Action.ActionBuilder();
					viewBuilder.fromJson(getActivity(), stackConfig.getJSONObject(i), getContentObject(), false);
					// Each child is built as a contained page within this stack rather than a page
					// of its own.
					viewBuilder.setAffinityMode(ScreenMode.CONTAINED);
					Action action = viewBuilder.build(getActivity());
					// addFragment appends the tag when the fragment is created. For example, a
					// fresh stack entry 0 leaves one tag, so the check below adds nothing.
					addFragment(action, tran, immediate);
				}
			} catch(JSONException e) {
				Log.e(TAG, "Unable to add view " + stackConfig.opt(i), e);
			}
			// Keep one tag per entry so later entries stay matched to their own index.
			if(transactionTags.size() <= i) {
				transactionTags.add(UUID.randomUUID().toString());
			}
		}
	}
	
	/**
	 * Add a new view to the stack
	 */
	private void addFragment(Action action, String tag, boolean immediate) {
		Fragment frag = ViewRegistry.getInstance().createFragment(action);
		if(frag != null) {
			// Children are marked this way only when this stack is itself contained.
			if(getPageAction().getAffinity() == ScreenMode.CONTAINED && frag instanceof PageFragment) {
				((PageFragment)frag).markViewModelUnsafe();
			}

			transactionTags.add(tag);
			final FragmentTransaction frgTransaction = getChildFragmentManager().beginTransaction().add(ResourceIds2.stackContainer, frag, tag);
			// commitNow adds the children synchronously while the view is created. Later rebuilds
			// use the queued commit.
			if(immediate) {
				frgTransaction.commitNow();
			} else {
				frgTransaction.commit();
			}
			// A new child gets the current inset at once, because onTopInsetChanged only reaches
			// children that already exist.
			if(frag instanceof IndexListener) {
				((IndexListener)frag).onIndexChanged(getTopInset());
			}
        }
	}

	/**
	 *  Load the configuration
	 */	
	private void loadConfig() {
		ResourceAccess ra = new ResourceAccess(getActivity(), pageId);
		try {
			final JSONObject json = getPageAction().getConfigurationJson(ra);
			// Any failure, such as a missing "stack" key, is logged, and stackConfig keeps its
			// earlier value.
			stackConfig = json.getJSONArray("stack");
		} catch(Exception e) {
			Log.e(TAG, "Failed to load configuration", e);
		}
	}

	/**
	 *  Remove all fragments
	 */
	private void removeFragments() {
		final FragmentManager fm = getChildFragmentManager();
		for(String tag : ((ArrayList<String>)transactionTags)) {
			Fragment frg = fm.findFragmentByTag(tag);
			if(frg != null) {
				FragmentTransaction pt = fm.beginTransaction();
				pt.remove(frg);
				pt.commit();
			}
		}
		// Clearing the tags makes the next addStackViews create new tags instead of looking up
		// removed fragments.
		transactionTags.clear();
	}

	
	@Override
	protected void onTopInsetChanged() {
		for(String tag : ((ArrayList<String>)transactionTags)) {
			Fragment frg = getChildFragmentManager().findFragmentByTag(tag);
			if(frg instanceof IndexListener) {
				((IndexListener)frg).onIndexChanged(getTopInset());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList tags = null;
		if(savedInstanceState != null) {
			// Restored tags let addStackViews match the children that were restored with this
			// fragment.
			tags = (ArrayList)savedInstanceState.getSerializable("transactionTags");
		}
		if(tags != null) {
			transactionTags = tags;
		}
		loadConfig();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		final ViewGroup scroller = (ViewGroup)v.findViewById(ResourceIds2.pageContent);
		inflater.inflate(ResourceIds3.stackPage, scroller, true);
		addStackViews(true);
		return setupContainer(v);
	}

	@Override
	public void onMessagesChanged(String message) {
		removeFragments();
		loadConfig();
		// The removals were committed first, so their queued transactions run before these adds.
		addStackViews(false);
	}

	/**
	 * Save fragment tags
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable("transactionTags", transactionTags);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Create stack page fragment
	 */
	static public class StackFragmentFactory implements FragmentFactory {
		@Override
		public ScreenMode getRouter() {
			// The stack page routes to the master pane, while the calendar routes to detail.
			return ScreenMode.MASTER;
		}

		@Override
		public StackFragment createFragment(Action action) {
			return (StackFragment) PageFragment.attachAction(new StackFragment(), action);
		}
	}
}
