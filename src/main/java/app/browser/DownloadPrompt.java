/*
 * Asks the user to confirm a download, showing the URL as the message. The OK button passes this
 * prompt to DialogChoiceListener kind 4, and Cancel goes to DismissListener kind 1.
 */
package app.browser;

import android.app.Activity;

import app.web.DismissListener;

/** Asks whether to download a URL; the positive button starts the download (DialogChoiceListener 4). */
public final class DownloadPrompt implements Runnable {
    public final BrowserActivity browser;
    public final Activity activity;
    public final String url;

    public DownloadPrompt(BrowserActivity browser, Activity activity, String url) {
        this.browser = browser;
        this.activity = activity;
        this.url = url;
    }

    /**
     * Each run shows a new dialog for the same URL.
     */
    @Override
    public void run() {
        AlertDialogBuilder dialog = new AlertDialogBuilder(browser);
        dialog.title = browser.getString(R.string.notice_title);
        dialog.message = url;
        dialog.positiveButton = browser.getString(R.string.ok);
        dialog.positiveListener = new DialogChoiceListener(4, this);
        dialog.negativeButton = browser.getString(R.string.cancel);
        dialog.negativeListener = new DismissListener(1);
        dialog.show();
    }
}
