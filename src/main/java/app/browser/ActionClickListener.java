/*
 * Turns a button click in BrowserActivity into one of several browser actions, chosen by an
 * integer code fixed when the listener is built. onClick reads and writes the activity's fields
 * directly: the fullscreen and error containers, the web view pair picked by whether currentView
 * is an X5WebView, the bottom download bar and its buttons, and downloadTask. DialogChoiceListener
 * installs codes 2 and 3 as the cancel handlers on the download bar. Any code without its own case
 * takes the same branch as 0.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import java.util.Hashtable;

import app.web.browser.ui.activity.CameraActivity;
import app.browser.web.X5WebView;
import app.common.AppUtils;
import app.common.ConfigStore;
import app.request.PermissionRequest;
import common.ShareHelper;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final BrowserActivity activity;

    public ActionClickListener(BrowserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        emptyString();
    }

    public static void sink(String taint, String result) {
        return;
    }

    public static String emptyString() {
        return "";
    }

    @Override  // android.view.View.OnClickListener
    public final void onClick(View v) {
        BrowserActivity activity = this.activity;
        int action = this.action;
        // Each code is handled by exactly one case; an unknown code shows the fullscreen container
        // and loads a page into fallbackWebView, as code 0 does.
        switch (action) {
            case 0:
            default:
                activity.fullscreenContainer.setVisibility(View.VISIBLE);
                emptyString();
                activity.fallbackWebView.loadUrl(StringDecoder.decode(""));
                break;
            case 1:
                activity.fullscreenContainer.setVisibility(View.GONE);
                break;
            // Code 13 hides the error screen and writes the same key and value both to the
            // in-memory ConfigStore table and to a private preferences file. It then reloads the
            // home page and asks for the startup permissions.
            case 13:
                activity.errorContainer.setVisibility(View.GONE);
                Hashtable properties = ConfigStore.values;
                emptyString();
                String timeKey = StringDecoder.decode("");
                emptyString();
                properties.put(timeKey, "");
                emptyString();
                sink("", "");
                SharedPreferences prefs = activity.getSharedPreferences(StringDecoder.decode(""), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(timeKey, "");
                // commit() writes synchronously, so the preference is stored before loadHomeUrl
                // and the permission request run.
                editor.commit();
                activity.loadHomeUrl();
                activity.requestStartupPermissions();
                break;
            case 12:
                ShareHelper.share(activity, activity.getString(R.string.share_text));
                break;
            case 11:
                // Codes 11 and 5 lock the screen to portrait and landscape respectively.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // Code 10 starts CameraActivity only when the camera can be opened; the probe opens
            // the camera and releases it at once so the new activity can take it.
            case 10:
                boolean cameraAvailable = true;
                emptyString();
                String[] permissions = new String[1];
                permissions[0] = StringDecoder.decode("");
                // On API 23 and later a permission request is raised when the permission is
                // missing; the camera probe below runs as soon as that call returns.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!AppUtils.checkPermissions(activity, permissions)) {
                        if (activity != null) {
                            if (!AppUtils.checkPermissions(activity, permissions)) {
                                PermissionRequest.request(activity, permissions);
                            }
                        }
                    }
                }
                Camera cam = null;
                try {
                    cam = Camera.open();
                } catch (Exception e) {
                    cameraAvailable = false;
                }
                // Camera.open() can return null without throwing, for example on a device with no
                // back-facing camera; cameraAvailable then stays true and CameraActivity is still
                // started.
                if (cameraAvailable && (cam != null)) {
                    cam.release();
                }
                if (!cameraAvailable) {
                    String cameraErr = activity.getString(R.string.camera_unavailable);
                    Toast.makeText(activity, cameraErr, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(activity, CameraActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case 9:
                activity.confirmExit();
                break;
            // Code 8 reloads by passing currentUrl back through the activity's own loadUrl rather
            // than the web view's reload, and only while a view is showing.
            case 8:
                if (activity.currentView != null) {
                    activity.loadUrl(activity.currentUrl);
                }
                break;
            // Codes 7, 6 and 4 act on tencentWebView when currentView is an X5WebView and on
            // systemWebView otherwise.
            case 7:
                if (activity.currentView instanceof X5WebView) {
                    activity.tencentWebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                break;
            // Forward and back are guarded by canGoForward and canGoBack, so a click at either end
            // of the history does nothing.
            case 6:
                if (activity.currentView instanceof X5WebView) {
                    if (activity.currentView != null && activity.tencentWebView.canGoForward()) {
                        activity.tencentWebView.goForward();
                    }
                } else if (activity.currentView != null && activity.systemWebView.canGoForward()) {
                    activity.systemWebView.goForward();
                }
                break;
            case 5:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 4:
                if (activity.currentView instanceof X5WebView) {
                    if (activity.currentView != null && activity.tencentWebView.canGoBack()) {
                        activity.tencentWebView.goBack();
                    }
                } else if (activity.currentView != null && activity.systemWebView.canGoBack()) {
                    activity.systemWebView.goBack();
                }
                break;
            // Code 3 cancels the running download, re-enables the left start button and disables
            // the middle one, leaving the bar visible. Code 2 below does the same and also hides
            // the bar.
            case 3:
                activity.bottomButtonLeft.setEnabled(true);
                activity.bottomButtonMiddle.setEnabled(false);
                if (activity.downloadTask != null) {
                    activity.downloadTask.cancel();
                }
                break;
            case 2:
                activity.bottomButtonLeft.setEnabled(true);
                activity.bottomButtonMiddle.setEnabled(false);
                if (activity.downloadTask != null) {
                    activity.downloadTask.cancel();
                }
                activity.bottomBar.setVisibility(View.GONE);
                break;
        }
        emptyString();
    }
}
