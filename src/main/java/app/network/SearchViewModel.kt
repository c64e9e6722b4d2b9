/*
 * Loads a JSON item list from a configured path, filters it in memory by search keys, and
 * publishes each outcome as a LiveData flag for the UI. ResourceLoader reports back through the
 * Listener callbacks. TYPE_ITEMS marks whole-list loads and TYPE_PAGE marks paged loads, and the
 * callbacks act almost only on TYPE_ITEMS. ItemFilter writes filteredItems and sets filtered, and
 * from then on count, visibleItems and getItem read the filtered array instead of sourceItems.
 */
package app.network

import android.app.Application
import android.text.TextUtils
import android.widget.Filter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.list.DataSourceFactory
import app.util.JsonUtils
import app.content.Content
import app.content.JsonContent
import taltetro.binding.ArgumentResolver
import taltetro.binding.BindingResolver
import app.logging.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class SearchViewModel(application: Application) : AndroidViewModel(application), ResourceLoader.Listener {
    private var sourceItems: JSONArray? = null
    private var filteredItems: JSONArray? = null
    private var searchKeys: Set<String>? = null
    private var filtered = false
    /**
     * Paged results are built once and then reused.
     */
    private var cachedResults: LiveData<*>? = null
    val loadingState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val emptyState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val errorState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val resultsState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val logState: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    var statusMessage: String? = null
        private set
    var errorMessage: String? = null
        private set
    /**
     * The loader is handed the config object that exists on its first use, so assigning a new
     * config afterwards does not reach the loader.
     */
    var config: JSONObject = JSONObject()
    /**
     * Created on first use and registered at once; onCleared unregisters it.
     */
    private val loader: ResourceLoader by lazy {
        ResourceLoader(getApplication<Application>(), config, this).also {
            it.register(getApplication<Application>())
        }
    }
    val itemFilter: ItemFilter by lazy { ItemFilter() }

    fun getSearchKeys(): Set<String> {
        return searchKeys ?: HashSet()
    }

    fun hasItems(): Boolean {
        return sourceItems != null && sourceItems!!.length() > 0
    }

    /**
     * New items drop any earlier filter, so the full list is visible again until the next filter
     * run.
     */
    fun setSourceItems(sourceItems: JSONArray?) {
        this.sourceItems = sourceItems
        loadingState.setValue(true)
        filtered = false
    }

    /**
     * Entries that cannot be read as strings are logged and skipped. A null or empty array clears
     * the keys, which makes ItemFilter pass every item through.
     */
    fun setSearchKeys(searchKeys: JSONArray?) {
        if (searchKeys != null && searchKeys.length() > 0) {
            val keys: MutableSet<String> = HashSet()
            val count = searchKeys.length()
            for (i in 0 until count) {
                try {
                    keys.add(searchKeys.getString(i))
                } catch (e: JSONException) {
                    Logger.e(e, "Could not parse search key")
                }
            }
            this.searchKeys = keys
        } else {
            this.searchKeys = null
        }
    }

    /**
     * The path comes from config "path" with bindings resolved against content; an empty result is
     * reported as an item failure.
     */
    fun fetchItems(content: Content) {
        val path = BindingResolver.resolveTextSource(getApplication<Application>(), config.optString("path"), content)
        if (TextUtils.isEmpty(path)) {
            onFailure("No path in configuration", TYPE_ITEMS)
            return
        }
        loader.load(path!!, TYPE_ITEMS)
    }

    /**
     * Runs for both request types and marks the result as empty, not as failed.
     */
    override fun onUnauthorized(type: Int) {
        statusMessage = null
        errorMessage = null
        emptyState.setValue(true)
    }

    /**
     * Failures of TYPE_PAGE requests are ignored here.
     */
    override fun onFailure(logMessage: String?, type: Int) {
        if (type == TYPE_ITEMS) {
            errorMessage = null
            statusMessage = logMessage
            errorState.setValue(true)
        }
    }

    /**
     * A null body becomes "[]", which gives an empty list. The body is first read as an object and
     * the array is taken at "itemcontentkey" (default "items"); for example {"items":[...]} yields
     * that array.
     */
    override fun onSuccess(response: String?, type: Int) {
        statusMessage = null
        errorMessage = null
        val body = response ?: "[]"
        if (type == TYPE_ITEMS) {
            try {
                val itemContentKey = config.optString("itemcontentkey", "items")
                setSourceItems(JsonUtils.getJsonArrayByPath(JSONObject(body), itemContentKey))
            } catch (e: JSONException) {
                // the response may be a plain array instead of an object
                try {
                    setSourceItems(JSONArray(body))
                } catch (e: JSONException) {
                    Logger.e(e, "Could not read result as json array")
                    onFailure("Could not read result as json array", TYPE_ITEMS)
                }
            }
        }
    }

    /**
     * Unlike onFailure, the text goes to errorMessage and logState is raised.
     */
    override fun onError(logMessage: String, type: Int) {
        if (type == TYPE_ITEMS) {
            statusMessage = null
            errorMessage = logMessage
            logState.setValue(true)
        }
    }

    override fun onCleared() {
        super.onCleared()
        loader.unregister(getApplication<Application>())
    }

    /**
     * Only the first successful call builds the list, so key, limit and content from later calls
     * are ignored. An empty path returns a fresh LiveData and caches nothing, so the next call
     * tries again.
     */
    fun getPagedList(key: String, limit: Int, content: Content): LiveData<*> {
        if (cachedResults == null) {
            val path = BindingResolver.resolveTextSource(getApplication<Application>(), config.optString("path"), content)
            if (TextUtils.isEmpty(path)) {
                onFailure("No path in configuration", TYPE_PAGE)
                return MutableLiveData<Any>()
            }
            val itemContentKey = config.optString("itemcontentkey", "items")
            val factory = DataSourceFactory(key, limit, loader, path!!, TYPE_PAGE, itemContentKey!!)
            // This local config shadows the property and only sets the page size.
            val config = PagedList.Config.Builder().setPageSize(limit).build()
            cachedResults = LivePagedListBuilder(factory, config).build()
        }
        return cachedResults!!
    }

    val count: Int
        get() {
            val resultsArray = if (filtered) filteredItems else sourceItems
            return resultsArray?.length() ?: 0
        }
    val visibleItems: JSONArray?
        get() = if (filtered) filteredItems else sourceItems

    /**
     * A null array gives an empty object. An index out of range makes JSONArray throw, and an
     * element that is not an object fails the cast.
     */
    fun getItem(position: Int): JSONObject {
        val resultsArray = if (filtered) filteredItems else sourceItems
        var result: JSONObject? = null
        if (resultsArray != null) result = resultsArray[position] as JSONObject
        return result ?: JSONObject()
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread.
     */
    inner class ItemFilter : Filter() {
        override fun performFiltering(filter: CharSequence?): FilterResults {
            val results = FilterResults()
            val filterKeys = getSearchKeys()
            val src = sourceItems
            // Matching is a case-insensitive substring test. For example, filter "Ab" becomes
            // "ab", a key resolving to "Cabin" becomes "cabin", and the item is kept.
            if (filter != null && filter.length != 0 && filterKeys.size >= 1) {
                val filteredValue = filter.toString().lowercase(Locale.getDefault())
                val filteredResults = JSONArray()

                // iterate over all items in the original array
                val len = src!!.length()
                for (i in 0 until len) {
                    val item = src.getJSONObject(i)
                    val itemContent: Content = JsonContent(item)
                    // for each item check if any filter key value contains the filter value
                    for (key in filterKeys) {
                        val resolved = ArgumentResolver.resolveArgument(null, itemContent, key)
                        if (TextUtils.isEmpty(resolved)) continue
                        val resolvedValue = resolved!!.lowercase(Locale.getDefault())
                        if (resolvedValue.contains(filteredValue)) {
                            filteredResults.put(item)
                            // Stops after the first matching key, so an item is added only once.
                            break
                        }
                    }
                }
                results.values = filteredResults
                results.count = filteredResults.length()
            } else {
                // Without filter text or keys, the source array itself is returned.
                results.values = src
                results.count = src?.length() ?: 0
            }
            return results
        }

        override fun publishResults(filter: CharSequence?, results: FilterResults?) {
            filteredItems = results?.values as JSONArray?
            resultsState.setValue(true)
            // Set even for pass-through results, so the views read filteredItems from now on; null
            // results make count 0.
            filtered = true
        }
    }

    companion object {
        /**
         * Request type tags passed to the loader and compared in the callbacks.
         */
        private const val TYPE_ITEMS = 1
        private const val TYPE_PAGE = 2
    }
}
