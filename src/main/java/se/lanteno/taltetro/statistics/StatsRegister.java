/*
 * Records actions into StatisticsDatabase and uploads them in batches. startSync runs on a new
 * thread: it prunes rows older than expireSeconds, reads all remaining rows into a JSON batch,
 * posts it with signature and installation headers, and deletes the uploaded ids only after a
 * successful response. Expiry is read from root.json at construction and again whenever the
 * registered ResourceAccess listener reports changed messages. Of the sink methods, only
 * recordAction stores anything.
 */
package se.lanteno.taltetro.statistics;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.util.Date;

import app.core.AppConfig;
import app.core.MessagesListener;
import app.core.OkHttpProvider;
import app.core.ResourceAccess;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import se.lanteno.taltetro.sync.SyncService;

import app.logging.Logger;

public class StatsRegister implements MessagesListener, StatisticsSink {

    private static final String TAG = "StatsRegister";
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    /**
     * Zero or a negative value skips expiry pruning. Loaded from "statisticsexpire" in root.json,
     * with a default of 0.
     */
    private long expireSeconds = 0;
    private final StatisticsDatabase database;
    private Context context;

    public StatsRegister(Context context) {
        this.context = context.getApplicationContext();
        database = new StatisticsDatabase(this.context);

        ResourceAccess.registerListener(this.context, this, TAG);
        loadExpiry();
    }

    /**
     * Ids are collected in cursor order; a row whose JSON fails to build still has its id
     * recorded, so it is deleted with the batch after a successful upload.
     */
    private PlatformInfo buildActionsBatch() {
        Cursor c = database.queryActions();

        JSONArray messages = new JSONArray();
        Long[] ids = new Long[c.getCount()];

        int counter = 0;
        int idColum = c.getColumnIndex("_id");
        int actionColum = c.getColumnIndex("action");
        int parameterColum = c.getColumnIndex("parameter");
        int titleColum = c.getColumnIndex("title");
        int timeUtcColum = c.getColumnIndex("timeutc");
        while (c.moveToNext()) {
            ids[counter] = c.getLong(idColum);
            counter += 1;
            try {
                JSONObject json = new JSONObject();
                json.put("action", c.getString(actionColum));
                json.put("parameter", c.getString(parameterColum));
                json.put("title", c.getString(titleColum));
                json.put("timestamp", c.getString(timeUtcColum));
                messages.put(json);
            } catch (Exception e) {
                Logger.warn("Failed to create action");
            }
        }
        c.close();

        return new PlatformInfo(messages, ids);
    }

    private void uploadActions() throws IOException {
        PlatformInfo batch = buildActionsBatch();

        JSONObject json = batch.buildPayload(context);
        // A null payload means nothing is sent and nothing is deleted.
        if (json == null) {
            return;
        }

        AppConfig config = AppConfig.load(context);
        String messagesUrl = config.getStatisticsUrl();
        Request.Builder httpRequest = new Request.Builder()
                .url(messagesUrl)
                .post(RequestBody.create(json.toString(), JSON_MEDIA_TYPE))
                .header("Authorization", config.getSignature())
                .header("X-Installation-Identifier", config.getInstallationId());
        SyncService.addHeaders(httpRequest);

        // try-with-resources closes the response; an IOException propagates to syncStatistics.
        try (Response response = config.createProcessor().createProcessor(OkHttpProvider.getBaseClient(), httpRequest.build())) {

            if (response.isSuccessful()) {
                // Only ids captured in this batch are deleted, so rows inserted during the upload
                // wait for the next sync.
                markUploaded(batch);
            } else {
                Logger.warnf("Could not upload statistics response: %s", response.code());
            }
        }
    }

    private void deleteExpiredActions() {
        if (expireSeconds <= 0) {
            return;
        }
        database.deleteOlderThan(expireSeconds);
    }

    private void markUploaded(PlatformInfo batch) {
        database.deleteByIds(batch.getIds());
    }

    private void syncStatistics() {
        try {
            // Pruning first keeps expired rows out of the upload.
            deleteExpiredActions();
            uploadActions();
        } catch (IOException e) {
            Logger.error(e, "Failed to sync statistics.");
        }
    }

    private void loadExpiry() {
        ResourceAccess resourceAccess = new ResourceAccess(context, TAG);
        try {
            String content = resourceAccess.readString("root.json");
            JSONObject statsJson = new JSONObject(content);
            // A missing key yields 0, which turns off expiry; a read or parse failure keeps the
            // previous value.
            expireSeconds = statsJson.optLong("statisticsexpire", 0);
        } catch (Exception e) {
            Logger.error(e, "Could not parse root.json");
        }
    }

    @Override
    public void recordAction(String action, String parameter, String title, Date time) {
        database.insertInBackground(action, parameter, title, time);
    }

    @Override
    public void recordEvent(String type, JSONObject data, Date time) {
    }

    @Override
    public void recordTitle(String action, String title, Date time) {
        // Nothing to do.
    }

    public void startSync() {
        // Sync runs off the calling thread because it does disk and network I/O.
        Thread t = new Thread(this::syncStatistics);
        t.start();
    }

    @Override
    public void onMessagesChanged(String language) {
        // Called by ResourceAccess when messages change, so a new expiry value takes effect.
        loadExpiry();
    }
    /**
     * Skips listener registration and the root.json read, and uses the given expiry directly.
     */
    StatsRegister(Context context, long expireSeconds) {
        this.database = new StatisticsDatabase(context);
        this.expireSeconds = expireSeconds;
    }
}
