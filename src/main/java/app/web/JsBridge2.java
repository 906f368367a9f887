/*
 * Exposes methods to page JavaScript through @JavascriptInterface; each call is made by the page,
 * not by the app. down hands a DownloadTask2 to the UI thread of the host's activity, and
 * getSource sets the global FullscreenState.fullscreen flag from the string the page passes.
 */
package app.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.browser.BrowserActivity;
import app.browser.FullscreenState;

public final class JsBridge2 {

    public static String emptyBridge() {
        return "";
    }

    public final BrowserHost host;

    public JsBridge2(BrowserHost host) {
        this.host = host;
        emptyBridge();
    }

    public static void traceBridge(String m1, String m2) {
    }

    @JavascriptInterface
    public void down(String url, String filename) {
        BrowserHost browserHost = this.host;
        Activity ctx = browserHost.activity;

        Runnable dt = new DownloadTask2(ctx, filename, url, 1);

        ((BrowserActivity) ctx).runOnUiThread(dt);
        emptyBridge();
    }

    // Only "true" or "false" changes the fullscreen state.
    @JavascriptInterface
    public void getSource(String val) {
        emptyBridge();
        traceBridge("true", "true");

        // "true" sets the flag to true and "false" sets it to false; null or any other string
        // leaves it as it was.
        if (!"true".equals(val)) {
            emptyBridge();

            if ("false".equals(val)) {
                FullscreenState.fullscreen = "true".equals(val);
            }
        }
        else {
            FullscreenState.fullscreen = "true".equals(val);
        }

        emptyBridge();
    }

    @JavascriptInterface
    public void openImage(String imageUrl) {
        BrowserHost browserHost = this.host;
        browserHost.getClass();

        emptyBridge();
    }
}
