package app.browser.load.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/** A loading screen (MessageHandler mode 0 closes it); nothing in the app starts it. */
public class LoadWebActivity extends Activity {
    public final Context context = this;
    public Dialog loadingDialog;
}
