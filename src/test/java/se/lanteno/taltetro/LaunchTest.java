/*
 * Two Robolectric tests start the app through StartApp.run from the launcher intent and check
 * which activity it ends on. The first reads the action string from the bundled asset root.json,
 * asks ViewRegistry which fragment that action makes, and expects the page of TaltetroActivity to
 * have that class and a list whose first row is titled About. The second puts the bundled items in
 * place, overwrites the cached root.json with truncated JSON, and expects ForceSyncActivity.
 */
package se.lanteno.taltetro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.AssetBootstrap;
import app.storage.LocalCacheFactory;

/**
 * The start: the launcher intent ends on TaltetroActivity showing the view root.json names, and a
 * root.json that can't be read as an action ends on ForceSyncActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTheRootViewOfRootJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This reads the asset copy of root.json, not the cached item, so the expected view
        // follows whatever action the packaged data names.
        JSONObject root = new JSONObject(readAsset(app, "taltetro/data/root.json"));

        Activity screen = StartApp.run(null);

        assertEquals(TaltetroActivity.class, screen.getClass());
        Fragment page = ((TaltetroActivity) screen).getFragment();
        // Only the action name is taken from root.json; the fragment class ViewRegistry makes for
        // it is what the started page must match, so the test holds if the root view is changed in
        // the data.
        Action rootView = new Action.ActionBuilder().setAction(root.getString("action")).build(app);
        assertEquals(ViewRegistry.getInstance().createFragment(rootView).getClass(), page.getClass());
        ListView list = (ListView) findList(page.getView());
        // The count of three rows and the first title depend on the bundled data that root.json
        // leads to.
        assertEquals(3, list.getCount());
        assertEquals("About", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void brokenRootJsonOpensForceSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bundled items are in place and up to date, except root.json.
        AssetBootstrap.bootstrap(app, false);
        // The cut-off text has a key but no value, so it can't be parsed as a JSON object.
        LocalCacheFactory.getCache(app).write(app, "root.json",
                new ByteArrayInputStream("{\"action\": ".getBytes(StandardCharsets.UTF_8)));

        Activity screen = StartApp.run(null);

        assertEquals(ForceSyncActivity.class, screen.getClass());
    }

    /**
     * Depth-first, in child order; it returns the first ListView it meets, the view itself
     * included, or null when there is none.
     */
    private static View findList(View view) {
        if (view instanceof ListView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String readAsset(Application app, String name) throws Exception {
        try (InputStream in = app.getAssets().open(name); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next returns the whole
            // stream as one token; an empty asset would make next throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
