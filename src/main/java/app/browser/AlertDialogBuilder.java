/*
 * Collects a simple alert's texts and listeners and shows them through the app's DialogBuilder, so
 * the dialog gets the context's alert dialog theme.
 */
package app.browser;

import android.app.Activity;
import android.content.DialogInterface;

import app.alert.AlertParams;
import app.dialog2.DialogBuilder;

/** A title, a message and up to two buttons, shown as the app's alert dialog. */
public final class AlertDialogBuilder {
    public final Activity activity;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveButton;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeButton;
    public DialogInterface.OnClickListener negativeListener;

    public AlertDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new dialog on each call; a null button text leaves that button out, because create
     * adds only buttons whose text is set.
     */
    public void show() {
        DialogBuilder builder = new DialogBuilder(activity);
        AlertParams params = (AlertParams) builder.params;
        params.title = title;
        params.message = message;
        params.positiveButtonText = positiveButton;
        params.positiveButtonListener = positiveListener;
        params.negativeButtonText = negativeButton;
        params.negativeButtonListener = negativeListener;
        builder.create().show();
    }
}
