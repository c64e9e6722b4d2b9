/*
 * Performs the full remote update as a WorkManager job. It loads the config and fetches the remote
 * manifest using the stored etag. Changed entries are downloaded group by group, in the order
 * volatile, transaction, bulk. Downloads run one at a time on the worker thread, and each group's
 * stored entries go into the local manifest, which is saved after every group. The remote etag is
 * adopted only if every planned entry was stored, and entries the server no longer lists are then
 * removed. A successful run, including an up-to-date manifest, sends the SyncEvents completion
 * event with the elapsed time.
 */
package se.lanteno.taltetro.sync;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.AppConfig;
import app.core.OkHttpProvider;
import kotlin.collections.CollectionsKt;
import app.storage.CacheStore;
import app.storage.LocalCacheFactory;
import app.sync.EntryCategory;
import app.sync.ManifestEntry;
import app.sync.SyncException;
import app.sync.SyncManifest;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class SyncWorker extends Worker
{
    public SyncWorker( final Context context, final WorkerParameters workerParameters )
    {
        super( context, workerParameters );
    }

    /**
     * Downloads one group in list order into one shared cache and calls renameAll once after all
     * downloads. It then records only the stored entries in the manifest and saves it. The
     * returned list is what runRemoteUpdate subtracts from its plan.
     */
    private final List downloadAll( AppConfig config, SyncManifest manifest, List data ) throws IOException
    {
        ArrayList updated = new ArrayList();

        CacheStore cache = new CacheStore( this.getApplicationContext() );
        // Each entry that was fetched and stored is kept as updated.
        for( Iterator iterator = data.iterator(); iterator.hasNext(); )
        {
            ManifestEntry entry = (ManifestEntry) iterator.next();
            if( this.downloadItem( config, cache, entry ) )
            {
                updated.add( entry );
            }
        }

        cache.renameAll();
        // The loop's update clause puts each updated entry into the manifest. By then each entry
        // carries the etag from its response, if one was sent.
        for( Iterator updateIterator = updated.iterator(); updateIterator.hasNext(); manifest.putEntry( ( (ManifestEntry) updateIterator.next() ) ) )
        {
        }

        manifest.save( this.getApplicationContext() );
        return updated;
    }

    /**
     * Every failure is logged and swallowed: a response where isSuccessful() fails, a missing body,
     * an encoding or network error, or an error while storing. Only a stored item returns true.
     */
    private final boolean downloadItem( AppConfig config, CacheStore cache, ManifestEntry entry )
    {
        try
        {
            // Encoding runs inside the try, so an encoding error, like the other exceptions here,
            // ends as a logged false.
            String name = URLEncoder.encode( entry.getName(), "UTF-8" );
            String url = config.getDataItemUrl( name );
            Request.Builder builder = ( new Request.Builder() )
                .url( url );
            String signature = config.getBasicAuth();
            Request.Builder credentialsBuilder = builder.header( "Authorization", signature );
            String installId = config.getInstallationId();
            Request.Builder taltetroPlatformHeaderBuilder = credentialsBuilder
                .header( "X-Installation-Identifier", installId );
            SyncService.addHeaders( taltetroPlatformHeaderBuilder );
            OkHttpClient httpClient = OkHttpProvider.getBaseClient();
            Request request = taltetroPlatformHeaderBuilder.build();
            Response response = config.createProcessor().createProcessor( httpClient, request );
            if( !response.isSuccessful() )
            {
                timber.log.Timber.e( "Failed to fetch data item: " + entry.getName() + ", with response code: " + response.code() + "." );
                response.close();
                return false;
            }
            String etag = response.header( "Etag" );
            // Only a surrounding pair of quotes is stripped: "abc" becomes abc, but W/"abc" is
            // kept unchanged.
            if( etag != null && !kotlin.text.StringsKt.isBlank( etag ) )
            {
                entry.setEtag( kotlin.text.StringsKt.removeSurrounding( etag, "\"" ) );
            }

            ResponseBody body = response.body();
            // The entry's etag may already be replaced at this point, but returning false keeps
            // the entry out of the updated list, so the manifest does not record it.
            if( body == null )
            {
                return false;
            }

            try
            {
                InputStream itemByteStream = body.byteStream();

                // The stream is closed whether or not storing it succeeds
                try
                {
                    cache.put( entry.getName(), itemByteStream );
                }
                catch( Throwable putError )
                {
                    // closeFinally closes the stream and attaches any close error to putError as a
                    // suppressed exception before putError is rethrown.
                    kotlin.io.CloseableKt.closeFinally( itemByteStream, putError );
                    throw putError;
                }

                kotlin.io.CloseableKt.closeFinally( itemByteStream, ( Throwable ) null );
                return true;
            }
            catch( IOException cacheError )
            {
                timber.log.Timber.e( ( Throwable ) cacheError, "Failed to put item " + entry.getName() + " to transaction cache." );
            }
        }
        catch( Exception fetchError )
        {
            timber.log.Timber.e( fetchError, "Failed to fetch data item: " + entry.getName() + "." );
        }
        return false;
    }

    private final SyncManifest fetchManifest( AppConfig config, String etag ) throws SyncException, IOException
    {
        // The manifest comes from getDataUrl. The request carries the JSON accept, credentials,
        // installation and platform headers, plus the stored etag through addIfNoneMatch.
        Request.Builder manifestBuilder = ( new Request.Builder() )
            .url( config.getDataUrl() );
        Request.Builder credentialsBuilder = manifestBuilder.header( "Accept", "application/json" );
        String signature = config.getBasicAuth();
        Request.Builder taltetroPlatformHeaderBuilder = credentialsBuilder.header( "Authorization", signature );
        String installId = config.getInstallationId();
        Request.Builder builder = taltetroPlatformHeaderBuilder.header( "X-Installation-Identifier", installId );
        SyncService.addHeaders( builder );
        SyncManifest.addIfNoneMatch( builder, etag );
        OkHttpClient httpClient = OkHttpProvider.getBaseClient();
        Request request = builder.build();

        Response response = config.createProcessor().createProcessor( httpClient, request );
        ResponseBody body = response.body();
        SyncManifest syncManifest;
        // On success body.string() reads and closes the body. Otherwise the response is closed
        // before throwing: SyncException for a 304, IOException for anything else.
        if( response.isSuccessful() && body != null )
        {
            syncManifest = new SyncManifest();
            syncManifest.parse( body.string() );
            syncManifest.setEtag( SyncManifest.parseEtag( response ) );
            return syncManifest;
        }
        else if( response.code() == 304 )
        {
            response.close();
            throw new SyncException( "Manifest up to date, received: " + response.code() );
        }
        else
        {
            response.close();
            throw new IOException(
                "Failed to fetch manifest, not 200 Ok: " + response.code() + " using url: " + config.getDataUrl() );
        }
    }

    private final void removeObsolete( Set obsolete )
    {
        Iterator iterator = obsolete.iterator();

        while( iterator.hasNext() )
        {
            // A failed removal is logged and does not stop the remaining removals.
            String it = (String) iterator.next();

            try
            {
                LocalCacheFactory.getCache( this.getApplicationContext() ).remove( this.getApplicationContext(), it );
            }
            catch( IOException e )
            {
                timber.log.Timber.e( ( Throwable ) e, "Failed to remove obsolete item: " + it );
            }
        }

    }

    private final void runRemoteUpdate( AppConfig config ) throws SyncException, IOException
    {
        // An IOException from loadLocal or the fetch ends the work as a failure in performUpdate.
        SyncManifest manifest = SyncManifest.loadLocal( this.getApplicationContext() );
        SyncManifest remoteManifest = this.fetchManifest( config, manifest.getEtag() );
        List volatileData = (List) ( new ArrayList() );
        List transaction = (List) ( new ArrayList() );
        List bulk = (List) ( new ArrayList() );

        for( ManifestEntry entry : (Collection<ManifestEntry>) remoteManifest.getEntries() )
        {
            String localEtag = manifest.getEntryEtag( entry.getName() );
            // Objects.equals accepts null on either side. A remote entry with no etag matches a
            // local null and is skipped, while "v2" against "v1" is fetched. No names are excluded
            // here.
            if( !Objects.equals( entry.getEtag(), localEtag ) )
            {
                // VOLATILE and BULK get their own lists, and every other category goes to
                // transaction.
                EntryCategory category = entry.getCategory();
                if( category == EntryCategory.VOLATILE )
                {
                    volatileData.add( entry );
                }
                else if( category == EntryCategory.BULK )
                {
                    bulk.add( entry );
                }
                else
                {
                    transaction.add( entry );
                }
            }
        }

        // Joins the groups in download order, volatile, transaction, bulk. The result is the plan
        // from which stored entries are later removed.
        List data = (List) CollectionsKt.toMutableList( (Collection) CollectionsKt.plus( (Collection) CollectionsKt.plus( volatileData, transaction ), bulk ) );
        timber.log.Timber.d( kotlin.text.StringsKt.trimIndent( "\n            These " + data.size() + " items will be updated: {\"volatile\": " + volatileData + ", \"transaction\": " + transaction + ", \"bulk\": " + bulk + "}\n            \"" ) );
        List updated = (List) ( new ArrayList() );
        // The groups run in that fixed order, and each one saves the manifest when done.
        if( volatileData.size() > 0 )
        {
            updated.addAll( (Collection) this.downloadAll( config, manifest, volatileData ) );
        }

        if( transaction.size() > 0 )
        {
            updated.addAll( (Collection) this.downloadAll( config, manifest, transaction ) );
        }

        if( bulk.size() > 0 )
        {
            updated.addAll( (Collection) this.downloadAll( config, manifest, bulk ) );
        }

        // Obsolete names are local names missing remotely; e.g. local {a, b} and remote {b, c}
        // give {a}. They are removed from the manifest before it is saved or written.
        Set obsoleteNames = (Set) CollectionsKt.toMutableSet( manifest.getNames() );
        obsoleteNames.removeAll( (Collection) remoteManifest.getNames() );
        manifest.removeEntries( obsoleteNames );
        // Anything left in data failed to download. In that case the manifest is saved with its
        // old etag, and those entries keep their old local etags; otherwise finishUpdate adopts
        // the remote etag.
        data.removeAll( (Collection) updated );
        if( data.size() > 0 )
        {
            manifest.save( this.getApplicationContext() );
        }
        else
        {
            this.finishUpdate( manifest, remoteManifest );
        }

        // Cache files for obsolete names are deleted only after the manifest is persisted.
        this.removeObsolete( obsoleteNames );
    }

    private final void finishUpdate( SyncManifest manifest, SyncManifest remote ) throws IOException
    {
        // The remote etag is stored so that the next fetchManifest sends it.
        manifest.setEtag( remote.getEtag() );
        manifest.writeManifest( this.getApplicationContext(), true );
    }

    private final Result performUpdate( AppConfig config )
    {
        // SyncException, thrown for a 304, falls through to success. Only IOException fails the
        // work; any runtime exception propagates out of doWork.
        try
        {
            timber.log.Timber.i( "Starting remote update." );
            this.runRemoteUpdate( config );
        }
        catch( IOException e )
        {
            timber.log.Timber.i( e, "Failed to update manifest remotely" );
            return Result.failure();
        }
        catch( SyncException e )
        {
            timber.log.Timber.i( "Manifest not modified, already up to date." );
        }

        return Result.success();
    }

    @Override
    public Result doWork()
    {
        // A config that cannot be read fails the work before any request is made.
        AppConfig config;
        try
        {
            config = AppConfig.load( this.getApplicationContext() );
        }
        catch( IOException e )
        {
            config = null;
        }
        if( config != null )
        {
            long startTime = System.currentTimeMillis();
            Result result = this.performUpdate( config );
            // The completion event is sent for any success, including an up-to-date manifest, and
            // carries the elapsed milliseconds.
            if( Objects.equals( result, Result.success() ) )
            {
                SyncEvents.sendSyncCompleted( this.getApplicationContext(), System.currentTimeMillis() - startTime );
            }

            return result;
        }
        else
        {
            timber.log.Timber.e( "Failed to read app configuration." );
            return Result.failure();
        }
    }
}
