package app.browser;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's web view that keeps every script and URL it was asked to run or load, not only the last. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public final List<String> scripts = new ArrayList<>();
    public final List<String> urls = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
