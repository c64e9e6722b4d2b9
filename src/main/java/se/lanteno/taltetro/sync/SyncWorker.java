package se.lanteno.taltetro.sync;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import core.AppConfig;
import app.core.OkHttpProvider;
import ie.n;
import app.storage.CacheStore;
import app.storage.LocalCacheFactory;
import app.sync.EntryCategory;
import app.sync.ManifestEntry;
import app.sync.SyncException;
import app.sync.SyncManifest;

import rf.b0_2;
import rf.c0_2;
import rf.x_2;
import rf.z_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A WorkManager worker that runs the same manifest update as SyncService. It has no progress
 * broadcasts, no exclusion patterns and no one-by-one retry pass.
 */
public final class SyncWorker extends Worker
{
    public SyncWorker( final Context context, final WorkerParameters workerParameters )
    {
        super( context, workerParameters );
    }

    /**
     * Fetches every entry into one shared cache, calls renameAll once after all of them, then
     * saves the manifest. A failed item does not stop the loop, because downloadItem never throws.
     */
    private final List downloadAll( AppConfig config, SyncManifest manifest, List data ) throws IOException
    {
        ArrayList updated = new ArrayList();

        CacheStore cache = new CacheStore( this.getApplicationContext() );
        // The download call sits in the loop's update clause, so each entry is fetched as the
        // iterator advances.
        for( Iterator iterator = data.iterator(); iterator.hasNext(); this.downloadItem( config, cache, ( (ManifestEntry) iterator.next() ) ) )
        {
        }

        cache.renameAll();
        for( Iterator updateIterator = updated.iterator(); updateIterator.hasNext(); manifest.putEntry( ( (ManifestEntry) updateIterator.next() ) ) )
        {
        }

        manifest.save( this.getApplicationContext() );
        return updated;
    }

    /**
     * Every failure is logged and swallowed: a response where J0() fails, a missing body, an
     * encoding or network error, or an error while storing. The caller cannot tell a fetched item
     * from a skipped one.
     */
    private final void downloadItem( AppConfig config, CacheStore cache, ManifestEntry entry )
    {
        try
        {
            String name = URLEncoder.encode( entry.getName(), "UTF-8" );
            String url = config.getDataItemUrl( name );
            z_2.a_2 builder = ( new z_2.a_2() )
                .l( url );
            String signature = config.getBasicAuth();
            z_2.a_2 credentialsBuilder = builder.f( "Authorization", signature );
            String installId = config.getInstallationId();
            z_2.a_2 taltetroPlatformHeaderBuilder = credentialsBuilder
                .f( "X-Installation-Identifier", installId );
            SyncService.addHeaders( taltetroPlatformHeaderBuilder );
            x_2 httpClient = OkHttpProvider.getBaseClient();
            z_2 request = taltetroPlatformHeaderBuilder.b();
            b0_2 response = config.createProcessor().execute( httpClient, request );
            if( !response.J0() )
            {
                yk.a_2.a.c( "Failed to fetch data item: " + entry.getName() + ", with response code: " + response.B() + "." );
                return;
            }
            String etag = b0_2.k0( response, "Etag", (String) null, 2, (Object) null );
            if( etag != null && !df.g_2.s( etag ) )
            {
                entry.setEtag( df.g_2.i0( etag, "\"" ) );
            }

            c0_2 body = response.b();
            if( body == null )
            {
                return;
            }

            try
            {
                InputStream itemByteStream = body.b();

                // The stream is closed whether or not storing it succeeds
                try
                {
                    cache.put( entry.getName(), itemByteStream );
                }
                catch( Throwable putError )
                {
                    se.b_2.a( itemByteStream, putError );
                    throw putError;
                }

                se.b_2.a( itemByteStream, ( Throwable ) null );
            }
            catch( IOException cacheError )
            {
                // A storing failure is logged with the item name, and the item is skipped.
                yk.a_2.a.e( ( Throwable ) cacheError, "Failed to put item " + entry.getName() + " to transaction cache." );
            }
        }
        catch( Exception fetchError )
        {
            yk.a_2.a.e( fetchError, "Failed to fetch data item: " + entry.getName() + "." );
        }

    }

    /**
     * Builds the same request as SyncService.fetchManifest but sends it to getDataUrl(). A 304
     * becomes SyncException; any other failure becomes IOException.
     */
    private final SyncManifest fetchManifest( AppConfig config, String etag ) throws SyncException, IOException
    {
        z_2.a_2 manifestBuilder = ( new z_2.a_2() )
            .l( config.getDataUrl() );
        z_2.a_2 credentialsBuilder = manifestBuilder.f( "Accept", "application/json" );
        String signature = config.getBasicAuth();
        z_2.a_2 taltetroPlatformHeaderBuilder = credentialsBuilder.f( "Authorization", signature );
        String installId = config.getInstallationId();
        z_2.a_2 builder = taltetroPlatformHeaderBuilder.f( "X-Installation-Identifier", installId );
        SyncService.addHeaders( builder );
        SyncManifest.addIfNoneMatch( builder, etag );
        x_2 httpClient = OkHttpProvider.getBaseClient();
        z_2 request = builder.b();

        b0_2 response = config.createProcessor().execute( httpClient, request );
        c0_2 body = response.b();
        SyncManifest syncManifest;
        if( response.J0() && body != null )
        {
            syncManifest = new SyncManifest();
            syncManifest.parse( body.Q() );
            syncManifest.setEtag( SyncManifest.parseEtag( response ) );
            return syncManifest;
        }
        else if( response.B() == 304 )
        {
            throw new SyncException( "Manifest up to date, received: " + response.B() );
        }
        else
        {
            throw new IOException(
                "Failed to fetch manifest, not 200 Ok: " + response.B() + " using url: " + config.getDataUrl() );
        }
    }

    private final void removeObsolete( Set obsolete )
    {
        Iterator iterator = obsolete.iterator();

        while( iterator.hasNext() )
        {
            String it = (String) iterator.next();

            try
            {
                LocalCacheFactory.getCache( this.getApplicationContext() ).remove( this.getApplicationContext(), it );
            }
            catch( IOException e )
            {
                yk.a_2.a.e( ( Throwable ) e, "Failed to remove obsolete item: " + it );
            }
        }

    }

    private final void runRemoteUpdate( AppConfig config ) throws SyncException, IOException
    {
        SyncManifest manifest = SyncManifest.loadLocal( this.getApplicationContext() );
        SyncManifest remoteManifest = this.fetchManifest( config, manifest.getEtag() );
        List volatileData = (List) ( new ArrayList() );
        List transaction = (List) ( new ArrayList() );
        List bulk = (List) ( new ArrayList() );

        for( ManifestEntry entry : (Collection<ManifestEntry>) remoteManifest.getItems() )
        {
            String localEtag = manifest.getEntryEtag( entry.getName() );
            // Objects.equals is used, so a null etag on either side does not throw.
            if( !Objects.equals( entry.getEtag(), localEtag ) )
            {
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

        List data = (List) n.g0( (Collection) n.S( (Collection) n.S( volatileData, transaction ), bulk ) );
        yk.a_2.a.a( df.g_2.f( "\n            These " + data.size() + " items will be updated: {\"volatile\": " + volatileData + ", \"transaction\": " + transaction + ", \"bulk\": " + bulk + "}\n            \"" ) );
        List updated = (List) ( new ArrayList() );
        // The batches run in this order: volatile, transaction, bulk.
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

        // Names present locally but absent from the remote manifest are dropped from the manifest
        // before it is written. Their files are removed last.
        Set obsoleteNames = (Set) n.h0( manifest.getName() );
        obsoleteNames.removeAll( (Collection) remoteManifest.getName() );
        manifest.removeEntries( obsoleteNames );
        data.removeAll( (Collection) updated );
        // If any changed entry is still left in data, the manifest is saved without the remote
        // etag, so the next run fetches with the older etag.
        if( data.size() > 0 )
        {
            manifest.save( this.getApplicationContext() );
        }
        else
        {
            this.finishUpdate( manifest, remoteManifest );
        }

        this.removeObsolete( obsoleteNames );
    }

    private final void finishUpdate( SyncManifest manifest, SyncManifest remote ) throws IOException
    {
        manifest.setEtag( remote.getEtag() );
        manifest.writeManifest( this.getApplicationContext(), true );
    }

    /**
     * An unchanged manifest (SyncException) counts as success, so doWork still sends a
     * sync-completed event for it.
     */
    private final Result performUpdate( AppConfig config )
    {
        try
        {
            yk.a_2.a.j( "Starting remote update." );
            this.runRemoteUpdate( config );
        }
        catch( IOException e )
        {
            yk.a_2.a.k( e, "Failed to update manifest remotely" );
            return Result.failure();
        }
        catch( SyncException e )
        {
            yk.a_2.a.j( "Manifest not modified, already up to date." );
        }

        return Result.success();
    }

    @Override
    public Result doWork()
    {
        // A null config fails the work before any request is made.
        AppConfig config = AppConfig.load( this.getApplicationContext() );
        if( config != null )
        {
            long startTime = System.currentTimeMillis();
            Result result = this.performUpdate( config );
            if( Objects.equals( result, Result.success() ) )
            {
                SyncEvents.sendSyncCompleted( this.getApplicationContext(), System.currentTimeMillis() - startTime );
            }

            return result;
        }
        else
        {
            yk.a_2.a.c( "Failed to read app configuration." );
            return Result.failure();
        }
    }
}
