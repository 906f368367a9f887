package app.browser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** State shared by the activity and the web clients: the app context, the main thread and video full screen. */
public final class FullscreenState {
    public static Context context;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    /** A full-screen video plays in portrait. */
    public static boolean fullscreen;
    public static boolean customViewShown;
}
