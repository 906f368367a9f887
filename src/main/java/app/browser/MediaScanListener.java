package app.browser;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

/** Logs where the media scanner put a saved image. */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.i("MediaScan", path + " -> " + uri);
    }
}
