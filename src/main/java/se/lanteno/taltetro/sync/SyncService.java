/*
 * Handles sync requests on the IntentService worker thread, one intent at a time, and chooses the
 * work from the intent extras: one named item, a list of items, or a full remote update. The full
 * update fetches the remote manifest with the stored etag and sorts changed entries into volatile,
 * transaction and bulk groups. It downloads each group as a parallel batch, retries leftovers one
 * by one, and then drops entries the server no longer lists. Each path calls renameAll on its
 * CacheStore before the manifest records the entries. Progress is broadcast from onEntry, outcomes
 * go to SyncResultReceiver, and completion goes to SyncEvents.
 */
package se.lanteno.taltetro.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppConfig;
import app.core.IoUtils;
import app.core.OkHttpProvider;
import app.storage.CacheStore;
import app.storage.LocalCacheFactory;
import app.sync.EntryListener;
import app.sync.GroupRegistry;
import app.sync.ItemDownloader;
import app.sync.ManifestEntry;
import app.sync.SyncException;
import app.sync.SyncManifest;
import app.sync.SyncResultReceiver;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import se.lanteno.taltetro.statistics.PlatformInfo;
import se.lanteno.taltetro.statistics.StatisticsHub;
import se.lanteno.taltetro.statistics.StatsRegister;
import se.lanteno.taltetro.store.DocumentStoreSyncService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service for performing sync logic remotely or for individual items.
 */
public final class SyncService extends IntentService implements EntryListener
{
    /**
     * Reloaded at the start of every intent. All request helpers read it, so none of them may run
     * before onHandleIntent sets it.
     */
    private AppConfig config;
    /**
     * Progress counters for one full update. updateRemotely resets downloadedBytes and sets
     * totalBytes before any batch starts, and reportProgress then adds to downloadedBytes.
     */
    private long downloadedBytes = 0;
    private long totalBytes = 0;

    /**
     * Names matching any pattern are skipped by a full update. This pattern matches names ending
     * in .caf, e.g. "intro.caf" but not "caf.txt".
     */
    private final Pattern[] excludePatterns = new Pattern[] {
        Pattern.compile( "\\.caf$" )
    };

    /**
     * Filled by onEntry and cleared at the start of each updateBatch, so it holds only the current
     * batch's finished entries.
     */
    private final List completedItems = new ArrayList();

    public SyncService()
    {
        super( SyncService.class.getSimpleName() );
    }

    /**
     * Public so that SyncWorker stamps the same platform and version headers on its requests.
     */
    public static void addHeaders( final Request.Builder builder )
    {
        builder.header( "x-taltetro-platform", PlatformInfo.getPlatform() );
        builder.header( "x-taltetro-version", "4.29.14" );
    }

    private boolean isExcluded( final String name )
    {
        for( final Pattern pattern : excludePatterns )
        {
            final Matcher matcher = pattern.matcher( name );
            if( matcher.find() )
                return true;
        }
        return false;
    }

    /**
     * Fetches one item into the given cache and may replace the entry's etag. Throws IOException
     * unless isSuccessful() holds. With no body, nothing is stored and no error is raised.
     */
    private void download( final CacheStore cache, final ManifestEntry entry )
        throws IOException
    {
        // The name is form-encoded before it goes into the URL, so a space becomes + and a slash
        // becomes %2F.
        final String url = this.config.getDataItemUrl( URLEncoder.encode( entry.getName(), "UTF-8" ) );
        final Request.Builder builder = new Request.Builder().url( url )
            .header( "Authorization", this.config.getBasicAuth() )
            .header( "X-Installation-Identifier", this.config.getInstallationId() );

        addHeaders( builder );

        final OkHttpClient client = createClient();

        // The request is executed through the processor that config creates, which is handed the
        // client and the built request.
        final Response response = this.config.createProcessor()
            .createProcessor( client, builder.build() );

        // The body is closed before throwing so the response is not left open. The IOException
        // aborts this item in the caller.
        if( !response.isSuccessful() )
        {
            if( response.body() != null )
                response.body().close();
            throw new IOException( String.format( "Failed to fetch data \"%s\", got response code %s",
                entry, response.code() ) );
        }

        final String etag = response.header( "Etag" );
        // Every quote is stripped, so "abc" becomes abc and W/"abc" becomes W/abc. The entry
        // carries this etag when the caller puts it into the manifest.
        if( !TextUtils.isEmpty( etag ) )
            entry.setEtag( etag.replace( "\"", "" ) );

        final ResponseBody body = response.body();
        if( body != null )
        {
            InputStream stream = null;
            try
            {
                stream = body.byteStream();
                cache.put( entry.getName(), stream );
            }
            finally
            {
                // The stream is closed even when put throws, and that exception still propagates.
                IoUtils.closeQuietly( stream );
            }
        }
    }

    /**
     * Fetches a single data item from the Platform.
     *
     * @param entry Entry describing which object to fetch.
     * @param manifest Local manifest of current data items.
     */
    private void updateItem( final SyncManifest manifest, final ManifestEntry entry )
        throws IOException
    {
        // A fresh cache is used per item. renameAll runs after the download and before the
        // manifest records the entry, and the manifest is saved before listeners hear of the
        // change.
        final CacheStore cache = new CacheStore( this );
        download( cache, entry );
        cache.renameAll();
        manifest.putEntry( entry );
        manifest.save( this );
        GroupRegistry.broadcastChanges( this, new String[] { entry.getName() }, new String[0] );
    }

    /**
     * Fetches multiple data items from the Platform.
     *
     * @param entry Entries describing which objects to fetch.
     */
    private void updateItems( final SyncManifest manifest, final Set entry )
        throws IOException
    {
        // Names are collected so that one broadcast covers every item after the loop.
        final Set updated = new HashSet();
        final Iterator it = entry.iterator();
        ManifestEntry manifestEntry;
        while( it.hasNext() )
        {
            manifestEntry = (ManifestEntry) it.next();
            final CacheStore cache = new CacheStore( this );
            download( cache, manifestEntry );
            cache.renameAll();
            updated.add( manifestEntry.getName() );

            manifest.putEntry( manifestEntry );
            // Saving after every item keeps earlier items recorded if a later download throws.
            // Such a throw also skips the broadcast below.
            manifest.save( this );
        }

        GroupRegistry.broadcastChanges( SyncService.this,
            (String[]) updated.toArray( new String[updated.size()] ),
            new String[0] );
    }

    private SyncManifest fetchManifest( String etag )
        throws SyncException, IOException
    {
        final String url = this.config.getDataItemUrl( "" );
        final Request.Builder builder = new Request.Builder().url( url )
            .header( "Accept", "application/json" )
            .header( "Authorization", this.config.getBasicAuth() )
            .header( "X-Installation-Identifier", this.config.getInstallationId() );

        addHeaders( builder );

        // The stored etag is attached through addIfNoneMatch, and a 304 reply is turned into a
        // SyncException below.
        SyncManifest.addIfNoneMatch( builder, etag );

        final OkHttpClient client = createClient();

        final Response response = this.config.createProcessor()
            .createProcessor( client, builder.build() );

        final ResponseBody body = response.body();
        if( response.isSuccessful() && body != null )
        {
            final SyncManifest manifest = new SyncManifest();
            // body.string() reads the whole manifest and closes the body. The parsed manifest
            // carries the response etag, which finishUpdate later copies into the local manifest.
            manifest.parse( body.string() );
            manifest.setEtag( SyncManifest.parseEtag( response ) );
            return manifest;
        }

        if( body != null )
            body.close();

        // A 304 is reported as SyncException, which runRemoteUpdate treats as up to date rather
        // than as an error. Any other non-success status, or a success without a body, ends as
        // IOException.
        if( response.code() == 304 )
        {
            throw new SyncException( "Manifest up to date, received: " + response.code() );
        }

        throw new IOException( "Failed to fetch manifest, not 200 Ok: " + response.code() +
            " using url: " + this.config.getDataItemUrl( "" ) );
    }

    private void updateBatch( final SyncManifest manifest, List data )
        throws IOException
    {
        // Runs one category's downloads on four threads that share one CacheStore. This service is
        // passed to every ItemDownloader as its listener, and onEntry gathers finished entries
        // into completedItems.
        final ExecutorService threadPool = Executors.newFixedThreadPool( 4 );
        final CacheStore cache = new CacheStore( this );
        // Cleared here so entries from an earlier batch don't carry over. updateRemotely copies
        // the list after each call.
        this.completedItems.clear();

        for( final ManifestEntry entry : (List<ManifestEntry>) data )
        {
            threadPool.execute( new ItemDownloader( createClient(), this, entry, cache, this.config ) );
        }

        // shutdown lets queued downloads finish. The wait lasts up to 30 minutes; after that,
        // running tasks are interrupted with shutdownNow and given one more minute.
        threadPool.shutdown();
        try
        {
            if( !threadPool.awaitTermination( 30, TimeUnit.MINUTES ) )
            {
                threadPool.shutdownNow();
                try
                {
                    threadPool.awaitTermination( 1, TimeUnit.MINUTES );
                }
                catch( InterruptedException e )
                {
                    timber.log.Timber.d( "SyncExecutorService was interrupted" );
                }
            }
        }
        catch( InterruptedException e )
        {
            // An interrupt of this thread is logged and the pool is stopped. The method then
            // carries on with whatever did finish.
            timber.log.Timber.d( "SyncExecutorService was interrupted" );
            threadPool.shutdownNow();
            try
            {
                threadPool.awaitTermination( 1, TimeUnit.MINUTES );
            }
            catch( InterruptedException ie )
            {
                timber.log.Timber.d( "SyncExecutorService was interrupted" );
            }
        }

        // renameAll runs whatever the outcome of the wait. Only entries reported through onEntry
        // are put into the manifest, so any item that did not finish is left for the retry in
        // updateRemotely.
        cache.renameAll();

        final List updated = new ArrayList();
        final Iterator it = this.completedItems.iterator();
        ManifestEntry manifestEntry;
        while( it.hasNext() )
        {
            manifestEntry = (ManifestEntry) it.next();
            manifest.putEntry( manifestEntry );
            updated.add( manifestEntry.getName() );
        }
        // Saved once per batch, after all of its entries are put.
        manifest.save( this );

        GroupRegistry.broadcastChanges( this, (String[]) updated.toArray( new String[updated.size()] ),
            new String[0] );
    }

    /**
     * Returns true only when updateRemotely completes. A failure delivers -1. An unchanged
     * manifest delivers 0 and also sends the completion event here, since onHandleIntent sends it
     * only when this returns true.
     */
    private boolean runRemoteUpdate( final Intent intent, final long startTime )
    {
        try
        {
            timber.log.Timber.i( "Starting remote update." );
            updateRemotely();
            return true;
        }
        catch( IOException | IllegalArgumentException e )
        {
            timber.log.Timber.i( e, "Failed to update manifest remotely" );
            SyncResultReceiver.deliverResult( -1, intent );
        }
        catch( SyncException e )
        {
            timber.log.Timber.i( "Manifest not modified, already up to date." );
            SyncResultReceiver.deliverResult( 0, intent );
            SyncEvents.sendSyncCompleted( this, System.currentTimeMillis() - startTime );
        }
        return false;
    }

    private void updateSingleItem( final Intent intent )
    {
        final String itemName = intent.getStringExtra( "item" );

        try
        {
            final SyncManifest manifest = SyncManifest.loadLocal( this );
            // The item's current local etag seeds the entry. download replaces it when the
            // response has an Etag header.
            final ManifestEntry entry = new ManifestEntry( itemName, manifest.getEntryEtag( itemName ) );

            updateItem( manifest, entry );

            SyncResultReceiver.deliverResult( 1, intent );
        }
        catch( IOException | IllegalArgumentException e )
        {
            SyncResultReceiver.deliverResult( -1, intent );
            timber.log.Timber.e( e, "Failed to update single item: %s", itemName );
        }
    }

    private void updateMultipleItems( final Intent intent )
    {
        String[] items = intent.getStringArrayExtra( "items" );
        // A missing array is only logged, and no result is delivered for the intent.
        if( items == null )
        {
            timber.log.Timber.e( "No items given to update" );
        }
        else
        {
            SyncManifest manifest;
            try
            {
                manifest = SyncManifest.loadLocal( this );
            }
            catch( IOException e )
            {
                SyncResultReceiver.deliverResult( -1, intent );
                timber.log.Timber.e( "Failed to update set of data items, no local manifest." );
                return;
            }
            // Each name gets its local etag, as in updateSingleItem. HashSet iteration has no
            // fixed order, so the items download in no fixed order.
            final Set entries = new HashSet();

            for( final String itemName : items )
            {
                entries.add( new ManifestEntry( itemName, manifest.getEntryEtag( itemName ) ) );
            }

            try
            {
                updateItems( manifest, entries );

                SyncResultReceiver.deliverResult( 1, intent );
            }
            catch( IOException e )
            {
                SyncResultReceiver.deliverResult( -1, intent );
                timber.log.Timber.e( e, "Failed to update items: %s", Arrays.toString( items ) );
            }
        }
    }

    private OkHttpClient createClient()
    {
        // Returns OkHttpProvider's base client. updateBatch asks for it once per entry.
        return OkHttpProvider.getBaseClient();
    }

    @Override
    public synchronized void onEntry( final ManifestEntry entry )
    {
        this.completedItems.add( entry );
        reportProgress( entry );
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        // Start time for the elapsed duration sent with the completion event.
        final long startTime = System.currentTimeMillis();

        // Read the configuration
        try
        {
            // If the config cannot be read, -1 is delivered and the intent ends before any request
            // is made.
            this.config = AppConfig.load( SyncService.this );
        }
        catch( IOException e )
        {
            timber.log.Timber.e( e, "Failed to read configuration" );
            SyncResultReceiver.deliverResult( -1, intent );
            return;
        }

        // A non-empty "item" extra takes priority over "items", so an intent carrying both updates
        // only the single item. With neither extra, a full remote update runs.
        if( !TextUtils.isEmpty( intent.getStringExtra( "item" ) ) )
        {
            updateSingleItem( intent );
        }
        else if( intent.hasExtra( "items" ) )
        {
            updateMultipleItems( intent );
        }
        else
        {
            final boolean updated = runRemoteUpdate( intent, startTime );
            if( updated )
                SyncResultReceiver.deliverResult( 1, intent );

            try
            {
                // Statistics errors are only logged and never change the sync result.
                final StatsRegister register = StatisticsHub.getRegister();
                if( register != null )
                    register.startSync();
            }
            catch( Exception e )
            {
                timber.log.Timber.e( e, "Failed to post statistics" );
            }

            // The document store sync starts after every full-update attempt, whether it
            // succeeded, failed or found nothing new.
            startService( new Intent( this, DocumentStoreSyncService.class ) );

            if( updated )
                SyncEvents.sendSyncCompleted( this, System.currentTimeMillis() - startTime );
        }
    }

    private void removeObsolete( final List obsolete )
    {
        // Each name is removed separately, so one failure is logged and the remaining names are
        // still removed.
        for( final String obsoleteItem : (List<String>) obsolete )
        {
            try
            {
                LocalCacheFactory.getCache( this ).remove( SyncService.this, obsoleteItem );
            }
            catch( IOException e )
            {
                timber.log.Timber.e( e, "Failed to remove obsolete item: %s", obsoleteItem );
            }
        }
    }

    private long totalSize( List data )
    {
        // Sums getSize over the entries, e.g. sizes 100, 250 and 50 give 400.
        long sum = 0;
        final Iterator it = data.iterator();
        while( it.hasNext() )
        {
            sum += ( (ManifestEntry) it.next() ).getSize();
        }
        return sum;
    }

    private void updateRemotely()
        throws SyncException, IOException
    {
        // The local manifest's etag is sent with the fetch. A 304 ends the update early through
        // SyncException.
        final SyncManifest manifest = SyncManifest.loadLocal( this );
        final SyncManifest remote = fetchManifest( manifest.getEtag() );

        final List volatileData = new ArrayList();
        final List transaction = new ArrayList();
        final List bulk = new ArrayList();
        ManifestEntry entry;

        for( final ManifestEntry remoteEntry : (Collection<ManifestEntry>) remote.getEntries() )
        {
            final String currentEtag = manifest.getEntryEtag( remoteEntry.getName() );

            // An entry is fetched when its etag differs from the local one and its name is not
            // excluded. For example, remote "v2" against local "v1" is fetched, while matching
            // etags are skipped. The remote etag must not be null, since equals is called on it.
            if( !remoteEntry.getEtag().equals( currentEtag ) && !isExcluded( remoteEntry.getName() ) )
            {
                // BULK and VOLATILE get their own lists, and every other category goes to the
                // transaction list.
                switch( remoteEntry.getCategory() )
                {
                    case BULK:
                        bulk.add( remoteEntry );
                        break;
                    case VOLATILE:
                        volatileData.add( remoteEntry );
                        break;
                    default:
                        transaction.add( remoteEntry );
                        break;
                }
            }
        }

        // fullList holds every planned entry in download order, volatile first and bulk last. It
        // later becomes the retry list.
        final List fullList = new ArrayList();
        fullList.addAll( volatileData );
        fullList.addAll( transaction );
        fullList.addAll( bulk );
        timber.log.Timber.d( "These " + fullList.size() + " items will be updated: " +
            "{\"volatile\":" + volatileData +
            ", \"transaction\":" + transaction +
            ", \"bulk\": " + bulk + "}" );

        this.downloadedBytes = 0;
        // Set before any batch runs, so progress broadcasts report against the full size, e.g. 250
        // of 400 after a first entry of 250 bytes.
        this.totalBytes = totalSize( (List) volatileData ) +
                          totalSize( (List) transaction ) +
                          totalSize( (List) bulk );

        final List completed = new ArrayList();
        if( volatileData.size() > 0 )
        {
            updateBatch( manifest, volatileData );
            // Each batch clears completedItems at its start, so the list is copied after every
            // call to collect all successes.
            completed.addAll( completedItems );
        }

        if( transaction.size() > 0 )
        {
            updateBatch( manifest, transaction );
            completed.addAll( completedItems );
        }

        if( bulk.size() > 0 )
        {
            updateBatch( manifest, bulk );
            completed.addAll( completedItems );
        }

        // Local names missing from the remote manifest are obsolete; e.g. local {a, b, c} and
        // remote {b, c, d} give {a}. They are dropped from the manifest before it is saved or
        // written.
        final List obsoleteData = new ArrayList( manifest.getNames() );
        obsoleteData.removeAll( remote.getNames() );
        manifest.removeEntries( obsoleteData );
        // What remains are planned entries that no batch reported, and these are retried one at a
        // time.
        fullList.removeAll( completed );

        if( fullList.size() > 0 )
        {
            boolean allSuccess = true;
            final Iterator it = fullList.iterator();
            while( it.hasNext() )
            {
                entry = (ManifestEntry) it.next();
                try
                {
                    updateItem( manifest, entry );
                }
                catch( IOException e )
                {
                    // A failed retry is logged, and the loop continues with the remaining entries.
                    timber.log.Timber.w( "Retry of data item: %s failed.", entry.getName() );
                    allSuccess = false;
                }
            }

            // The remote etag is adopted only when every retry succeeded. Otherwise the manifest
            // is saved with its old etag, so that etag is what the next fetch sends.
            if( allSuccess )
            {
                finishUpdate( manifest, remote );
            }
            else
            {
                manifest.save( this );
            }
        }
        else
        {
            finishUpdate( manifest, remote );
        }

        // Cached files for obsolete names are removed after the manifest is persisted. Their names
        // are broadcast as the removed-names array.
        removeObsolete( obsoleteData );

        if( obsoleteData.size() > 0 )
        {
            GroupRegistry.broadcastChanges( SyncService.this, new String[0],
                (String[]) obsoleteData.toArray( new String[obsoleteData.size()] ) );
        }
    }

    private void finishUpdate( final SyncManifest manifest, final SyncManifest remote )
        throws IOException
    {
        // The remote etag is stored so that the next fetchManifest sends it.
        manifest.setEtag( remote.getEtag() );
        manifest.writeManifest( this, true );
    }

    private void reportProgress( final ManifestEntry entry )
    {
        // Adds the finished entry's size to the running total. For example, after entries of 100
        // and 250 bytes it reports 350 downloaded of 400.
        this.downloadedBytes += entry.getSize();

        final Context context = getApplicationContext();

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance( context );
        // Listeners receive the cumulative bytes in "downloaded" and the planned sum in "total".
        final Intent intent = new Intent( "se.lanteno.taltetro.sync.SyncService.PROGRESS" );
        intent.putExtra( "downloaded", this.downloadedBytes );
        intent.putExtra( "total", this.totalBytes );
        broadcastManager.sendBroadcast( intent );
    }
}
