/*
 * Hides the progress bar when its animation ends, but only if the bar has reached 100, so an
 * animation that stops short leaves the bar visible. Kind 0 casts owner to WebViewSetup and any
 * other kind casts it to BrowserHost.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the page progress bar once its animation has reached 100 (kind 0 WebViewSetup, 1 BrowserHost). */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public AnimationEndListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = kind == 0 ? ((WebViewSetup) owner).progressBar : ((BrowserHost) owner).progressBar;
        if (bar.getProgress() >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
