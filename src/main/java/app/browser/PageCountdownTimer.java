/*
 * Count-down timer whose tick and finish behaviour depend on mode. Mode 0 shows the remaining
 * seconds in the activity's footer and then loads the home URL. Mode 1 requests a screen
 * orientation on every tick and does nothing at the end. Mode 2 dismisses a popup when the timer
 * finishes. The popup constructor always sets mode 2; the activity constructor takes the mode from
 * its index.
 */
package app.browser;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.widget.PopupWindow;

public final class PageCountdownTimer extends CountDownTimer {
    public final int mode;
    public final Object target;

    /**
     * Runs three seconds with a tick every 1.5 s; in mode 2 the ticks do nothing.
     */
    public PageCountdownTimer(PopupWindow popup) {
        super(3000, 1500);
        mode = 2;
        this.target = popup;
        emptyString();
    }

    public PageCountdownTimer(BrowserActivity activity, int idx) {
        // Index 1 gives a 1.5 s timer ticking every 500 ms, and any other index gives 3 s ticking
        // every second. The activity index must be 0 or 1, because any other mode reaches the
        // PopupWindow cast in onFinish.
        super(idx == 1 ? 1500 : 3000, idx == 1 ? 500 : 1000);
        mode = idx;
        this.target = activity;
        emptyString();
    }

    private void idleFinish() {
        emptyString();
    }

    private void idleTick(long millisUntilFinished) {
        emptyString();
    }

    public static void sink(String taint, String encoded) {
        return;
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final void onFinish() {
        int mode = this.mode;
        if (mode == 0) {
            BrowserActivity timerActivity = (BrowserActivity) this.target;
            timerActivity.loadHomeUrl();
        } else if (mode != 1) {
            PopupWindow popup = (PopupWindow) this.target;
            popup.dismiss();
        }
        emptyString();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        int mode = this.mode;
        // With 2400 ms left, the integer division shows 2.
        if (mode == 0) {
            // Show the remaining whole seconds
            ((BrowserActivity) this.target).footerView.setText("" + (millisUntilFinished / 1000));
        } else if (mode == 1) {
            // Each tick requests portrait when FullscreenState.fullscreen is set and landscape
            // otherwise. The flag is not changed here, so ticks repeat the same request until
            // something else changes it.
            boolean isLandscape = FullscreenState.fullscreen;
            int requestedOrientation = isLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            ((BrowserActivity) this.target).setRequestedOrientation(requestedOrientation);
        }
        emptyString();
    }
}
