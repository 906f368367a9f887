package app.web;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.JsResult;

/** A button of a page's alert or confirm in X5: kinds 1 and 3 confirm the result, 0 and 2 cancel it. */
public final class DialogResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public DialogResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
        dialog.dismiss();
    }
}
