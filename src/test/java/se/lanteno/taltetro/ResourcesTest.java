/*
 * Two Robolectric checks that report every failure at once instead of stopping at the first. One
 * inflates each layout the app's own resource folder holds inside the activity StartApp.run ends
 * on, reading the root tag first to pick how to inflate it. The other reads the manifest through
 * the package manager, gathers the application class, every component name and each App Startup
 * initializer named in component meta-data, and loads each by name.
 */
package se.lanteno.taltetro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout of the app inflates in its started activity, and every component the manifest
 * names is a class of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = StartApp.run(null);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            // The path is relative to the working directory, so a layout counts as the app's own
            // only when its file is found under src/main/res/layout from there; other R.layout
            // fields are skipped.
            if (!new File("src/main/res/layout", field.getName() + ".xml").exists()) {
                continue; // a library's layout
            }
            try {
                XmlResourceParser parser = activity.getResources().getLayout(field.getInt(null));
                // Advances past the prolog to the root element, whose name tells a merge layout
                // from the others.
                while (parser.next() != XmlPullParser.START_TAG) {
                }
                // a <merge> layout only inflates into the parent it is meant for
                inflater.inflate(field.getInt(null), new FrameLayout(activity), "merge".equals(parser.getName()));
            } catch (Throwable e) {
                // Inflation wraps its errors, often more than once, so the innermost cause carries
                // the readable reason.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(field.getName() + ": " + cause);
            }
        }
        // The message joins every failed layout, one per line, with its cause.
        assertEquals(String.join("\n", failed), 0, failed.size());
    }

    @Test
    public void manifestNamesOnlyExistingClasses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The flags fill in the four component arrays and their meta-data bundles; without them
        // those fields stay empty.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        List<String> names = new ArrayList<>();
        names.add(info.applicationInfo.className);
        for (ComponentInfo[] components : new ComponentInfo[][]{info.activities, info.services, info.receivers, info.providers}) {
            // An array is null when the manifest declares no component of that kind.
            for (int i = 0; components != null && i < components.length; i++) {
                names.add(components[i].name);
                Bundle meta = components[i].metaData;
                // App Startup lists each initializer as a meta-data key holding the class name,
                // with the value androidx.startup.
                for (String key : meta != null ? meta.keySet() : new ArrayList<String>()) {
                    if ("androidx.startup".equals(meta.get(key))) {
                        names.add(key);
                    }
                }
            }
        }
        List<String> missing = new ArrayList<>();
        for (String name : names) {
            try {
                // Class.forName also initializes the class, so a failing static initializer throws
                // an error that is not caught here and fails the test outright instead of adding
                // to missing.
                Class.forName(name);
            } catch (ClassNotFoundException e) {
                missing.add(name);
            }
        }
        assertEquals(missing.toString(), 0, missing.size());
    }
}
