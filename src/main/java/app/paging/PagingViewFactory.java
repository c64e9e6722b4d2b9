/*
 * Builds a PagingView whose size and indicator flag come from a PagingIndicatorsStyle made from
 * the style JSON, and applies that config with the current theme before returning the view.
 * Adapter, indicator and scrolling are not set up in this factory.
 */
package app.paging;

import app.cells.CellManager;
import app.cells.LayoutConfig;
import app.cells.ViewFactory;
import app.core.ThemeLoader;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class PagingViewFactory implements ViewFactory {
    @Override
    public View create(CellManager cellManager, Context context, JSONObject style, ViewGroup parent, ViewGroup.LayoutParams params, int mode) {
        LayoutConfig config = new PagingIndicatorsStyle(context, style);
        PagingView pagingView = new PagingView(context){
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // After a normal measure pass, the config may return new measure specs. If it
                // does, the view is measured again with them; otherwise the first result stands.
                Pair<Integer, Integer> newSize = config.measure(this, widthMeasureSpec, heightMeasureSpec);
                if (newSize != null) {
                    super.onMeasure(newSize.first, newSize.second);
                }
            }
        };

        config.apply(pagingView, params, ThemeLoader.getTheme(context));

        return pagingView;
    }
}
