/*
 * Sets up one X5WebView for the browser activity in the constructor. It registers a JavaScript
 * bridge, applies a fixed block of WebSettings, resolves the stored text zoom through the static
 * preferences cached in AppUtils, and attaches the page and chrome clients last. The bridge and
 * both clients receive this object. The customView, fullscreenView and callback fields are not
 * assigned here and hold state for code that has that reference. animateProgress moves the
 * progress bar between two values and replaces any animation still running.
 */
package app.web;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;

import app.browser.BrowserActivity;
import app.browser.FullscreenState;
import app.browser.StringDecoder;
import app.browser.web.X5WebView;
import app.common.AppUtils;
import app.config.Settings2;
import app.dialog.MimeTypes;

/**
 * Configures the {@link X5WebView} that hosts the page: WebSettings, text zoom,
 * cache selection, the JS bridge and the web and chrome clients. Also animates
 * the page progress bar.
 */
public final class BrowserHost {

	public final BrowserActivity host;
	public final ProgressBar progressBar;
	public final Activity activity;
	public final WebSettings settings;
	public final X5WebView webView;
	public View customView;
	public View fullscreenView;
	public IX5WebChromeClient.CustomViewCallback customViewCallback;
	public ValueAnimator progressAnimator;
	public int progress = 0;

	public BrowserHost(BrowserActivity host, X5WebView webView, ProgressBar progressBar, Activity activity) {
		new ArrayList<>();
		// Both clients capture this before its fields are set, but they are attached to the view
		// only at the end of the constructor.
		PageWebViewClient webViewClient = new PageWebViewClient(0, this);
		ChromeClient chromeClient = new ChromeClient(this);
		this.host = host;
		this.webView = webView;
		this.progressBar = progressBar;
		this.activity = activity;
		this.settings = webView.getSettings();
		JsBridge2 jsBridge = new JsBridge2(this);
		emptyString();
		// Exposes the bridge's methods to page JavaScript under a decoded interface name.
		webView.addJavascriptInterface(jsBridge, StringDecoder.decode(""));
		this.settings.setBlockNetworkImage(false);

		// Load the stored text zoom, falling back to 100 when it is below 50
		Context appContext = FullscreenState.context;
		if (appContext == null) {
			throw new IllegalStateException();
		}
		// The current static zoom serves as the default when the preference has no stored value.
		int textZoom = AppUtils.textZoom;
		SharedPreferences preferences = AppUtils.preferences;
		emptyString();
		consume("", "");
		// The preferences are opened lazily once and cached in AppUtils for later callers.
		if (preferences == null) {
			AppUtils.preferences = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
		}
		SharedPreferences current = AppUtils.preferences;
		emptyString();
		// The loaded value goes straight into AppUtils.textZoom. A value below 50, say 30, is
		// reset to 100 and written back with a synchronous commit, while 120 is kept as is.
		if ((AppUtils.textZoom = current.getInt("", textZoom)) < 50) {
			AppUtils.textZoom = 100;
			Context storeContext = FullscreenState.context;
			if (storeContext == null) {
				throw new IllegalStateException();
			}
			int newZoom = AppUtils.textZoom;
			if (AppUtils.preferences == null) {
				AppUtils.preferences = storeContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
			}
			AppUtils.preferences.edit().putInt("", newZoom).commit();
		}
		this.settings.setTextZoom(AppUtils.textZoom);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Pinch zoom and its controls are off, so the text zoom above is the only size control.
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDisplayZoomControls(false);
		// A wide viewport with overview mode lays pages out at their viewport width and then zooms
		// out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportMultipleWindows(false);
		webSettings.setLoadWithOverviewMode(true);
		// Uses the platform WebView constant, so HTTPS pages do not load HTTP subresources.
		webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		String userAgent = Settings2.userAgent;
		emptyString();
		consume("", "");
		// Only a non-empty Settings2.userAgent replaces the engine's default user agent.
		if (!"".equals(userAgent)) {
			webSettings.setUserAgentString(Settings2.userAgent);
		}

		// LOAD_DEFAULT follows HTTP cache headers, while LOAD_NO_CACHE always goes to the network.
		// The same useCache flag turns AppCache on or off below.
		if (Settings2.useCache) {
			webView.getContext();
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setAppCacheEnabled(Settings2.useCache);
		// AppCache has no size cap, and its directory comes from getDir in app-private storage,
		// which creates it if absent.
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
		Context applicationContext = webView.getContext().getApplicationContext();
		emptyString();
		webSettings.setAppCachePath(applicationContext.getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath());

		Context viewContext = webView.getContext();
		emptyString();
		// The database path likewise uses a private directory from getDir.
		webSettings.setDatabasePath(viewContext.getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath());
		webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Only when the X5 extension is present are the decoded flags bundled and sent through
		// invokeMiscMethod. A null extension skips this step.
		if (webView.getX5WebViewExtension() != null) {
			Bundle bundle = new Bundle();
			emptyString();
			consume("", "");
			bundle.putBoolean(StringDecoder.decode(""), true);
			emptyString();
			consume("", "");
			bundle.putBoolean(StringDecoder.decode(""), false);
			emptyString();
			bundle.putInt(StringDecoder.decode(""), 1);
			IX5WebViewExtension extension = webView.getX5WebViewExtension();
			emptyString();
			consume("", "");
			extension.invokeMiscMethod(StringDecoder.decode(""), bundle);
		}

		IX5WebViewExtension extension = webView.getX5WebViewExtension();
		if (extension != null) {
			// Keeps scroll bars visible instead of fading them out.
			extension.setScrollBarFadingEnabled(false);
		}

		// These focus requests let the page take key and touch input, such as typing into form
		// fields.
		webView.setEnabled(true);
		webView.requestFocus();
		webView.requestFocus(View.FOCUS_DOWN);
		webView.requestFocusFromTouch();
		// The bar's range is 0 to 100, and it starts empty with no secondary progress.
		this.progressBar.setProgress(0);
		this.progressBar.setMax(100);
		this.progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
		this.progressBar.setPadding(-5, 0, -5, 0);
		this.progressBar.setSecondaryProgress(0);
		// Attaching the clients last means their callbacks begin only after every setting above is
		// in place.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		emptyString();
	}

	public static String emptyString() {
		return "";
	}

	public static void consume(String s, String s1) {
	}

	/**
	 * A running animation first loses its update listeners and is cancelled, so its stale values
	 * stop reaching the bar.
	 */
	public final void animateProgress(int from, int to, int duration) {
		if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
			this.progressAnimator.removeAllUpdateListeners();
			this.progressAnimator.cancel();
		}

		// A fresh animator runs from from to to over duration milliseconds, sending each frame to
		// ProgressUpdateListener and completion to AnimationEndListener.
		this.progressAnimator = ValueAnimator.ofInt(new int[] { from, to });
		this.progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
		this.progressAnimator.addListener(new AnimationEndListener(1, this));
		this.progressAnimator.setDuration(duration);
		// Decelerating means that a run from 20 to 100 over 300 ms rises quickly at first and
		// slows as it nears 100.
		this.progressAnimator.setInterpolator(new DecelerateInterpolator());
		this.progressAnimator.start();
		emptyString();
	}
}
