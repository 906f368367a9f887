/*
 * Handles page-loading events for two kinds of owner, chosen by mode. Mode 0 drives a
 * WebViewSetup's progress bar, visibility and host listener, while any other mode drives a
 * BrowserActivity. In mode 0, link URLs that parse with a scheme and pass none of the first prefix
 * checks are consumed with true, mostly by starting an Intent on the activity; the rest load in
 * place with a restarted progress animation. In other modes, a finished page schedules a delayed
 * message, refreshes the navigation buttons and runs configured scripts, and link URLs are
 * filtered against the allowed-host list in Settings2. SSL errors cancel the load in both modes.
 */
package app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.config.Settings2;

// Mode 0 serves a WebViewSetup, any other mode serves the BrowserActivity itself
public final class BrowserViewClient extends WebViewClient
{
    /**
     * Fixed at construction; every override switches on it and casts owner to match, so a mode
     * that does not fit owner's type throws ClassCastException at the first event.
     */
    public final int mode;
    public final Object owner;

    public BrowserViewClient(int mode, Object owner)
    {
        this.mode = mode;
        this.owner = owner;

        placeholder();
    }

    /**
     * Always returns an empty string, which callers pass on as a tag or to StringDecoder.decode.
     */
    public static String placeholder()
    {
        return "";
    }

    /**
     * Has an empty body, so calls to it have no effect.
     */
    public static void trace(String tag, String value)
    {
    }

    @Override
    public final void onPageFinished(WebView webView, String url)
    {
        switch (mode)
        {
            // On finish, the progress bar is hidden and the web view shown whatever the last
            // progress value was, then the page title goes to the host listener if one is set.
            case 0:
                WebViewSetup that = (WebViewSetup) this.owner;

                {
                    that.progressBar.setVisibility(View.GONE);
                    that.webView.setVisibility(View.VISIBLE);

                    if (that.host != null) {
                        that.host.navigateFromInput(webView.getTitle());
                    }

                    super.onPageFinished(webView, url);

                    placeholder();
                    return;
                }

            default:

                {
                    // Here the superclass is called before the activity's follow-up work; mode 0
                    // calls it afterwards.
                    super.onPageFinished(webView, url);

                    BrowserActivity browser2 = (BrowserActivity) this.owner;
                    {
                        String tag;
                        // Message 0 is posted to the activity's delayHandler after 5000 ms; its
                        // effect is decided by that handler.
                        browser2.delayHandler.sendEmptyMessageDelayed(0, 5000);

                        // Build.VERSION.SDK holds the API level as a string, and parsing it limits
                        // the nav-button refresh to API 16 and up.
                        if (Integer.parseInt(Build.VERSION.SDK) >= 16)
                        {
                            browser2.updateNavButtons();
                        }

                        tag = Settings2.customScript;

                        {
                            String tag2;
                            tag2 = placeholder();
                            trace(tag2, "");
                            // The custom script runs only when it is not the empty string.
                            if (!"".equals(tag))
                            {
                                browser2.systemWebView.evaluateJavascript(
                                        Settings2.customScript, null);
                            }

                            // The built-in script runs unless skipDefaultScript is set; with a
                            // null callback, the script's result is dropped.
                            if (!(Settings2.skipDefaultScript))
                            {
                                browser2.systemWebView.evaluateJavascript(
                                        StringDecoder
                                                .decode(placeholder()), null);
                            }

                            // A third script always runs, built from three decoded parts, and the
                            // middle part is included only when fullscreen video is blocked.
                            browser2.systemWebView.evaluateJavascript(
                                    new StringBuilder(
                                            StringDecoder
                                                    .decode(placeholder()))
                                            .append((Settings2.videoFullscreenBlocked) ? StringDecoder
                                                    .decode(placeholder())
                                                    : "")
                                            .append(StringDecoder
                                                    .decode(placeholder()))
                                            .toString(), null);

                            placeholder();
                            break;
                        }
                    }
                }
        }

    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Mode 0 reports the starting URL to the host listener and skips the superclass call;
        // other modes only call the superclass.
        switch (mode) {
            case 0:
            {
                WebViewSetup browserWindow = (WebViewSetup)this.owner;
                if (browserWindow.host != null) {
                    browserWindow.host.navigateFromInput(url);
                }
                placeholder();
                break;
            }
            default:
            {
                super.onPageStarted(webView, url, bitmap);
                placeholder();
                break;
            }
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Both modes cancel on any SSL error, so a page with a certificate problem does not load
        // and the user is not asked.
        switch (mode) {
            case 0:
            {
                sslErrorHandler.cancel();
                placeholder();
                break;
            }
            default:
            {
                sslErrorHandler.cancel();
                placeholder();
                break;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        // Mode 0 returns null, so WebView fetches every resource itself; other modes defer to the
        // superclass.
        switch (mode) {
            case 0:
            {
                placeholder();
                return null;
            }

            default:
            {
                WebResourceResponse webResourceResponseShouldInterceptRequest = super.shouldInterceptRequest(webView, str);
                placeholder();
                return webResourceResponseShouldInterceptRequest;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (mode) {
            case 0:
                // In mode 0 the request is reduced to its URL string and handled by the string
                // overload, so both entry points share one set of rules.
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // z starts true, which blocks the load in the WebView; only the default branch sets it to
        // false, when the URL may load in place.
        boolean z = true;
        switch (mode) {
            case 0:
                WebViewSetup browserWindow = (WebViewSetup) this.owner;
                {
                    Uri uri = null;
                    boolean isMatchingPrefix = false;
                    boolean hasScheme = false;
                    // A failed parse inside this try leaves hasScheme false, and the URL then
                    // loads in place. A URL that matches either of the first two decoded prefixes
                    // or starts with "ftp" skips the scheme check and also loads in place.
                    try {
                        String tag = placeholder();

                        trace(tag, "");
                        if (!url.startsWith(StringDecoder.decode(tag))) {
                            tag = placeholder();
                            trace(tag, "");
                            if (!url.startsWith(StringDecoder.decode(tag))) {
                                placeholder();
                                trace("ftp", "ftp");
                                if (!url.startsWith("ftp")) {
                                    uri = Uri.parse(url);
                                    // Only a non-empty scheme marks the URL for handling outside
                                    // the WebView, and isMatchingPrefix records one more prefix
                                    // test for the next step.
                                    if (!TextUtils.isEmpty(uri.getScheme())) {
                                        tag = placeholder();
                                        trace(tag, "");
                                        isMatchingPrefix = url.startsWith(StringDecoder.decode(tag));
                                        hasScheme = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Urls with one of the known schemes are handed to an external app
                    if (hasScheme) {
                        String tag = placeholder();
                        trace(tag, "");
                        String startRef = StringDecoder.decode(tag);

                        try {
                            if (!isMatchingPrefix) {
                                tag = placeholder();
                                trace(tag, "");
                                if (!url.startsWith(StringDecoder.decode(tag))) {
                                    tag = placeholder();
                                    trace(tag, "");
                                    if (!url.startsWith("")) {
                                        tag = placeholder();
                                        if (!url.startsWith(StringDecoder.decode(tag))) {
                                            tag = placeholder();
                                            if (!url.startsWith(StringDecoder.decode(tag))) {
                                                tag = placeholder();
                                                if (!url.startsWith(StringDecoder.decode(tag))) {
                                                    tag = placeholder();
                                                    trace(tag, "");
                                                    if (!url.startsWith(StringDecoder.decode(tag))) {
                                                        tag = placeholder();
                                                        if (!url.startsWith(StringDecoder.decode(tag))
                                                                && !url.startsWith(startRef)) {
                                                            tag = placeholder();
                                                            if (!url.startsWith(StringDecoder.decode(tag))) {
                                                                return z;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            url.startsWith(startRef);
                            tag = placeholder();
                            trace(tag, "");
                            // The Intent takes its action from a decoded string and its data from
                            // the parsed uri, so the system resolves the target app from the URL.
                            Intent intent = new Intent(StringDecoder
                                    .decode(tag), uri);
                            browserWindow.activity.startActivity(intent);
                            return true;

                        } catch (Exception e) {
                            // no app takes the scheme, and the web view can't load it
                            return true;
                        }
                    }
                }

                // Loading in place restarts the host's progress at 0 with an animation to 95,
                // which onProgressChanged later completes to 100; returning false lets the WebView
                // load the URL itself.
                browserWindow.progress = 0;
                browserWindow.progressBar.setProgress(0);
                browserWindow.progressBar.setVisibility(View.VISIBLE);
                browserWindow.animateProgress(0, 95, 400);
                return false;


            default:

                // The lower-cased copy is used only for the scheme test; the host test below
                // lower-cases both sides itself.
                String lower = url.toLowerCase();

                BrowserActivity browser2 = (BrowserActivity) this.owner;

                // A URL that isSchemeUrl accepts stays in the WebView unless an allowed-host list
                // is set and none of its entries occurs in the URL; any other URL goes to
                // openExternalUrl and is blocked here.
                if (BrowserActivity.isSchemeUrl(browser2, lower)) {

                    // An empty allowed-host list means no restriction.
                    if (!(Settings2.allowedHosts.equals(""))) {
                        boolean matched = false;
                        for (String str4 : Settings2.allowedHosts.split("")) {
                            if (url.toLowerCase().contains(str4.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        // None of the allowed entries matched: open in the browser app
                        if (!matched) {
                            BrowserActivity.openInBrowserApp(browser2.activity, url);
                            return z;
                        }
                    }
                    // Reached when the list is empty or an entry matched; returning false lets the
                    // WebView load the URL.
                    z = false;
                } else {
                    BrowserActivity.openExternalUrl(browser2, url);
                }
                return z;
        }
    }
}
