/*
 * Holds a fixed description of one local store query, filled in through the nested builder and
 * read back through getters. QueryUriParser fills the builder from a URI. LocalContentStore uses
 * the id as the key of its cache of built queries, the URI as the view name and the host as the
 * document type. It uses the params, sort field, limit and descending flag to shape the view and
 * its query. build() refuses a builder with no id, while every other field may stay null or false.
 */
package app.localcontent;

import java.util.Map;

/**
 * Represents a {@link LocalContentStore} query.
 */
public class ContentQuery {

    /**
     * The URI for this query.
     */
    private final String uri;

    /**
     * Each call starts a fresh builder. The builder's constructor is private, so this is the only
     * way to get one.
     */
    public static QueryBuilder builder() {
        return new QueryBuilder();
    }

    /**
     * Populated if the identifier parameter of the URI points to a single document to return instead
     * of returning a list.
     */
    private final String identifier;
    /**
     * Parameters to filter results by.
     */
    private final Map params;
    /**
     * The host of the query URI.
     */
    private final String host;
    /**
     * Optional maximum number of results.
     */
    private final Integer limit;
    /**
     * Optional field to sort results by, defaults to lastmodified.
     */
    private String lastModifiedField;
    /**
     * Whether to sort results in descending order.
     */
    private boolean descending;
    /**
     * The id under which the query is cached.
     */
    private final String id;

    /**
     * Maps parameter names to values that the store's map function casts to String. A null or
     * empty map lets every document of the host type through.
     */
    public Map getParams() {
        return params;
    }

    /**
     * @return the identifier in URIs which return individual documents.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Null leaves the store's query without a limit, unless an identifier is set, which forces a
     * limit of one.
     */
    public Integer getLimit() {
        return limit;
    }

    /**
     * Key of LocalContentStore's query cache. Two definitions with the same id share the Query
     * built for whichever came first, even if their other fields differ.
     */
    public String getId() {
        return id;
    }

    /**
     * Falls back to lastmodified when no sort field was set, so the map function always has a
     * field name to read.
     */
    public String getLastModifiedField() {
        return lastModifiedField == null ? "lastmodified" : lastModifiedField;
    }

    public String getHost() {
        return host;
    }

    public String getUri() {
        return uri;
    }

    public boolean isDescending() {
        return descending;
    }

    /**
     * Reads each builder field once through the static accessors. Later setter calls on the
     * builder do not reach this query, though params holds the same Map reference the builder was
     * given.
     */
    private ContentQuery(QueryBuilder builder) {
        this.uri = QueryBuilder.getUri(builder);
        this.identifier = QueryBuilder.getIdentifier(builder);
        this.host = QueryBuilder.getHost(builder);
        this.limit = QueryBuilder.getLimit(builder);
        this.params = QueryBuilder.getParams(builder);
        this.lastModifiedField = QueryBuilder.getSortField(builder);
        this.descending = QueryBuilder.getDescending(builder);
        this.id = QueryBuilder.getId(builder);
    }


    /**
     * Collects fields through chained setters. Its package-private static getters exist so
     * ContentQuery's constructor can read the private fields.
     */
    public static final class QueryBuilder {
        private String uri;
        private String identifier;
        private String host;
        private Integer limit;
        private Map params;
        private String sortField;
        private boolean descending;
        private String id;

        private QueryBuilder() {
        }

        static Map getParams(QueryBuilder instance) {
            return instance.params;
        }

        static boolean getDescending(QueryBuilder instance) {
            return instance.descending;
        }

        static String getIdentifier(QueryBuilder instance) {
            return instance.identifier;
        }

        static Integer getLimit(QueryBuilder instance) {
            return instance.limit;
        }

        static String getId(QueryBuilder instance) {
            return instance.id;
        }

        static String getSortField(QueryBuilder instance) {
            return instance.sortField;
        }

        static String getHost(QueryBuilder instance) {
            return instance.host;
        }

        static String getUri(QueryBuilder instance) {
            return instance.uri;
        }

        /**
         * A null id throws RuntimeException. An empty string is accepted.
         */
        public ContentQuery build() {
            if (id == null) {
                throw new RuntimeException("No query id");
            }
            ContentQuery contentQuery = new ContentQuery(this);
            return contentQuery;
        }

        /**
         * Each setter overwrites any earlier value and returns this same builder for chaining.
         */
        public QueryBuilder setParams(Map params) {
            this.params = params;
            return this;
        }

        public QueryBuilder setDescending(boolean descending) {
            this.descending = descending;
            return this;
        }

        public QueryBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public QueryBuilder setLimit(Integer limit) {
            this.limit = limit;
            return this;
        }

        public QueryBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public QueryBuilder setSortField(String sortField) {
            this.sortField = sortField;
            return this;
        }

        public QueryBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public QueryBuilder setUri(String uri) {
            this.uri = uri;
            return this;
        }
    }
}
