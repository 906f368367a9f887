package app.browser;

import android.view.View;

import app.config.Settings2;

/** A tap on the splash image (0) or its countdown footer (1) skips to the page, unless the gate is shown. */
public final class WarningClickListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final boolean urlMode;
    public final int kind;

    public WarningClickListener(BrowserActivity activity, boolean urlMode, int kind) {
        this.activity = activity;
        this.urlMode = urlMode;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (urlMode || !Settings2.gateEnabled) {
            activity.loadHomeUrl();
        }
    }
}
