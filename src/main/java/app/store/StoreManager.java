/*
 * Process-wide registry that maps a store name to its DocumentStoreProvider. The class name comes
 * from AppConfig. The provider is created reflectively, initialized with the application context,
 * and cached by class name, so names that share a class share one instance. An empty class name or
 * any failure falls back to one shared default store.
 */
package app.store;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.core.AppConfig;
import se.lanteno.taltetro.store.DefaultDocumentStore;

public class StoreManager {

    private final static String TAG = "f";

    private static StoreManager instance;

    /**
     * The first caller's context creates the single instance; later callers' contexts are ignored.
     */
    public static synchronized StoreManager getInstance(Context context) {
        if(instance == null) {
            instance = new StoreManager(context);
        }

        return instance;
    }

    private final Context context;
    private final AppConfig settings;
    private final Map stores = new HashMap();
    private final DefaultDocumentStore defaultStore;

    public StoreManager(Context context) {
        this.context = context.getApplicationContext();
        this.settings = AppConfig.loadFromAssets(context.getApplicationContext());
        this.defaultStore = new DefaultDocumentStore(context.getApplicationContext());
    }

    public DocumentStoreProvider getStore(String storeName) {
        try {
            String className = settings.getDocumentStore(storeName);

            if(!TextUtils.isEmpty(className)) {
                if(stores.containsKey(className))
                    return (DocumentStoreProvider) stores.get(className);

                Class classDef = Class.forName(className);
                Object provider = classDef.newInstance();
                // A class that is not a DocumentStoreProvider is not cached, so every call creates
                // it again and then returns the default store.
                if(provider instanceof DocumentStoreProvider) {
                    ((DocumentStoreProvider) provider).init(context);
                    stores.put(className, (DocumentStoreProvider) provider);
                    return (DocumentStoreProvider) provider;
                }
            }
        } catch (Exception err) {
            Log.e(TAG, "Could not create document store for: " + storeName, err);
        }

        return defaultStore;
    }

}
