/*
 * Handles the chrome callbacks of a Tencent X5 WebView on behalf of one BrowserHost: JavaScript
 * alert and confirm dialogs, the geolocation prompt, page progress and title, fullscreen video,
 * permission requests and file choosers. Nearly every callback reads or writes fields of that
 * shared host (activity, webView, progressBar, progress, customView, customViewCallback,
 * fullscreenView), so the client must be installed on the WebView that host owns. Fullscreen video
 * works as a pair: onShowCustomView hides the WebView, attaches the video view to the window's
 * decor view and keeps its callback, and onHideCustomView undoes each of those steps. Static
 * Settings2 flags and FullscreenState are global state read, and partly written, here.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;

import app.browser.AlertDialogBuilder;
import app.browser.BrowserActivity;
import app.browser.FullscreenState;
import app.browser.PageCountdownTimer;
import app.browser.R;
import app.browser.StringDecoder;
import app.common.AnalyticsEvent;
import app.config.Settings2;
import app.events.FileOpenRequest;

import org.greenrobot.eventbus.EventBus;

public final class ChromeClient extends WebChromeClient {

    public static String emptyChrome() {
        return "";
    }

    /**
     * Shared state holder for the page; final, so one client instance always serves the same host.
     */
    public final BrowserHost host;

    public static void traceChrome(String m1, String m2) {
    }

    public ChromeClient(BrowserHost host) {
        super();

        this.host = host;

        new ArrayList<>();
        emptyChrome();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        BrowserHost browserHost = this.host;
        if (browserHost.fullscreenView == null) {
            Activity activity = browserHost.activity;
            View loadingView = LayoutInflater.from(activity).inflate(R.layout.video_progress, null);

            browserHost.fullscreenView = loadingView;
        }
        View view = browserHost.fullscreenView;
        emptyChrome();

        return view;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        BrowserHost browserHost = this.host;
        emptyChrome();
        traceChrome("", "");

        String prefix = StringDecoder.decode("");
        // Any failure here, such as the page URL not parsing, is swallowed, so no dialog appears
        // and only the superclass call below runs.
        try {
            AlertDialogBuilder dialog = new AlertDialogBuilder(browserHost.activity);

            dialog.title = browserHost.activity.getString(R.string.javascript_alert);
            URL pageUrl = new URL(browserHost.webView.getUrl());

            StringBuilder message = new StringBuilder(prefix).append(pageUrl.getHost());
            emptyChrome();
            dialog.message = message.append(StringDecoder.decode("")).toString();
            emptyChrome();
            traceChrome("", "");

            String positive = StringDecoder.decode("");

            // Uses the (callback, string, kind) constructor, so origin becomes the payload that
            // kind 0 reads back when the button is clicked.
            DialogClickListener allowListener = new DialogClickListener(callback, origin, 0);

            dialog.positiveButton = positive;
            dialog.positiveListener = allowListener;
            emptyChrome();
            traceChrome("", "");
            String negative = StringDecoder.decode("");

            DismissListener denyListener = new DismissListener(0);

            dialog.negativeButton = negative;
            dialog.negativeListener = denyListener;
            dialog.show();
        } catch (Exception e) {}

        // Runs after the dialog has been shown (or failed) and before the user answers, so it does
        // not depend on which button is clicked.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        emptyChrome();
    }

    @Override
    public final void onHideCustomView() {
        // When video fullscreen is blocked, onShowCustomView never attached a view, so there is
        // nothing to undo.
        if (!Settings2.videoFullscreenBlocked) {
            BrowserHost browserHost = this.host;
            // Also makes a second hide call harmless, because customView is cleared below once the
            // view is gone.
            if (browserHost.customView == null) {
                emptyChrome();
                return;
            }
            emptyChrome();
            traceChrome("false", "false");

            // back to portrait, whichever way the video was turned
            int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            Activity activity = browserHost.activity;
            activity.setRequestedOrientation(orientation);
            // The view is hidden and removed from the decor view before the reference is dropped;
            // after that the stored callback lets the player leave fullscreen, and the WebView
            // hidden in onShowCustomView is shown again.
            browserHost.customView.setVisibility(View.GONE);
            Window w = activity.getWindow();
            ViewGroup decor = (ViewGroup) w.getDecorView();
            decor.removeView(browserHost.customView);
            browserHost.customView = null;
            browserHost.customViewCallback.onCustomViewHidden();
            browserHost.webView.setVisibility(View.VISIBLE);
            // Restores the user's own fullscreen setting, replacing the forced fullscreen applied
            // when the video opened.
            if (activity instanceof BrowserActivity) {
                boolean fullscreen = Settings2.fullscreen;
                ((BrowserActivity) activity).setFullscreen(fullscreen);
            }
        }
        emptyChrome();
    }

    @Override
    public final boolean onJsAlert(WebView v, String u, String m, JsResult r) {
        BrowserHost browserHost = this.host;
        try {
            Activity activity = browserHost.activity;
            Context context = browserHost.activity;
            AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
            dialog.title = context.getString(R.string.javascript_alert);
            dialog.message = m;
            String positive = context.getString(R.string.ok);

            DialogResultListener okListener = new DialogResultListener(r, 1);
            dialog.positiveButton = positive;
            dialog.positiveListener = okListener;

            String negative = context.getString(R.string.cancel);
            DialogResultListener cancelListener = new DialogResultListener(r, 0);
            dialog.negativeButton = negative;
            dialog.negativeListener = cancelListener;
            dialog.show();
        } catch (Exception e) {
            r.cancel();
        }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView v, String u, String m, JsResult r) {
        BrowserHost browserHost = this.host;
        AlertDialogBuilder dialog = new AlertDialogBuilder(browserHost.activity);
        Context context = browserHost.activity;
        dialog.title = context.getString(R.string.javascript_confirm);
        dialog.message = m;

        String positive = context.getString(R.string.ok);

        DialogResultListener okListener = new DialogResultListener(r, 3);
        dialog.positiveButton = positive;
        dialog.positiveListener = okListener;

        String negative = context.getString(R.string.cancel);
        DialogResultListener cancelListener = new DialogResultListener(r, 2);
        dialog.negativeButton = negative;
        dialog.negativeListener = cancelListener;
        dialog.show();

        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        BrowserHost browserHost = this.host;
        Activity activity = browserHost.activity;

        FileOpenRequest task = new FileOpenRequest(this, 2, request);
        activity.runOnUiThread(task);

        emptyChrome();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        BrowserHost browserHost = this.host;
        // host.progress is the animated bar value, not the real load progress. A load started in
        // PageWebViewClient animates it toward 95; once it has got there and the page reports 40
        // or more, the bar is taken on to 100. Example: progress 95 and newProgress 45 finish the
        // bar, while progress 80 and newProgress 45 do not.
        int progress = browserHost.progress;
        if (progress >= 95 && newProgress >= 40) {
            browserHost.animateProgress(progress, 100, 100);
        }
        // From 40 on the bar is hidden, and from 60 on the WebView is shown. A page reporting 50
        // therefore has no bar but may still be hidden.
        if (newProgress >= 40 && browserHost.progressBar.getVisibility() == View.VISIBLE) {
            browserHost.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && browserHost.webView.getVisibility() != View.VISIBLE) {
            browserHost.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        emptyChrome();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        BrowserHost browserHost = this.host;
        browserHost.getClass();

        // The page title goes to the activity's navigateFromInput, but only while host.host is
        // set.
        BrowserActivity activity = browserHost.host;
        if (activity != null) {
            activity.navigateFromInput(title);
        }
        emptyChrome();
    }

    @Override
    public final void onShowCustomView(View v, IX5WebChromeClient.CustomViewCallback cb) {
        boolean wasFullscreen = FullscreenState.fullscreen;
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventBus.getDefault().post(event);

        String rotation = Settings2.portraitMode;
        emptyChrome();
        traceChrome("true", "true");

        FullscreenState.fullscreen = "true".equals(rotation);
        FullscreenState.customViewShown = true;

        BrowserHost browserHost = this.host;
        Activity activity = browserHost.activity;

        if (activity instanceof BrowserActivity && !Settings2.videoFullscreenBlocked) {
            ((BrowserActivity) activity).setFullscreen(true);
        }

        // When blocked, the player is told straight away that its view is hidden, so it never goes
        // fullscreen.
        if (Settings2.videoFullscreenBlocked) {
            cb.onCustomViewHidden();
        } else {
            browserHost.webView.setVisibility(View.GONE);
            // A second video view is refused while one is attached. This path returns early, so
            // the WebView hidden just above stays hidden and the popup step is skipped.
            if (browserHost.customView != null) {
                cb.onCustomViewHidden();
                super.onShowCustomView(v, cb);
                emptyChrome();
                return;
            }
            ViewGroup parentGroup;
            // A view can have only one parent, and addView throws if it still has one, so the view
            // is detached first.
            ViewParent parent = v.getParent();

            if (parent != null) {
                parentGroup = (ViewGroup) v.getParent();
                parentGroup.removeView(v);
            }

            // MATCH_PARENT in both directions makes the video fill the decor view, covering the
            // whole window.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            browserHost.customView = v;
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(browserHost.customView, params);

            // Kept so onHideCustomView can notify the player when the view is removed.
            browserHost.customViewCallback = cb;
        }

        if (Settings2.showVideoPopup) {
            // Casts without the instanceof check used above, so this step needs the activity to be
            // a BrowserActivity. The menu popup is anchored under the htmlCleaner view and handed
            // to a PageCountdownTimer.
            BrowserActivity browser = (BrowserActivity) activity;

            PopupWindow popup = browser.menuPopup;
            popup.showAsDropDown(browser.findViewById(R.id.htmlCleaner));
            new PageCountdownTimer(popup).start();
        }

        super.onShowCustomView(v, cb);
        emptyChrome();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, WebChromeClient.FileChooserParams params) {
        // The filePathCallback is parked on the activity, which must be a BrowserActivity; its
        // file chooser dialog delivers the result through it. Returning true tells the WebView the
        // request was taken, so the activity owns the callback. params is not read.
        BrowserActivity activity = (BrowserActivity) this.host.activity;
        activity.uploadCallbackX5 = filePathCallback;

        activity.showFileChooserDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        BrowserActivity activity = (BrowserActivity) this.host.activity;

        activity.uploadMessage = uploadMsg;
        activity.showFileChooserDialog();

        emptyChrome();
    }
}
