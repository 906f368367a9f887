package app.browser;

import android.webkit.DownloadListener;

/** Hands a download of the system web view to startDownload, off the main thread (it checks the URL's headers). */
public final class SystemDownloadListener implements DownloadListener {
    public final BrowserActivity activity;

    public SystemDownloadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new Thread(() -> activity.startDownload(activity, url)).start();
    }
}
