/*
 * Contract for a pluggable field type: createField builds the FieldState for one JSON item,
 * createView inflates its view, and getFieldTypes lists the type names it handles.
 */
package app.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Set;

import org.json.JSONObject;

import app.content.Content;

public interface FieldFactory {
	
	public FieldState createField(Context activity, JSONObject data, Content dataContent, 
			FormCallbacks callbacks);
	
	public View createView(ViewGroup parent, LayoutInflater inflater);
	
	public Set getFieldTypes();

}
