/*
 * Tests the browser's media features on the shared AppTestBase fixture. These cover the long-press
 * image menu (save, share, copy, close) against a local HTTP server, full-screen video through the
 * web chrome client, the orientation popup, the back key during a video, and QR scanning through
 * CameraActivity. They also check EventBus unregistering, the permission check and toasts shown
 * from a thread without a looper. Several scenarios run twice, once as is and once after setting
 * BrowserUnit.useX5 before start(); webView() and chrome() then reach whichever engine is in use.
 * Any server that was started is stopped after each test.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.common.AppUtils;
import app.config.BrowserUnit;
import app.config.Settings2;
import app.web.browser.ui.activity.CameraActivity;

public class MediaTest extends AppTestBase {
    /**
     * The body the local server returns; the test only checks that the saved file holds exactly
     * these bytes.
     */
    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};
    /**
     * Set by serveImage and stopped in stopServer, so each test that serves an image leaves no
     * listening socket behind.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of zero closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    private WebView webView() {
        // With X5 the wrapper's view is cast to an android WebView, so both engines are inspected
        // through the same ShadowWebView.
        return BrowserUnit.useX5 ? (WebView) activity.tencentWebView.getView() : activity.systemWebView;
    }

    private WebChromeClient chrome() {
        return shadowOf(webView()).getWebChromeClient();
    }

    /**
     * Polls at most 200 times with 50 ms sleeps, about ten seconds in all, running the main looper
     * between checks so results posted from background threads get delivered. On timeout it
     * returns quietly and the caller's next assertion fails.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    private String serveImage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the returned URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path under /img/ gets the same bytes; the file name in the URL, cat.png, becomes
        // the saved file's name.
        server.createContext("/img/", exchange -> {
            exchange.sendResponseHeaders(200, IMAGE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(IMAGE);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/img/cat.png";
    }

    /** A long press as the web view hands it on (Robolectric's web view does not). */
    private boolean longPress() {
        View.OnLongClickListener listener = shadowOf(webView()).getOnLongClickListener();
        return listener.onLongClick(webView());
    }

    private AlertDialog longPressImage(String url) {
        // An IMAGE_TYPE hit test result with the URL makes the long press look like a press on
        // that image.
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        assertTrue(longPress());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void imageMenuSavesSharesAndCopies() throws Exception {
        String url = serveImage();
        start();
        AlertDialog menu = longPressImage(url);
        // Four items: save, share, copy, and a fourth that only closes the menu, as the last step
        // shows.
        assertEquals(4, shadowOf(menu).getItems().length);
        assertEquals(activity.getString(R.string.save_image), shadowOf(menu).getItems()[0].toString());
        shadowOf(menu).clickOnItem(0);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png");
        // The save finishes asynchronously, so the test waits for its toast before reading the
        // file.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(String.format(activity.getString(R.string.saved_to), saved.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(IMAGE, Files.readAllBytes(saved.toPath()));

        // Each getNextStartedActivity call removes one queued intent; draining the queue keeps
        // older intents from being mistaken for the share chooser.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission requests of the long presses
        }
        shadowOf(longPressImage(url)).clickOnItem(1);
        // peek leaves the intent queued, so the following getNextStartedActivity returns the same
        // chooser.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's EXTRA_TEXT carries
        // the image URL.
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(longPressImage(url)).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        idleUntil(() -> clipboard.hasPrimaryClip());
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AlertDialog last = longPressImage(url);
        shadowOf(last).clickOnItem(3);
        assertFalse(last.isShowing());
    }

    @Test
    public void imageMenuInTheSystemWebView() throws Exception {
        imageMenuSavesSharesAndCopies();
    }

    @Test
    public void imageMenuInX5() throws Exception {
        BrowserUnit.useX5 = true;
        imageMenuSavesSharesAndCopies();
    }

    @Test
    public void aLongPressWithTheMenuOffIsConsumedAndOnTextIsNot() {
        // With the menu off the press is still consumed, since longPressImage asserts true. No new
        // dialog appears, so the latest dialog is the one from before.
        Settings2.longPressMenuEnabled = false;
        start();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(before, longPressImage("http://localhost:8080/a.png"));
        shadowOf(webView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        // A press on editable text is not consumed.
        assertFalse(longPress());
    }

    /** Video in portrait, then in landscape: after either the app is back in portrait. */
    private void videoFullScreen() {
        // portraitMode "true" must request portrait for the video and "false" landscape; both runs
        // end back in portrait.
        videoFullScreen("true", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoFullScreen("false", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void videoFullScreen(String portraitMode, int videoOrientation) {
        Settings2.showVideoPopup = true;
        Settings2.portraitMode = portraitMode;
        start();
        View video = new View(activity);
        // A one-element array lets the lambda record that the callback ran.
        boolean[] hidden = new boolean[1];
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(FullscreenState.customViewShown);
        // Showing the custom view attaches it straight to the decor view and hides the web view
        // and the top bar.
        assertEquals(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.currentView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top_bar).getVisibility());
        assertTrue(activity.menuPopup.isShowing());
        idle(1);
        // event 332341 started the rotation countdown; the popup closes itself
        assertEquals(videoOrientation, activity.getRequestedOrientation());
        idle(3);
        // After further idle time the popup has closed itself.
        assertFalse(activity.menuPopup.isShowing());

        // Forcing landscape first proves that hiding the custom view itself resets the screen to
        // portrait.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        chrome().onHideCustomView();
        assertTrue(hidden[0]);
        // Hiding the custom view calls the callback, detaches the view and brings the web view and
        // top bar back.
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.currentView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_bar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void videoFullScreenInTheSystemWebView() {
        videoFullScreen();
    }

    @Test
    public void videoFullScreenInX5() {
        BrowserUnit.useX5 = true;
        videoFullScreen();
    }

    @Test
    public void blockedVideoFullScreenHandsTheViewBackAtOnce() {
        // With full-screen blocked, the callback runs at once, nothing is attached, no popup shows
        // and the bars stay visible.
        Settings2.videoFullscreenBlocked = true;
        start();
        View video = new View(activity);
        boolean[] hidden = new boolean[1];
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertFalse(activity.menuPopup.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_bar).getVisibility());
    }

    @Test
    public void thePopupButtonsTurnTheScreen() {
        start();
        View popup = activity.menuPopup.getContentView();
        // The popup's buttons work even when no video is showing.
        popup.findViewById(R.id.popup_landscape).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        popup.findViewById(R.id.popup_portrait).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void backKeyDuringAVideoRestoresTheBarsAndGoesBack() {
        start();
        activity.loadUrl("http://localhost:8080/a.html");
        // The history holds a.html then b.html, so going back must land on a.html.
        shadowOf(activity.systemWebView).pushEntryToHistory("http://localhost:8080/a.html");
        shadowOf(activity.systemWebView).pushEntryToHistory("http://localhost:8080/b.html");
        chrome().onShowCustomView(new View(activity), () -> { });
        // One back press is consumed and both leaves full screen and goes back a page, as the
        // following assertions show.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(FullscreenState.customViewShown);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_toolbar).getVisibility());
        assertEquals("http://localhost:8080/a.html", activity.systemWebView.getUrl());
    }

    @Test
    public void scanReadsAQrCodeAndTheAppLoadsItsText() throws Exception {
        start();
        // Tapping the icon starts CameraActivity, which is then built by hand from the captured
        // intent.
        activity.iconView.performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), scan.getComponent().getClassName());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, scan).setup().get();
        int width = 200;
        int height = 200;
        Camera.Parameters parameters = camera.camera.getParameters();
        // The preview size must match the frame built below, or the decoder would read the buffer
        // with the wrong dimensions.
        parameters.setPreviewSize(width, height);
        camera.camera.setParameters(parameters);
        BitMatrix qr = new QRCodeWriter().encode("http://localhost:8080/scanned.html", BarcodeFormat.QR_CODE, width, height);
        // A YUV 4:2:0 frame: a width * height luminance plane followed by half as many chroma
        // bytes, 200 * 200 = 40000 plus 20000 = 60000 bytes. The chroma bytes stay zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark QR modules become luminance 0 and light ones 255, filling only the first
                // plane.
                frame[y * width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // Feeding the frame to the preview callback makes the camera decode it and finish.
        shadowOf(camera.camera).invokePreviewCallback(frame);
        assertTrue(camera.isFinishing());
        // The scanned text reaches the browser only once the main looper runs.
        idle(0);
        assertEquals("http://localhost:8080/scanned.html", shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void aDestroyedBrowserTakesNoMoreScannedText() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        // Registration follows the lifecycle: the browser is registered after setup and
        // unregistered on destroy, so a destroyed browser receives no scanned text.
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }

    @Test
    public void thePermissionCheckFailsWhenAnyPermissionIsMissing() {
        start();
        // Only INTERNET is granted, so the second check fails because CAMERA is missing, even
        // though INTERNET is listed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        assertTrue(AppUtils.checkPermissions(activity, new String[]{Manifest.permission.INTERNET}));
        assertFalse(AppUtils.checkPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.INTERNET}));
    }

    @Test
    public void aToastFromAThreadWithoutLooperShowsAndTheThreadEnds() throws InterruptedException {
        start();
        // A plain Thread has no Looper; showToast must still deliver the toast, and the thread
        // must end within the five-second join.
        Thread thread = new Thread(() -> AppUtils.showToast(activity, "saved"));
        thread.start();
        thread.join(5000);
        assertFalse(thread.isAlive());
        // Running the main looper shows the toast that was handed over from the worker thread.
        idle(0);
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }
}
