/*
 * Drives the navigation controls: toolbar back, forward, reload and home buttons and the URL
 * field, checked against history scripted on ShadowWebView. It also covers the back key with and
 * without history and the exit dialog. visit() loads a URL and pushes it into the shadow's history
 * by hand, so canGoBack and canGoForward reflect the visits. The toolbar scenario runs once with
 * each engine, chosen by BrowserUnit.useX5 before start().
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.security.Permission;

import app.config.BrowserUnit;
import app.config.Settings2;

public class NavigationTest extends AppTestBase {
    private WebView webView() {
        return BrowserUnit.useX5 ? (WebView) activity.tencentWebView.getView() : activity.systemWebView;
    }

    private ShadowWebView shadowWebView() {
        return shadowOf(webView());
    }

    /** Loads a page and records it in the history as a loaded page does. */
    private void visit(String url) {
        activity.loadUrl(url);
        shadowWebView().pushEntryToHistory(url);
    }

    private void toolbarFollowsTheHistory() {
        start();
        visit("http://localhost:8080/a.html");
        visit("http://localhost:8080/b.html");
        activity.updateNavButtons();
        // An alpha of 255 marks an enabled button and 120 a dimmed one: after two visits back is
        // possible and forward is not.
        assertEquals(255, activity.backButton.getImageAlpha());
        assertEquals(120, activity.forwardButton.getImageAlpha());

        activity.backButton.performClick();
        assertEquals("http://localhost:8080/a.html", webView().getUrl());
        // After going back one step, refreshing the buttons enables forward.
        activity.updateNavButtons();
        assertEquals(255, activity.forwardButton.getImageAlpha());
        activity.forwardButton.performClick();
        assertEquals("http://localhost:8080/b.html", webView().getUrl());

        activity.reloadButton.performClick();
        // The shadow counts reload calls, and exactly one is expected from the single click.
        assertEquals(1, shadowWebView().getReloadInvocations());
        activity.homeButton.performClick();
        // Home loads the activity's current home URL.
        assertEquals(activity.currentUrl, loadedUrl());

        activity.urlInput.setText("http://localhost:8080/typed.html");
        // Sends a full Enter press, down then up, to submit the typed URL.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://localhost:8080/typed.html", loadedUrl());
    }

    @Test
    public void toolbarFollowsTheHistoryInTheSystemWebView() {
        toolbarFollowsTheHistory();
    }

    @Test
    public void toolbarFollowsTheHistoryInX5() {
        BrowserUnit.useX5 = true;
        toolbarFollowsTheHistory();
    }

    @Test
    public void aLineBreakTypedIntoTheUrlFieldLoadsIt() {
        start();
        // A trailing line break alone submits the URL, and the field keeps the URL without the
        // line break.
        activity.urlInput.setText("http://localhost:8080/pasted.html\n");
        assertEquals("http://localhost:8080/pasted.html", loadedUrl());
        assertEquals("http://localhost:8080/pasted.html", activity.urlInput.getText().toString());
    }

    @Test
    public void backKeyGoesBackInTheHistory() {
        // Runs only with X5 and checks that back walks the history instead of finishing.
        BrowserUnit.useX5 = true;
        start();
        visit("http://localhost:8080/a.html");
        visit("http://localhost:8080/b.html");
        activity.onBackPressed();
        assertEquals("http://localhost:8080/a.html", webView().getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backKeyWithoutHistoryWarnsThenASecondPressWithinTwoSecondsFinishes() {
        start();
        shadowWebView().setCanGoBack(false);
        // The last-press time is static, so resetting it makes this press count as the first,
        // whatever earlier tests did.
        BrowserActivity.lastBackPressTime = 0;
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        SecurityManager previous = System.getSecurityManager();
        // A second press within two seconds finishes the activity and exits the process with
        // status 0. This manager turns exit into an exception so the test JVM survives, and its
        // empty checkPermission allows every other check, including restoring the previous
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            activity.onBackPressed();
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored even if the press throws, so later tests run with the original manager.
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExitDialogFinishesOnConfirm() {
        Settings2.showExitDialog = true;
        start();
        activity.exitButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.exit_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
