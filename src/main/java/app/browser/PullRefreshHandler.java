/*
 * Drives one pull-to-refresh layout: the gesture is allowed only when the content can be pulled
 * down. The refresh reloads the X5 or the system web view according to kind, and a second later a
 * DelayedRunnable gets this handler.
 */
package app.browser;

import android.view.View;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import app.common.MessageHandler;

/** Pull to refresh: reloads the web view (kind 0 X5, 1 system), then DelayedRunnable completes the refresh. */
public final class PullRefreshHandler implements PtrHandler {
    public final MessageHandler handler;
    public final PtrClassicFrameLayout refreshLayout;
    public final int kind;

    public PullRefreshHandler(MessageHandler handler, PtrClassicFrameLayout refreshLayout, int kind) {
        this.handler = handler;
        this.refreshLayout = refreshLayout;
        this.kind = kind;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // handler.obj must hold the BrowserActivity, or this cast fails.
        BrowserActivity activity = (BrowserActivity) handler.obj;
        if (kind == 0) {
            activity.tencentWebView.reload();
        } else {
            activity.systemWebView.reload();
        }
        // Kind 0 posts DelayedRunnable 1, and kind 1 posts DelayedRunnable 2.
        refreshLayout.postDelayed(new DelayedRunnable(kind + 1, this), 1000);
    }
}
