package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import app.core.ResourceIds3;
import app.core.ViewAction;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.BindingListAdapter;
import app.content.Content;

/**
	A ContentView in which some additional views are bound, and then a BindingListAdapter is used to bind and display
	the content in a ListView.
*/

@SuppressWarnings({"rawtypes", "unchecked"})
public class PageCard extends FlipCard implements ContentCallback {

	public PageCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onContentBound(Binder binder, List viewActions, Content content) {

		// Bind some views outside "the list adapter".
		for(ViewAction viewAction : (List<ViewAction>) viewActions) {
			// Views are matched by tag, not by id; an action whose view id has no tagged view is
			// skipped.
			View view = findViewWithTag(viewAction.getViewId());
			if(view != null) {
				binder.bindSingle(getContext(), view, viewAction, content);
			}
		}
		
		// The removals below go to listBinder; the binder passed in has already been used for the
		// views above.
		Binder listBinder = new Binder(binder);
		listBinder.setMode(getOriginAffinity());

		// Remove those bindings that we've already bound from the list binder.
		listBinder.removeBinding("frontframe");
		listBinder.removeBinding("frontimage");
		listBinder.removeBinding("fronttitle");
		listBinder.removeBinding("frontsubtitle");
		listBinder.removeBinding("frontaccessoryimage");
		listBinder.removeBinding("rearbackground");
		listBinder.removeBinding("reartitle");
		listBinder.removeBinding("rearaccessoryimage");

		BindingListAdapter adapter = new BindingListAdapter(getContext(), listBinder, content);
		adapter.setBackgroundKey("cardTableBackground");
		adapter.setAltBackgroundKey("cardTableBackgroundAlt");
		adapter.setTextKey("cardTableText");
		// Requires a ListView with the id android.R.id.list in app_pagecard1.
		ListView list = (ListView) findViewById(android.R.id.list);
		// The adapter is also the item click listener, so rows are bound and clicked through the
		// same object.
		list.setAdapter(adapter);
		list.setOnItemClickListener(adapter);

	}
	
	@Override
	protected int getLayout() {
		return ResourceIds3.app_pagecard1;
	}

}
