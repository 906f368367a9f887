package app.permission;

import android.content.Context;

/** Whether the app holds a permission: PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED. */
public final class PermissionCheck {
    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
