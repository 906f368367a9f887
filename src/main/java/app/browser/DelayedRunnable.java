/*
 * Runs one deferred UI step, chosen by kind, against an owner whose type must match that kind.
 * Kind 0 hides the download bar reached through a DownloadProgressListener. Kinds 1 and 2 end the
 * pull-to-refresh animation of a PullRefreshHandler. Every other kind shows a load-failed toast
 * through the Context reached from a FileOpenRequest, whose context must be a LoadCallback for
 * kind 3 and a LoadTask otherwise.
 */
package app.browser;

import android.content.Context;
import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import app.common.AppUtils;
import app.events.FileOpenRequest;

public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public DelayedRunnable(int idx, Object obj) {
        kind = idx;
        owner = obj;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void sink(String taint, String platformInfo) {
        return;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        if (kind == 0) {
            ((DownloadProgressListener) this.owner).clickListener.activity.bottomBar.setVisibility(View.GONE);
        } else if (kind == 1 || kind == 2) {
            PullRefreshHandler refreshTask = (PullRefreshHandler) this.owner;
            PtrClassicFrameLayout frame = refreshTask.refreshLayout;
            frame.refreshComplete();
        } else if (kind == 3) {
            LoadCallback request = (LoadCallback) ((FileOpenRequest) this.owner).context;
            Context context = request.owner.context;
            AppUtils.showToast(context, context.getString(R.string.load_failed));
        } else {
            LoadTask request = (LoadTask) ((FileOpenRequest) this.owner).context;
            Context context = request.owner.context;
            AppUtils.showToast(context, context.getString(R.string.load_failed));
        }
        emptyString();
    }
}
