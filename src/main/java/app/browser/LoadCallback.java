package app.browser;

import app.browser.load.activity.LoadWebActivity;

/** A load's callback for its screen (DelayedRunnable 3); nothing in the app creates it. */
public final class LoadCallback {
    public final LoadWebActivity owner;

    public LoadCallback(LoadWebActivity owner) {
        this.owner = owner;
    }
}
