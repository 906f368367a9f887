/*
 * Tests how downloads start and end: page downloads in both view kinds, the downloads switch, the
 * update dialog's button, a real OkDownload transfer from a local HTTP server with the bottom bar
 * following it, the bar's buttons, the JavaScript bridge that saves base64 data, and opening a
 * saved file. RecordingWebView is installed as the WebView shadow, so scripts the app evaluates
 * can be read back. Each test that needs the server starts it, and stopServer stops it afterwards.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.common.UpdateChecker;
import app.config.BrowserUnit;
import app.config.Settings2;
import app.dialog.DialogClickHandler;
import app.events.FileOpenRequest;
import app.web.DialogClickListener;
import app.web.JsBridge;
import app.web.JsBridge2;

@Config(shadows = RecordingWebView.class)
public class DownloadsTest extends AppTestBase {
    /**
     * 300,000 bytes that serve fills with 7, so the downloaded file can be compared byte for byte.
     */
    private static final byte[] CONTENT = new byte[300_000];
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String serve() throws Exception {
        Arrays.fill(CONTENT, (byte) 7);
        // Port 0 lets the system pick a free port, which is then read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
            // The exact body length is sent in the headers, so the response is not chunked and the
            // client knows the full size.
            exchange.sendResponseHeaders(200, CONTENT.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(CONTENT);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.bin";
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds of real time, and idles the
        // looper each round so that work posted from other threads runs.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    private List<String> scripts() {
        // Shadow.extract returns the RecordingWebView shadow of whichever view is current.
        RecordingWebView web = Shadow.extract(BrowserUnit.useX5 ? activity.tencentWebView.getView() : activity.systemWebView);
        return web.scripts;
    }

    private void pageDownloadRunsTheBlobScript() throws InterruptedException {
        start();
        scripts().clear();
        String url = "http://localhost:8080/files/a.bin";
        android.webkit.WebView web = BrowserUnit.useX5 ? (android.webkit.WebView) activity.tencentWebView.getView() : activity.systemWebView;
        // Calls the download listener the way the web view would, with an empty user agent,
        // disposition and type and a length of 0.
        shadowOf(web).getDownloadListener().onDownloadStart(url, "", "", "", 0);
        // the hidden prefixes pick the blob branch: its script names the URL twice
        idleUntil(() -> !scripts().isEmpty());
        assertEquals(Arrays.asList(url + url), scripts());
        // The page download also shows the downloading toast.
        assertEquals(activity.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadInTheSystemWebViewGoesToStartDownload() throws InterruptedException {
        pageDownloadRunsTheBlobScript();
    }

    @Test
    public void aDownloadInX5GoesToStartDownload() throws InterruptedException {
        BrowserUnit.useX5 = true;
        pageDownloadRunsTheBlobScript();
    }

    @Test
    public void downloadsSwitchedOffShowTheMessage() {
        // With downloads off, startDownload returns false and queues the disabled message, which
        // appears once the looper idles.
        Settings2.downloadsEnabled = false;
        start();
        assertFalse(activity.startDownload(activity, "http://localhost:8080/files/a.bin"));
        idle(0);
        assertEquals(activity.getString(R.string.downloads_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theUpdateDialogsDownloadButtonGoesThroughStartDownload() {
        start();
        scripts().clear();
        UpdateChecker checker = new UpdateChecker(true, activity, "http://localhost:8080/update.xml");
        // The positive button of DialogClickListener kind 1 sends the apk URL through
        // startDownload, so the same two-URL script is recorded.
        new DialogClickListener(checker, "http://localhost:8080/app.apk", 1).onClick(null, AlertDialog.BUTTON_POSITIVE);
        idle(0);
        assertEquals(Arrays.asList("http://localhost:8080/app.apkhttp://localhost:8080/app.apk"), scripts());
    }

    @Test
    public void theDownloadQuestionStartsOkdownloadAndTheBarFollowsIt() throws Exception {
        // Registers OkDownload's content provider under this authority, as the app's manifest
        // would on a device.
        Robolectric.setupContentProvider(OkDownloadProvider.class, "app.browser.com.liulishuo.okdownload");
        String url = serve();
        start();
        // Running DownloadPrompt shows a question whose message is the URL.
        new DownloadPrompt(activity, activity, url).run();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(url, shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // While the task runs, the bar is visible, its left button is off and its middle button is
        // on.
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertFalse(activity.bottomButtonLeft.isEnabled());
        assertTrue(activity.bottomButtonMiddle.isEnabled());

        // The left button is turned back on when the task ends, so this waits for that in real
        // time.
        idleUntil(() -> activity.bottomButtonLeft.isEnabled());
        File file = activity.downloadTask.getFile();
        // The file is saved in the public Pictures folder and holds exactly the served bytes.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), file.getParentFile());
        assertArrayEquals(CONTENT, Files.readAllBytes(file.toPath()));
        assertTrue(activity.titleView.getText().toString().contains("COMPLETED"));
        // Two more seconds of looper time let the bar hide after completion.
        idle(2);
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void theBarsButtonsCancelAndClose() {
        start();
        activity.bottomBar.setVisibility(View.VISIBLE);
        // ActionClickListener kind 3 swaps which buttons are on but keeps the bar visible; kind 2
        // then hides the bar.
        new ActionClickListener(activity, 3).onClick(null);
        assertTrue(activity.bottomButtonLeft.isEnabled());
        assertFalse(activity.bottomButtonMiddle.isEnabled());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        new ActionClickListener(activity, 2).onClick(null);
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    private void jsBridgeSavesTheDataAndOffersToOpenIt(String name) throws Exception {
        start();
        File folder = new File("target/jsbridge");
        folder.mkdirs();
        // These bytes begin like a PNG file, and the saved file must match them exactly.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
        android.webkit.WebView web = BrowserUnit.useX5 ? (android.webkit.WebView) activity.tencentWebView.getView() : activity.systemWebView;
        Object bridge = shadowOf(web).getJavascriptInterface("");
        // the hidden separator: everything after the first character is the base64 data
        String data = "," + Base64.encodeToString(png, Base64.NO_WRAP);
        // The bridge class depends on the view kind; both classes take the data and the target
        // path in down.
        if (bridge instanceof JsBridge) {
            ((JsBridge) bridge).down(data, "target/jsbridge/" + name);
        } else {
            ((JsBridge2) bridge).down(data, "target/jsbridge/" + name);
        }
        idle(0);
        assertArrayEquals(png, Files.readAllBytes(new File(folder, name).toPath()));
        // A successful save shows a toast that begins with Saved to, along with a dialog that
        // offers to open the file.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved to "));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theJsBridgeSavesTheDataAndOffersToOpenIt() throws Exception {
        jsBridgeSavesTheDataAndOffersToOpenIt("system.png");
    }

    @Test
    public void theX5JsBridgeSavesTheDataAndOffersToOpenIt() throws Exception {
        BrowserUnit.useX5 = true;
        jsBridgeSavesTheDataAndOffersToOpenIt("x5.png");
    }

    @Test
    public void theJsBridgeEndsInTheErrorToastWhenTheFileCannotBeWritten() {
        // The target folder is never created, so the write fails and the bridge ends in its error
        // toast.
        start();
        ((JsBridge) shadowOf(activity.systemWebView).getJavascriptInterface("")).down(",AAAA", "target/no-such-folder/a.png");
        idle(0);
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingASavedFileUsesAFileProviderUriAndItsType() throws Exception {
        start();
        File file = new File(activity.getFilesDir(), "saved.png");
        Files.write(file.toPath(), new byte[]{1});
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // DialogClickHandler kind 0 with a FileOpenRequest opens the file through the app's
        // FileProvider, with its type and read access granted to the receiving app.
        new DialogClickHandler(0, new FileOpenRequest(activity, 0, file)).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The content Uri uses the package as its authority and maps the file under the files
        // root.
        assertEquals("content://app.browser/files/saved.png", open.getData().toString());
        assertEquals("image/png", open.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // checkActivities(true) makes startActivity throw when no activity matches the intent, as
        // on a device with no viewer, and the second click then ends in a toast naming
        // ActivityNotFoundException.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        new DialogClickHandler(0, new FileOpenRequest(activity, 0, file)).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        idle(0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ActivityNotFoundException"));
    }
}
