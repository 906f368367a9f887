/*
 * When the dialog is cancelled, for example by the back key or a tap outside it, calls the
 * activity's cancelFileUploads, the same call DialogChoiceListener makes when a photo capture
 * cannot be started.
 */
package app.browser;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final BrowserActivity activity;

    public CancelListener(BrowserActivity activity) {
        this.activity = activity;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void sink(String taint, String result) {
        return;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        BrowserActivity act = activity;
        act.cancelFileUploads();
        emptyString();
    }
}
