package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.browser.web.SystemWebView;
import app.browser.web.X5WebView;
import app.config.BrowserUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BrowserActivity activity;

    @After
    public void tearDown() {
        BrowserUnit.useX5 = false;
        if (activity != null) {
            EventBus.getDefault().unregister(activity);
        }
    }

    private String start() {
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, activity.overlayContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());
        Dialog licence = ShadowDialog.getLatestDialog();
        assertNotNull(licence);
        assertTrue(licence.isShowing());
        return activity.currentUrl;
    }

    @Test
    public void startsTheSystemWebViewAndLoadsTheHomeUrl() {
        String url = start();
        assertTrue(activity.currentView instanceof SystemWebView);
        assertEquals(url, shadowOf(activity.systemWebView).getLastLoadedUrl());
        assertTrue(url.endsWith("null" + activity.getPackageName() + android.os.Build.SERIAL));
    }

    @Test
    public void startsTheX5WebViewAndLoadsTheHomeUrl() {
        BrowserUnit.useX5 = true;
        String url = start();
        assertTrue(activity.currentView instanceof X5WebView);
        assertEquals(url, activity.tencentWebView.getUrl());
    }
}
