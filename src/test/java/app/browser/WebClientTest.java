/*
 * These Robolectric tests cover the client that the activity installs on its web view, mostly run
 * twice: once on the system WebView and once on X5, by setting BrowserUnit.useX5 before start().
 * The RecordingWebView shadow keeps each script a page receives, so onPageFinished can be checked
 * by the exact scripts it runs. The other tests check link routing against allowedHosts, the
 * status bar colour, the back button alpha, pull-to-refresh, and how text zoom, user agent and
 * cache mode are set from stored and static settings.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.common.AppUtils;
import app.config.BrowserUnit;
import app.config.Settings2;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

@Config(shadows = RecordingWebView.class)
public class WebClientTest extends AppTestBase {
    private WebView webView() {
        // Under X5 the underlying view is cast to WebView, so both engines are checked through the
        // same shadow.
        return BrowserUnit.useX5 ? (WebView) activity.tencentWebView.getView() : activity.systemWebView;
    }

    /** The client that the app set on the web view (X5 hands it through its own adapter). */
    private WebViewClient client() {
        return shadowOf(webView()).getWebViewClient();
    }

    private void linksStayUnlessAllowedHostsExcludeThem() {
        start();
        String url = "http://localhost:8080/link.html";
        // false means the link stays in the web view; by default every link does.
        assertFalse(client().shouldOverrideUrlLoading(webView(), url));
        // the hidden separator splits allowedHosts into characters: any one in the URL keeps it in the app
        Settings2.allowedHosts = "l";
        assertFalse(client().shouldOverrideUrlLoading(webView(), url));
        Settings2.allowedHosts = "zq";
        // Neither z nor q appears in the URL, so the link is handed out of the app.
        assertTrue(client().shouldOverrideUrlLoading(webView(), url));
    }

    @Test
    public void linkRoutingInTheSystemWebView() {
        linksStayUnlessAllowedHostsExcludeThem();
    }

    @Test
    public void linkRoutingInX5() {
        BrowserUnit.useX5 = true;
        linksStayUnlessAllowedHostsExcludeThem();
    }

    private void pageFinishedRunsTheScripts() {
        Settings2.customScript = "document.body.style.color='red'";
        start();
        RecordingWebView recorder = Shadow.extract(webView());
        // Scripts run during start-up are cleared so that only this onPageFinished call is
        // counted.
        recorder.scripts.clear();
        client().onPageFinished(webView(), "http://localhost:8080/");
        // the custom script, then the default and the video scripts (hidden: empty)
        assertEquals(Arrays.asList(Settings2.customScript, "", ""), recorder.scripts);
        // Finishing a page also sets the back button's image alpha to 120.
        assertEquals(120, activity.backButton.getImageAlpha());

        recorder.scripts.clear();
        Settings2.skipDefaultScript = true;
        Settings2.customScript = "";
        client().onPageFinished(webView(), "http://localhost:8080/");
        // With the default script skipped and the custom script empty, a single script is left.
        assertEquals(Arrays.asList(""), recorder.scripts);
    }

    @Test
    public void pageFinishedRunsTheScriptsInTheSystemWebView() {
        pageFinishedRunsTheScripts();
    }

    @Test
    public void pageFinishedRunsTheScriptsInX5() {
        BrowserUnit.useX5 = true;
        pageFinishedRunsTheScripts();
    }

    @Test
    public void pageFinishedInX5GivesTheStatusBarAPageColourWithoutThemeColor() {
        BrowserUnit.useX5 = true;
        start();
        int before = activity.getWindow().getStatusBarColor();
        // The page background is set so the client has a colour to use when the page declares no
        // theme-color; the test only checks that the status bar colour changes.
        activity.tencentWebView.setBackgroundColor(0xFF336699);
        client().onPageFinished(webView(), "http://localhost:8080/");
        assertNotEquals(before, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void pullToRefreshReloadsAndCompletesTheRefresh() throws Exception {
        BrowserUnit.pullToRefresh = true;
        start();
        PtrClassicFrameLayout frame = activity.findViewById(R.id.webView0frame);
        boolean[] completed = new boolean[1];
        frame.addPtrUIHandler(new PtrUIHandler() {
            public void onUIReset(PtrFrameLayout f) {
            }

            public void onUIRefreshPrepare(PtrFrameLayout f) {
            }

            public void onUIRefreshBegin(PtrFrameLayout f) {
            }

            public void onUIRefreshComplete(PtrFrameLayout f) {
                completed[0] = true;
            }

            public void onUIPositionChange(PtrFrameLayout f, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            }
        });
        // Reads the private mPtrHandler field so the refresh can start without a touch gesture.
        Field handlerField = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handlerField.setAccessible(true);
        PtrHandler handler = (PtrHandler) handlerField.get(frame);
        assertTrue(handler instanceof PullRefreshHandler);
        handler.onRefreshBegin(frame);
        // Starting the refresh reloads the system web view once but does not finish the refresh in
        // the same call.
        assertEquals(1, shadowOf(activity.systemWebView).getReloadInvocations());
        assertFalse(completed[0]);
        // Completion is posted, so it happens only once idle(2) runs the main looper.
        idle(2);
        assertTrue(completed[0]);
    }

    private void textZoomAndSettings() {
        // Clearing activity makes sure the stored zoom goes to the application's preferences
        // before any activity exists.
        activity = null;
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // A stored zoom of 30 is below 50, so the asserts expect it to be replaced by 100.
        context.getSharedPreferences("", Context.MODE_MULTI_PROCESS).edit().putInt("", 30).commit();
        Settings2.userAgent = "TestAgent/1.0";
        Settings2.useCache = false;
        start();
        WebSettings settings = webView().getSettings();
        assertEquals(100, settings.getTextZoom());
        // The reset value of 100 is written back to the shared preferences as well as to the web
        // settings.
        assertEquals(100, AppUtils.preferences.getInt("", 0));
        assertEquals("TestAgent/1.0", settings.getUserAgentString());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
    }

    @Test
    public void aStoredTextZoomBelow50IsResetAndSavedInTheSystemWebView() {
        textZoomAndSettings();
    }

    @Test
    public void aStoredTextZoomBelow50IsResetAndSavedInX5() {
        BrowserUnit.useX5 = true;
        textZoomAndSettings();
    }

    @Test
    public void aStoredTextZoomOf50OrMoreIsUsedWithTheCacheOn() {
        // A stored 80 is at least 50, so it is kept, and with useCache left on the cache mode
        // stays LOAD_DEFAULT.
        org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("", Context.MODE_MULTI_PROCESS).edit().putInt("", 80).commit();
        start();
        assertEquals(80, activity.systemWebView.getSettings().getTextZoom());
        assertEquals(WebSettings.LOAD_DEFAULT, activity.systemWebView.getSettings().getCacheMode());
    }
}
