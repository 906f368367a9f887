package app.browser;

import android.os.Handler;

/** Clears the clipboard, then again every two seconds (kind 0 X5, 1 system). */
public final class ClipboardClearTask implements Runnable {
    public final BrowserActivity activity;
    public final Handler handler;
    public final int kind;

    public ClipboardClearTask(BrowserActivity activity, Handler handler, int kind) {
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.clearClipboard();
        handler.postDelayed(this, 2 * 1000);
    }
}
