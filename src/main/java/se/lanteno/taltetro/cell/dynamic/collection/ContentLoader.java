/*
 * Loads a list of items, and optionally the Content that holds it, from a JSON object, a JSON
 * array or a string, then calls back. The string may be a binding, raw JSON or a source address.
 * Raw JSON and synchronous loads finish on the calling thread. Otherwise an AsyncTask fetches from
 * the ConfigRequest and stores the result in onPostExecute. Each new load cancels any running
 * task, so only the latest request updates the shared items, content and changed-index list.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import app.core.LocalizationManager;
import app.util.CellConfigs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taltetro.binding.BindingResolver;

import app.logging.Logger;

import app.content.ArrayContentSource;
import app.content.ConfigRequest;
import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;
import app.content.JsonContent;

public class ContentLoader {

    /**
     * The current list; null when nothing is loaded or the last load failed.
     */
    private ContentList items;
    /**
     * The object holding the item list, when the input was a JSON object or a Content. load and
     * LoadTask reset it to null first.
     */
    private Content content;
    /**
     * Positions that differ between the previous and current lists; only updateItems fills it.
     */
    private ArrayList changedIndices = new ArrayList();
    /**
     * The running async load, if any. It is cleared when the task finishes or when a newer load
     * cancels it.
     */
    private LoadTask loadTask;
    /**
     * When true, source addresses are fetched on the calling thread and the callback runs before
     * loadFromString returns.
     */
    private final boolean synchronous;

    public ContentLoader() {
        this(false);
    }

    public ContentLoader(boolean synchronous) {
        this.synchronous = synchronous;
    }

    private void clearItems() {
        changedIndices.clear();
        items = null;
    }

    private void updateItems(ContentList newItems) {
        changedIndices.clear();

        // changedIndices stays empty on this path, so an empty list means either no difference or
        // that the two lists could not be compared position by position.
        if (newItems == null || items == null) {
            // No previous items to compare with.
            items = newItems;
        } else if (newItems.size() != items.size()) {
            // The size of the data does not match, so just set items to newItems.
            items = newItems;
        } else {
            // The size matches, so compare
            for (int i = 0; i < newItems.size(); i++) {
                // Compares items with equals. For example, old [a, b, c] and new [a, x, c] give
                // changedIndices [1].
                if(!newItems.get(i).equals(items.get(i))) {
                    changedIndices.add(i);
                }
            }
            items = newItems;
        }
    }

    /**
     * Returns the live list, which the next update clears and refills.
     */
    public ArrayList getChangedIndices() {
        return changedIndices;
    }

    public Content getContent() {
        return content;
    }

    public ContentList getItems() {
        return items;
    }

    public interface LoadCallback {
        void onLoaded();
    }

    /**
     * Dispatches on the type of objectToLoad. For non-string input the callback runs before this
     * method returns; string input passes the callback on to loadFromString.
     */
    public void load(Context context, Object objectToLoad, ConfigRequest source,
                              JSONObject viewDescription, LoadCallback callback) {
        // Reset so that content from an earlier load does not remain when the new input is only an
        // array or an unsupported type.
        content = null;
        // Cancelling stops the older task's onPostExecute from running, so it can neither
        // overwrite these results nor call its callback.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if(objectToLoad instanceof String) {
            loadFromString(context, (String)objectToLoad, source, viewDescription, callback);
        } else if(objectToLoad instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) objectToLoad;

            this.content = new JsonContent(jsonObject);

            // The key naming the item array comes from the view description. Without that array
            // the items are cleared, while content still holds the object.
            JSONArray array = jsonObject.optJSONArray(CellConfigs.getItemContentKey(viewDescription));
            if (array != null) {
                updateItems(new ArrayContentSource(array));
            } else {
                clearItems();
            }
        } else if (objectToLoad instanceof JSONArray) {
            updateItems(new ArrayContentSource((JSONArray) objectToLoad));
        } else {
            clearItems();
        }
        callback.onLoaded();
    }

    /**
     * The string is first resolved as a binding, then read as a raw array, a raw object, or an
     * address to fetch from source. When dynUrl is null nothing is loaded and the callback is not
     * called.
     */
    public void loadFromString(Context context, String dynUrl, ConfigRequest source,
                               JSONObject viewDescription, LoadCallback callback) {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (dynUrl != null) {
            try {
                // Only a JSON object with a type field is treated as a binding. Any other text
                // either fails to parse or is kept, and processing continues with it unchanged.
                JSONObject possibleBinding = new JSONObject(dynUrl);
                if(possibleBinding.has("type")) {
                    String resolvedBinding = BindingResolver.resolveText(context, possibleBinding, null);
                    // A null resolution leaves the original text in use.
                    if(resolvedBinding != null)
                        dynUrl = resolvedBinding;
                }
            } catch (JSONException e) {}

            // A leading "[" is parsed as an item array. If parsing fails the items are cleared,
            // and the callback still runs.
            if (dynUrl.startsWith("[")) {
                // Content is a raw array, no request needed
                try {
                    updateItems(new ArrayContentSource(new JSONArray(dynUrl)));
                } catch (JSONException e) {
                    clearItems();

                    Logger.error(e, "Can not read content");
                }
                callback.onLoaded();
            } else if (dynUrl.startsWith("{")) {
                // A leading "{" is handled like a JSONObject passed to load: the object becomes
                // the content, and its keyed array, if present, becomes the items.
                try {
                    JSONObject jsonObject = new JSONObject(dynUrl);

                    this.content = new JsonContent(jsonObject);

                    JSONArray array = jsonObject.optJSONArray(CellConfigs.getItemContentKey(viewDescription));
                    if(array != null)
                        updateItems(new ArrayContentSource(array));
                    else
                        clearItems();
                } catch (JSONException e) {
                    clearItems();
                    Logger.error(e, "Can not read content");
                }
                callback.onLoaded();
            } else {
                // Anything else is treated as an address, and localization placeholders are
                // expanded before fetching.
                dynUrl = LocalizationManager.getInstance().expandPlaceholders(dynUrl);
                if(synchronous) {
                    try {
                        Object object = source.getContent(dynUrl);
                        // Cleared so that a failed or non-Content result leaves no stale content
                        // behind.
                        content = null;
                        if (object instanceof Content) {
                            content = (Content)object;
                            try {
                                // A ContentException here means the content has no list under the
                                // key. The items are cleared but the content is kept.
                                updateItems(((Content) object).getList(CellConfigs.getItemContentKey(viewDescription)));
                            } catch (ContentException e) {
                                clearItems();
                                Logger.warn(e, "No items in content");
                            }
                        } else if (object instanceof ContentList) {
                            updateItems((ContentList) object);
                        } else {
                            Logger.log("Can't resolve content for %s", object != null ? object.getClass().getSimpleName() : "null");
                            clearItems();
                        }
                    } catch (IOException e) {
                        clearItems();
                        Logger.error(e, "Could not load content");
                    }
                    callback.onLoaded();
                } else {
                    // The task keeps the callback and the item key, and its result is applied on
                    // the main thread in onPostExecute.
                    loadTask = new LoadTask(source, callback, viewDescription);
                    // The thread pool executor lets this load run in parallel with other
                    // AsyncTasks instead of queueing on the serial executor.
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{dynUrl});
                }
            }
        }
    }

    /**
     * Declared as an inner, non-static class so that onPostExecute can write the enclosing
     * loader's fields and clear loadTask.
     */
    public class LoadTask extends AsyncTask {

        private LoadCallback callback;
        private ConfigRequest source;
        private String type;

        public LoadTask(ConfigRequest source, LoadCallback callback, JSONObject viewDescription) {
            this.callback = callback;
            this.source = source;
            // The item key is resolved once, at creation, from the view description given to
            // loadFromString.
            this.type = CellConfigs.getItemContentKey(viewDescription);
        }

        /**
         * Fetches only the first address. With no address, or on IOException, it returns null, and
         * onPostExecute then clears the items.
         */
        protected Object loadContent(String... dynUrls) {
            if (dynUrls.length == 0) {
                return null;
            }

            try {
                return source.getContent(dynUrls[0]);
            } catch (IOException e) {
                Logger.error(e, "Could not load content");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Resets the loader's content field, not the local variable declared below, and marks
            // that no task is running.
            content = null;
            loadTask = null;

            if (result instanceof Content) {
                Content content = (Content) result;
                ContentLoader.this.content = content;
                try {
                    updateItems(content.getList(type));
                } catch (ContentException e) {
                    clearItems();
                    Logger.warn(e, "No items in content");
                }
            } else if (result instanceof ContentList) {
                ContentList list = (ContentList)result;
                updateItems(list);
            } else {
                Logger.log("Can't resolve content for %s", result != null ? result.getClass().getSimpleName() : "null");
                clearItems();
            }
            // Runs on the main thread after the fields are updated, so the callback sees the new
            // items.
            callback.onLoaded();
        }

        @Override
        protected Object doInBackground(Object[] dynUrls) {
            // The cast holds because loadFromString passes a String[] as the varargs array.
            return loadContent((String[])dynUrls);
        }
    }
}
