/*
 * Starts a download of the given URL into the public Pictures directory when its button is
 * clicked, first cancelling any download already running. The new task is stored on the activity's
 * downloadTask, so ActionClickListener codes 2 and 3 can cancel it. Progress is reported to a
 * DownloadProgressListener built from this listener.
 */
package app.browser;

import android.os.Environment;
import android.view.View;

import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

public final class DownloadClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final String url;

    public DownloadClickListener(BrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
        emptyString();
    }

    public static void sink(String taint, String encoded) {
        return;
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void onClick(View view) {
        BrowserActivity activity = this.activity;
        if (activity.downloadTask != null) {
            activity.downloadTask.cancel();
        }

        String envDirName = Environment.DIRECTORY_PICTURES;
        File publicDir = Environment.getExternalStoragePublicDirectory(envDirName);
        if (!publicDir.exists()) {
            publicDir.mkdirs();
        }

        // Callbacks arrive on the UI thread at most every 100 ms. setPassIfAlreadyCompleted(false)
        // downloads again even when a finished file of the same name is already present.
        DownloadTask task = new DownloadTask.Builder(url, publicDir)
                .setFilename(BrowserActivity.resolveFileName(url))
                .setMinIntervalMillisCallbackProcess(100)
                .setPassIfAlreadyCompleted(false)
                .setAutoCallbackToUIThread(true)
                .build();
        activity.downloadTask = task;
        task.enqueue(new DownloadProgressListener(this));
        // While the download runs, the start button is disabled and the middle cancel button
        // enabled; ActionClickListener codes 2 and 3 reverse this.
        activity.bottomButtonLeft.setEnabled(false);
        activity.bottomButtonMiddle.setEnabled(true);
        emptyString();
    }
}
