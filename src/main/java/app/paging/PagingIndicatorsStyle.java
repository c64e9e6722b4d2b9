/*
 * Layout config for paging views that also reads the "pagingindicators" flag, which defaults to
 * false. After the base layout is applied, it stores the flag on the view under a tag id. Applying
 * it to anything other than a PagingView throws.
 */
package app.paging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.cells.LayoutConfig;
import app.core.TagIds;
import app.core.Theme;

import org.json.JSONObject;

public class PagingIndicatorsStyle extends LayoutConfig {
    private final Boolean pagingIndicators;

    public PagingIndicatorsStyle(Context context, JSONObject json) {
        super(context, json);
        this.pagingIndicators = json.optBoolean("pagingindicators", false);
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);

        if (!(view instanceof PagingView)) {
            throw new RuntimeException("Can not apply " + getClass() + " to " + view.getClass().getSimpleName());
        }

        view.setTag(TagIds.pagingIndicators, pagingIndicators);
    }
}
