/*
 * Loads one PDF and publishes the file, a load state and download progress through LiveData.
 * request fixes the URL on its first call, and loadPdf picks the route by scheme. http and https
 * URLs are downloaded in a PdfDownloadTask into a temp file in the app cache directory. Any other
 * URL is served through ResourceAccess. The task posts LOADING, progress pairs or single byte
 * counts, and finally SUCCESS with the file or ERROR.
 */
package app.ui2;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.core.ResourceAccess;
import app.logging.Logger;
import app.sync.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PdfViewModel extends AndroidViewModel
{
    /**
     * Static, so it holds only the Application and the LiveData it was given, not the ViewModel.
     */
    private static final class PdfDownloadTask extends AsyncTask<Object, Long, File>
    {
        private final Application app;
        private final MutableLiveData<File> fileLiveData;
        private final MutableLiveData<LoadState> statusLiveData;
        private final MutableLiveData<Long[]> progressLiveData;
        /**
         * Set from the response's content length once the stream opens; a value of zero or less
         * means the length is unknown.
         */
        private long contentLength = -1;

        PdfDownloadTask(Application app, MutableLiveData<File> fileLiveData,
                        MutableLiveData<LoadState> statusLiveData, MutableLiveData<Long[]> progressLiveData)
        {
            this.app = app;
            this.fileLiveData = fileLiveData;
            this.statusLiveData = statusLiveData;
            this.progressLiveData = progressLiveData;
        }

        @Override
        protected File doInBackground(Object... params)
        {
            // LOADING is posted before any checks, so observers see it even when the task ends at
            // once.
            statusLiveData.postValue(LoadState.LOADING);

            // With no URL parameter the result is null, which onPostExecute turns into ERROR.
            if (params.length < 1) {
                return null;
            }

            ProgressListener progressCallback = new ProgressListener()
            {
                // Running byte total for this download.
                private long total = 0;

                @Override
                public void onProgress(long bytesReceived)
                {
                    total += bytesReceived;
                    // Progress is [received, total] when the length is known and [received]
                    // otherwise: with 16384-byte reads of a 40000-byte file this gives [16384,
                    // 40000], [32768, 40000], [40000, 40000].
                    if (contentLength > 0) {
                        publishProgress(total, contentLength);
                    } else {
                        publishProgress(total);
                    }
                }
            };

            // Download the actual file
            HttpURLConnection connection = null;
            try {
                // Spaces are percent-encoded before the URL is built; other characters are used as
                // given.
                URL url = new URL(params[0].toString().replace(" ", "%20"));
                connection = (HttpURLConnection) url.openConnection();

                // The connection is closed in finally after the copy returns or throws.
                return copyToTempFile(connection.getInputStream(), progressCallback, connection.getContentLength());
            } catch (IOException e) {
                Logger.error(e, "Could not load PDF");
                statusLiveData.postValue(LoadState.ERROR);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        protected void deliverFile(File file)
        {
            statusLiveData.postValue(LoadState.SUCCESS);
            fileLiveData.postValue(file);
        }

        @Override
        protected void onPostExecute(File file)
        {
            // A null result, from missing parameters or a failed download, ends in ERROR;
            // otherwise SUCCESS is posted, followed by the file.
            if (file == null) {
                statusLiveData.postValue(LoadState.ERROR);
                return;
            }
            deliverFile(file);
        }

        @Override
        protected void onProgressUpdate(Long... progress)
        {
            reportProgress(progress);
        }

        protected void reportProgress(Long... progress)
        {
            progressLiveData.postValue(progress);
        }

        /**
         * Stores the length first so the progress callback can read it, then copies the stream in
         * 16 KiB reads into a new temp file, reporting each read's byte count; the output is
         * closed even when a read fails.
         */
        File copyToTempFile(InputStream is, ProgressListener progressCallback, int contentLength) throws IOException
        {
            this.contentLength = contentLength;
            File file = File.createTempFile("ads-", "", app.getCacheDir());
            FileOutputStream os = new FileOutputStream(file);

            int count = 0;
            byte[] buf = new byte[16384];

            try {
                while ((count = is.read(buf, 0, buf.length)) != -1) {
                    os.write(buf, 0, count);
                    progressCallback.onProgress(count);
                }
            } finally {
                os.close();
            }

            return file;
        }
    }

    enum LoadState
    {
        LOADING, ERROR, SUCCESS
    }

    private String url = null;
    private MutableLiveData<File> fileLiveData = new MutableLiveData<>();
    private MutableLiveData<LoadState> statusLiveData = new MutableLiveData<>();
    private MutableLiveData<Long[]> progressLiveData = new MutableLiveData<>();
    /**
     * One task per view model; a finished task is replaced on the next call, since a task runs
     * only once.
     */
    private AsyncTask downloadTask;

    public PdfViewModel(Application application)
    {
        super(application);
    }

    /**
     * http and https go through the download task; every other scheme is looked up through
     * ResourceAccess and posts either the file then SUCCESS, or ERROR when the resource is
     * unavailable or getFile throws.
     */
    private void loadPdf(JSONObject requestJson, Context context)
    {
        Uri url = Uri.parse(this.url);
        if ("http".equals(url.getScheme()) || "https".equals(url.getScheme())) {
            if (downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
                downloadTask = new PdfDownloadTask(getApplication(), fileLiveData, statusLiveData, progressLiveData);
            }

            // A task that is already running is left alone, so a repeated request does not start a
            // second download.
            if (downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.url, requestJson);
            }
        } else {
            // For local resources the file is posted before SUCCESS, in the reverse order of the
            // download path.
            ResourceAccess access = new ResourceAccess(context);
            if (access.isAvailable(this.url)) {
                try {
                    fileLiveData.postValue(access.getFile(this.url));
                    statusLiveData.postValue(LoadState.SUCCESS);
                    return;
                } catch (IOException e) {
                    Logger.error(e, "Could not load pdf");
                }
            }
            statusLiveData.postValue(LoadState.ERROR);
        }
    }

    /**
     * Emits Long arrays of one or two elements, as posted by the download task.
     */
    public LiveData getProgress()
    {
        return progressLiveData;
    }

    public LiveData getStatus()
    {
        return statusLiveData;
    }

    public LiveData getFile()
    {
        return fileLiveData;
    }

    /**
     * Example: request("a.pdf") loads; a second request("a.pdf") loads again only while no file
     * has been set; request("b.pdf") afterwards does nothing.
     */
    public void request(String url, JSONObject json, Context context)
    {
        if (this.url == null) {
            this.url = url;
            loadPdf(json, context);
        } else if (this.url.equals(url)) {
            if (fileLiveData.getValue() == null) {
                loadPdf(json, context);
            }
            // else the pdf is already loaded
        }
        // else a request for a different url is ignored
    }
}
