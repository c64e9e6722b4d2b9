/*
 * Shows a web page inside a page fragment when the fragment's content string is an http or https
 * address. That address is parsed into an AppLink, and WebViewManager supplies a WebView under the
 * link's key. The WebView is configured with JavaScript, a WebBridge object and the two client
 * classes below, then loaded and added to the layout's web view container. The view client checks
 * each page start and main-frame navigation against the link's scheme, host and port: it injects
 * the bridge on matching pages and sends other main-frame navigations to an outside activity.
 * onDestroyView detaches the WebView and releases it to WebViewManager under the same key. Apart
 * from onPageStarted, onPageFinished and shouldOverrideUrlLoading, the client overrides only log
 * their arguments and call the default implementation.
 */
package app.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.webkit.SafeBrowsingResponseCompat
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat

import app.core.FragmentFactory
import app.core.ResourceIds2
import app.core.ScreenMode
import se.lanteno.taltetro.Action
import app.ui2.PageFragment

import app.util.ActivityUtils
import app.link.AppLink
import webbridge.WebBridge
import app.logging.Logger

/**
 * Holds the WebView and its AppLink between onCreateView and onDestroyView. Both stay null when
 * the content string is not an http(s) address or cannot be parsed into a link.
 */
class WebAppFragment(): PageFragment() {
    /**
     * Assigned only when a link was parsed. onDestroyView reads it to detach the view and release
     * it.
     */
    private var webView: WebView? = null
    /**
     * Source of the view client's trustedOrigin and of the key used to obtain and release the
     * WebView, so it must be set before configureWebView runs.
     */
    private var appLink: AppLink? = null

    /**
     * Existing layout params are switched to MATCH_PARENT in both directions and assigned back so
     * the view picks up the change. A WebView with no params yet is left as it is.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView(webView: WebView) {
        webView.layoutParams?.let {
            it.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            webView.layoutParams = it
        }

        webView.settings.javaScriptEnabled = true
        val origin = appLink?.let { Uri.parse(it.toString()) }
        // One bridge instance serves two roles: it is exposed to page script under the name
        // "TaltetroInterface", and it is handed to the view client, which calls inject on it for
        // same-site page starts.
        val javascriptInterface = WebBridge(webView)
        webView.addJavascriptInterface(javascriptInterface, "TaltetroInterface")
        // trustedOrigin is set right after construction; while it is null, isSameSite rejects
        // every URL.
        webView.webViewClient = WebAppViewClient(javascriptInterface).also { it.trustedOrigin = origin }
        webView.webChromeClient = WebAppChromeClient()
    }

    private fun getHttpUrl(): String? {
        // A local copy lets the null check smart-cast for the prefix tests that follow.
        val contentString = contentString
        return if (contentString != null &&
            (contentString.startsWith("http://") || contentString.startsWith("https://"))
        ) {
            contentString
        } else {
            null
        }
    }

    /**
     * Inflates the base view and, for an http(s) link, builds, configures and loads a WebView in
     * that order, then places it into the container.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // requireContext throws if the fragment is not attached.
        val context = requireContext()
        // Enable WebView debugging on debuggable builds
        if (ActivityUtils.isDebuggable(context)) {
            // This switch is static and therefore applies to every WebView in the process, not
            // just this one.
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Create a WebView reference
        val appLink = getHttpUrl()?.let { link -> AppLink.parse(link) }
        // Stored on the field before configureWebView, which reads this.appLink to build
        // trustedOrigin.
        this.appLink = appLink
        if (appLink != null) {
            val activity = requireActivity()
            // The key obtained from appLink here is the same key passed back to releaseWebView in
            // onDestroyView.
            val webView = WebViewManager.createWebView(activity, appLink.getKey())

            // Configuration comes before loadUrl so the clients and the bridge are in place for
            // the first page's callbacks.
            configureWebView(webView)

            webView.loadUrl(appLink.toString())


            // If the base view is null or has no container with this id, the WebView is still
            // loaded and stored but is never shown.
            if (view != null) {
                val container = view.findViewById<ViewGroup>(ResourceIds2.webViewContainer)
                container?.addView(webView)
            }

            this.webView = webView
        }

        // The base view goes to setupContainer whether or not a WebView was added.
        return setupContainer(view)
    }

    override fun onDestroyView() {
        // A local copy allows smart casts on the mutable property.
        val webView = webView
        (webView?.parent as? ViewGroup)?.let {  container ->
            container.removeView(webView)
            // Release runs only inside this block, that is, only when the WebView has a ViewGroup
            // parent. It comes after removeView, so the released view is no longer in this
            // fragment's hierarchy.
            WebViewManager.releaseWebView(webView, appLink?.getKey())
        }

        // The base teardown runs after the WebView has been detached.
        super.onDestroyView()
    }

    /**
     * Routes this screen to ScreenMode.MASTER. Each createFragment call builds a new fragment and
     * attaches the action to it; the cast throws ClassCastException if attachAction returns
     * anything other than a WebAppFragment.
     */
    class WebAppFragmentFactory: FragmentFactory {
        override fun getRouter(): ScreenMode = ScreenMode.MASTER

        override fun createFragment(action: Action): WebAppFragment {
            return attachAction(WebAppFragment(), action) as WebAppFragment
        }
    }

    /**
     * Decides per page and per main-frame navigation whether a URL matches trustedOrigin. The
     * other overrides log and delegate.
     */
    class WebAppViewClient(private val javaScriptBridge: WebBridge): WebViewClientCompat() {
        /**
         * Set by configureWebView from the fragment's AppLink.
         */
        var trustedOrigin: Uri? = null

        private fun isSameSite(uri: Uri): Boolean {
            val origin = trustedOrigin ?: return false
            return uri.scheme.equals(origin.scheme, ignoreCase = true) &&
                uri.host.equals(origin.host, ignoreCase = true) && uri.port == origin.port
        }
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceErrorCompat
        ) {
            // Only the request URL is logged, not the whole request.
            Logger.log("=========== WebAppWebView WebViewClient callback - onReceivedError($view, ${request.url}, $error) ===========")
            super.onReceivedError(view, request, error)
        }

        override fun onSafeBrowsingHit(
            view: WebView,
            request: WebResourceRequest,
            threatType: Int,
            callback: SafeBrowsingResponseCompat
        ) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onSafeBrowsingHit($view, $request, $threatType, $callback) ===========")
            super.onSafeBrowsingHit(view, request, threatType, callback)
        }

        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            Logger.log("=========== WebAppWebView WebViewClient callback - doUpdateVisitedHistory($view, $url, $isReload) ===========")
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onFormResubmission($view, $dontResend, $resend) ===========")
            super.onFormResubmission(view, dontResend, resend)
        }

        override fun onLoadResource(view: WebView, url: String) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onLoadResource($view, $url) ===========")
            super.onLoadResource(view, url)
        }

        override fun onPageCommitVisible(view: WebView, url: String) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onPageCommitVisible($view, $url) ===========")
            super.onPageCommitVisible(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onPageFinished($view, $url) ===========")
            super.onPageFinished(view, url)
            // Cookies are flushed after each finished page, so those set during the load are
            // written to persistent storage.
            CookieManager.getInstance().flush()
        }

        override fun onPageStarted(view: WebView, url: String, bitmap: Bitmap?) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onPageStarted($view, $url, $bitmap) ===========")
            if (isSameSite(Uri.parse(url))) {
                javaScriptBridge.inject(view)
            }
            super.onPageStarted(view, url, bitmap)
        }

        override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onReceivedClientCertRequest($view, $request) ===========")
            super.onReceivedClientCertRequest(view, request)
        }

        override fun onReceivedHttpAuthRequest(
            view: WebView,
            handler: HttpAuthHandler,
            host: String,
            realm: String
        ) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onReceivedHttpAuthRequest($view, $handler, $host, $realm) ===========")
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }

        override fun onReceivedHttpError(
            view: WebView,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onReceivedHttpError($view, ${request.url}, $errorResponse) ===========")
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedLoginRequest(
            view: WebView,
            realm: String,
            account: String?,
            args: String
        ) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onReceivedLoginRequest($view, $realm, $account, $args) ===========")
            super.onReceivedLoginRequest(view, realm, account, args)
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onReceivedSslError($view, $handler, $error) ===========")
            super.onReceivedSslError(view, handler, error)
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            Logger.log("=========== WebAppWebView WebViewClient callback - onRenderProcessGone($view, $detail) ===========")
            return super.onRenderProcessGone(view, detail)
        }

        override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onScaleChanged($view, $oldScale, $newScale) ===========")
            super.onScaleChanged(view, oldScale, newScale)
        }

        override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
            Logger.log("=========== WebAppWebView WebViewClient callback - onUnhandledKeyEvent($view, $event) ===========")
            super.onUnhandledKeyEvent(view, event)
        }

        override fun shouldInterceptRequest(
            view: WebView,
            request: WebResourceRequest
        ): WebResourceResponse? {
            Logger.log("=========== WebAppWebView WebViewClient callback - shouldInterceptRequest($view, ${request.url}) ===========")
            return super.shouldInterceptRequest(view, request)
        }

        override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
            Logger.log("=========== WebAppWebView WebViewClient callback - shouldOverrideKeyEvent($view, $event) ===========")
            return super.shouldOverrideKeyEvent(view, event)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            Logger.log("=========== WebAppWebView WebViewClient callback - shouldOverrideUrlLoading($view, ${request.url}) ===========")
            // Only top-level navigations to a URL that fails isSameSite are diverted. Subframe
            // loads always take the default path. Returning true stops the WebView from loading
            // the URL itself.
            if (request.isForMainFrame && !isSameSite(request.url)) {
                // runCatching swallows failures such as no app handling the URL. The load stays
                // cancelled in that case, so the page does not change.
                runCatching { view.context.startActivity(Intent(Intent.ACTION_VIEW, request.url)) }
                return true
            }
            // Same-site top-level navigations and all subframe navigations are left to the default
            // handling.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * Each override logs its arguments and returns or performs the default behaviour, so window
     * creation, JavaScript dialogs, permissions and file choosing keep WebView's built-in
     * handling.
     */
    class WebAppChromeClient: WebChromeClient() {
        override fun getDefaultVideoPoster(): Bitmap? {
            Logger.log("=========== WebAppWebView WebChromeClient callback - getDefaultVideoPoster() ===========")
            return super.getDefaultVideoPoster()
        }

        override fun getVideoLoadingProgressView(): View? {
            Logger.log("=========== WebAppWebView WebChromeClient callback - getVideoLoadingProgressView() ===========")
            return super.getVideoLoadingProgressView()
        }

        override fun getVisitedHistory(callback: ValueCallback<Array<String>>) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - getVisitedHistory($callback) ===========")
            super.getVisitedHistory(callback)
        }

        override fun onCloseWindow(window: WebView) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onCloseWindow($window) ===========")
            super.onCloseWindow(window)
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            // Only the level and the text of the console message are logged, not its source or
            // line.
            Logger.log("=========== WebAppWebView WebChromeClient callback - onConsoleMessage(${consoleMessage.messageLevel()} - ${consoleMessage.message()}) ===========")
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message
        ): Boolean {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onCreateWindow($view, $isDialog, $isUserGesture, $resultMsg) ===========")
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        override fun onGeolocationPermissionsHidePrompt() {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onGeolocationPermissionsHidePrompt() ===========")
            super.onGeolocationPermissionsHidePrompt()
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onGeolocationPermissionsShowPrompt($origin, $callback) ===========")
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        override fun onHideCustomView() {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onHideCustomView() ===========")
            super.onHideCustomView()
        }

        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onJsAlert($view, $url, $message, $result) ===========")
            return super.onJsAlert(view, url, message, result)
        }

        override fun onJsBeforeUnload(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onJsBeforeUnload($view, $url, $message, $result) ===========")
            return super.onJsBeforeUnload(view, url, message, result)
        }

        override fun onJsConfirm(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onJsConfirm($view, $url, $message, $result) ===========")
            return super.onJsConfirm(view, url, message, result)
        }

        override fun onJsPrompt(
            view: WebView,
            url: String,
            message: String,
            defaultValue: String,
            result: JsPromptResult
        ): Boolean {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onJsPrompt($view, $url, $message, $defaultValue, $result) ===========")
            return super.onJsPrompt(view, url, message, defaultValue, result)
        }

        /**
         * The request is neither granted nor denied here; it goes straight to the default
         * handling.
         */
        override fun onPermissionRequest(request: PermissionRequest) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onPermissionRequest($request) ===========")
            super.onPermissionRequest(request)
        }

        override fun onPermissionRequestCanceled(request: PermissionRequest) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onPermissionRequestCanceled($request) ===========")
            super.onPermissionRequestCanceled(request)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onProgressChanged($view, $newProgress) ===========")
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedIcon(view: WebView, icon: Bitmap) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onReceivedIcon($view, $icon) ===========")
            super.onReceivedIcon(view, icon)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onReceivedTitle($view, $title) ===========")
            super.onReceivedTitle(view, title)
        }

        override fun onReceivedTouchIconUrl(view: WebView, url: String, precomposed: Boolean) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onReceivedTouchIconUrl($view, $url, $precomposed) ===========")
            super.onReceivedTouchIconUrl(view, url, precomposed)
        }

        override fun onRequestFocus(view: WebView) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onRequestFocus($view) ===========")
            super.onRequestFocus(view)
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            Logger.log("=========== WebAppWebView WebChromeClient callback - onShowCustomView($view, $callback) ===========")
            super.onShowCustomView(view, callback)
        }

        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // The default result is returned unchanged, so this client does not take over the file
            // chooser.
            Logger.log("=========== WebAppWebView WebChromeClient callback - onShowFileChooser($webView,$filePathCallback, $fileChooserParams) ===========")
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }

    }
}
