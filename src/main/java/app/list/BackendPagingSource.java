/*
 * Pages a JSON list from a backend through one ResourceLoader, one request at a time. Each load
 * builds a URL, and startLoad either sends it at once or queues it while another request is in
 * flight. The loader's listener callbacks hand the parsed items, or an empty list on any error, to
 * the stored callback, and then loadNext starts the next queued request. Successful pages are
 * recorded with their first and last item keys, URL and token, so loadBefore can reload the page
 * before a given key.
 */
package app.list;

import kotlin.collections.CollectionsKt;
import app.logging.Logger;
import app.network.ResourceLoader;
import androidx.paging.ItemKeyedDataSource;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendPagingSource extends ItemKeyedDataSource implements ResourceLoader.Listener {
    private final String listKey;
    private final int pageSize;
    /**
     * Token of the in-flight request, which is the key given to loadAfter; null for the initial
     * load.
     */
    private String nextKey;
    private LoadCallback callback;
    /**
     * Pending {url, callback, token} triples; also the lock guarding the loading flag.
     */
    private final ArrayDeque<Object[]> queued = new ArrayDeque<Object[]>();
    private boolean loading;
    private String currentUrl;
    private final ResourceLoader requestHandler;
    private final String path;
    private final int requestTimeout;
    /**
     * PageInfo entries in forward order, searched by loadBefore for the previous page.
     */
    private final ArrayList pages;
    private final String itemContentKey;

    public BackendPagingSource(String key, int pageSize, ResourceLoader backendListRequestHandler, String path, int requestTimeout, String itemContentKey) {
        super();
        this.listKey = key;
        this.pageSize = pageSize;
        this.requestHandler = backendListRequestHandler;
        this.path = path;
        this.requestTimeout = requestTimeout;
        this.itemContentKey = itemContentKey;
        this.currentUrl = "";
        this.pages = new ArrayList();
    }

    /**
     * Like onFailure and onError, this answers the pending load with an empty list and then moves
     * on to the queue.
     */
    @Override
    public void onUnauthorized(int responseCode) {
        this.requestHandler.removeListener(this);
        LoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            loadCallback.onResult(new ArrayList());
        }
        this.loadNext();

    }

    @Override
    public void onFailure(String body, int responseCode) {
        this.requestHandler.removeListener(this);
        LoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            loadCallback.onResult(new ArrayList());
        }
        this.loadNext();

    }

    @Override
    public void onSuccess(String body, int responseCode) {
        // A null body becomes an empty array, which the array fallback below parses to no items.
        if (body == null) {
            body = "[]";
        }

        String list = body;
        ArrayList elements = new ArrayList();

        JSONArray items;
        try{
            // An object body must hold the items under itemContentKey. If that key is missing, no
            // items result and the array fallback is not tried. Entries that are not objects are
            // added as null.
            items = new JSONObject(list).optJSONArray(this.itemContentKey);
            if (items != null) {
                int i = 0;
                for(int length = items.length(); i < length; ++i) {
                    elements.add(items.optJSONObject(i));
                }
            }
        } catch (JSONException e) {
            // A bare array body fails the object parse and lands here. Unparseable text is logged
            // and gives an empty page.
            try{
                items = new JSONArray(list);
                int i = 0;
                for(int length = items.length(); i < length; ++i) {
                    elements.add(items.optJSONObject(i));
                }
            } catch (JSONException e2) {
                Logger.e(e2, "Could not read result as json array");
            }
        }

        // addPage must run before loadNext, which replaces currentUrl and nextKey with the next
        // queued request's values.
        this.addPage(elements);
        this.requestHandler.removeListener(this);
        LoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            // The callback is answered before loadNext overwrites this.callback.
            loadCallback.onResult(elements);
        }
        this.loadNext();

    }

    @Override
    public void onError(String logMessage, int responseCode) {
        this.requestHandler.removeListener(this);
        LoadCallback loadCallback = this.callback;
        if (loadCallback != null) {
            loadCallback.onResult(new ArrayList());
        }
        this.loadNext();

    }

    @Override
    public Object getKey(Object item) {
        return this.extractKey((JSONObject)item);
    }

    @Override
    public void loadAfter(LoadParams params, LoadCallback callback) {
        // With path "/items", listKey "id", key "abc" and pageSize 20, this gives
        // "/items?id=abc&limit=20".
        Object[] args = new Object[]{this.path, this.listKey, params.key, Integer.valueOf(this.pageSize)};
        String url = String.format("%s?%s=%s&limit=%d", Arrays.copyOf(args, args.length));
        this.startLoad(url, callback, (String)params.key);
    }

    @Override
    public void loadBefore(LoadParams params, LoadCallback callback) {
        // The search starts at 1 because the first page has no predecessor. If pages hold [(a..t),
        // (u..z)] and the key is "u", the second page matches, and the first page's URL and token
        // are reloaded. No match, including a key on the first page, gives an empty result.
        int index = 1;

        for(int len = this.pages.size(); index < len; ++index) {
            if (Objects.equals(((PageInfo)this.pages.get(index)).getFirstKey(), params.key)) {
                this.startLoad(((PageInfo)this.pages.get(index - 1)).getPath(), callback, ((PageInfo)this.pages.get(index - 1)).getPageToken());
                return;
            }
        }

        Logger.warn("Could not find the correct path!!!");
        callback.onResult(new ArrayList());
    }

    @Override
    public void loadInitial(LoadInitialParams params, LoadInitialCallback callback) {
        Object[] args = new Object[]{this.path, Integer.valueOf(this.pageSize)};
        String url = String.format("%s?limit=%d", Arrays.copyOf(args, args.length));
        // The null token lets addPage record the result as the first page when none is recorded
        // yet.
        this.startLoad(url, (LoadCallback)callback, null);
    }

    private void startLoad(String url, LoadCallback loadCallback, String pageToken) {
        // Only the flag check and update are guarded, so two loads can never both get past it.
        synchronized (this.queued) {
            if (this.loading) {
                this.queued.add(new Object[]{url, loadCallback, pageToken});
                return;
            }
            this.loading = true;
        }
        this.currentUrl = url;
        this.callback = loadCallback;
        this.nextKey = pageToken;
        this.requestHandler.addListener(this);
        this.requestHandler.load(this.currentUrl, this.requestTimeout);
    }

    private void loadNext() {
        Object[] next;
        synchronized (this.queued) {
            // Clearing the flag lets the polled request pass the check in startLoad. A request
            // arriving in between may go first, and the polled one is then queued again.
            this.loading = false;
            next = this.queued.poll();
        }
        if (next != null) {
            this.startLoad((String)next[0], (LoadCallback)next[1], (String)next[2]);
        }
    }

    public String extractKey(JSONObject item) {
        // Empty string when the item lacks listKey; Paging passes these keys back to loadAfter and
        // loadBefore.
        String key = item.optString(this.listKey, "");
        return key;
    }

    public final void addPage(ArrayList list) {
        // an empty page has no first or last key to record
        if (list.isEmpty()) {
            return;
        }
        // The first page is recorded only for a load with no token and an empty history.
        if (this.pages.isEmpty() && this.nextKey == null) {
            ArrayList pages = this.pages;
            String first = ((JSONObject)CollectionsKt.first(list)).optString(this.listKey);
            String last = ((JSONObject)CollectionsKt.last(list)).optString(this.listKey);
            String url = this.currentUrl;
            String pageToken = this.nextKey;
            PageInfo pageInfo = new PageInfo(first, last, url, pageToken);
            pages.add(pageInfo);
        } else if (!this.pages.isEmpty() && Objects.equals(((PageInfo)CollectionsKt.last(this.pages)).getLastKey(), this.nextKey)) {
            ArrayList pages = this.pages;
            String first = ((JSONObject)CollectionsKt.first(list)).optString(this.listKey);
            String last = ((JSONObject)CollectionsKt.last(list)).optString(this.listKey);
            String url = this.currentUrl;
            String pageToken = this.nextKey;
            PageInfo pageInfo = new PageInfo(first, last, url, pageToken);
            pages.add(pageInfo);
        }

    }

    public static final class PageInfo {
        private final String firstKey;
        private final String lastKey;
        private final String path;
        private final String pageToken;

        public PageInfo(String firstKeyValue, String lastKeyValue, String pathWithQuery, String pageToken) {
            super();
            this.firstKey = firstKeyValue;
            this.lastKey = lastKeyValue;
            this.path = pathWithQuery;
            this.pageToken = pageToken;
        }

        public final String getPageToken() {
            return this.pageToken;
        }

        public final String getFirstKey() {
            return this.firstKey;
        }

        public final String getLastKey() {
            return this.lastKey;
        }

        public final String getPath() {
            return this.path;
        }
    }
}
