package app.browser;

import android.view.View;

import app.common.AppUtils;

/** The URL field selects its text when focused and hides the keyboard when it loses focus. */
public final class UrlFocusListener implements View.OnFocusChangeListener {
    public final BrowserActivity activity;

    public UrlFocusListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.urlInput.selectAll();
        } else {
            AppUtils.hideKeyboard(activity);
        }
    }
}
