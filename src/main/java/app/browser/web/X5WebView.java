/*
 * An X5 WebView that remembers the activity it serves; page stays null until setWebViewPage is
 * called.
 */
package app.browser.web;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

import app.browser.BrowserActivity;

/** Tencent's X5 web view of the main layout. */
public class X5WebView extends WebView {
    public BrowserActivity page;

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(BrowserActivity activity) {
        this.page = activity;
    }
}
