/*
 * These Robolectric tests drive BrowserActivity's startup: the optional notice dialog, the update
 * check against a local HTTP server, the licence and expiry dialogs, the splash, gate and fallback
 * screens, and the clipboard check queued after load. Each test sets static Settings2, BrowserUnit
 * or ConfigStore values first, then calls start() from AppTestBase or builds the activity itself.
 * It then clicks dialog buttons or views and calls idle(n) so that work posted to the main looper
 * runs before the asserts. The server field is shared with the @After hook, which stops it.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import app.common.ConfigStore;
import app.common.UpdateChecker;
import app.config.BrowserUnit;
import app.config.Settings2;
import app.web.DismissListener;

public class StartupFlowsTest extends AppTestBase {
    /**
     * Set only by serveUpdate, so it stays null in every other test and stopServer must check for
     * null.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 closes the listener at once without waiting for open exchanges, so the
            // port is freed before the next test.
            server.stop(0);
        }
    }

    /**
     * Scans each dialog Robolectric recorded as shown and compares its message through
     * String.valueOf, so a null message reads as "null" instead of throwing. It fails the test
     * when nothing matches, so callers can chain getButton without a null check.
     */
    private static AlertDialog dialogWithMessage(CharSequence message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog says " + message);
    }

    /**
     * Counts initialisation as done when any captured log line carries the UMConfigure tag.
     */
    private static boolean umengStarted() {
        return ShadowLog.getLogs().stream().anyMatch(item -> "UMConfigure".equals(item.tag));
    }

    @Test
    public void umengStartsOnlyWithAKey() {
        start();
        // With no key set, the first start must log nothing under that tag.
        assertFalse(umengStarted());
        Settings2.umengKey = "app-key";
        // Calling this again after the key is set is enough to produce the log line.
        activity.requestStartupPermissions();
        assertTrue(umengStarted());
    }

    @Test
    public void theNoticeOpensItsLinkOrCloses() {
        Settings2.showNotice = true;
        Settings2.noticeMessage = "Read the news";
        Settings2.noticeLink = "http://localhost:8080/news.html";
        start();
        AlertDialog notice = dialogWithMessage("Read the news");
        // The positive button both closes the notice and starts an activity whose data is
        // noticeLink.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(notice.isShowing());
        assertEquals("http://localhost:8080/news.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // A second start() gives a fresh notice with the same settings, so the negative path is
        // checked on its own dialog.
        start();
        notice = dialogWithMessage("Read the news");
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(notice.isShowing());
        // With noticeCancelable left unset, the negative button only closes the dialog and the
        // activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEssentialNoticeLeavesTheAppOnCancel() {
        Settings2.showNotice = true;
        Settings2.noticeMessage = "Read the news";
        // With this flag set, the negative button finishes the activity instead of just closing
        // the notice.
        Settings2.noticeCancelable = true;
        start();
        dialogWithMessage("Read the news").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    /**
     * Serves a fixed update document from a loopback server and returns a counter of requests to
     * it; the counter is atomic because the handler runs on the server's own thread.
     */
    private AtomicInteger serveUpdate() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // updateUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.xml", exchange -> {
            requests.incrementAndGet();
            byte[] body = " <update><version>2</version><force>false</force><message>New</message><url>x</url></update>".getBytes();
            // The declared length equals the byte count, so the client reads exactly this body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Settings2.checkUpdate = true;
        Settings2.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";
        return requests;
    }

    @Test
    public void theUpdateCheckFetchesTheUpdateUrlButItsHiddenTagNamesFindNoVersion() throws Exception {
        AtomicInteger requests = serveUpdate();
        start();
        // Polls every 50 ms, up to 200 times (about 10 s), until the background check reaches the
        // server.
        for (int i = 0; i < 200 && requests.get() == 0; i++) {
            Thread.sleep(50);
        }
        // The extra 300 ms gives the response time to be parsed and posted back, so that idle(0)
        // can run anything it queued.
        Thread.sleep(300);
        idle(0);
        assertEquals(1, requests.get());
        // No shown dialog may carry the served message "New", so the response never leads to an
        // update prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AlertDialog && "New".contentEquals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())));
        }
    }

    @Test
    public void theUpdateCheckIsSkippedWhenItRanTodayUnlessForced() throws Exception {
        AtomicInteger requests = serveUpdate();
        // Turning the check off keeps start-up from fetching, so the counter sees only the two
        // explicit runs below.
        Settings2.checkUpdate = false;
        start();
        // the hidden file and key names are the text zoom's too, so the date is stored once the app runs
        activity.getSharedPreferences("", 0).edit().putString("", DateFormat.getDateInstance().format(new Date())).commit();
        // run() is called on the test thread, so the counter is final once it returns; the
        // non-forced run sees today's date and sends nothing.
        new UpdateChecker(false, activity, Settings2.updateUrl).run();
        assertEquals(0, requests.get());
        new UpdateChecker(true, activity, Settings2.updateUrl).run();
        assertEquals(1, requests.get());
    }

    /**
     * Returns a child of the latest alert dialog's custom view by position; the tests use index 2
     * for the hash field and index 4 for the code input.
     */
    private static View licenceView(int index) {
        ViewGroup layout = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        return layout.getChildAt(index);
    }

    @Test
    public void theLicenceDialogShowsTheDeviceHashAndCancellingItLeavesTheApp() {
        start();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        // the hidden digest name leaves the raw device id: the android id (none here) and the serial
        assertEquals("null" + android.os.Build.SERIAL, ((EditText) licenceView(2)).getText().toString());
        // The back key is consumed (true) and the dialog stays up, so back cannot close the
        // licence dialog.
        assertTrue(licence.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(licence.isShowing());

        // The negative button does not leave the app at once: it opens a second dialog, and only
        // that dialog's negative button finishes the activity.
        licence.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        AlertDialog followUp = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(followUp.isShowing());
        assertNotEquals(licence, followUp);
        assertFalse(activity.isFinishing());
        followUp.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theRefusedCodeDialogOpensTheCodeInputAgain() {
        start();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the licence dialog first means that any dialog showing after the click has to
        // be a new one.
        licence.dismiss();
        // as ListPopupDialog sets it up once a code does not match
        AlertDialog refused = new AlertDialog.Builder(activity).create();
        refused.setCancelable(false);
        // -2 is BUTTON_NEGATIVE, so this click is the one the listener handles.
        refused.setButton(-2, "", new DismissListener(4));
        refused.show();
        refused.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(refused.isShowing());
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(licence, input);
        assertTrue(input.isShowing());
        // The reopened input shows the same device text as the first licence dialog.
        assertEquals("null" + android.os.Build.SERIAL, ((EditText) licenceView(2)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void confirmingACodeOrCopyingTheHashStopsAtTheHiddenNames() {
        start();
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        EditText hash = (EditText) licenceView(2);
        ((EditText) licenceView(4)).setText("123456");
        try {
            hash.performClick();
            throw new AssertionError("the clipboard service name is hidden");
        } catch (NullPointerException noClipboard) {
            // getSystemService("") gives no clipboard
        }
        // The positive click only posts the check; the failure surfaces when idle(0) runs it.
        licence.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        try {
            idle(0);
            throw new AssertionError("the digest name is hidden");
        } catch (NullPointerException noDigest) {
            // MessageDigest.getInstance("") fails, so no code matches
        }
        // Nothing was stored, so the read falls back to its default.
        assertEquals("", activity.getPreferences(Context.MODE_PRIVATE).getString("", ""));
    }

    @Test
    public void aPassedLicenceDateShowsTheExpiredDialogWhoseButtonReopensTheInput() {
        // A throwaway activity is built only to reach BrowserActivity's private preferences and
        // store the epoch as the licence date before start.
        Robolectric.buildActivity(BrowserActivity.class).get().getPreferences(Context.MODE_PRIVATE).edit()
                .putString("", new Date(0).toString()).commit();
        start();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        // The expired dialog has no custom view, so it is a plain message dialog and not the code
        // input.
        assertNull(shadowOf(expired).getView());
        expired.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(licenceView(2) instanceof EditText);
    }

    @Test
    public void aLicenceDateAheadShowsItsToastAndTheInput() {
        Robolectric.buildActivity(BrowserActivity.class).get().getPreferences(Context.MODE_PRIVATE).edit()
                .putString("", new Date(System.currentTimeMillis() + 86_400_000L).toString()).commit();
        start();
        assertEquals("", ShadowToast.getTextOfLatestToast());
        assertTrue(licenceView(2) instanceof EditText);
    }

    @Test
    public void theSplashImageAndFooterSkipToThePage() {
        // The activity is built and set up through Robolectric directly rather than through
        // start().
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.overlayContainer.getVisibility());
        // Clicking the splash hides the overlay and loads currentUrl into the system web view.
        activity.findViewById(R.id.splash_image).performClick();
        assertEquals(View.GONE, activity.overlayContainer.getVisibility());
        assertEquals(activity.currentUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void theGateSharesTheAppOrAcceptsAndLoadsTheHomePage() {
        Settings2.gateEnabled = true;
        ConfigStore.values.put("", "shown");
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // idle(4) lets the gate's posted setup run before the visibility checks.
        idle(4);
        assertEquals(View.VISIBLE, activity.errorContainer.getVisibility());
        assertEquals(View.GONE, activity.footerView.getVisibility());
        // While the gate shows, the footer is hidden and no URL has been loaded.
        assertNull(shadowOf(activity.systemWebView).getLastLoadedUrl());

        activity.findViewById(R.id.gate_share).performClick();
        // The share click starts a chooser whose EXTRA_INTENT holds the real share intent with
        // share_text.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_text),
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Accepting hides the gate, writes both the ConfigStore entry and the preference, and then
        // loads currentUrl.
        activity.findViewById(R.id.gate_accept).performClick();
        assertEquals(View.GONE, activity.errorContainer.getVisibility());
        assertEquals("", ConfigStore.values.get(""));
        assertEquals("", activity.getSharedPreferences("", 0).getString("", null));
        assertEquals(activity.currentUrl, shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void theFallbackScreenShowsWithItsWebViewAndHides() {
        start();
        // Terms and policy both open the fullscreen fallback web view, and the close button hides
        // it.
        activity.findViewById(R.id.gate_terms).performClick();
        assertEquals(View.VISIBLE, activity.fullscreenContainer.getVisibility());
        assertEquals("", shadowOf(activity.fallbackWebView).getLastLoadedUrl());
        activity.findViewById(R.id.fallback_close).performClick();
        assertEquals(View.GONE, activity.fullscreenContainer.getVisibility());
        activity.findViewById(R.id.gate_policy).performClick();
        assertEquals(View.VISIBLE, activity.fullscreenContainer.getVisibility());
    }

    /** Whether a clipboard check is queued on the main looper after the page has loaded. */
    private boolean clipboardCheckQueued(boolean debug) {
        // The debug flag is set before start() so that the activity sees it during start-up.
        BrowserUnit.debug = debug;
        start();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("secret", "secret"));
        idle(5);
        // the hidden service name gives clearClipboard no clipboard: the text stays
        assertEquals("secret", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Walks the main looper's pending messages as a linked list, reading the private mMessages
        // and next fields through reflection.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            // Any queued message whose callback is a ClipboardClearTask counts as a check waiting
            // to run.
            if (message.getCallback() instanceof ClipboardClearTask) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void withoutDebugTheClipboardCheckRunsEveryTwoSeconds() {
        assertTrue(clipboardCheckQueued(false));
    }

    @Test
    public void inDebugThereIsNoClipboardCheck() {
        assertFalse(clipboardCheckQueued(true));
    }
}
