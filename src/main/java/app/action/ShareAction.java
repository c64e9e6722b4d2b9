/*
 * Opens the system share chooser for plain text described by a JSON parameter with content and an
 * optional title. Only the text type is handled, so any other type, a null or non-JSON parameter,
 * or missing content returns false.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.SetUtils;
import se.lanteno.taltetro.Action;

public class ShareAction extends AbstractActionHandler {
	private static final String TAG = "o0";
	private static final Set ACTIONS = SetUtils.setOf("share");
	
	@Override
	public Set getHandledActions() {
		return ACTIONS;
	}

    @Override
	protected boolean perform(Context context, Action action) {
	    boolean status = false;
	    
	    try {
	        Intent intent = new Intent();
	        intent.setAction(Intent.ACTION_SEND);
	        JSONObject dataObject = action.getParameterJson();
	        if (dataObject == null) {
	            return status;
	        }
	        // The type defaults to text, so {"content":"hi"} is shared as plain text.
	        String dataType = dataObject.optString("type", "text");
	        if ("text".equals(dataType)) {
    	        String content = dataObject.getString("content");
    	        String subject = dataObject.optString("title", null);
	            intent.setType("text/plain");
	            intent.putExtra(Intent.EXTRA_TEXT, content);
	            if (subject != null) {
	                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	            } else {
	                // Without a title, the chooser heading reuses the content itself and no
	                // subject extra is set.
	                subject = content;
	            }
                context.startActivity(Intent.createChooser(intent, subject));
	            status = true;
	        }
	    } catch (JSONException x) {
	        Log.e(TAG, "Failed to read share data", x);
	    }
	    
	    return status;
	}
}
