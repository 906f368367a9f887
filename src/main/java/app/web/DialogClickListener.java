/*
 * Serves as one click listener for several dialogs, choosing its action by kind: 0 grants a
 * geolocation request, 1 starts a download through an UpdateChecker's activity, 2 starts an
 * activity for a URL, and any other value runs an image task for a WebView hit-test result.
 * callback and payload are untyped, so each kind needs the matching objects; a wrong pairing fails
 * with ClassCastException only when the button is clicked.
 */
package app.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.common.ImageLongClickHandler;
import app.common.ImageTask;
import app.common.UpdateChecker;

public final class DialogClickListener implements DialogInterface.OnClickListener {

    public static String emptyResult() {
        return "";
    }

    public final int kind;
    public final Object callback;
    public final Object payload;


    public static void traceEvent(String m1, String m2) {
    }

    /**
     * Takes the payload first and the kind in the middle; the other constructor takes the
     * callback, a string payload and the kind last, so the argument order decides which field gets
     * what.
     */
    public DialogClickListener(Object payload, int kind, Object callback) {
        this.kind = kind;
        this.payload = payload;
        this.callback = callback;
        emptyResult();
    }

    public DialogClickListener(Object callback, String str, int i) {
        this.kind = i;
        this.callback = callback;
        this.payload = str;
        emptyResult();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                String origin = (String) this.payload;

                GeolocationPermissionsCallback c = (GeolocationPermissionsCallback) this.callback;
                // Grants access for this origin and asks for the decision to be retained.
                c.invoke(origin, true, true);
                emptyResult();

                return;
            }
           case 2: {
                // The payload must be a URL string. The dialog is dismissed only after
                // startActivity returns, so if that call throws, the dialog stays open.
                Uri target = Uri.parse((String) this.payload);
                emptyResult();
                String action = StringDecoder.decode("");
                Intent intent = new Intent(action, target);

                BrowserActivity r = (BrowserActivity) this.callback;
                r.startActivity(intent);

                dialog.dismiss();
                emptyResult();
                return;
            }

            case 1: {
                // The download runs on the UpdateChecker's activity, with the payload string
                // passed along.
                BrowserActivity activity = ((UpdateChecker) this.callback).context;
                activity.startDownload(activity, (String) this.payload);
                emptyResult();
                return;
            }
            default: {
                WebView.HitTestResult hitResult = (WebView.HitTestResult) this.callback;
                String imageUrl = hitResult.getExtra();

                // which is the index of the chosen list item, so items 0 to 2 start an ImageTask
                // on a new thread, e.g. item 1 gives ImageTask(url, activity, 1, 0). Dialog
                // buttons report negative which values, so they pass this test too. Every other
                // case only cancels the dialog.
                if (which < 3) {
                    Activity activity = ((ImageLongClickHandler) this.payload).activity;
                    Runnable imageTask = new ImageTask(imageUrl, activity, which, 0);
                    new Thread(imageTask).start();
                }

                dialog.cancel();
                emptyResult();
            }
        }
    }
}
