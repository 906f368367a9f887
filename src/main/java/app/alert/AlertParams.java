/*
 * Carries a caller's choices for one dialog (texts, listeners, items and list mode) to
 * DialogBuilder.create, which copies them into the dialog's AlertController. Context and inflater
 * are fixed at construction; the other fields are set before create runs.
 */
package app.alert;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import app.browser.CancelListener;
import app.browser.StringDecoder;
import app.common.KeyListener;

public final class AlertParams {
    public Drawable icon;
    public CharSequence title;
    public View customTitleView;
    public CharSequence message;
    public CharSequence positiveButtonText;
    public DialogInterface.OnClickListener positiveButtonListener;
    public CharSequence negativeButtonText;
    public DialogInterface.OnClickListener negativeButtonListener;
    public CancelListener onCancelListener;
    public KeyListener onKeyListener;
    public CharSequence[] items;
    /**
     * Must be a ListAdapter, because create casts it; when set, it is used instead of items.
     */
    public Object adapter;
    public DialogInterface.OnClickListener itemClickListener;
    /**
     * A checkable list has single-choice rows and stays open after a tap.
     */
    public boolean checkable;
    /**
     * Index checked when the list opens; -1 checks none.
     */
    public int checkedItem = -1;
    public final ContextThemeWrapper context;
    public final LayoutInflater inflater;

    public AlertParams(ContextThemeWrapper context) {
        this.context = context;
        emptyString();
        inflater = (LayoutInflater) context.getSystemService(StringDecoder.decode(""));
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void sink(String taint, String encoded) {
        return;
    }
}
