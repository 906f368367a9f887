/*
 * Connects a WebView's chrome events to the shared WebViewSetup host and its activity. JavaScript
 * alert and confirm prompts become app dialogs, and page progress drives the host's progress bar
 * and web view visibility. Page titles go to the host's navigation listener, and file chooser and
 * permission requests are routed to the activity. Fullscreen video attaches the page's custom view
 * to the window's decor view and hides the web view, and onHideCustomView undoes both. The two
 * methods share the host's customView and customViewCallback fields, so a hide only acts after a
 * show has stored them, while flags in Settings2 and FullscreenState decide whether fullscreen
 * video is allowed.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import app.browser.R;
import app.browser.AlertDialogBuilder;
import app.browser.BrowserActivity;
import app.browser.FullscreenState;
import app.browser.PageCountdownTimer;
import app.config.Settings2;
import app.common.AnalyticsEvent;
import app.events.FileOpenRequest;

import org.greenrobot.eventbus.EventBus;

public final class BrowserChromeClient extends WebChromeClient {

    /**
     * Every handler reads and writes fields on this shared host object; the client keeps no state
     * of its own.
     */
    public final WebViewSetup host;

    public BrowserChromeClient(WebViewSetup host) {
        this.host = host;
        ArrayList arrayList = new ArrayList();
        placeholder();
    }

    /**
     * Has an empty body, so calls to it have no effect.
     */
    public static void trace(String tag, String value)
    {
    }

    /**
     * Always returns an empty string; callers either ignore the result or pass it on as a tag.
     */
    public static String placeholder()
    {
        return "";
    }

    /**
     * The loading view is inflated on the first request and cached on the host, so later calls
     * return the same View; inflating with a null parent leaves layout parameters to whoever
     * attaches it.
     */
    @Override
    public final View getVideoLoadingProgressView() {
        WebViewSetup browserWindow = this.host;
        if (browserWindow.videoView == null) {
            browserWindow.videoView = LayoutInflater.from(browserWindow.activity)
                    .inflate(R.layout.video_progress, null);
        }
        View videoView = browserWindow.videoView;
        placeholder();
        return videoView;
    }

    @Override
    public final void onHideCustomView() {
        // When fullscreen video is blocked, onShowCustomView never stores a custom view, so there
        // is nothing to undo here.
        if (!(Settings2.videoFullscreenBlocked)) {
            WebViewSetup browserWindow = this.host;
            // A hide without a stored view returns early, so a repeated hide does not call
            // customViewCallback a second time for the same view.
            if (browserWindow.customView == null) {
                placeholder();
                return;
            }
            else
            {
                placeholder();
                trace("false", "false");
                // back to portrait (1), whichever way the video was turned
                int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                browserWindow.activity.setRequestedOrientation(requestedOrientation);
                // The view is hidden and removed from the decor view before the field is cleared,
                // because clearing it first would lose the reference that removeView needs.
                browserWindow.customView.setVisibility(View.GONE);
                ((ViewGroup) browserWindow.activity.getWindow().getDecorView()).removeView(browserWindow.customView);
                browserWindow.customView = null;
                // The callback tells WebView the fullscreen view is gone, and the web view is then
                // shown again in its place.
                browserWindow.customViewCallback.onCustomViewHidden();
                browserWindow.webView.setVisibility(View.VISIBLE);
                // Fullscreen goes back to the user's setting rather than simply off, since
                // onShowCustomView forced it on.
                if (browserWindow.activity instanceof BrowserActivity) {
                    ((BrowserActivity) browserWindow.activity).setFullscreen(Settings2.fullscreen);
                }
            }
        }
        placeholder();
    }

    /**
     * Shows the alert text (str2) in an app dialog and returns true, so WebView shows no dialog of
     * its own; jsResult is settled by whichever button listener runs.
     */
    @Override
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        try {
            WebViewSetup browserWindow = this.host;
            Activity activity = browserWindow.activity;
            Context context = browserWindow.activity;
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
            dialogBuilder.title = context.getString(R.string.javascript_alert);
            dialogBuilder.message = str2;
            String string = context.getString(R.string.ok);
            int i = 1;
            // The OK listener gets code 1 and the Cancel listener below gets 0; onJsConfirm uses 3
            // and 2 with the same listener class.
            ResultClickListener resultClickListener = new ResultClickListener(jsResult, i);
            dialogBuilder.positiveButton = string;
            dialogBuilder.positiveListener = resultClickListener;

            String string2 = context.getString(R.string.cancel);
            ResultClickListener resultClickListener2 = new ResultClickListener(jsResult, 0);
            dialogBuilder.negativeButton = string2;
            dialogBuilder.negativeListener = resultClickListener2;
            dialogBuilder.show();
            return true;
        } catch (Exception unused) {
            jsResult.cancel();
            return true;
        }
    }

    /**
     * Builds the same kind of dialog as onJsAlert, with the confirm title and codes 3 (OK) and 2
     * (Cancel); it has no try block, so exceptions propagate to the caller.
     */
    @Override
    public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        WebViewSetup browserWindow = this.host;
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(browserWindow.activity);
        Context context = browserWindow.activity;
        dialogBuilder.title = context.getString(R.string.javascript_confirm);
        dialogBuilder.message = str2;
        String string = context.getString(R.string.ok);
        int i = 3;
        ResultClickListener resultClickListener = new ResultClickListener(jsResult, i);
        dialogBuilder.positiveButton = string;
        dialogBuilder.positiveListener = resultClickListener;

        String string2 = context.getString(R.string.cancel);
        ResultClickListener resultClickListener2 = new ResultClickListener(jsResult, 2);
        dialogBuilder.negativeButton = string2;
        dialogBuilder.negativeListener = resultClickListener2;
        dialogBuilder.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(final PermissionRequest permissionRequest) {
        // The request is wrapped in a FileOpenRequest runnable, built with this client and code 1,
        // and run on the activity's UI thread; nothing is granted or denied here.
        host.activity.runOnUiThread(new FileOpenRequest(this, 1, permissionRequest));

        placeholder();
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        WebViewSetup browserWindow = this.host;
        int progress = browserWindow.progress;
        // Thresholds on the new progress i: at 40 and up the bar is hidden, at 60 and up the web
        // view is shown, and if the host's animation already reached 95 it is finished to 100.
        // Example: host progress 95 with i = 45 animates to 100 and hides the bar, but the web
        // view stays hidden until i reaches 60.
        if (progress >= 95 && i >= 40) {
            browserWindow.animateProgress(progress, 100, 100);
        }
        if (i >= 40 && browserWindow.progressBar.getVisibility() == View.VISIBLE) {
            browserWindow.progressBar.setVisibility(View.GONE);
        }
        if (i >= 60 && browserWindow.webView.getVisibility() != View.VISIBLE) {
            browserWindow.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(webView, i);
        placeholder();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String str) {
        super.onReceivedTitle(webView, str);
        WebViewSetup browserWindow = this.host;
        browserWindow.getClass();

        // The title goes to navigateFromInput only when a host listener exists; otherwise only the
        // superclass sees it.
        if (browserWindow.host != null) {
            browserWindow.host.navigateFromInput(str);
        }

        placeholder();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
        boolean wasPortrait = FullscreenState.fullscreen;
        // An analytics event is posted on the default EventBus for every fullscreen request, even
        // when fullscreen video is blocked.
        AnalyticsEvent event = new AnalyticsEvent(332341);
        EventBus.getDefault().post(event);

        String portraitMode = Settings2.portraitMode;
        placeholder();
        trace("true", "true");
        // The flag is true only when portraitMode is exactly the string "true"; any other value,
        // including null, makes it false.
        FullscreenState.fullscreen = ((("true").equals(portraitMode)));
        FullscreenState.customViewShown = true;
        WebViewSetup browserWindow = this.host;
        // Fullscreen is forced on only when the activity is a BrowserActivity and fullscreen video
        // is allowed.
        if (browserWindow.activity instanceof BrowserActivity && !Settings2.videoFullscreenBlocked) {
            ((BrowserActivity) browserWindow.activity).setFullscreen(true);
        }

        // When blocked, WebView is told at once that the view is hidden, so the page leaves
        // fullscreen and no view is attached.
        if ((Settings2.videoFullscreenBlocked)) {
            customViewCallback.onCustomViewHidden();
        } else {
            browserWindow.webView.setVisibility(View.GONE);
            // A second show while a view is still attached is refused the same way, so the decor
            // view holds at most one custom view.
            if (browserWindow.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                placeholder();
                return;
            }
            // A View can have only one parent, so it is detached first; otherwise addView would
            // throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            browserWindow.customView = view;

            ViewGroup viewGroup = (ViewGroup) browserWindow.activity.getWindow().getDecorView();
            viewGroup.addView(browserWindow.customView, layoutParams);

            // Stored so that onHideCustomView can notify WebView later.
            browserWindow.customViewCallback = customViewCallback;
        }

        // With the popup setting on, the activity's menu popup is shown under R.id.htmlCleaner and
        // a PageCountdownTimer is started on it; the cast requires the activity to be a
        // BrowserActivity.
        if ((Settings2.showVideoPopup)) {
            BrowserActivity browser2 = (BrowserActivity) browserWindow.activity;
            PopupWindow popupWindow = browser2.menuPopup;
            popupWindow.showAsDropDown(browser2.findViewById(R.id.htmlCleaner));
            new PageCountdownTimer(popupWindow).start();
        }

        super.onShowCustomView(view, customViewCallback);
        placeholder();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // The callback is stored on the activity, which must later deliver the chosen files
        // through it; returning true tells WebView that the request is being handled.
        BrowserActivity browser2 = (BrowserActivity) this.host.activity;
        browser2.uploadCallbackWebView = valueCallback;

        browser2.showFileChooserDialog();

        return true;
    }

}
