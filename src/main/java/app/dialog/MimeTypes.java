/*
 * Maps a file to a MIME type from its extension, and asks whether to open a saved file.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import app.events.FileOpenRequest;
import app.browser.R;

/** A file's MIME type, and the question whether to open a saved file. */
public final class MimeTypes {
    public static String getMimeType(File file) {
        String name = file.getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "*/*";
    }

    public static void openFile(Activity activity, File file) {
        // OK hands a FileOpenRequest to DialogClickHandler kind 0; Cancel has no listener, so it
        // only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.notice_title))
                .setMessage(file.getName())
                .setPositiveButton(activity.getString(R.string.ok), new DialogClickHandler(0, new FileOpenRequest(activity, 0, file)))
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }
}
