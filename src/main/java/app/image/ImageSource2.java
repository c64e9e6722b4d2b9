/*
 * GlideUrl that also carries an optional JSON object. ImageDataFetcher reads it to choose the
 * extended request path, while GlideUrl's equality and cache key ignore it.
 */
package app.image;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;

import org.json.JSONObject;

public class ImageSource2 extends GlideUrl
{
    private JSONObject jsonData;

    public ImageSource2(String url, Headers headers, JSONObject jsonData)
    {
        super(url, headers);

        this.jsonData = jsonData;
    }

    public JSONObject getJsonData()
    {
        return jsonData;
    }
}
