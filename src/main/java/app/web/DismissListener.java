package app.web;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import app.browser.BrowserActivity;
import app.common.AppUtils;
import app.common.CancelClickListener;
import app.config.Settings2;

/**
 * A dialog button; kind tells which dialog it belongs to. Kinds 2 and 4 (a code expired or refused) open the code
 * input again, kind 5 (the licence dialog was cancelled) leaves the app, and the other kinds only close the dialog.
 */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 5) {
            new CancelClickListener(true).onClick(dialog, which);
            return;
        }
        dialog.dismiss();
        if (kind == 2 || kind == 4) {
            Context context = ((Dialog) dialog).getContext();
            while (!(context instanceof BrowserActivity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            AppUtils.showInputDialog((BrowserActivity) context, Settings2.activationKey, Settings2.activationMessage);
        }
    }
}
