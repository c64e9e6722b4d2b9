/*
 * RecyclerView adapter that turns a JSON array of field items into FormField views.
 * getItemViewType maps each item's "type" through FieldRegistry and stores the type name per
 * view-type int in viewTypes, which onCreateViewHolder then reads to create the view. Binding
 * initializes the field from its item and the shared Content, binds the theme and registers the
 * field with the FormHost at its adapter position. Recycling detaches the field's state.
 */
package app.form;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import app.core.Theme;
import se.lanteno.taltetro.view.form.FieldRegistry;
import app.content.Content;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormAdapter extends RecyclerView.Adapter<FormAdapter.FormViewHolder> {

	private Context context;
	private Theme theme;
	private JSONArray items;
	private Content dataContext;
	/**
	 * Maps view-type int to type name. getItemViewType fills it, and RecyclerView calls that
	 * before creating a holder for the type, so onCreateViewHolder can look the name up.
	 */
	private HashMap viewTypes = new HashMap();
	private FormHost host;

	/**
	 * Wraps a FormField. The field itself must be a View, since it is cast to become the item
	 * view.
	 */
	public static class FormViewHolder extends RecyclerView.ViewHolder {
		private FormField field;
		public FormViewHolder(FormField field) {
			super((View) field);
			this.field = field;
		}
		
		static FormField getField(FormViewHolder holder) {
			return holder.field;
		}
	}
	
	public FormAdapter(Context context, FormHost host, Theme theme, JSONArray items, Content dataContext) {
		this.context = context;
		this.theme = theme;
		this.items = items;
		this.dataContext = dataContext;
		this.host = host;
	}
	
	private String typeAt(int pos) {
		JSONObject json = items.optJSONObject(pos);
		return json.optString("type");
	}

	@Override
	public void onViewRecycled(FormViewHolder holder) {
		recycleHolder(holder);
	}
	
	/**
	 * Visibility is set in both branches because views are reused across positions, and a hidden
	 * item is GONE so it takes no space. The order per bind is initialize, bind listener, then
	 * register with the host under this position. A non-object item is logged and leaves the
	 * holder as it was.
	 */
	public void bindHolder(FormViewHolder holder, int pos) {
		try {
			JSONObject item;
			item = items.getJSONObject(pos);
			String key = item.optString("key", null);
			if (key != null)
				holder.itemView.setTag(key);
			boolean hidden = item.optBoolean("hidden", false);
			if (hidden) {
				holder.itemView.setVisibility(View.GONE);
			} else {
				holder.itemView.setVisibility(View.VISIBLE);
			}

			FormViewHolder.getField(holder).initialize(host, item, dataContext);
			FormViewHolder.getField(holder).bindListener(this.theme);
			host.registerField(pos, FormViewHolder.getField(holder));
			
		} catch (JSONException e) {
			Log.e(FormAdapter.class.getSimpleName(), "Could not read item");
		}
	}
	
	@Override
	public int getItemCount() {
		return items.length();
	}
	
    @Override
    public FormViewHolder onCreateViewHolder(ViewGroup parent, int viewType) 
    {
    	LayoutInflater inflater = LayoutInflater.from(context);
    	// The created view must implement FormField, or the cast below throws.
    	View view = FieldRegistry.getInstance().createView((String) viewTypes.get(Integer.valueOf(viewType)), parent, inflater);
    	return new FormViewHolder((FormField) view);
    }
 
    @Override
    public void onBindViewHolder(FormViewHolder holder, int position) 
    {
    	bindHolder(holder, position);
    } 
    
    /**
     * Drops the field's state so a reused view keeps none from its previous item.
     */
    public void recycleHolder(FormViewHolder holder) {
    	super.onViewRecycled(holder);
    	FormViewHolder.getField(holder).setFieldState(null);
    }
    
	@Override
	public int getItemViewType(int pos) {
		String type = typeAt(pos);
		int viewType = FieldRegistry.getInstance().getViewType(type);
		viewTypes.put(Integer.valueOf(viewType), type);
		return viewType;
	}
	
}
