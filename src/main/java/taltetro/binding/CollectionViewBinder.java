package taltetro.binding;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.content.Content;
import app.core.ViewAction;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.cell.dynamic.collection.CollectionAdapter;
import se.lanteno.taltetro.cell.dynamic.collection.CollectionRecyclerView;

public class CollectionViewBinder implements ViewBinder, ListBinder {

    private String bindCollectionAdapter(CollectionRecyclerView viewStrip, ViewAction binding, Content input, boolean paged) {
        // A null source leaves the view untouched. This method always returns null.
        JSONObject source = binding.getSource();
        if(source != null) {
            Object data = null;
            // Data is resolved only when the source has a "type"; otherwise the adapter gets null
            // data.
            if(source.has("type")) {
                data = BindingResolver.resolveObject(viewStrip.getContext(), source, input);
            }
            if(viewStrip.getAdapter() == null) {
                // "config" is either an object resolved to text or a plain string naming the cell
                // view.
                JSONObject configObj = source.optJSONObject("config");
                String nameOfView = configObj == null ? source.optString("config") : BindingResolver.resolveText(viewStrip.getContext(), configObj, input);
                viewStrip.setAdapter(new CollectionAdapter(viewStrip.getContext(), nameOfView, data, viewStrip.getTag(), paged));
            } else {
                JSONObject configObj = source.optJSONObject("config");
                String nameOfView = configObj == null ? source.optString("config") : BindingResolver.resolveText(viewStrip.getContext(), configObj, input);
                CollectionAdapter cAdapter = ((CollectionAdapter)viewStrip.getAdapter());
                // A different view name needs a new adapter. With the same name, the existing
                // adapter is kept and only its data is replaced.
                if(cAdapter.differsFrom(nameOfView)) {
                    viewStrip.setAdapter(new CollectionAdapter(viewStrip.getContext(), nameOfView, data, viewStrip.getTag(), paged));
                } else {
                    cAdapter.updateData(data);
                }
            }
        }
        return null;
    }

    @Override
    public String bindPaged(Context context, Binder binder, View view, ViewAction binding, Content input) {
        if (view instanceof CollectionRecyclerView) {
            CollectionRecyclerView viewStrip = (CollectionRecyclerView) view;
            // Same as bind, except the adapter is created in paged mode.
            return bindCollectionAdapter(viewStrip, binding, input, true);
        } else {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }
    }

    @Override public String bind(Context context, Binder binder, View view, ViewAction binding, Content input) {
        if(view instanceof CollectionRecyclerView) {
            CollectionRecyclerView viewStrip = (CollectionRecyclerView)view;
            return bindCollectionAdapter(viewStrip, binding, input, false);
        } else {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }
    }

}
