/*
 * Turns a query URI string into a ContentQuery. The host becomes the document type, and query
 * parameters become filters except the reserved _limit, _sort and _descending. The whole string
 * serves as both the view name and the cache id. Empty input raises InvalidUriException.
 */
package app.localcontent;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility for parsing a query URI string into a {@link ContentQuery} object.
 *
 * @see ContentQuery
 * @see LocalContentStore
 */
public abstract class QueryUriParser {

    public static final String TAG = "i";

    public static ContentQuery parse(String uri) throws InvalidUriException {
        if (TextUtils.isEmpty(uri)) {
            throw new InvalidUriException("Invalid parameter, could not resolve URI from parameter: " + uri);
        }
        Uri uriObj = Uri.parse(uri);
        if (uriObj == null) {
            throw new InvalidUriException("Invalid parameter, could not resolve URI from parameter: " + uri);
        }
        String type = uriObj.getHost();
        String argId = null;
        Map params = new HashMap();
        Integer limit = null;
        boolean descending = false;
        String sortField = null;

        // identifier is tested by a separate if, so it also reaches the final else and becomes a
        // filter param. Example: ?identifier=7&_limit=x&color=red gives argId 7, params
        // {identifier=7, color=red}, and a null limit after the parse failure is logged.
        for (String key : uriObj.getQueryParameterNames()) {
            if ("identifier".equals(key)) {
                argId = uriObj.getQueryParameter(key);
            }
            if ("_limit".equals(key)) {
                try {
                    limit = Integer.parseInt(uriObj.getQueryParameter(key));
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Could not parse value of parameter _limit", e);
                }
            } else if ("_sort".equals(key)) {
                sortField = uriObj.getQueryParameter(key);
            } else if ("_descending".equals(key)) {
                // Any value other than true, ignoring case, gives false.
                descending = Boolean.parseBoolean(uriObj.getQueryParameter(key));
            } else {
                params.put(key, uriObj.getQueryParameter(key));
            }
        }

        // Because the URI is the id, identical strings share one cached query in the store.
        ContentQuery query =  ContentQuery.builder().
                setUri(uri)
                .setIdentifier(argId)
                .setHost(type)
                .setLimit(limit)
                .setSortField(sortField)
                .setDescending(descending)
                .setParams(params)
                .setId(uri)
                .build();
        return query;
    }
}
