package app.web;

import android.content.DialogInterface;

/** A button that only closes its dialog; kind tells which dialog it belongs to. */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DismissListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
