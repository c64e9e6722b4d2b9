package se.lanteno.taltetro.store;

import android.app.IntentService;
import android.content.Intent;

import app.store.ConfigParseException;
import app.store.StoreConfig;
import app.store.StoreConfigList;
import app.store.SyncMode;

import java.io.IOException;

import app.core.AppConfig;
import app.core.OkHttpProvider;
import app.core.ResourceAccess;

import app.logging.Logger;

import org.json.JSONException;

/**
 * Background sync job for every configured document store. Each intent loads the store list and
 * the AppConfig, then runs UpdateDownloader for each store in turn, sharing the base OkHttp
 * client. Stores whose sync mode is LOCALE are skipped unless the list reports them as available.
 * An IOException from one store is logged and the loop moves on to the next store, while a failure
 * loading either configuration ends the run with only a log entry.
 */
public class DocumentStoreSyncService extends IntentService {

    private static final String TAG = DocumentStoreSyncService.class.getName();

    public DocumentStoreSyncService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        StoreConfigList storeConfiguration = null;
        try {
            storeConfiguration = StoreConfigList.load(new ResourceAccess(this));
            AppConfig appConfig = AppConfig.load(this);
            for (StoreConfig storeConfig : storeConfiguration.getStores()) {
                try {
                    // Only LOCALE-mode stores are checked for availability; stores in any other
                    // mode are synced every time.
                    if (storeConfig.getSync() == SyncMode.LOCALE &&
                            !storeConfiguration.isAvailable(storeConfig)) {
                        Logger.debug("Skipping " + storeConfig + " as it is not the current locale");
                        continue;
                    }

                    Logger.debug("Syncing store: %s", storeConfig);

                    UpdateDownloader.runUpdate(this, appConfig, OkHttpProvider.getBaseClient(), storeConfig);
                } catch (IOException e) {
                    Logger.error(e, "Failed to sync store: %s", storeConfig);
                }
            }
        } catch (JSONException e) {
            Logger.error(e, "Invalid configuration");
        } catch (ConfigParseException e) {
            Logger.error(e, "Failed to parse configuration");
        } catch (IOException e) {
            Logger.error(e, "Failed to parse configuration");
        }

    }

}
