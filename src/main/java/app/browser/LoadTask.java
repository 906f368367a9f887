package app.browser;

import app.browser.load.activity.LoadWebActivity;

/** A load's task for its screen (DelayedRunnable 4); nothing in the app creates it. */
public final class LoadTask {
    public final LoadWebActivity owner;

    public LoadTask(LoadWebActivity owner) {
        this.owner = owner;
    }
}
