package app.request;

import android.app.Activity;

/** Asks for permissions; the answer comes to onRequestPermissionsResult with request code 1. */
public final class PermissionRequest {
    public static void request(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
