/*
 * Lets the Enter key in the URL field load the typed address.
 */
package app.browser;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the URL field loads the typed text. */
public final class UrlKeyListener implements View.OnKeyListener {
    public final BrowserActivity activity;

    public UrlKeyListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Enter is consumed on both down and up but loads only on up, so one press loads once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            activity.loadUrl(activity.urlInput.getText().toString().trim());
        }
        return true;
    }
}
