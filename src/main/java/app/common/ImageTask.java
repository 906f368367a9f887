/*
 * Carries out one choice from the image menu off the UI thread. Sharing and copying hop to the UI
 * thread. Saving downloads the image on the current thread, has the media scanner index it, and
 * reports either the path or the error as a message.
 */
package app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.browser.MediaScanListener;
import app.browser.R;
import common.ShareHelper;

/** The image menu's work for an image URL: 0 saves it to the pictures folder, 1 shares it, 2 copies its address. */
public final class ImageTask implements Runnable {
    public final String url;
    public final Activity activity;
    public final int action;
    public final int kind;

    public ImageTask(String url, Activity activity, int action, int kind) {
        this.url = url;
        this.activity = activity;
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any action other than 1 or 2 saves the image.
        if (action == 1) {
            activity.runOnUiThread(() -> ShareHelper.share(activity, url));
        } else if (action == 2) {
            activity.runOnUiThread(() -> {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The URL serves as both the clip's label and its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                AppUtils.showToast(activity, url);
            });
        } else {
            save();
        }
    }

    private void save() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, URLUtil.guessFileName(url, null, null));
        try {
            folder.mkdirs();
            // Copies in 8 KB chunks until read returns -1; both streams are closed even when the
            // copy fails.
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, new MediaScanListener());
            AppUtils.showMessageOnUiThread(activity, String.format(activity.getString(R.string.saved_to), file.getAbsolutePath()));
        } catch (Exception e) {
            AppUtils.showMessageOnUiThread(activity, e.toString());
        }
    }
}
