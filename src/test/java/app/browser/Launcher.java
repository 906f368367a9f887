/*
 * Boots BrowserActivity under Robolectric with native graphics, either as the launcher starts it
 * or, when the launch.url property is set, as a VIEW intent for that URL. It then lets four
 * seconds of main-looper time pass so the splash countdown runs out. Next it walks the window's
 * view tree, printing visible text and image descriptions, and reports which web view is current
 * and what it loaded. Finally it draws the decor view into a bitmap, paints every showing dialog
 * centred over a dimmed copy of the screen, and writes the picture as a PNG.
 */
package app.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import app.browser.web.X5WebView;

/**
 * Starts the app as the launcher does (or with -Dlaunch.url=URL as a VIEW intent), runs the main looper
 * past the splash countdown, prints what the screen shows and writes it to target/screen.png.
 * Run: mvn -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false [-Dlaunch.url=http://...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // An empty default means no property was given, which selects the launcher intent below.
        String url = System.getProperty("launch.url", "");
        Intent intent = url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Robolectric's paused main looper runs delayed tasks only when its clock is advanced;
        // without this the splash countdown would still be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView());
        // The X5 wrapper is asked for its URL directly, while the system web view's URL comes from
        // the shadow's record of the last loadUrl call.
        String loaded = activity.currentView instanceof X5WebView
                ? activity.tencentWebView.getUrl() : shadowOf(activity.systemWebView).getLastLoadedUrl();
        System.out.println("web view (" + activity.currentView.getClass().getSimpleName() + ") loaded: " + loaded);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View decor = dialog.getWindow().getDecorView();
                System.out.println("== dialog ==");
                print(decor);
                // Dims everything already drawn with translucent black before each shown dialog is
                // painted on top.
                canvas.drawColor(0x99000000);
                canvas.save();
                // Centres the dialog: a 480-pixel-wide screen and a 400-pixel-wide dialog give a
                // shift of (480 - 400) / 2 = 40 pixels.
                canvas.translate((screen.getWidth() - decor.getWidth()) / 2f, (screen.getHeight() - decor.getHeight()) / 2f);
                canvas.clipRect(0, 0, decor.getWidth(), decor.getHeight());
                // The clip limits this white fill to the dialog's own rectangle, so the dialog
                // gets an opaque backing while the rest stays dimmed.
                canvas.drawColor(0xFFFFFFFF);
                decor.draw(canvas);
                // Undoes the shift and clip so the next dialog is again centred from the screen's
                // origin.
                canvas.restore();
            }
        }
        // The relative path resolves against the working directory, and the target folder must
        // already exist or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }

    /**
     * Walks the tree depth first. An invisible view hides its whole subtree, while a text view
     * with empty text or an image view without a description prints nothing but still has its
     * children visited. A WebView is a ViewGroup, but its children are not walked.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println(view.getClass().getSimpleName() + ": [" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
