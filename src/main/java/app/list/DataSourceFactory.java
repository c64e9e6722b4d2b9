/*
 * Builds a fresh BackendPagingSource with the same fixed settings on each create call, since
 * Paging needs a new source after invalidation. Each new source starts with an empty page history
 * and is posted to liveData.
 */
package app.list;

import androidx.lifecycle.MutableLiveData;

import app.network.ResourceLoader;
import androidx.paging.DataSource;

public final class DataSourceFactory extends DataSource.Factory {
    private final String key;
    private final int pageSize;
    private final ResourceLoader handler;
    private final String path;
    private final int requestTimeout;
    private final String itemContentKey;
    private final MutableLiveData liveData;

    public DataSourceFactory(String key, int pageSize, ResourceLoader backendListRequestHandler, String path, int requestTimeout, String itemContentKey) {
        super();
        this.key = key;
        this.pageSize = pageSize;
        this.handler = backendListRequestHandler;
        this.path = path;
        this.requestTimeout = requestTimeout;
        this.itemContentKey = itemContentKey;
        this.liveData = new MutableLiveData();
    }

    @Override
    public DataSource create() {
        BackendPagingSource dataSource = new BackendPagingSource(this.key, this.pageSize, this.handler, this.path, this.requestTimeout, this.itemContentKey);
        ((MutableLiveData)this.liveData).postValue(dataSource);
        return (DataSource)dataSource;
    }
}
