/*
 * Checks what the browser shows once started: with the system web view, with X5 and in the
 * pull-to-refresh layout. It also covers the splash countdown and a URL handed in by intent. The
 * Config annotation installs RecordingWebView as the shadow of every WebView, so a test can count
 * every loadUrl call, not only the last. assertStarted holds the end state that all started cases
 * share.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import app.browser.web.SystemWebView;
import app.browser.web.X5WebView;
import app.config.BrowserUnit;

@Config(shadows = RecordingWebView.class)
public class StartTest extends AppTestBase {
    /**
     * Overlay gone, loading container shown, licence dialog showing and the home URL loaded.
     */
    private void assertStarted() {
        assertEquals(View.GONE, activity.overlayContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());
        // only the web view in use shows: the other engine's plain web view stays hidden
        assertEquals(View.VISIBLE, activity.currentView.getVisibility());
        // With X5 the system engine's android0 view stays hidden, otherwise X5's webcall0 does.
        assertEquals(View.GONE, activity.findViewById(BrowserUnit.useX5 ? R.id.android0 : R.id.webcall0).getVisibility());
        Dialog licence = ShadowDialog.getLatestDialog();
        assertTrue(licence.isShowing());
        // the home URL with the hidden separators: one character of homeUrl, then the device id
        assertEquals(activity.currentUrl, loadedUrl());
        assertTrue(activity.currentUrl.endsWith("null" + activity.getPackageName() + android.os.Build.SERIAL));
    }

    @Test
    public void startsTheSystemWebViewAndLoadsTheHomeUrl() {
        start();
        assertTrue(activity.currentView instanceof SystemWebView);
        assertEquals(activity.findViewById(R.id.android0), activity.currentView);
        assertStarted();
    }

    @Test
    public void startsTheX5WebViewAndLoadsTheHomeUrl() {
        BrowserUnit.useX5 = true;
        start();
        assertTrue(activity.currentView instanceof X5WebView);
        assertEquals(activity.findViewById(R.id.webcall0), activity.currentView);
        assertStarted();
    }

    @Test
    public void pullToRefreshUsesTheWebViewInsideTheFrame() {
        // In the pull-to-refresh layout the web in use is android1 inside webView0frame, while the
        // plain android0 stays hidden.
        BrowserUnit.pullToRefresh = true;
        start();
        assertEquals(activity.findViewById(R.id.android1), activity.currentView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webView0frame).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.android0).getVisibility());
        assertStarted();
    }

    @Test
    public void theSplashStaysUntilItsCountdownEndsAndThenTheHomePageLoadsOnce() {
        // Built directly rather than through start(), so the splash countdown runs only as the
        // looper is idled below.
        activity = org.robolectric.Robolectric.buildActivity(BrowserActivity.class).setup().get();
        idle(1);
        assertEquals(View.VISIBLE, activity.overlayContainer.getVisibility());
        // One unit into the countdown the overlay is still up, the footer shows "1" and nothing
        // has loaded.
        assertEquals("1", activity.footerView.getText().toString());
        assertNull(loadedUrl());
        idle(3);
        assertStarted();
        // Exactly one recorded URL shows that the home page was loaded once when the countdown
        // ended.
        assertEquals(1, ((RecordingWebView) Shadow.extract(activity.systemWebView)).urls.size());
    }

    @Test
    public void aUrlHandedInIsLoadedInsteadOfTheHomePageAndANewIntentLoadsItsUrl() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/handed-in.html")));
        assertEquals("http://localhost:8080/handed-in.html", loadedUrl());
        // A later intent on the running activity loads its own URL, replacing the handed-in page.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8080/next.html")));
        assertEquals("http://localhost:8080/next.html", loadedUrl());
    }
}
