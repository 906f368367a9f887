/*
 * Closes the notice on its negative button and, for an essential notice, also finishes the
 * activity behind the dialog.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

/** The notice's negative button: closes the notice, or leaves the app when the notice is essential. */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final boolean essential;

    public CancelClickListener(boolean essential) {
        this.essential = essential;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!essential) {
            return;
        }
        Context context = ((Dialog) dialog).getContext();
        // The dialog's context may be a wrapper such as a ContextThemeWrapper, so base contexts
        // are unwrapped until an Activity appears; if none does, nothing is finished.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
