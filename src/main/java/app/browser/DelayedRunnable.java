package app.browser;

import android.content.Context;
import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import app.common.AppUtils;
import request.FileOpenRequest;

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
            RefreshController refreshTask = (RefreshController) this.owner;
            PtrClassicFrameLayout frame = refreshTask.refreshLayout;
            // Time still left before the refresh may complete
            int delay = (int) (frame.p - (System.currentTimeMillis() - frame.q));
            if (delay <= 0) {
                frame.a = 4;
                if (!frame.l.c || !frame.a()) {
                    frame.c();
                }
            } else {
                frame.postDelayed(frame.t, (long) delay);
            }
        } else if (kind == 3) {
            LoadCallback request = (LoadCallback) ((FileOpenRequest) this.owner).callback;
            Context context = request.owner.context;
            AppUtils.showToast(context, context.getString(2131492938));
        } else {
            LoadTask request = (LoadTask) ((FileOpenRequest) this.owner).callback;
            Context context = request.owner.context;
            AppUtils.showToast(context, context.getString(2131492938));
        }
        emptyString();
    }
}
