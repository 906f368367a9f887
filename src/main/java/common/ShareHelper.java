/*
 * Shares text with another app by wrapping an ACTION_SEND intent of type text/plain in a chooser
 * that has no title.
 */
package common;

import android.app.Activity;
import android.content.Intent;

/** Shares a text through the system's share sheet. */
public final class ShareHelper {
    public static void share(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
