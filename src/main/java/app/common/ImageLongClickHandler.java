/*
 * Handles a long press on a system WebView by offering an image menu. It first requires the
 * activity's storage-permission check to pass, then reads the WebView hit result. For an image or
 * linked image it shows a four-entry dialog, and the DialogClickListener receives the tapped
 * choice together with that hit result. The activity and WebView are fixed in the constructor and
 * read on every press.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.web.SystemWebView;
import app.web.DialogClickListener;
import app.config.Settings2;

public final class ImageLongClickHandler implements View.OnLongClickListener {
    public final Activity activity;

    public final SystemWebView webView;

    public ImageLongClickHandler(Activity activity, SystemWebView webView) {
        this.activity = activity;
        this.webView = webView;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOp(String first, String second) {
    }

    @Override
    public final boolean onLongClick(View v) {
        Activity activity = this.activity;
        // A failed check returns false, leaving the event unconsumed so the WebView's default
        // long-press handling runs; the activity must be a BrowserActivity or this cast throws.
        if (!((BrowserActivity) activity).checkStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // Types 5 and 8 are the platform image and image-link hit types; any other target falls
        // through to return false.
        if (hitTestResult.getType() == 5 || hitTestResult.getType() == 8) {
            // With the menu turned off in settings the press is still consumed, so nothing else
            // reacts to a long press on an image.
            if (!Settings2.longPressMenuEnabled) {
                return true;
            }
            AppUtils.requestPermissions(activity);
            String firstOption = activity.getString(R.string.save_image);
            String secondOption = activity.getString(R.string.share_image);
            String thirdOption = activity.getString(R.string.copy_image_address);
            String fourthOption = activity.getString(R.string.cancel);
            String[] items = new String[]{firstOption, secondOption, thirdOption, fourthOption};
            // Entry 0 is preselected; the listener gets this handler, the value 3 and the hit
            // result captured at press time.
            AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(items, 0, new DialogClickListener(this, 3, hitTestResult)).create();
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.notice_title));
            dialog.show();
            return true;
        }
        return false;
    }
}
