/*
 * Exposes methods that page JavaScript can call through the interface registered by WebViewSetup.
 * down hands a URL and file name to a DownloadTask2 posted to the UI thread. getSource sets the
 * shared FullscreenState.fullscreen flag from a string.
 */
package app.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser.BrowserActivity;
import app.browser.FullscreenState;

public final class JsBridge {
    public final WebViewSetup owner;

    public JsBridge(WebViewSetup owner) {
        this.owner = owner;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noop(String a, String b) {
    }

    /**
     * WebView invokes JavascriptInterface methods on its own background thread, so the task is
     * posted with runOnUiThread, where its toasts and permission requests run. Mode is always 0.
     */
    @JavascriptInterface
    public void down(String url, String fileName) {
        Activity activity;
        activity = owner.activity;

        ((BrowserActivity) activity).runOnUiThread(
                new DownloadTask2(
                        activity,
                        fileName,
                        url,
                        0));
        emptyString();
    }

    /**
     * Only the exact strings "true" and "false" change FullscreenState.fullscreen; any other
     * value, including null, leaves it as it was.
     */
    @JavascriptInterface
    public void getSource(String s) {
        emptyString();
        if (!"true".equals(s)) {
            emptyString();
            noop("false", "false");
            if ("false".equals(s)) {
                FullscreenState.fullscreen = "true".equals(s);
            }
        } else {
            FullscreenState.fullscreen = "true".equals(s);
        }

        emptyString();
    }

    @JavascriptInterface
    public void openImage(String str) {
        owner.getClass();
        emptyString();
    }
}
