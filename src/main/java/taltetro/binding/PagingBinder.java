package taltetro.binding;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.content.Content;
import app.core.TagIds;
import app.core.ViewAction;
import app.paging.AutoScroller;
import app.paging.CellPagerAdapter;
import app.paging.PageIndexUpdater;
import app.paging.PagingView;
import se.lanteno.taltetro.Binder;

/**
 * Fills a paging view with the cells of the source's "config" (an object or a string) over the
 * resolved content. Pages turn automatically, and the page indicator shows when the view is
 * tagged for it. Returns the content.
 */
public class PagingBinder implements ViewBinder {

    @Override
    public String bind(Context context, Binder binder, View view, ViewAction binding, Content content) {
        if (!(view instanceof PagingView)) {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }
        JSONObject source = binding.getSource();
        // A null source leaves the view untouched.
        if (source == null) {
            return null;
        }
        PagingView pagingView = (PagingView) view;
        JSONObject config = source.optJSONObject("config");
        String configText = config != null ? config.toString() : source.optString("config");
        String value = BindingResolver.resolveText(context, source, content);

        CellPagerAdapter adapter = new CellPagerAdapter(context, configText, value);
        adapter.addListener(new PageIndexUpdater(pagingView));
        adapter.addListener(new AutoScroller(pagingView));
        pagingView.setAdapter(adapter);
        // The indicator reads the adapter, so it is set up after setAdapter.
        if (Boolean.TRUE.equals(view.getTag(TagIds.pagingIndicators))) {
            pagingView.setupIndicator(context);
        }
        return value;
    }
}
