/*
 * A system WebView that remembers the activity it serves; page stays null until setWebViewPage is
 * called.
 */
package app.browser.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.browser.BrowserActivity;

/** The system web view of the main layout. */
public class SystemWebView extends WebView {
    public BrowserActivity page;

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(BrowserActivity activity) {
        this.page = activity;
    }
}
