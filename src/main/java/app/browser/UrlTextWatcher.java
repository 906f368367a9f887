package app.browser;

import android.text.Editable;
import android.text.TextWatcher;

/** A line break that a soft keyboard puts into the URL field loads the text before it. */
public final class UrlTextWatcher implements TextWatcher {
    public final BrowserActivity activity;

    public UrlTextWatcher(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int lineBreak = s.toString().indexOf('\n');
        if (lineBreak >= 0) {
            s.delete(lineBreak, lineBreak + 1);
            activity.loadUrl(s.toString().trim());
        }
    }
}
