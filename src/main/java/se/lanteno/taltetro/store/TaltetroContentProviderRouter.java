package se.lanteno.taltetro.store;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.store.ConfigParseException;
import app.store.DocumentStoreProvider;
import app.store.StoreConfig;
import app.store.StoreConfigList;
import app.store.StoreManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.core.MessagesListener;
import app.core.ResourceAccess;

import org.json.JSONException;

import se.lanteno.taltetro.content.DefaultContentProvider;
import se.lanteno.taltetro.content.local.LocalContentProvider;

import app.content.ConfigRequest;

public class TaltetroContentProviderRouter implements ConfigRequest {

    private static final String TAG = TaltetroContentProviderRouter.class.getSimpleName();

    /**
     * Raw maps keyed by store name or full URI; each value is a ConfigRequest, and the lookups
     * cast it back.
     */
    private final Map providersByStore = new HashMap();
    private final Map localProvidersByUri = new HashMap();
    private final Map metaProvidersByUri = new HashMap();
    private final DefaultContentProvider defaultProvider;

    private final ResourceAccess manifestStore;
    /**
     * Stays null if loading fails, and resolveProvider then skips configured stores and routes
     * only by prefix.
     */
    private StoreConfigList storeConfiguration;
    private final Context appContext;
    private MessagesListener listener;

    public TaltetroContentProviderRouter(Context context) {
        this.appContext = context.getApplicationContext();
        this.defaultProvider = new DefaultContentProvider(context);
        this.manifestStore = new ResourceAccess(appContext);
        try {
            storeConfiguration = StoreConfigList.load(manifestStore);
        } catch (ConfigParseException e) {
            Log.e(TAG, "Could not parse document store configuration", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not read document store configuration", e);
        } catch (JSONException e) {
            Log.e(TAG, "Invalid document store configuration", e);
        }
    }

    private ConfigRequest resolveProvider(String uri) {
        if (storeConfiguration != null) {
            StoreConfig options = storeConfiguration.resolveStore(uri);
            if (options != null) {
                ConfigRequest configRequest = (ConfigRequest) providersByStore.get(options.getName());
                if (configRequest != null) {
                    return configRequest;
                }
                StoreManager provider = StoreManager.getInstance(appContext);
                DocumentStoreProvider store = provider.getStore(options.getName());
                // The provider is opened once per store name and reused for every URI resolving to
                // that store.
                ConfigRequest storeProvider = store.openStore(appContext, options);
                providersByStore.put(options.getName(), storeProvider);
                // A provider created after register gets the current listener here, since the
                // loops in register only reach providers that already existed.
                if (listener != null) {
                    storeProvider.register(listener);
                }
                return storeProvider;
            }
        }

        if (uri != null && uri.startsWith("store://meta")) {
            // Meta and local providers are cached by the full URI string, so two URIs differing
            // only in their query get separate provider instances and separate registrations.
            ConfigRequest configRequest = (ConfigRequest) metaProvidersByUri.get(uri);
            if (configRequest != null) {
                return configRequest;
            }

            ConfigRequest storeProvider = new MetaContentProvider(appContext);
            metaProvidersByUri.put(uri, storeProvider);
            if (listener != null) {
                storeProvider.register(listener);
            }
            return storeProvider;
        }

        if (uri != null && uri.startsWith("local://")) {
            ConfigRequest configRequest = (ConfigRequest) localProvidersByUri.get(uri);
            if (configRequest != null) {
                return configRequest;
            }

            ConfigRequest storeProvider = new LocalContentProvider(appContext);
            localProvidersByUri.put(uri, storeProvider);
            if (listener != null) {
                storeProvider.register(listener);
            }

            return storeProvider;
        }

        // The default provider is the fallback for every URI no rule claims, including a null one.
        return defaultProvider;
    }

    @Override
    public Uri getUri(String uri) throws IOException {
        ConfigRequest provider = resolveProvider(uri);
        return provider.getUri(uri);
    }

    @Override
    public void register(MessagesListener listener) {
        this.listener = listener;
        // Registers every cached provider and the default provider, then keeps the listener for
        // providers created later.
        for (Object k : providersByStore.keySet()) {
            ConfigRequest provider = (ConfigRequest) providersByStore.get(k);
            provider.register(listener);
        }

        for (Object k : metaProvidersByUri.keySet()) {
            ConfigRequest provider = (ConfigRequest) metaProvidersByUri.get(k);
            provider.register(listener);
        }

        for (Object k : localProvidersByUri.keySet()) {
            ConfigRequest provider = (ConfigRequest) localProvidersByUri.get(k);
            provider.register(listener);
        }

        defaultProvider.register(listener);
    }

    @Override
    public Object getContent(String uri) throws IOException {
        ConfigRequest provider = resolveProvider(uri);
        return provider.getContent(uri);
    }

    @Override
    public boolean exists(String url) {
        // A null or empty URL is rejected before routing, so it never reaches a provider.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            ConfigRequest provider = resolveProvider(url);
            return provider.exists(url);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void unregister() {
        // Without a registered listener this returns early, leaving cached and default providers
        // untouched.
        if (listener == null) {
            return;
        }
        // Clearing the listener first means providers created after this call are not registered.
        listener = null;
        for (Object k : providersByStore.keySet()) {
            ConfigRequest provider = (ConfigRequest) providersByStore.get(k);
            provider.unregister();
        }

        for (Object k : metaProvidersByUri.keySet()) {
            ConfigRequest provider = (ConfigRequest) metaProvidersByUri.get(k);
            provider.unregister();
        }

        for (Object k : localProvidersByUri.keySet()) {
            ConfigRequest provider = (ConfigRequest) localProvidersByUri.get(k);
            provider.unregister();
        }

        defaultProvider.unregister();
    }
}
