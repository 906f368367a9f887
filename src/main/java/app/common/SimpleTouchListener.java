package app.common;

import android.view.MotionEvent;
import android.view.View;

/** Gives a touched view the focus, so that a field over a web view takes the keyboard; the touch goes on. */
public final class SimpleTouchListener implements View.OnTouchListener {
    public final int kind;

    public SimpleTouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
            v.requestFocus();
        }
        return false;
    }
}
