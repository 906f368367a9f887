/*
 * An Android Handler whose behavior is fixed at construction by mode: 0 for a loading screen held
 * through a WeakReference, 1 for dialog button dispatch, 2 for the browser screen held directly.
 * In mode 0, what 101 and 102 close the loading screen and its dialog; mode 1 forwards button
 * clicks to the listener in msg.obj or dismisses a dialog; in mode 2, what 1 builds the X5 or
 * system WebView chosen by BrowserUnit.useX5, wires listeners, settings, client, home load and
 * cookie sync, then sets up the pull-to-refresh frame. obj is one public field whose real type
 * depends on mode, and every cast in handleMessage relies on the constructor having matched it.
 * Messages are handled on the looper of the thread that built the handler.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;

import app.browser.BrowserActivity;
import app.browser.ClipboardClearTask;
import app.browser.PullRefreshHandler;
import app.browser.R;
import app.browser.SystemDownloadListener;
import app.browser.WebLongClickListener;
import app.browser.X5DownloadListener;
import app.browser.load.activity.LoadWebActivity;
import app.browser.web.SystemWebView;
import app.browser.web.X5WebView;
import app.config.BrowserUnit;
import app.web.BrowserHost;
import app.web.BrowserViewClient;
import app.web.PageWebViewClient;
import app.web.WebViewSetup;

public final class MessageHandler extends Handler {
    /**
     * Holds a WeakReference in mode 0, the BrowserActivity in mode 2, and whatever callers assign
     * in mode 1.
     */
    public Object obj;
    /**
     * Final, so one handler never changes branch in handleMessage.
     */
    public final int mode;

    /**
     * Returns a constant; every call in this class discards it.
     */
    public static String __emptyField() {
        return "";
    }

    /**
     * Ignores both arguments and has no effect.
     */
    public static void __nop(String a, String b) {
    }

    /**
     * The weak reference keeps pending messages from holding a finished screen alive; once it is
     * collected, mode 0 drops its messages through the null check.
     */
    public MessageHandler(LoadWebActivity activity) {
        super();
        mode = 0;
        obj = new WeakReference<>(activity);
        __emptyField();
    }

    /**
     * Mode 1 button messages cast obj to WeakReference<DialogInterface>, and this constructor
     * leaves obj unset, so it must be assigned through the public field before such a message
     * arrives.
     */
    public MessageHandler() {
        super();
        mode = 1;
        __emptyField();
    }

    /**
     * Held directly, so the activity stays reachable as long as this handler is.
     */
    public MessageHandler(final BrowserActivity browserActivity) {
        super();
        mode = 2;
        obj = browserActivity;
        __emptyField();
    }

    /**
     * Branches on mode first and then on msg.what; unknown what values do nothing in modes 0 and
     * 1, and only the default branch calls the base handler.
     */
    @Override
    public final void handleMessage(Message msg) {
        switch (mode) {
            case 0: {
                LoadWebActivity host = ((WeakReference<LoadWebActivity>) obj).get();
                if (host != null && msg != null) {
                    LoadWebActivity loadWebEntity = (LoadWebActivity) host;
                    switch (msg.what) {
                        // msg.obj must be a String or the cast throws; TextUtils.isEmpty also
                        // treats null as empty, so the error toast appears for both. The screen is
                        // closed either way.
                        case 101: {
                            if (TextUtils.isEmpty((String) msg.obj)) {
                                __emptyField();
                                String errHint = app.browser.StringDecoder.decode("");
                                Toast.makeText(loadWebEntity, errHint, Toast.LENGTH_SHORT).show();
                            }
                            // finish only schedules the activity's end, so the dialog is still
                            // attached when it is dismissed on the next line.
                            loadWebEntity.finish();
                            if (loadWebEntity.loadingDialog != null) {
                                loadWebEntity.loadingDialog.dismiss();
                            }
                            break;
                        }
                        // Always shows the error toast, then closes the same way as 101.
                        case 102: {
                            __emptyField();
                            String errHint = app.browser.StringDecoder.decode("");
                            Toast.makeText(loadWebEntity, errHint, Toast.LENGTH_SHORT).show();
                            loadWebEntity.finish();
                            if (loadWebEntity.loadingDialog != null) {
                                loadWebEntity.loadingDialog.dismiss();
                            }
                            break;
                        }
                    }
                }
                __emptyField();
                return;
            }
            case 1: {
                switch (msg.what) {
                    // The button constants are negative (-1, -2, -3), so they cannot collide with
                    // what 1 used for dismissal. For button messages msg.obj must be the
                    // OnClickListener; for what 1 it must be the dialog.
                    case DialogInterface.BUTTON_POSITIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                    case DialogInterface.BUTTON_NEGATIVE:
                        ((DialogInterface.OnClickListener) msg.obj).onClick(((WeakReference<DialogInterface>) obj).get(), msg.what);
                        break;
                    case 1:
                        ((DialogInterface) msg.obj).dismiss();
                        break;
                }
                __emptyField();
                return;
            }
            default: {
                switch (msg.what) {
                    // Returns early, so what 0 skips the base handler call at the end.
                    case 0: {
                        __emptyField();
                        return;
                    }
                    case 1: {
                        __emptyField();
                        // geo and dba name the private directories for geolocation and database
                        // storage in both engine branches.
                        final String geo = app.browser.StringDecoder.decode("");
                        __nop("", "");
                        final String dba = app.browser.StringDecoder.decode("");
                        final BrowserActivity browserActivity = (BrowserActivity) obj;
                        if (BrowserUnit.useX5) {
                            // pullToRefresh picks between two view IDs per engine: webcall1 or
                            // webcall0 for X5, android1 or android0 below.
                            browserActivity.currentView = browserActivity.findViewById(BrowserUnit.pullToRefresh ? R.id.webcall1 : R.id.webcall0);
                            browserActivity.tencentWebView = (X5WebView) browserActivity.currentView;
                            browserActivity.tencentWebView.setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            browserActivity.currentView.setLayoutParams(layoutParams);
                            // In non-debug runs a ClipboardClearTask is posted 2000 ms later on a
                            // Handler for the current thread. A view keeps one long-click
                            // listener, so the ImageLongClickListener set a few lines below
                            // replaces the WebLongClickListener set here.
                            if (!BrowserUnit.debug) {
                                browserActivity.currentView.setOnLongClickListener(new WebLongClickListener(0));
                                Handler handler = new Handler();
                                Runnable runnable = new ClipboardClearTask(browserActivity, handler, 0);
                                handler.postDelayed(runnable, 2 * 1000);
                            }

                            // Runs before browserActivity.progressBar is passed to the BrowserHost
                            // constructor below.
                            browserActivity.initProgressBar();
                            browserActivity.tencentWebView.setWebViewPage(browserActivity);
                            browserActivity.tencentWebView.setDownloadListener(new X5DownloadListener(browserActivity));
                            // The new object is not stored; anything it does has to come from its
                            // constructor.
                            new BrowserHost(browserActivity, browserActivity.tencentWebView, browserActivity.progressBar, browserActivity.activity);
                            ImageLongClickListener imageLongClickHandler = new ImageLongClickListener(browserActivity, browserActivity.tencentWebView);
                            browserActivity.tencentWebView.setOnLongClickListener(imageLongClickHandler);

                            // Some settings are applied twice later with the same values (zoom
                            // controls, wide viewport, overview mode), so the final state does not
                            // depend on that repetition. getDir creates each MODE_PRIVATE
                            // directory if it is missing, and the app cache limit is
                            // Long.MAX_VALUE.
                            WebSettings webSettings = browserActivity.tencentWebView.getSettings();
                            webSettings.setAllowFileAccess(true);
                            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            webSettings.setSupportZoom(false);
                            webSettings.setBuiltInZoomControls(false);
                            webSettings.setDisplayZoomControls(false);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setSupportMultipleWindows(false);
                            webSettings.setLoadWithOverviewMode(true);

                            webSettings.setAppCacheEnabled(true);
                            webSettings.setDatabaseEnabled(true);
                            webSettings.setDomStorageEnabled(true);
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setGeolocationEnabled(true);
                            // The android.webkit mixed-content constant is passed to the X5
                            // settings as well.
                            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            webSettings.setDisplayZoomControls(false);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setLoadWithOverviewMode(true);
                            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
                            __emptyField();
                            webSettings.setAppCachePath(browserActivity.getDir(app.browser.StringDecoder.decode(""), Context.MODE_PRIVATE).getPath());
                            webSettings.setDatabasePath(browserActivity.getDir(dba, Context.MODE_PRIVATE).getPath());
                            webSettings.setGeolocationDatabasePath(browserActivity.getDir(geo, Context.MODE_PRIVATE).getPath());
                            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

                            // The client is installed before loadHomeUrl so the first page load
                            // already goes through it; the system branch also sets its client
                            // before loading.
                            browserActivity.tencentWebView.setWebViewClient(new PageWebViewClient(1, browserActivity));
                            if (!BrowserUnit.skipHomeLoad) {
                                browserActivity.loadHomeUrl();
                            }

                            // start is taken just before a single decode call, so time measures
                            // only that call; it is appended to a decoded prefix and logged
                            // through TbsLog.
                            long start = System.currentTimeMillis();
                            __nop("", "");
                            String s2 = app.browser.StringDecoder.decode("");
                            long time = System.currentTimeMillis() - start;
                            String s3 = s2 + time;
                            __emptyField();
                            String s4 = app.browser.StringDecoder.decode("");

                            TbsLog.d(s4, s3);

                            // In both branches createInstance comes before getInstance().sync(),
                            // and both use the X5 CookieSyncManager and configureX5Extension,
                            // including the system WebView branch.
                            CookieSyncManager.createInstance(browserActivity);
                            browserActivity.configureX5Extension();
                            // 要同步cookie
                            CookieSyncManager.getInstance().sync();
                        } else {
                            // Same wiring as the X5 branch, using SystemWebView,
                            // SystemDownloadListener, WebViewSetup and BrowserViewClient, and
                            // index 1 for the clipboard task and long-click listener.
                            browserActivity.currentView = browserActivity.findViewById(BrowserUnit.pullToRefresh ? R.id.android1 : R.id.android0);
                            browserActivity.systemWebView = (SystemWebView) browserActivity.currentView;

                            browserActivity.systemWebView.setDrawingCacheEnabled(true);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            browserActivity.systemWebView.setLayoutParams(layoutParams);
                            if (!BrowserUnit.debug) {
                                browserActivity.systemWebView.setOnLongClickListener(new WebLongClickListener(1));

                                Handler handler = new Handler();
                                Runnable runnable = new ClipboardClearTask(browserActivity, handler, 1);
                                handler.postDelayed(runnable, 2 * 1000);
                            }

                            browserActivity.initProgressBar();
                            browserActivity.systemWebView.setWebViewPage(browserActivity);
                            browserActivity.systemWebView.setDownloadListener(new SystemDownloadListener(browserActivity));
                            new WebViewSetup(browserActivity, browserActivity.systemWebView, browserActivity.progressBar, browserActivity.activity);
                            ImageLongClickHandler imageLongClickHandler = new ImageLongClickHandler(browserActivity, browserActivity.systemWebView);
                            browserActivity.systemWebView.setOnLongClickListener(imageLongClickHandler);
                            browserActivity.systemWebView.setWebViewClient(new BrowserViewClient(1, browserActivity));

                            android.webkit.WebSettings webSettings = browserActivity.systemWebView.getSettings();
                            webSettings.setAllowFileAccess(true);
                            webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            webSettings.setSupportZoom(false);
                            webSettings.setBuiltInZoomControls(false);
                            webSettings.setDisplayZoomControls(false);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setSupportMultipleWindows(false);

                            webSettings.setDomStorageEnabled(true);
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setGeolocationEnabled(true);
                            // Unlike the X5 branch, password saving is turned off here and no app
                            // cache is configured.
                            webSettings.setSavePassword(false);
                            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

                            webSettings.setDisplayZoomControls(false);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setLoadWithOverviewMode(true);
                            webSettings.setDatabasePath(browserActivity.getDir(dba, Context.MODE_PRIVATE).getPath());
                            webSettings.setGeolocationDatabasePath(browserActivity.getDir(geo, Context.MODE_PRIVATE).getPath());
                            webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);

                            if (!BrowserUnit.skipHomeLoad) {
                                browserActivity.loadHomeUrl();
                            }
                            System.currentTimeMillis();
                            CookieSyncManager.createInstance(browserActivity);
                            browserActivity.configureX5Extension();
                            // 要同步cookie
                            CookieSyncManager.getInstance().sync();

                        }

                        // 下拉刷新容器的显示与否取决于 pullToRefresh
                        if (browserActivity.currentView instanceof X5WebView) {
                            // The frame is chosen by the type of currentView: X5 uses
                            // webView1frame and the plain webcall0, the system engine uses
                            // webView0frame and android0. pullToRefresh shows exactly one of the
                            // plain view and its frame. The last-update time is keyed to this
                            // handler, and PullRefreshHandler gets the handler, the frame and the
                            // index 0 or 1 of its branch.
                            PtrClassicFrameLayout ptrFrame = browserActivity.findViewById(R.id.webView1frame);
                            browserActivity.findViewById(R.id.webcall0).setVisibility(BrowserUnit.pullToRefresh ? View.GONE : View.VISIBLE);
                            ptrFrame.setVisibility(BrowserUnit.pullToRefresh ? View.VISIBLE : View.GONE);
                            ptrFrame.setLastUpdateTimeRelateObject(this);
                            ptrFrame.setPtrHandler(
                                    new PullRefreshHandler(this, ptrFrame, 0));
                        } else {
                            PtrClassicFrameLayout ptrFrame = browserActivity.findViewById(R.id.webView0frame);
                            browserActivity.findViewById(R.id.android0).setVisibility(BrowserUnit.pullToRefresh ? View.GONE : View.VISIBLE);
                            ptrFrame.setVisibility(BrowserUnit.pullToRefresh ? View.VISIBLE : View.GONE);
                            ptrFrame.setLastUpdateTimeRelateObject(this);
                            ptrFrame.setPtrHandler(
                                    new PullRefreshHandler(this, ptrFrame, 1));
                        }
                    }
                }


                // Reached after what 1 and for unrecognized what values in the default branch;
                // Handler's own handleMessage does nothing.
                super.handleMessage(msg);
                __emptyField();
                return;
            }
        }
    }
}
