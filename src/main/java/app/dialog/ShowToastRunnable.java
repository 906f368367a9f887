package app.dialog;

import android.app.Activity;
import android.widget.Toast;

/** Shows a toast on the UI thread; duration is Toast.LENGTH_SHORT (0) or LENGTH_LONG (1). */
public final class ShowToastRunnable implements Runnable {
    public final Activity activity;
    public final String message;
    public final int duration;

    public ShowToastRunnable(Activity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, duration).show();
    }
}
