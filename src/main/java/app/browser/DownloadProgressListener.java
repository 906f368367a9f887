/*
 * Reports one okdownload task in the activity's bottom bar. The start shows the file name, and
 * each progress call shows the name with the bytes done and the total. The end shows the cause and
 * flips the bottom buttons, and a second later this listener is handed to DelayedRunnable kind 0.
 */
package app.browser;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;

import app.common.AppUtils;

/** Shows a download's progress in the bottom bar and hides the bar when the download ends. */
public final class DownloadProgressListener extends DownloadListener1 {
    public final DownloadClickListener clickListener;

    public DownloadProgressListener(DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
        clickListener.activity.titleView.setText(task.getFilename());
    }

    /**
     * Retries and connections leave the bar's text as it is.
     */
    @Override
    public void retry(DownloadTask task, com.liulishuo.okdownload.core.cause.ResumeFailedCause cause) {
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        clickListener.activity.titleView.setText(task.getFilename() + "  "
                + AppUtils.formatFileSize(currentOffset) + " / " + AppUtils.formatFileSize(totalLength));
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
        BrowserActivity activity = clickListener.activity;
        // The cause is an EndCause, so the text reads like "file.apk  COMPLETED" or "file.apk
        // ERROR".
        activity.titleView.setText(task.getFilename() + "  " + cause);
        // Once the task is over, the left button is enabled again and the middle one is disabled.
        activity.bottomButtonLeft.setEnabled(true);
        activity.bottomButtonMiddle.setEnabled(false);
        activity.bottomBar.postDelayed(new DelayedRunnable(0, this), 1000);
    }
}
