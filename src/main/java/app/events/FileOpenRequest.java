package app.events;

import android.webkit.PermissionRequest;

import app.browser.BrowserActivity;
import app.browser.web.X5WebView;

/**
 * Work handed to the UI thread: kind 1 grants a system web view's permission request, kind 2 an X5 one,
 * kind 9 runs a script in the activity's current web view. It also carries a file to open and its context.
 */
public final class FileOpenRequest implements Runnable {
    public final Object context;
    public final int kind;
    public final Object file;

    public FileOpenRequest(Object context, int kind, Object file) {
        this.context = context;
        this.kind = kind;
        this.file = file;
    }

    @Override
    public void run() {
        if (kind == 1) {
            PermissionRequest request = (PermissionRequest) file;
            request.grant(request.getResources());
        } else if (kind == 2) {
            com.tencent.smtt.export.external.interfaces.PermissionRequest request =
                    (com.tencent.smtt.export.external.interfaces.PermissionRequest) file;
            request.grant(request.getResources());
        } else if (kind == 9) {
            BrowserActivity activity = (BrowserActivity) context;
            if (activity.currentView instanceof X5WebView) {
                activity.tencentWebView.evaluateJavascript((String) file, null);
            } else {
                activity.systemWebView.evaluateJavascript((String) file, null);
            }
        }
    }
}
