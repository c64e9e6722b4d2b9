package se.lanteno.taltetro.binder;

import android.view.View;

import org.json.JSONObject;

import app.content.Content;

/**
 * Applies a binding's custom property, the part after the colon in "id:property", to a view.
 */
public interface ViewHandler {
    void handle(View view, String property, JSONObject source, Content content);
}
