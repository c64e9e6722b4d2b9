/*
 * Seeds the local cache from content bundled in the application's assets, at most once per force
 * token. bootstrap asks isUpToDate first: a force-bootstrap token in AppConfig that differs from
 * the one kept in the "forcebootstrap" preferences forces a run, and otherwise a readable
 * .manifest.json in getDataDir skips it. A run copies each data asset and the manifest into the
 * cache, clears LocalContentStore and ContentModificationStore, optionally broadcasts the copied
 * names through GroupRegistry, and saves the token last. If any earlier step throws, a changed
 * token stays unsaved and the next call runs again.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.logging.Logger;
import app.content.ContentModificationStore;
import app.localcontent.LocalContentStore;
import app.storage.LocalCacheFactory;
import app.sync.GroupRegistry;
import app.sync.SyncManifest;

/**
 * Reads the content delivered with the application as assets
 * and puts it in the local cache. 
 */
public abstract class AssetBootstrap {
    
    /**
     * Same as bootstrap(context, true), so group listeners are notified.
     */
    public static void bootstrap(Context context) throws IOException{
       bootstrap(context, true);
    }
    
    /**
     * Copies every asset under taltetro/data into the local cache, then the manifest, clears local
     * content and modifications, and records the force token. Skipped when isUpToDate holds.
     */
    public static void bootstrap(Context context, boolean broadcastChanges) throws IOException {
            
        if(isUpToDate(context)) {
            Logger.debug("Assets up to date, bootstrap skipped.");
            return;
        }
         
        AssetManager manager = context.getAssets();
        // Entries are names relative to taltetro/data; each name is both appended to the asset
        // path and used as the cache key.
        String[] assets = manager.list("taltetro/data");
        
        for (String asset : assets) {
            Logger.debug("Copy taltetro asset: " + asset);
            // An IOException from open or write is not caught here, so it ends the bootstrap
            // before the manifest, the clearing and the token save.
            InputStream in = manager.open("taltetro/data/"+asset);
            LocalCacheFactory.getCache(context).write(context, asset, in);
        }
        
        //Copy the manifest from assets; without one, store an empty manifest instead
        try{
        	// The manifest is cached as .manifest.json, the file name isUpToDate later looks for
        	// in getDataDir.
        	InputStream manifestInputStream = manager.open("taltetro/manifest.json");
        	Logger.info("Manifest in asset is: %s", manifestInputStream);
        	LocalCacheFactory.getCache(context).write(context, ".manifest.json", manifestInputStream);
        	
        } catch (IOException e){
        	
        	Logger.info("No manifest.json in assets, creating empty instead.");
        	//Create emptyManifest instead
        	InputStream stream = null;
        	
        	try{
        		// A new SyncManifest serialised to JSON serves as the empty manifest; if even this
        		// write fails it is only logged and the bootstrap goes on.
        		String emptyManifest = new SyncManifest().toJson();
        	 	stream = new ByteArrayInputStream(emptyManifest.getBytes("UTF-8"));
        	 	LocalCacheFactory.getCache(context).write(context, ".manifest.json", stream);
        	 	
        	} catch (IOException e1){
        		Logger.error(e1, "Failed to create empty manifest.json.");  	
        	}  	
        }
        
        LocalContentStore.getInstance(context).clear();
        ContentModificationStore.getInstance().clear();
        
        if(broadcastChanges) {
            GroupRegistry.broadcastChanges(context, assets, new String[0]);
        }
        
        saveForceBootstrapToken(context);
        
    }
    
    public static File getDataDir(Context context) {
        final File baseDir = new File(context.getFilesDir(), "taltetro/data");
        baseDir.mkdirs();
        return baseDir;
    }
    
    protected static boolean isUpToDate(Context context) {
        try 
        {
        	if(isForceBootstrapChanged(context))
        	{
        		Logger.debug("Force bootstrap");
        		return false;
        	}
		} catch (IOException e)
		{
			// A config read failure is logged and treated as no forced run, so only the manifest
			// check decides.
			Logger.warn(e, "Could not read app config ignoring force bootstrap");
		}
        
        return new File(getDataDir(context), ".manifest.json").canRead();
    }
    
    private static String readForceBootstrapToken( Context context )
    {
        SharedPreferences preferences = context.getSharedPreferences("forcebootstrap", Context.MODE_PRIVATE);
        return preferences.getString("forcebootstrap", null);
    }
    
    public static boolean isForceBootstrapChanged( Context context ) throws IOException
    {
        AppConfig ac = AppConfig.load(context);

        String token = ac.getForceBootstrap();
        // With no token configured, forcing is off. Example: config "2" with stored "1", or with
        // nothing stored, gives true, since "2".equals(null) is false.
        if ( token == null )
            return false;
            
        String tokenInPreference = readForceBootstrapToken(context);
        return !token.equals(tokenInPreference);
     }
    
    public static void saveForceBootstrapToken( Context context ) throws IOException
    {
        AppConfig ac = AppConfig.load(context);
       
        SharedPreferences preferences = context.getSharedPreferences("forcebootstrap", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = preferences.edit();
        // apply writes the preference asynchronously; afterwards isForceBootstrapChanged compares
        // equal until the configured token changes.
        e.putString("forcebootstrap", ac.getForceBootstrap());
        e.apply();
    }
}
