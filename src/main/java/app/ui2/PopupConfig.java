package app.ui2;

import android.content.Context;
import android.util.Log;

import java.util.Random;

import org.json.JSONObject;

import app.content.Content;
import app.content.ContentList;
import app.core.ScreenMode;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;

/**
 * Holds the parsed configuration of one popup and its rotation state.
 */
public class PopupConfig {
    private static final String TAG = "p0";

    private Context context;
    private ContentList contents;

    private String action;
    private String parameter;
    private JSONObject layout;

    private String cellLayout;
    private Binder bindings;

    //To keep state
    private int index = 0;
    private Content currentContent = null;

    public PopupConfig(Context context, ContentList contents, JSONObject data, ScreenMode mode) {
        this.context = context;

        //Parse config data.
        this.contents = contents;
        try {
            action = data.optString("action");

            parameter = data.optString("parameter");

            // "itembindings", "layout" and "layout.cell" are required; any failure switches to
            // "popup-orderedcontent", and bindings or layout may then stay null.
            bindings = new Binder(data.getJSONArray("itembindings"));
            bindings.setMode(mode);

            // The layout is read as a string value and parsed into its own object.
            String layoutText = data.getString("layout");
            layout = new JSONObject(layoutText);

            cellLayout = layout.getString("cell");
        }
        catch (Exception ex) {
            Log.e(TAG, "Unable to load configuration " + data, ex);
            cellLayout = "popup-orderedcontent";
        }
    }

    public String getAction() {
        // The value is empty when the config has no "action" key.
        return action;
    }

    public Binder getBindings() {
        return bindings;
    }

    protected String getCellLayout() {
        return cellLayout;
    }

    /**
     * This uses currentContent, which stays null until nextContent has returned an item.
     */
    public boolean show(Context context) {
        //Create an action builder.
        //Use the parameter to compute the target content
        return new Action.ActionBuilder()
                .setAction(context, action, currentContent)
                .setParameter(context, parameter, currentContent)
                .setSelectionContent(currentContent)
                .execute(context);
    }

    /**
     * Returns null only when there is no content; otherwise it also updates currentContent for
     * show.
     */
    protected Content nextContent() {
        Content result = null;

        if (contents != null && contents.size() != 0) {
            //Cells ending in randomcontent pick a random item.
            // A random pick can repeat the item that was just shown.
            if (cellLayout.endsWith("randomcontent")) {
                index = new Random().nextInt(contents.size());
                currentContent = contents.get(index);
            }
            else {
                currentContent = contents.get(index % contents.size());
                //Advance to the next item, wrapping around
                index = (index + 1) % contents.size();
            }

            result = currentContent;
        }

        return result;
    }

    public int getContentCount() {
        int result = 0;
        if (contents != null) {
            result = contents.size();
        }
        return result;
    }
}
