/*
 * Detail page that shows a web URL, a packaged HTML file or inline HTML markup in a WebView, with
 * a popup toolbar for forward, reload and home. loadPageOptions reads the url and the title, share
 * and toolbar flags from the page config, and several methods call it lazily while url is still
 * null. loadContent then decides how url is displayed. Back presses step through WebView history
 * first. An optional JavaScript bridge is added or removed as the config changes, and
 * onMessagesChanged reloads options, bridge and content in turn. WebView history is saved into the
 * fragment's state only when it is small enough.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import app.core.FragmentFactory;
import app.core.LocalizationManager;
import app.core.MenuIds;
import app.core.ResourceAccess;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.StringIds;
import app.util.ViewUtils;

import app.util.ActivityUtils;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroActivity;

import webbridge.WebBridge;

import org.json.JSONObject;

import app.logging.Logger;

public class WebFragment extends ShareableFragment implements View.OnClickListener {

	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Mirrors the "dynappinterface" config flag. setupJsInterface compares its old and new values,
	 * and the view client uses it to send links to other hosts outside.
	 */
	private boolean taltetroInterfaceEnabled = false;
	private boolean staticPageTitle;
	private boolean shareEnabled = true;
	private WebBridge jsInterface = null;
	private ImageButton forwardButton;
	private PopupWindow popupWindow;
	private View toolbarView;
	private boolean toolbarHidden = false;
	private String url;
	/**
	 * The inset already added to the top margins, so addTopMargin swaps the old inset for the new
	 * one instead of stacking them.
	 */
	private int appliedTopInset = 0;

	@Override
	protected void onTopInsetChanged() {
		applyLayoutMargins();
	}

	private void applyLayoutMargins() {
		addTopMargin(webView);
		addTopMargin(progressBar);
		appliedTopInset = getTopInset();
	}

	/**
	 * True only when both url and target have a host and the hosts match ignoring case; a null url
	 * or a hostless target gives false.
	 */
	private boolean isPageHost(final String target) {
		final String pageHost = (url != null) ? Uri.parse(url).getHost() : null;
		return (pageHost != null) && pageHost.equalsIgnoreCase(Uri.parse(target).getHost());
	}

	private void addTopMargin(final View v) {
		if (v != null) {
			final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
			// A margin of 32 that already holds an applied inset of 24 becomes 32 - 24 + 40 = 48
			// when the inset grows to 40, and applyLayoutMargins then records 40.
			lp.setMargins(lp.leftMargin, lp.topMargin - appliedTopInset + getTopInset(), lp.rightMargin, lp.bottomMargin);
			v.setLayoutParams(lp);
		}
	}

	@Override
	public boolean onKey(final int keyCode, final KeyEvent event) {
		// Back steps through WebView history while any remains; other keys and an empty history go
		// to the parent.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKey(keyCode, event);
	}

	/**
	 * Turns on DOM storage and database storage in a private app directory, so pages can keep
	 * local storage.
	 */
	private void configureWebSettings() {
		final WebSettings settings = webView.getSettings();
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(getActivity().getDir("localstorage", Context.MODE_PRIVATE).getPath());
		settings.setDomStorageEnabled(true);
	}
	
	@Override
	public boolean isActive() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		} else
			return super.isActive();
	}
	
	/**
	 * Adds the bridge when the config flag is true, replacing any earlier one under the same name.
	 * When the flag turns from true to false, the bridge is removed and the page reloaded, because
	 * removal takes effect only on the next load.
	 */
	private void setupJsInterface() {
		final JSONObject config = getPageConfig();
		final boolean prevInterfaceEnabled = taltetroInterfaceEnabled;
		// The assignment runs only when a config exists, so a missing config leaves the previous
		// flag in place.
		if ((config != null) && (taltetroInterfaceEnabled = config.optBoolean("dynappinterface", false))) {
			jsInterface = new WebBridge(webView);
			webView.addJavascriptInterface(jsInterface, "TaltetroInterface");
		} 
		if (prevInterfaceEnabled && !taltetroInterfaceEnabled) {
			if (jsInterface != null)
				jsInterface = null;
			webView.removeJavascriptInterface("TaltetroInterface");
			webView.reload();
		}
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// Remote debugging of web contents is switched on only for debuggable builds.
		if (ActivityUtils.isDebuggable(context))
			WebView.setWebContentsDebuggingEnabled(true);
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// isToolbarHidden may load page options here, before any view exists.
		if (usesBackButton() && !isToolbarHidden())
			setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		if (usesBackButton() && !isToolbarHidden()) {
			menuInflater.inflate(MenuIds.web, menu);
			ViewUtils.tintMenuItem(getImageLoader(), menu.findItem(ResourceIds2.webNavigation));
			// The popup shows the toolbar view inflated in onCreateView, and outside touches
			// dismiss it.
			popupWindow = new PopupWindow(toolbarView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (toolbarView != null) {
				toolbarView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(final View v, final MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							popupWindow.dismiss();
							return true;
						}
						return false;
					}
				});
			}
			popupWindow.setOutsideTouchable(true);
		}
	}
	
	@Override
	protected boolean isShareEnabled() {
		// Sharing needs a url starting with http, which covers https, and the "shareenabled" flag;
		// options are loaded first if url is unset.
		if (url == null)
			loadPageOptions();
		return (url != null) && url.startsWith("http") && shareEnabled;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// Margins are applied once the views are found, options are loaded before the settings and
		// bridge that depend on them, and file URL access is limited before content loads. A saved
		// state restores WebView history instead of loading content again.
		final View frm = super.onCreateView(inflater, container, savedInstanceState);
		container = (ViewGroup) frm.findViewById(ResourceIds2.pageContent);
		final ViewGroup pageRoot = (ViewGroup) inflater.inflate(ResourceIds3.webPage, container, true);
		progressBar = (ProgressBar) pageRoot.findViewById(ResourceIds2.webProgress);
		webView = (WebView) pageRoot.findViewById(ResourceIds2.webView);
		// Reset because newly inflated views have no inset in their margins yet.
		appliedTopInset = 0;
		applyLayoutMargins();
		toolbarView = inflater.inflate(ResourceIds3.webToolbar, container, false);
		forwardButton = (ImageButton) toolbarView.findViewById(ResourceIds2.webForward);
		final ImageButton refreshButton = (ImageButton) toolbarView.findViewById(ResourceIds2.webRefresh);
		final ImageButton homeButton = (ImageButton) toolbarView.findViewById(ResourceIds2.webHome);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		loadPageOptions();
		configureWebSettings();
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new ViewClient());
		setupJsInterface();
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
			loadContent();
		return setupContainer(frm);
	}
	
	private void loadPageOptions() {
		final JSONObject config = getPageConfig();
		// The content key or URL wins, and the content string is the fallback. The config flags
		// keep their previous values when there is no config.
		url = getContentKeyOrUrl();
		if (url == null)
			url = getContentString();
		if (config != null) {
			staticPageTitle = config.optBoolean("staticpagetitle", false);
			shareEnabled = config.optBoolean("shareenabled", true);
			toolbarHidden = config.optBoolean("hidetoolbar", false);
		}
		if (!toolbarHidden)
			setHasOptionsMenu(true);
		
	}
	
	/**
	 * Web URLs ending in .pdf go to an external PDF viewer and finish the activity; with no viewer
	 * installed, the Google document viewer shows them instead. Other web URLs load directly.
	 * Names ending in .htm or .html are read as page resources, and any other text is loaded as
	 * HTML markup itself.
	 */
	private void loadContent() {
		if (url == null)
			return;
		if (url.startsWith("http")) {
			if (url.endsWith(".pdf")) {
 				final Uri pdfUrl = Uri.parse(url);
				final Intent pdfIntent = new Intent();
				pdfIntent.setAction(Intent.ACTION_VIEW);
				pdfIntent.setDataAndType(pdfUrl, "application/pdf");
				try {
					getContext().startActivity(pdfIntent);
					getActivity().finish();
				} catch (final android.content.ActivityNotFoundException e) {
					String encodedUrl = pdfUrl.toString();
					if (encodedUrl.contains("://"))
						try {
							encodedUrl = java.net.URLEncoder.encode(encodedUrl, "utf-8");
						} catch (final UnsupportedEncodingException e2) { }
					webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + encodedUrl);
				}
			} else {
				webView.loadUrl(url);
			}
		} else if (url.endsWith(".htm") || url.endsWith(".html")){
			try {
				final ResourceAccess resourceAccess = new ResourceAccess(getActivity(), pageId);
				final String html = resourceAccess.readString(url);
				// Base64 keeps characters such as # and % in the HTML from being read as URL
				// syntax by loadData.
				final String encoded = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
				webView.loadData(encoded, "text/html; charset=UTF-8", "base64");
			} catch (final IOException e) {
				Toast.makeText(getActivity(), LocalizationManager.getInstance().getString(StringIds.pageLoadError), Toast.LENGTH_LONG).show();
			}
		} else {
			String encoded = Base64.encodeToString(url.getBytes(), Base64.DEFAULT);
			webView.loadData(encoded, "text/html; charset=UTF-8", "base64");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The reference is dropped after destroy, and onClick checks for null before using it.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void updateShareMenu() {
		// Shares the page URL as plain text, with the current action id as subject when it is
		// non-empty.
		if (!isShareEnabled())
			return;
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, url);
		if (getActivity() instanceof TaltetroActivity) {
			final String actionId = ((TaltetroActivity)getActivity()).getCurrentActionId();
			if ((actionId != null) && (actionId.length() > 0))				
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, actionId);
		}
		setShareIntent(shareIntent);
	}
	
	@Override
	public void onClick(final View v) {
		// Once the WebView is destroyed, a toolbar button only closes the popup.
		if (webView == null) {
			popupWindow.dismiss();
			return;
		}
		if (v.getId() == ResourceIds2.webForward) {
			if (webView.canGoForward())
				webView.goForward();
		} else if (v.getId() == ResourceIds2.webRefresh) {
			webView.reload();
		} else if (v.getId() == ResourceIds2.webHome) {
			// Home reloads the configured page through loadContent, not through WebView history.
			loadContent();
		}
		popupWindow.dismiss();
	}
	
	private boolean isToolbarHidden() {
		if (url == null)
			loadPageOptions();
		return toolbarHidden;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Forward is enabled at alpha 0.54 only when forward history exists, otherwise disabled at
		// 0.26, before the popup drops down under the menu item's view.
		if (item.getItemId() == ResourceIds2.webNavigation) {
			if (webView != null) {
				forwardButton.setEnabled(webView.canGoForward());
				float alpha = webView.canGoForward() ? .54f : .26f;
				forwardButton.setAlpha(alpha);
			}
			final View anchor = getActivity().findViewById(ResourceIds2.webNavigation);
			popupWindow.showAsDropDown(anchor);
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	private final class ViewClient extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, final String url) {
			// The bridge is injected after every finished load, so each new page receives it.
			if (jsInterface != null)
				jsInterface.inject(view);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			if ((url != null) && !url.startsWith("http")) {
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					getActivity().startActivity(intent);
					return true;
				} catch (final android.content.ActivityNotFoundException e) {
					return false;
				}
			}
			if (taltetroInterfaceEnabled && (url != null) && !isPageHost(url)) {
				try {
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					getActivity().startActivity(intent);
				} catch (final android.content.ActivityNotFoundException e) { }
				return true;
			}
			if ((url != null) && url.endsWith(".pdf")) {
				if (url.contains("://"))
					try {
						url = java.net.URLEncoder.encode(url, "utf-8");
					} catch (final UnsupportedEncodingException e1) { }
				webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + url);
				return true;
			}
			return false;
		}
	}

	private final class ChromeClient extends android.webkit.WebChromeClient {
		/**
		 * Full-window container added to the activity's decor view while a custom view, such as
		 * full-screen video, is showing.
		 */
		private FrameLayout customViewContainer;
		private CustomViewCallback customViewCallback = null;
		
		@Override
		public void onHideCustomView() {
			final FrameLayout parent = (FrameLayout)getActivity().getWindow().getDecorView();
			parent.removeView(customViewContainer);
			customViewContainer = null;
			if (customViewCallback != null)
				customViewCallback.onCustomViewHidden();
		}

		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
			// The bar shows while loading and is hidden and reset to 0 once progress reaches its
			// maximum.
			super.onProgressChanged(view, newProgress);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
			if (newProgress == progressBar.getMax()) {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}
		}

		@Override
		public void onShowCustomView (final View view, final CustomViewCallback callback) {
			// Wraps the view in a black container that fills the window and keeps the callback for
			// onHideCustomView.
			final FrameLayout parent = (FrameLayout)getActivity().getWindow().getDecorView();
			customViewContainer = new FrameLayout(getActivity().getBaseContext());
			customViewContainer.setBackgroundColor(Color.BLACK);
			customViewContainer.setEnabled(true);
			customViewContainer.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
			parent.addView(customViewContainer, ViewGroup.LayoutParams.MATCH_PARENT);
			customViewCallback = callback;
		}

	}
	
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// The WebView state is written to a scratch bundle and its size measured in a Parcel
		// before the real save into outState.
		final Bundle webViewState = new Bundle();
		webView.saveState(webViewState);
		final Parcel parcel = Parcel.obtain();
		parcel.writeBundle(webViewState);
		// Skip the WebView state when it is too large to save
		if (parcel.dataSize() < 400000)
			webView.saveState(outState);
		else
			Logger.warn("Saved state too large, throwing away data");
		// Parcels come from a shared pool, so this one is returned after measuring.
		parcel.recycle();
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onMessagesChanged(final String key) {
		// Rebuilds the menu, closes any open popup, then reloads options, bridge and content in
		// that order, because loadContent reads the url that loadPageOptions sets.
		getActivity().invalidateOptionsMenu();
		if (popupWindow != null)
			popupWindow.dismiss();
		loadPageOptions();
		setupJsInterface();
		loadContent();
	}
	
	/**
	 * Routes web pages to the detail screen mode and attaches the given action to a new fragment.
	 */
	public static class Factory implements FragmentFactory {
		@Override
		public ScreenMode getRouter() {
			return ScreenMode.DETAIL;
		}

		@Override
		public WebFragment createFragment(final Action action) {
			return (WebFragment) PageFragment.attachAction(new WebFragment(), action);
		}
	}
	
}
