/*
 * Copies each animated value into the owner's progress field and into its bar on every frame, so
 * the two always match. Kind 0 casts owner to WebViewSetup and any other kind casts it to
 * BrowserHost.
 */
package app.web;

import android.animation.ValueAnimator;

/** Moves the page progress bar with the animation (kind 0 WebViewSetup, 1 BrowserHost) and keeps the value. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object owner;

    public ProgressUpdateListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values (for example one made with
        // ValueAnimator.ofInt), or this cast throws.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            WebViewSetup setup = (WebViewSetup) owner;
            setup.progress = value;
            setup.progressBar.setProgress(value);
        } else {
            BrowserHost host = (BrowserHost) owner;
            host.progress = value;
            host.progressBar.setProgress(value);
        }
    }
}
