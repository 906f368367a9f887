package app.browser;

import android.app.Application;
import android.os.Process;

/** The application: keeps its context and the main thread's id for the web views and the download check. */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FullscreenState.context = this;
        FullscreenState.mainThreadId = Process.myTid();
    }
}
