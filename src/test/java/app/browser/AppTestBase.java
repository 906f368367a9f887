/*
 * Base for Robolectric tests of BrowserActivity. When the class loads, it records every public
 * static field of Settings2 and BrowserUnit, and after each test it writes those values back and
 * resets other static state, so a test that changes a setting such as BrowserUnit.useX5 does not
 * carry it into the next test. start builds the activity through setup, unregistering any earlier
 * activity from EventBus first, and then advances the main looper by four seconds of fake time
 * before the test inspects anything.
 */
package app.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import androidx.core.content.FileProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.common.AppUtils;
import app.common.ConfigStore;
import app.config.BrowserUnit;
import app.config.Settings2;

/** Starts BrowserActivity as the launcher does and puts the settings and shared state back after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Maps each static field to the value it had when the class loaded; the static block fills it
     * once.
     */
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();

    static {
        for (Class<?> type : new Class<?>[]{Settings2.class, BrowserUnit.class}) {
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    try {
                        DEFAULTS.put(field, field.get(null));
                    } catch (IllegalAccessException e) {
                        // A failure here stops the class from loading, so no test can run without
                        // known defaults.
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    protected BrowserActivity activity;

    @After
    public void restoreState() throws IllegalAccessException {
        for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        if (activity != null) {
            // The default EventBus lives across tests, so unregistering here stops it from keeping
            // this activity and sending it later events.
            EventBus.getDefault().unregister(activity);
        }
        // FileProvider keeps each authority's roots, which name the previous test's folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        AppUtils.preferences = null;
        AppUtils.toast = null;
        ConfigStore.values.clear();
        FullscreenState.fullscreen = false;
        FullscreenState.customViewShown = false;
    }

    protected BrowserActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected BrowserActivity start(Intent intent) {
        if (activity != null) {
            EventBus.getDefault().unregister(activity);
        }
        // shared storage, and the app's uid known, so that Environment.isExternalStorageManager() can answer
        ShadowEnvironment.addExternalDir("external");
        Application app = RuntimeEnvironment.getApplication();
        // Registers the app's package for the process uid, so lookups by uid find the app.
        Shadows.shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Four seconds of looper time let posted and delayed startup tasks run before the caller
        // looks at the activity.
        idle(4);
        return activity;
    }

    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** What the current web view (system or X5) loaded last. */
    protected String loadedUrl() {
        // In X5 mode the X5 view's own URL is read; otherwise the URL comes from the shadow's
        // record of the last load.
        return BrowserUnit.useX5 ? activity.tencentWebView.getUrl() : shadowOf(activity.systemWebView).getLastLoadedUrl();
    }
}
