package app.common;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keeps the back key from closing a dialog (0 the update dialog, 1 the licence dialog). */
public final class KeyListener implements DialogInterface.OnKeyListener {
    public final int kind;

    public KeyListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
