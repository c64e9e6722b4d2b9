package se.lanteno.taltetro.switcher.content;

import android.content.Context;
import android.net.Uri;

import appstore.AppStoreContentSource;
import appstore.AppStoreRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.MessagesListener;

import app.content.Content;
import app.content.ConfigRequest;
import app.content.ContentList;
import app.content.JsonObjectBuilder;

public class AppStoreContentProvider implements ConfigRequest, AppStoreContentSource {

    private final Context context;
    /**
     * Set by `register`, cleared by `unregister`, and read by `onStop`.
     */
    private MessagesListener listener;

    public AppStoreContentProvider(Context context) {
        this.context = context;
    }

    /**
     * Helper method to create new app store entries
     *
     * @param appName Name of the app
     *
     * @return the entry
     */
    private Content createEntry(String appName) {
        // Each entry carries a single key, `app_name`.
        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("app_name", appName);
        return new JsonObjectBuilder(entry);
    }

    /**
     * Notifies the registered listener, if any, with an empty message.
     */
    @Override
    public void onStop() {
        // The field is read once, so an unregister() in between cannot null it after the check.
        MessagesListener listener = this.listener;
        if (listener != null) {
            listener.onMessagesChanged("");
        }
    }

    /**
     * Not supported.
     */
    @Override
    public Uri getUri(String request) {
        throw new UnsupportedOperationException("getUri(String) not supported.");
    }

    /**
     * Registers the content source
     */
    @Override
    public void register(MessagesListener listener) {
        // The provider joins the registry before the listener field is assigned.
        AppStoreRegistry.register(this);
        this.listener = listener;
    }

    /**
     * Returns a collection of applications
     */
    @Override
    public Object getContent(String dataUri) {
        Uri request = Uri.parse(dataUri);
        // Any other scheme or host returns null.
        if ("appstore".equals(request.getScheme()) && "events".equals(request.getHost())) {
            Set<String> applications = AppStoreRegistry.getAppNames(context);
            List<String> desired = request.getQueryParameters("app");
            List<String> matchingApps = new ArrayList<String>();

            for (String application : applications) {

                // With no filter every registered app matches; otherwise only names that are both
                // registered and requested are kept, so requested names that are not registered
                // are dropped.
                if (desired.size() == 0 || desired.contains(application)) {
                    matchingApps.add(application);
                } else {
                    continue;
                }
            }

            // With exactly one requested name, the result is a single entry or null. For example,
            // `?app=mail` gives the mail entry if mail is registered, and null if not. Zero names
            // or two or more names give a `ContentList`, which can be empty.
            if (desired.size() == 1) {
                if (matchingApps.size() == 1) {
                    return createEntry(matchingApps.get(0));
                } else {
                    return null;
                }
            }

            List<Content> apps = new ArrayList<Content>();
            for (String application : matchingApps) {
                apps.add(createEntry(application));
            }
            return new ContentList(apps);
        }
        return null;
    }

    /**
     * Tells whether the URI asks for any of the registered applications.
     */
    @Override
    public boolean exists(String uri) {
        Uri request = Uri.parse(uri);
        if ("appstore".equals(request.getScheme()) && "events".equals(request.getHost())) {
            Set<String> applications = AppStoreRegistry.getAppNames(context);
            // With no registered apps the answer is false even without a filter; with at least one
            // app, no filter gives true, and a filter gives true if any requested name is
            // registered.
            if (applications.size() > 0) {
                List<String> desired = request.getQueryParameters("app");
                if (desired.size() > 0) {
                    for (String application : applications) {
                        if (desired.contains(application)) {
                            return true;
                        }
                    }
                    return false;

                }
                return true;
            }
        }
        return false;
    }

    /**
     * Clean up
     */
    @Override
    public void unregister() {
        AppStoreRegistry.unregister(this);
        listener = null;
    }
}
