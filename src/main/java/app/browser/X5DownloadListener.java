package app.browser;

import com.tencent.smtt.sdk.DownloadListener;

/** Hands a download of the X5 web view to startDownload, off the main thread (it checks the URL's headers). */
public final class X5DownloadListener implements DownloadListener {
    public final BrowserActivity activity;

    public X5DownloadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        new Thread(() -> activity.startDownload(activity, url)).start();
    }
}
