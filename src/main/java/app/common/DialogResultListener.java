package app.common;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/** The X5 image menu: items 0 to 2 run ImageTask for the pressed image; every choice closes the menu. */
public final class DialogResultListener implements DialogInterface.OnClickListener {
    public final ImageLongClickListener listener;
    public final WebView.HitTestResult hitResult;

    public DialogResultListener(ImageLongClickListener listener, WebView.HitTestResult hitResult) {
        this.listener = listener;
        this.hitResult = hitResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < 3) {
            new Thread(new ImageTask(hitResult.getExtra(), listener.activity, which, 1)).start();
        }
        dialog.cancel();
    }
}
