/*
 * Static helpers shared by the browser's screens: file-size text, a lazily created shared
 * ResultCallback, a six-character device identifier, permission checks and requests, status bar
 * coloring with a light-or-dark icon choice, an identifier dialog, keyboard hiding and toasts.
 * State lives in static fields: the reused toast, the singleton callback guarded by lock, and a
 * per-thread scratch array for color conversion. showInputDialog calls getDeviceHash to fill its
 * read-only field, so the text shown there follows that method's rules. Methods that touch windows
 * or views expect the UI thread, except showMessageOnUiThread and the fallback in showToast, which
 * hand the work to the main thread.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;

import app.browser.BrowserActivity;
import app.browser.FullscreenState;
import app.dialog.DialogClickHandler;
import app.dialog.ShowToastRunnable;
import app.event.ResultCallback;
import app.permission.PermissionCheck;
import app.request.PermissionRequest;

public abstract class AppUtils {
    /**
     * One Toast shared by showToast, so a new message replaces the text of the visible toast
     * instead of stacking another one; it is built from the application context.
     */
    public static Toast toast;
    /**
     * Stays null until the first getInstance call creates it under lock; after that every caller
     * receives the same object.
     */
    public static ResultCallback instance;
    public static SharedPreferences preferences;
    /**
     * Monitor for getInstance, so two threads racing on the null check cannot each create a
     * callback.
     */
    public static final Object lock;
    /**
     * Per-thread buffer of three doubles that applyStatusBarColor fills with X, Y and Z, so each
     * thread reuses one array instead of allocating on every call.
     */
    public static final ThreadLocal<double[]> labCache = new ThreadLocal<>();
    static {
        __emptyField();
        lock = new Object();
    }

    /**
     * Picks the largest binary unit that keeps the value under 1024: below 1024 the raw count,
     * then divided by 1024, 1024² or 1024³. For example, 1536 takes the second branch and formats
     * 1536 / 1024 = 1.5. Zero returns before any formatting, and a negative length takes the first
     * branch.
     */
    public static String formatFileSize(long length) {
        __nop("", "");
        String str = app.browser.StringDecoder.decode("");
        DecimalFormat decimalFormat = new DecimalFormat(str);
        if (length == 0) {
            return "";
        }
        __nop("", "");
        if (length < 1024) {
            return decimalFormat.format((double) length) + __emptyField();
        } else if (length < 1048576) {
            __nop("", "");
            return decimalFormat.format((double) length / 1024) + __emptyField();
        } else if (length < 1048576 * 1024) {
            __nop("", "");
            return decimalFormat.format((double) length / (1024 * 1024)) + __emptyField();
        } else {
            __nop("", "");
            return decimalFormat.format((double) length / (1024 * 1024 * 1024)) + __emptyField();
        }
    }

    /**
     * Creation and return both happen inside the lock, so no caller can see a half-made callback;
     * the shared object is built with the arguments 11 and false.
     */
    public static ResultCallback getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ResultCallback(11, false);
            }
            return instance;
        }
    }

    /**
     * Joins a Settings.Secure value with Build.SERIAL, hashes the bytes, hex-encodes the digest
     * and keeps its first six characters. If the algorithm lookup throws, the catch leaves string
     * as the unhashed concatenation, and that is what the caller receives.
     */
    public static String getDeviceHash(Activity activity) {
        ContentResolver contentResolver = activity.getContentResolver();
        String string = Settings.Secure.getString(contentResolver, app.browser.StringDecoder.decode("")) + Build.SERIAL;
        try {
            __emptyField();
            __nop("", "");
            MessageDigest hash = MessageDigest.getInstance(__emptyField());
            byte[] digest = hash.digest(string.getBytes());
            StringBuilder hexString = new StringBuilder();
            // Masking with 0xFF turns each signed byte into 0..255; byte -1 gives "ff", and byte
            // 10 gives "a", which gets a leading 0 to become "0a", so every byte adds two
            // characters.
            for (int i = 0; i < digest.length; i++) {
                String hex = Integer.toHexString(0xFF & digest[i]);
                if (hex.length() < 2)
                    hexString.append(0);
                hexString.append(hex);
            }
            // Six hex characters are the first three digest bytes.
            string = hexString.toString().substring(0, 6);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        __emptyField();
        return string;
    }

    public static int textZoom = 100;

    /**
     * 请求权限：四项权限中有任一项未授予时发起请求
     *
     * @param activity
     */
    public static void requestPermissions(Activity activity) {
        // Only runs when SDK_INT is above 21; on API 21 and lower nothing is checked or requested.
        // The checks short-circuit in the order s1, s4, s3, s2, and one missing grant is enough to
        // request all four together, including any already granted.
        if (Build.VERSION.SDK_INT > 21) {
            __nop("", "");
            String s1 = app.browser.StringDecoder.decode("");
            int a = PermissionCheck.check(activity, s1);
            __emptyField();
            __nop("", "");
            String s2 = app.browser.StringDecoder.decode("");
            __emptyField();
            __nop("", "");
            String s3 = app.browser.StringDecoder.decode("");
            __emptyField();
            __nop("", "");
            String s4 = app.browser.StringDecoder.decode("");
            if (a != PackageManager.PERMISSION_GRANTED || PermissionCheck.check(activity, s4) != PackageManager.PERMISSION_GRANTED
                    || PermissionCheck.check(activity, s3) != PackageManager.PERMISSION_GRANTED || PermissionCheck.check(activity, s2) != PackageManager.PERMISSION_GRANTED) {
                PermissionRequest.request(activity, new String[]{s3, s2, s1, s4});
            }
        }
        __emptyField();
    }

    /**
     * 检查权限是否申请成功
     *
     * @param context
     * @param permissions
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        // ret starts false, so a null context, an empty array or an array holding only skipped
        // entries gives false. Each checked permission overwrites ret and the loop stops at the
        // first denial, so true means every checked entry was granted. Null entries and entries
        // equal to __emptyField() are skipped without touching ret. Context.checkSelfPermission
        // needs API 23.
        boolean ret = false;
        if (context != null) {
            for (String permission : permissions) {
                if (permission != null) {
                    __emptyField();
                    if (!permission.equals(__emptyField())) {
                        ret = PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(permission);
                        __emptyField();
                        __nop("", "");
                        // Logs each permission with its result before the loop can stop on a
                        // denial.
                        Log.i(app.browser.StringDecoder.decode(""), __emptyField() + permission + __emptyField() + ret);
                        if (!ret) {
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns a constant; most calls in this class discard it, and the rest use it as a string
     * operand or argument.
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
     * 请求权限，并将是否已全部授予的结果交给回调
     *
     * @param activity     Activity
     * @param instance     结果回调
     * @param permissions  权限
     */
    public static void requestPermissionsAsync(Activity activity, ResultCallback instance, String... permissions) {
        // A null activity returns without calling the callback, so it receives no result at all.
        if (activity == null) {
            __emptyField();
            return;
        }
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When any permission is missing, the request is started and the callback is told
            // false at once, before the user answers; the answer to the request is not reported
            // here. An empty permissions array leaves the flag true and requests nothing.
            boolean checkPermissionsResult = true;
            for (int i = 0; i < permissions.length; i++) {
                int hasPermission = PermissionCheck.check(activity, permissions[i]);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    checkPermissionsResult = false;
                    break;
                }
            }
            if (!checkPermissionsResult) {
                PermissionRequest.request(activity, permissions);
                instance.setResult(false);
            } else {
                instance.setResult(true);
            }
        } else {
            // Below API 23 permissions are granted at install time, so the result is true without
            // a check.
            instance.setResult(true);
        }

        __emptyField();
    }

    /**
     * The translucent flag is cleared and the bar-background flag added because setStatusBarColor
     * only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and translucent status off. The
     * color's luminance then decides whether the status bar icons are drawn light or dark.
     */
    public static void applyStatusBarColor(Activity act, int rgba) {
        Window window = act.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(rgba);

        ThreadLocal<double[]> localLab = labCache;
        double[] lab = localLab.get();
        if (lab == null) {
            lab = new double[3];
            localLab.set(lab);
        }
        int r = Color.red(rgba);
        int g = Color.green(rgba);
        int b = Color.blue(rgba);
        if (lab.length != 3) {
            __emptyField();
            throw new IllegalArgumentException(app.browser.StringDecoder.decode(""));
        }
        // Convert RGB to XYZ
        double var_R = (r / 255.0);
        double var_G = (g / 255.0);
        double var_B = (b / 255.0);

        // sRGB linearization: channels above 0.04045 use ((c + 0.055) / 1.055)^2.4, smaller ones
        // are divided by 12.92. Mid gray 128 gives 128 / 255 ≈ 0.502, then about 0.216.
        if (var_R > 0.04045) var_R = Math.pow((var_R + 0.055) / 1.055, 2.4);
        else var_R /= 12.92;
        if (var_G > 0.04045) var_G = Math.pow((var_G + 0.055) / 1.055, 2.4);
        else var_G /= 12.92;
        if (var_B > 0.04045) var_B = Math.pow((var_B + 0.055) / 1.055, 2.4);
        else var_B /= 12.92;
        double x = (var_R * 0.4124 + var_G * 0.3576 + var_B * 0.1805) * 100.0;
        // y is relative luminance on a 0..100 scale; alpha never enters it. White gives 100 and
        // mid gray gives about 21.6.
        double y = (var_R * 0.2126 + var_G * 0.7152 + var_B * 0.0722) * 100.0;
        double z = (var_R * 0.0193 + var_G * 0.1192 + var_B * 0.9505) * 100.0;
        lab[0] = x;
        lab[1] = y;
        lab[2] = z;

        // Luminance of at least 50 selects the light status bar flag (dark icons): white
        // qualifies, mid gray at about 21.6 does not. setSystemUiVisibility replaces the decor
        // view's whole flag set, so other visibility flags are cleared in both branches.
        if ((lab[1] / 100) >= 0.5) {// is light
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            //设置为暗色
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        __emptyField();
    }

    /**
     * Builds a vertical layout of a hint made from msg plus a decoded suffix, a second hint, a
     * read-only field holding getDeviceHash, a third hint and an editable field, then shows it in
     * a dialog. The positive button's ListPopupDialog gets the editable field, the activity, the
     * identifier field and content.
     */
    public static void showInputDialog(final BrowserActivity runOnUi, String msg, String content) {
        LinearLayout linearLayout = new LinearLayout(runOnUi);
        TextView msg_hint1 = new TextView(runOnUi);
        __emptyField();
        __nop("", "");
        String s_h1 = app.browser.StringDecoder.decode("");
        String s_h2 = msg.concat(s_h1);
        msg_hint1.setText(s_h2);
        linearLayout.addView(msg_hint1);

        TextView msg_hint2 = new TextView(runOnUi);
        __emptyField();
        __nop("", "");
        String s_h3 = app.browser.StringDecoder.decode("");
        msg_hint2.setText(s_h3);
        linearLayout.addView(msg_hint2);

        final EditText editText = new EditText(runOnUi);
        editText.setText(getDeviceHash(runOnUi));
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // TYPE_NULL and a null key listener block typing and the soft keyboard, while
        // setTextIsSelectable keeps the identifier selectable; taps go to CopyClickListener.
        editText.setInputType(InputType.TYPE_NULL);
        editText.setKeyListener(null);
        editText.setTextIsSelectable(true);
        editText.setOnClickListener(new CopyClickListener(runOnUi, editText));
        linearLayout.addView(editText);

        TextView msg_hint3 = new TextView(runOnUi);
        __emptyField();
        __nop("", "");
        String s_h4 = app.browser.StringDecoder.decode("");
        msg_hint3.setText(s_h4);
        linearLayout.addView(msg_hint3);

        final EditText editText1 = new EditText(runOnUi);
        editText1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.addView(editText1);

        // Orientation and padding are set after the children are added; that is harmless because
        // layout only happens once the dialog is shown.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(10, 10, 10, 10);


        // create() returns the dialog itself, so title, view and buttons are set directly on it
        // before show.
        final AlertDialog builder = new AlertDialog.Builder(runOnUi).create();
        __emptyField();
        __nop("", "");
        String s_r = app.browser.StringDecoder.decode("");
        builder.setTitle(s_r);  //设置标题
        builder.setView(linearLayout);
        ListPopupDialog onclick = new ListPopupDialog(editText1, runOnUi, editText, content);
        __emptyField();
        __nop("", "");
        String s_d0 = app.browser.StringDecoder.decode("");
        builder.setButton(AlertDialog.BUTTON_POSITIVE, s_d0, onclick);
        DialogClickHandler onclick_close = new DialogClickHandler(2, runOnUi);
        __emptyField();
        __nop("", "");
        String s_d1 = app.browser.StringDecoder.decode("");
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, s_d1, onclick_close);
        // Back and outside touches do not close the dialog; it closes only through its buttons or
        // the KeyListener set below.
        builder.setCancelable(false);
        builder.setOnKeyListener(new KeyListener(1));
        builder.show();
        __emptyField();
    }

    public static void hideKeyboard(Activity activity) {
        // The window token comes from the focused view; with no focus there is nothing to hide and
        // the call is skipped.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showMessageOnUiThread(final Activity activity, final String message) {
        // Posting to the UI thread lets background threads call this; the runnable gets the
        // activity, the message and the argument 1.
        activity.runOnUiThread(new ShowToastRunnable(activity, message, 1));
        __emptyField();
    }

    /**
     * 显示Toast
     *
     * @param mContext
     * @param mMsg
     */
    public static void showToast(Context mContext, String mMsg) {
        // The first call creates the toast from the application context so the static field does
        // not hold an activity; later calls only swap the text and show it again.
        try {
            if (toast != null) {
                toast.setText(mMsg);
            } else {
                toast = Toast.makeText(mContext.getApplicationContext(), mMsg, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            // a thread without a looper can't show it: the main thread does
            FullscreenState.mainHandler.post(() -> Toast.makeText(mContext, mMsg, Toast.LENGTH_SHORT).show());
        }
        __emptyField();
    }
}
