/*
 * Implements a WebViewClient with two behaviours selected by mode. Mode 0 serves a BrowserHost: it
 * drives the host's progress bar and WebView visibility, reports URLs and titles to its
 * BrowserActivity, and sends non-web URLs to other apps. Any other mode serves a BrowserActivity's
 * page: it injects scripts after each load, can colour the status bar from the page, and routes
 * scheme URLs by an allow list. Each branch casts owner, so its type must match mode. Both modes
 * cancel every SSL error.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.common.AppUtils;
import app.config.Settings2;

public final class PageWebViewClient extends WebViewClient {

    public static String emptyString() {
        return "";
    }

    /**
     * A BrowserHost when mode is 0, otherwise a BrowserActivity.
     */
    public final Object owner;
    public final int mode;

    public PageWebViewClient(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        emptyString();
    }

    public static void traceMessage(String m1, String m2) {
    }

    @Override
    public final void onPageFinished(WebView v, String m) {
        int i = mode;
        Object obj = owner;

        switch (i) {
            default: {
                super.onPageFinished(v, m);
                String themeColor = Settings2.themeColor;
                String empty = emptyString();

                // Without a configured theme colour the status bar takes its colour from the page.
                if (empty.equals(themeColor)) {
                    // getDrawingCache can return null, and then the colour step is skipped.
                    // Reading pixel (100, 3) needs a bitmap at least 101 pixels wide and 4 high,
                    // or getPixel throws.
                    Bitmap b = v.getDrawingCache();
                    if (b != null) {
                        AppUtils.applyStatusBarColor((BrowserActivity) obj, b.getPixel(100, 3));
                    }
                }

                ((BrowserActivity) obj).delayHandler.sendEmptyMessageDelayed(0, 5000);

                // Build.VERSION.SDK is the API level as a string; navigation buttons are refreshed
                // only from API 16 on.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    ((BrowserActivity) obj).updateNavButtons();
                }

                // Three scripts run in order: the user's custom script if set, the default script
                // unless skipDefaultScript is on, then the composed script below. Each result
                // callback is null, so results are discarded.
                String customScript = Settings2.customScript;
                final String none = "";
                if (!none.equals(customScript)) {
                    ((BrowserActivity) obj).tencentWebView.evaluateJavascript(Settings2.customScript, null);
                }
                if (!Settings2.skipDefaultScript) {
                    emptyString();
                    traceMessage("", "");
                    ((BrowserActivity) obj).tencentWebView.evaluateJavascript(StringDecoder.decode(""), null);
                }
                // m no longer holds the page URL; it is reused as the middle part of the final
                // script and is replaced only when video fullscreen is blocked.
                m = none;

                if (Settings2.videoFullscreenBlocked) {
                    m = StringDecoder.decode("");
                }

                traceMessage("", "");

                String prefix = StringDecoder.decode("");
                StringBuilder script = new StringBuilder(prefix).append(m);
                String suffix = StringDecoder.decode("");
                String fullScript = script.append(suffix).toString();

                ((BrowserActivity) obj).tencentWebView.evaluateJavascript(fullScript, null);

                emptyString();
                return;
            }
            case 0: {
                ((BrowserHost) obj).progressBar.setVisibility(View.GONE);
                ((BrowserHost) obj).webView.setVisibility(View.VISIBLE);

                BrowserActivity ac = ((BrowserHost) obj).host;
                if (ac != null) {
                    String title = v.getTitle();
                    ac.navigateFromInput(title);
                }

                super.onPageFinished(v, m);
                emptyString();
                return;
            }
        }
    }

    @Override
    public void onPageStarted(WebView w, String url, Bitmap bitmap) {
        int v = this.mode;

        switch (v) {
            default: {
                super.onPageStarted(w, url, bitmap);
                emptyString();
                return;
            }
            case 0: {
                // Mode 0 reports the starting URL to the activity and does not call the
                // superclass.
                BrowserActivity a = ((BrowserHost) owner).host;
                if (a != null) {
                    a.navigateFromInput(url);
                }
                emptyString();
                return;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView w, SslErrorHandler h, SslError e) {
        // Both branches cancel, so any page with a certificate error stops loading.
        switch (mode) {
            default: {
                h.cancel();
                emptyString();
                return;
            }
            case 0: {
                h.cancel();
                emptyString();
                return;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView w, String uri) {
        int i = mode;

        switch (i) {
            default: {
                WebResourceResponse r = super.shouldInterceptRequest(w, uri);
                emptyString();
                return r;
            }
            case 0: {
                emptyString();
                // Returning null lets the WebView fetch the resource itself.
                return null;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView w, WebResourceRequest request) {
        switch (mode) {
            case 0: {
                // Mode 0 goes through the string overload, so both entry points share its routing.
                return shouldOverrideUrlLoading(w, request.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(w, request);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String uri) {
        switch (mode) {
            default: {
                final String lowerUri = uri.toLowerCase();
                BrowserActivity activity = (BrowserActivity) owner;

                if (BrowserActivity.isSchemeUrl(activity, lowerUri)) {
                    String keywords = Settings2.allowedHosts;
                    emptyString();
                    traceMessage("", "");
                    if (!keywords.equals(emptyString())) {
                        String[] parts = Settings2.allowedHosts.split(emptyString());
                        int count = parts.length;
                        for (int i = 0; i < count; i++) {
                            String u = parts[i];
                            if (uri.toLowerCase().contains(u.toLowerCase())) {
                                return false;
                            }
                        }
                        BrowserActivity.openInBrowserApp(activity.activity, uri);

                        return true;
                    }
                    return false;
                }
                else {
                    BrowserActivity.openExternalUrl(activity, uri);

                    return true;
                }
            }
            case 0: {
                BrowserHost host = (BrowserHost) owner;
                // Web URLs, URLs without a scheme and unparsable ones load in the WebView; the rest go to another app.
                external: {
                    Uri parsed;
                    boolean matchesFirst;
                    try {
                        emptyString();
                        traceMessage("", "");
                        // Each break external ends up in the load path at the end of this method.
                        // An exception anywhere in these checks, including in Uri.parse, has the
                        // same result.
                        if (uri.startsWith(StringDecoder.decode(""))) {
                            break external;
                        }
                        emptyString();
                        if (uri.startsWith(StringDecoder.decode(""))) {
                            break external;
                        }
                        emptyString();
                        if (uri.startsWith("ftp")) {
                            break external;
                        }
                        parsed = Uri.parse(uri);
                        if (TextUtils.isEmpty(parsed.getScheme())) {
                            break external;
                        }
                        emptyString();
                        matchesFirst = uri.startsWith(StringDecoder.decode(""));
                    } catch (Exception e) {
                        break external;
                    }
                    emptyString();
                    traceMessage("", "");
                    // If matchesFirst is false and the URL starts with none of the listed
                    // prefixes, the method returns true, so the URL is neither loaded nor sent to
                    // another app. Any matching prefix falls through to the Intent below.
                    String otherPrefix = StringDecoder.decode("");
                    try {
                        if (!matchesFirst) {
                            emptyString();
                            traceMessage("", "");
                            if (!uri.startsWith(StringDecoder.decode(""))) {
                                emptyString();
                                if (!uri.startsWith("")) {
                                    emptyString();
                                    if (!uri.startsWith(StringDecoder.decode(""))) {
                                        emptyString();
                                        if (!uri.startsWith(StringDecoder.decode(""))) {
                                            emptyString();
                                            traceMessage("", "");
                                            if (!uri.startsWith(StringDecoder.decode(""))) {
                                                emptyString();
                                                if (!uri.startsWith(StringDecoder.decode(""))) {
                                                    emptyString();
                                                    traceMessage("", "");
                                                    if (!uri.startsWith(StringDecoder.decode(""))
                                                            && !uri.startsWith(otherPrefix)) {
                                                        emptyString();
                                                        if (!uri.startsWith(StringDecoder.decode(""))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        uri.startsWith(otherPrefix);
                        emptyString();
                        traceMessage("", "");
                        // The Intent carries the decoded action and the parsed Uri and is started
                        // from the host activity; true keeps the WebView from loading the URL
                        // itself.
                        String action = StringDecoder.decode("");
                        Intent intent = new Intent(action, parsed);
                        host.activity.startActivity(intent);

                        return true;
                    } catch (Exception e) {
                        // No app took the URL, and the WebView can't load its scheme.
                        return true;
                    }
                }
                // Resetting progress to 0 makes onProgressChanged wait for this new animation to
                // get near 95 before finishing the bar. Returning false lets the WebView load the
                // URL.
                host.progress = 0;
                ProgressBar bar = host.progressBar;
                bar.setProgress(0);
                bar.setVisibility(View.VISIBLE);
                host.animateProgress(0, 95, 400);

                return false;
            }
        }
    }
}
