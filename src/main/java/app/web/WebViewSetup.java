/*
 * Configures a SystemWebView for the browser and drives its progress bar. The constructor
 * registers a JsBridge under a decoded name and applies a stored text zoom through the shared
 * AppUtils.preferences. It enables JavaScript, DOM storage, databases and geolocation, and takes
 * the user agent and cache mode from Settings2. Finally it installs a BrowserViewClient and a
 * BrowserChromeClient, both given this object. FullscreenState.context must be set before
 * construction. animateProgress runs a ValueAnimator whose listeners also receive this object.
 */
package app.web;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;

import app.browser.BrowserActivity;
import app.browser.FullscreenState;
import app.browser.StringDecoder;
import app.browser.web.SystemWebView;
import app.common.AppUtils;
import app.config.Settings2;
import app.dialog.MimeTypes;

public final class WebViewSetup {
    public final BrowserActivity host;
    public final SystemWebView webView;
    public final WebSettings webSettings;

    public int progress = 0;
    public final ProgressBar progressBar;

    public WebChromeClient.CustomViewCallback customViewCallback;

    public View customView;
    public View videoView;
    public final Activity activity;
    /**
     * Kept so that the next animateProgress call can cancel a still-running animation before
     * starting its own.
     */
    public ValueAnimator progressAnimator;

    public WebViewSetup(BrowserActivity host, SystemWebView webView, ProgressBar progressBar,
            Activity activity) {
        new ArrayList<>();

        // Both clients receive this before host, webView and the other final fields are assigned;
        // they are attached to the WebView only at the end of the constructor.
        BrowserViewClient viewClient = new BrowserViewClient(
                0, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        webSettings = webView.getSettings();

        JsBridge bridge = new JsBridge(this);
        emptyString();
        webView.addJavascriptInterface(bridge, StringDecoder.decode(""));

        webSettings.setBlockNetworkImage(false);

        // Throws IllegalStateException if FullscreenState.context is not set; it supplies the
        // preferences when AppUtils.preferences is still null.
        Context prefsContext = FullscreenState.context;
        if (prefsContext == null) {
            throw new IllegalStateException();
        }
        int zoom = AppUtils.textZoom;
        SharedPreferences current = AppUtils.preferences;
        emptyString();
        if (current == null) {
            AppUtils.preferences =
                    prefsContext.getSharedPreferences("",
                            Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs = AppUtils.preferences;
        emptyString();
        noop("", "");
        // When the key is absent, the current AppUtils.textZoom is used as the fallback.
        AppUtils.textZoom =
                prefs.getInt("", zoom);
        // A stored text zoom below 50 is reset to 100 and saved
        if (AppUtils.textZoom < 50) {
            AppUtils.textZoom = 100;
            Context storeContext = FullscreenState.context;
            if (storeContext == null) {
                throw new IllegalStateException();
            }
            int savedZoom = AppUtils.textZoom;
            if (AppUtils.preferences == null) {
                AppUtils.preferences =
                        storeContext.getSharedPreferences("",
                                Context.MODE_MULTI_PROCESS);
            }
            // commit writes synchronously, so a stored value of, for example, 30 is replaced by
            // 100 on disk before setTextZoom applies it.
            AppUtils.preferences.edit().putInt("", savedZoom).commit();
        }
        webSettings.setTextZoom(AppUtils.textZoom);

        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        String userAgent = Settings2.userAgent;
        emptyString();
        // An empty user agent in Settings2 leaves the WebView's default user agent in place.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(Settings2.userAgent);
        }
        // Under MIXED_CONTENT_NEVER_ALLOW, HTTPS pages do not load HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // LOAD_DEFAULT uses cached responses according to HTTP caching rules, while LOAD_NO_CACHE
        // always goes to the network.
        if (Settings2.useCache) {
            webView.getContext();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        Context appContext = webView.getContext().getApplicationContext();
        emptyString();
        noop("", "");
        // getDir creates the named directory if it does not exist; the returned path is discarded
        // here.
        appContext.getDir(StringDecoder.decode(""),
                Context.MODE_MULTI_PROCESS).getPath();
        Context context = webView.getContext();
        emptyString();
        // The database path points at an app-private directory obtained through getDir on the
        // WebView's context.
        settings.setDatabasePath(context.getDir(StringDecoder.decode(""), Context.MODE_MULTI_PROCESS).getPath());

        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));

        // The negative horizontal padding makes the bar's drawn progress reach slightly past both
        // edges.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients are installed only after every setting has been applied.
        webView.setWebViewClient(viewClient);
        webView.setWebChromeClient(chromeClient);

        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noop(String a, String b) {
    }

    /**
     * Animates integer values from "from" to "to" over duration milliseconds with deceleration.
     * The listeners of a running animator are removed before cancel so it sends no further
     * progress values. Its AnimationEndListener stays attached, though, and still gets the end
     * callback that cancel triggers.
     */
    public final void animateProgress(int from, int to, int duration) {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofInt(new int[]{from, to});
        progressAnimator.addUpdateListener(
                new ProgressUpdateListener(0,
                        this));

        progressAnimator.addListener(new AnimationEndListener(0, this));
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        emptyString();
    }
}
