package app.list;

import androidx.lifecycle.t_2;

import app.network.ResourceLoader;
import paging.DataSource;

/**
 * Every data source it creates shares the same request settings.
 */
public final class DataSourceFactory extends DataSource.Factory {
    private final String key;
    private final int pageSize;
    private final ResourceLoader handler;
    private final String path;
    private final int requestTimeout;
    private final String itemContentKey;
    private final t_2 liveData;

    public DataSourceFactory(String key, int pageSize, ResourceLoader backendListRequestHandler, String path, int requestTimeout, String itemContentKey) {
        super();
        this.key = key;
        this.pageSize = pageSize;
        this.handler = backendListRequestHandler;
        this.path = path;
        this.requestTimeout = requestTimeout;
        this.itemContentKey = itemContentKey;
        this.liveData = new t_2();
    }

    @Override
    public DataSource createDataSource() {
        BackendPagingSource dataSource = new BackendPagingSource(this.key, this.pageSize, this.handler, this.path, this.requestTimeout, this.itemContentKey);
        ((t_2)this.liveData).l(dataSource);
        return (DataSource)dataSource;
    }
}
