package app.web

import android.content.Context
import android.webkit.WebView

/**
 * Creates the WebView of a web app, named by its app link key, and destroys it when its fragment
 * releases it.
 */
object WebViewManager {

    @JvmStatic
    fun createWebView(context: Context, key: String): WebView {
        return WebView(context)
    }

    @JvmStatic
    fun releaseWebView(webView: WebView, key: String?) {
        webView.destroy()
    }
}
