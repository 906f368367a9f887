package app.compat;

import android.view.WindowManager;

/** Lets a full-screen window reach into the display cutout (API 28+). */
public final class DisplayCutoutHelper {
    public static void apply(WindowManager.LayoutParams lp) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
