/*
 * Runs a configurable in-app browser screen that shows pages in either an X5 web view or a system
 * web view, whichever one currentView holds, and sends navigation, back handling, file uploads and
 * downloads to that view. onCreate reads Settings2 and ConfigStore to set up the window mode,
 * orientation, toolbars, notice and update checks, activation prompts and an optional splash or
 * gate overlay with a countdown, then posts a delayed message to delayHandler. loadHomeUrl builds
 * the start address from the configured home URL plus a hashed device id, or loads the URL the
 * launching intent carried instead. Upload callbacks are kept in fields while a chooser is open;
 * each is answered once, in onActivityResult or cancelFileUploads, and then set to null.
 * startDownload saves inline images itself; for other URLs it probes the headers and then runs a
 * DownloadPrompt on the main thread.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.okdownload.DownloadTask;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.alert.AlertParams;
import app.alert.AppAlertDialog;
import app.browser.web.SystemWebView;
import app.browser.web.X5WebView;
import app.common.AnalyticsEvent;
import app.common.AppUtils;
import app.common.CancelClickListener;
import app.common.ConfigStore;
import app.common.ConfirmClickListener;
import app.common.MessageHandler;
import app.common.SimpleTouchListener;
import app.common.UpdateChecker;
import app.common.WebHelper;
import app.compat.DisplayCutoutHelper;
import app.config.Settings2;
import app.dialog2.DialogBuilder;
import app.events.FileOpenRequest;
import app.permission.PermissionCheck;
import app.request.PermissionRequest;
import app.web.DialogClickListener;
import app.web.DismissListener;

@SuppressWarnings("deprecation")
public class BrowserActivity extends Activity {
    /**
     * Compiled once and case-insensitive; parseContentDisposition uses it as the fallback match,
     * and group 1 holds the raw file name, possibly quoted and percent-encoded.
     */
    public static final Pattern filenamePattern;
    public static final String[] schemes;
    /**
     * The active page view; every method tests it with instanceof X5WebView and then uses
     * tencentWebView, or systemWebView otherwise. loadUrl does nothing while it is null, and
     * onDestroy only destroys a view when it is set.
     */
    public ViewGroup currentView;
    public X5WebView tencentWebView;
    /**
     * File-chooser callback for the X5 view that takes an array of Uris; it is answered at most
     * once, with the picked Uris or null, and then cleared so a later chooser can store a new one.
     */
    public ValueCallback uploadCallbackX5;
    public ViewGroup overlayContainer;
    public ViewGroup loadingContainer;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton exitButton;
    public ProgressBar progressBar;
    /**
     * Single-Uri upload callback for the X5 view, used only when uploadCallbackX5 is null;
     * onActivityResult hands it data.getData() for request 10000 or pendingImageUri for request
     * 11.
     */
    public ValueCallback uploadMessage;
    /**
     * Static, so it outlives instances; it is seeded when the class loads, which means a back
     * press within two seconds of class loading already counts as the second press in confirmExit.
     */
    public static long lastBackPressTime;
    public PopupWindow menuPopup;
    public SystemWebView systemWebView;
    /**
     * Uri handed to the pending upload callback when request code 11 returns RESULT_OK.
     */
    public Uri pendingImageUri;
    /**
     * System web view counterpart of uploadCallbackX5; it also takes a Uri array and is cleared
     * after one answer.
     */
    public android.webkit.ValueCallback uploadCallbackWebView;
    /**
     * Created in the constructor so it exists before onCreate posts message 1 to it; onDestroy
     * removes every pending message and callback.
     */
    public final MessageHandler delayHandler;
    /**
     * Parsed from the launching intent's data; when set, loadHomeUrl loads it instead of the built
     * home address.
     */
    public URL initialUrl;
    public String currentUrl = "";
    /**
     * At most one permission dialog is kept; checkStoragePermission dismisses the old one before
     * showing a new one, so repeated checks do not stack dialogs.
     */
    public AppAlertDialog permissionDialog;
    /**
     * Written by onRequestPermissionsResult for request code 1 and by checkStoragePermission, so
     * it holds whichever of the two ran last.
     */
    public boolean permissionGranted = false;
    /**
     * Self reference set at the top of onCreate; confirmExit and setFullscreen read it, so they
     * must not run before onCreate.
     */
    public BrowserActivity activity;
    public ImageButton homeButton;
    public EditText urlInput;
    public ImageButton reloadButton;
    public ImageView iconView;
    public final Handler mainHandler = FullscreenState.mainHandler;
    public TextView titleView;
    public TextView footerView;
    public Button bottomButtonLeft;
    public Button bottomButtonMiddle;
    public Button bottomButtonRight;
    public View bottomBar;
    public FrameLayout errorContainer;
    public FrameLayout fullscreenContainer;
    public WebView fallbackWebView;
    public DownloadTask downloadTask;

    static {
        // Runs once per class load, before any instance exists, so the pattern and scheme list are
        // ready for the static helpers.
        schemes = new String[]{StringDecoder.decode(""), StringDecoder.decode("")};
        filenamePattern = Pattern.compile(StringDecoder.decode(""), Pattern.CASE_INSENSITIVE);
        lastBackPressTime = System.currentTimeMillis();
    }

    public BrowserActivity() {
        // delayHandler is final and built here rather than in onCreate, so the handler is never
        // null when messages are posted to it or removed from it.
        this.delayHandler = new MessageHandler(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Delivered by EventBus on the main thread, so it may touch views. The two code checks are
     * independent: code 33221 loads data.value in the current view, and code 332341 starts a
     * PageCountdownTimer in mode 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(AnalyticsEvent data) {
        int code = data.code;
        if (code == 33221) {
            this.loadUrl(data.value);
        }
        if (data.code == 332341) {
            new PageCountdownTimer(this, 1).start();
        }
    }

    /**
     * Has an effect only when the X5 view exists and exposes its extension interface; it passes
     * two boolean flags and one integer option, bundled under decoded keys, to the extension's
     * misc-method call.
     */
    public final void configureX5Extension() {
        com.tencent.smtt.sdk.WebView webView = this.tencentWebView;
        if (webView != null && webView.getX5WebViewExtension() != null) {
            Bundle params = new Bundle();
            params.putBoolean(StringDecoder.decode(""), true);
            params.putBoolean(StringDecoder.decode(""), false);
            params.putInt(StringDecoder.decode(""), 2);
            IX5WebViewExtension extension = this.tencentWebView.getX5WebViewExtension();
            extension.invokeMiscMethod(StringDecoder.decode(""), params);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Only request code 1 is tracked. An empty results array, which happens when the
            // request is interrupted, counts as denied, and only the first entry is checked even
            // when several permissions were requested.
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Alpha 255 is fully opaque and 120 dims the button, so a back or forward button that cannot
     * act looks greyed out. Any currentView that is not X5, null included, is served by
     * systemWebView.
     */
    public final void updateNavButtons() {
        if (this.currentView instanceof X5WebView) {
            this.backButton.setAlpha(tencentWebView.canGoBack() ? 255 : 120);
            this.forwardButton.setAlpha(tencentWebView.canGoForward() ? 255 : 120);
        } else {
            this.backButton.setAlpha(systemWebView.canGoBack() ? 255 : 120);
            this.forwardButton.setAlpha(systemWebView.canGoForward() ? 255 : 120);
        }
    }

    public final void loadHomeUrl() {
        // Several home URLs may be stored in one setting. With three entries, nextInt(3) returns
        // 0, 1 or 2, and that entry becomes currentUrl before parameters are added.
        String homeUrl = this.currentUrl = Settings2.homeUrl;
        // several home URLs may be configured; pick one at random
        if (homeUrl.contains("")) {
            String[] urls = this.currentUrl.split("");
            Random random = new Random();
            int randomIndex = random.nextInt(urls.length);
            this.currentUrl = urls[randomIndex];
        }
        StringBuilder builder = new StringBuilder().append(this.currentUrl);
        // The separator depends on whether the chosen URL already contains the tested marker; the
        // decoded parameter name and then the id are appended after it.
        String separator = "";
        if (this.currentUrl.contains("")) {
            separator = "";
        }
        builder.append(separator);
        builder.append(StringDecoder.decode(""));

        // The raw id joins the secure-settings value, the package name and the build serial; it is
        // sent unchanged if the digest algorithm is unavailable.
        String unique_id = Settings.Secure.getString(this.getContentResolver(), StringDecoder.decode(""))
                + this.getPackageName() + Build.SERIAL;
        // the device id is sent as the first 10 hex digits of its digest
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            byte[] messageDigestBytes = messageDigest.digest(unique_id.getBytes());
            StringBuilder hexString = new StringBuilder();
            // Each byte becomes two hex digits: 0xFF & b turns a negative byte into 0..255, and
            // one-digit results get a leading zero, so the byte 10 gives "0a" rather than "a". Ten
            // digits cover the first five bytes.
            for (byte b : messageDigestBytes) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(hex);
            }
            String id_md5 = hexString.toString();
            unique_id = id_md5.substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.currentUrl = builder.append(unique_id).toString();

        // The loading view is shown before the load starts and the splash overlay is hidden
        // afterwards, so the user sees loading feedback instead of the splash.
        loadingContainer.setVisibility(View.VISIBLE);
        URL startUrl = this.initialUrl;
        if (startUrl == null) {
            this.loadUrl(this.currentUrl);
        } else {
            this.loadUrl(startUrl.toString());
        }

        overlayContainer.setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // Window setup for fullscreen mode. requestWindowFeature must run before setContentView
        // further down, otherwise Android throws; the cutout helper is applied only from API 28.
        if (Settings2.fullscreen) {
            int sdkInt = Build.VERSION.SDK_INT;
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            if (sdkInt >= 28) {
                DisplayCutoutHelper.apply(lp);
            }
            this.getWindow().setAttributes(lp);
            // Immersive sticky with hidden status and navigation bars; the layout flags let
            // content draw under the bars so it does not jump when they appear.
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
            if (sdkInt > 26) {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Color.parseColor throws IllegalArgumentException on a malformed value, which would abort
        // onCreate, so a configured colour must be a valid colour string.
        if (!"".equals(Settings2.statusBarColor)) { AppUtils.applyStatusBarColor(this, Color.parseColor(Settings2.statusBarColor)); }
        if (!"".equals(Settings2.orientation)) {
            // Whether the value matches the tested setting decides the lock: a match means
            // portrait, any other non-matching value means landscape. onKeyDown applies the same
            // rule again after a full-screen video.
            this.setRequestedOrientation("".equals(Settings2.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // the activity was only brought to front again; don't create a second instance
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            this.finish();
            return;
        }
        // The startup mode comes from the shared ConfigStore table, and a missing key counts as
        // the empty value. urlMode is also forced on when the splash is disabled, and only in
        // urlMode are startup permissions requested here.
        Hashtable values = ConfigStore.values;
        String modeKey = StringDecoder.decode("");
        String modeValue;
        if (values.containsKey(modeKey)) {
            modeValue = (String) values.get(modeKey);
        } else {
            modeValue = "";
        }
        boolean urlMode = modeValue.equals("");
        if (!Settings2.splashEnabled) {
            urlMode = true;
        }
        if (urlMode) {
            this.requestStartupPermissions();
        }
        // Everything below uses findViewById, so the layout must be set first; the permission
        // request above does not touch views.
        this.setContentView(R.layout.activity_browser);
        {
            // Popup with two orientation buttons, wired to actions 5 and 11; outside touches close
            // it.
            View p = this.getLayoutInflater().inflate(R.layout.video_popup, null);
            this.menuPopup = new PopupWindow(p, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.menuPopup.setOutsideTouchable(true);
            p.findViewById(R.id.popup_landscape).setOnClickListener(new ActionClickListener(this, 5));
            p.findViewById(R.id.popup_portrait).setOnClickListener(new ActionClickListener(this, 11));
        }
        {
            // EventBus throws if the same subscriber registers twice, so registration is checked
            // first; onDestroy unregisters.
            EventBus eb = EventBus.getDefault();
            boolean registered;
            synchronized (eb) {
                registered = eb.isRegistered(this);
            }
            if (!registered) {
                EventBus.getDefault().register(this);
            }
        }
        Intent urlIntent = this.getIntent();
        if (urlIntent != null) {
            // A launch without data makes getData() return null; the resulting
            // NullPointerException is swallowed by the generic catch and initialUrl stays null, so
            // the home URL is used.
            try {
                String url = urlIntent.getData().toString();
                this.initialUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception ignored) {
            }
        }
        try {
            // Build.VERSION.SDK is the API level as a string; any parse failure skips hardware
            // acceleration without failing startup.
            int osVersion = Integer.parseInt(Build.VERSION.SDK);
            if (osVersion >= 11) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception ignored) {
        }
        overlayContainer = this.findViewById(R.id.splash_overlay);
        loadingContainer = this.findViewById(R.id.loading_container);
        // FLAG_SECURE blocks screenshots and screen recording of this window; it is added once
        // more after the activation checks, with the same effect.
        if (!Settings2.allowScreenshots) { this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE); }
        this.backButton = this.findViewById(R.id.back_button);
        this.forwardButton = this.findViewById(R.id.forward_button);
        this.exitButton = this.findViewById(R.id.exit_button);
        this.homeButton = this.findViewById(R.id.home_button);
        this.urlInput = this.findViewById(R.id.url_input);
        this.reloadButton = this.findViewById(R.id.reload_button);
        this.iconView = this.findViewById(R.id.scan_icon);
        findViewById(R.id.top_bar).setVisibility(Settings2.showTopBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.bottom_toolbar).setVisibility(Settings2.showBottomBar ? View.VISIBLE : View.GONE);
        // ActionClickListener dispatches on the integer code, so each toolbar button is told apart
        // only by the number passed here.
        this.backButton.setOnClickListener(new ActionClickListener(this, 4));
        this.forwardButton.setOnClickListener(new ActionClickListener(this, 6));
        this.urlInput.setOnKeyListener(new UrlKeyListener(this));
        this.reloadButton.setOnClickListener(new ActionClickListener(this, 7));
        this.urlInput.setOnFocusChangeListener(new UrlFocusListener(this));
        this.urlInput.addTextChangedListener(new UrlTextWatcher(this));
        this.homeButton.setOnClickListener(new ActionClickListener(this, 8));
        this.exitButton.setOnClickListener(new ActionClickListener(this, 9));
        this.iconView.setOnClickListener(new ActionClickListener(this, 10));
        // Message 1 goes to delayHandler after 10 ms, once the layout is set, so its handling runs
        // after onCreate returns.
        this.delayHandler.sendEmptyMessageDelayed(1, 10L);
        if (Settings2.showNotice) {
            final String question = Settings2.noticeMessage;
            final String accessMsg = Settings2.noticeLink;
            final boolean isEssential = Settings2.noticeCancelable;
            // The notice cannot be dismissed by back or an outside tap. The positive button gets
            // the configured link and code 2, and the negative button's listener gets the
            // cancelable flag.
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(this.getString(R.string.notice_title))
                    .setMessage(question).setCancelable(false)
                    .setNegativeButton(this.getString(R.string.cancel), new CancelClickListener(isEssential))
                    .setPositiveButton(this.getString(R.string.ok), new DialogClickListener(accessMsg, 2, this)).create();
            if (!isEssential) { alertDialog.setCancelable(false); }
            alertDialog.show();
        }
        if (Settings2.checkUpdate) {
            String updateUrl = Settings2.updateUrl;
            boolean useForceUpdate = Settings2.forceUpdate;
            // On API levels above 21 a missing permission causes a request for it together with a
            // second decoded permission; the update check starts either way, on its own thread so
            // its network work stays off the main thread.
            if (Build.VERSION.SDK_INT > 21) {
                String permission = StringDecoder.decode("");
                if (PermissionCheck.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    PermissionRequest.request(this, new String[]{StringDecoder.decode(""), permission});
                }
            }
            UpdateChecker checker = new UpdateChecker(useForceUpdate, this, updateUrl);
            Thread checkerThread = new Thread(checker);
            checkerThread.start();
        }
        if (Settings2.requireActivation) {
            final String freeKey = Settings2.activationKey;
            final String successMsg = Settings2.activationMessage;
            String startDateKey = StringDecoder.decode("");
            SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            String checkKey = StringDecoder.decode("");
            // set once the stored date has passed and the dialog was shown instead
            boolean dateReached = false;
            // The date branch runs only after the check key has been stored. A start date that is
            // now or past shows a blocking dialog whose button runs ConfirmClickListener with the
            // key and message; a future date only shows a toast with that date formatted.
            if (!preferences.getString(checkKey, "").equals("")) {
                String startDateValue = this.getPreferences(Context.MODE_PRIVATE).getString(startDateKey, "");
                if (new Date(startDateValue).compareTo(new Date()) <= 0) {
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setMessage(StringDecoder.decode(""));
                    dialog.setTitle(StringDecoder.decode(""));
                    dialog.setCancelable(false);
                    ConfirmClickListener confirmListener = new ConfirmClickListener(this, freeKey, successMsg);
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, StringDecoder.decode(""), confirmListener);
                    dialog.show();
                    dateReached = true;
                } else {
                    String messagePrefix = StringDecoder.decode("");
                    StringBuilder messageBuilder = new StringBuilder(messagePrefix);
                    String dateFormat = StringDecoder.decode("");
                    DateFormat dateFormatter = new SimpleDateFormat(dateFormat);
                    String rawStartDate = this.getPreferences(Context.MODE_PRIVATE).getString(startDateKey, "");
                    messageBuilder.append(dateFormatter.format(new Date(rawStartDate)));
                    Toast.makeText(this, messageBuilder.append(StringDecoder.decode("")).toString(), Toast.LENGTH_LONG).show();
                }
            }
            // When the date has not passed: if the decoded preference is empty, the key dialog
            // appears unless the stored value matches this device's hash; if it is non-empty, the
            // dialog always appears.
            if (!dateReached) {
                String storedValue = this.getPreferences(Context.MODE_PRIVATE).getString(StringDecoder.decode(""), "");
                if (storedValue.equals("")) {
                    if (!this.getPreferences(Context.MODE_PRIVATE).getString(StringDecoder.decode(""), "").equals(AppUtils.getDeviceHash(this))) {
                        AppUtils.showInputDialog(this, freeKey, successMsg);
                    }
                } else {
                    AppUtils.showInputDialog(this, freeKey, successMsg);
                }
            }
        }
        // Visible splash overlay when the splash is enabled; loadHomeUrl hides it once loading
        // starts.
        overlayContainer.setVisibility(Settings2.splashEnabled ? View.VISIBLE : View.GONE);
        EditText glitchFix = new EditText(this);
        glitchFix.setOnTouchListener(new SimpleTouchListener(2));

        // Views of the download bar, kept in fields for use outside onCreate.
        this.titleView = findViewById(R.id.download_title);
        this.bottomButtonLeft = findViewById(R.id.download_start);
        this.bottomButtonMiddle = findViewById(R.id.download_cancel);
        this.bottomButtonRight = findViewById(R.id.download_close);
        this.bottomBar = findViewById(R.id.download_bar);

        if (!Settings2.allowScreenshots) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Everything below sets up the splash and gate, so without a splash onCreate ends here and
        // no countdown starts.
        if (!Settings2.splashEnabled) {
            return;
        }

        RelativeLayout rootLayout = this.findViewById(R.id.root_layout);
        ImageView messageImage = this.findViewById(R.id.splash_image);
        this.fallbackWebView = this.findViewById(R.id.fallback_web_view);
        this.errorContainer = this.findViewById(R.id.gate_container);
        TextView firstLabel = this.findViewById(R.id.gate_share);
        TextView secondLabel = this.findViewById(R.id.gate_accept);
        this.fullscreenContainer = this.findViewById(R.id.fallback_container);
        TextView footer = this.findViewById(R.id.splash_footer);
        this.footerView = footer;

        // In the non-URL mode with the gate on, the gate container replaces the countdown footer.
        // Otherwise the gate is hidden, and a stored access key makes this instance restart itself
        // once.
        if (!urlMode && Settings2.gateEnabled) {
            if (footer != null) {
                footer.setVisibility(View.GONE);
            }
            View error = errorContainer;
            if (error != null) {
                error.setVisibility(View.VISIBLE);
            }
        } else {
            View error = errorContainer;
            if (error != null) {
                error.setVisibility(View.GONE);
            }
            if (Settings2.gateEnabled) {
                Hashtable gateValues = ConfigStore.values;
                String accessKey = StringDecoder.decode("");
                String accessKeyValue;
                if (gateValues.containsKey(accessKey)) {
                    accessKeyValue = (String) gateValues.get(accessKey);
                } else {
                    accessKeyValue = "";
                }
                if (!accessKeyValue.equals("")) {
                    // used once: the new instance finds it gone and stays
                    gateValues.remove(accessKey);
                    this.startActivity(new Intent(this, BrowserActivity.class));
                    this.finish();
                }
            }
        }

        // Gate, splash and fallback controls are told apart by action codes; both warning
        // listeners receive urlMode, with index 0 for the image and 1 for the footer.
        findViewById(R.id.gate_share).setOnClickListener(new ActionClickListener(this, 12));
        findViewById(R.id.gate_accept).setOnClickListener(new ActionClickListener(this, 13));
        findViewById(R.id.splash_image).setOnClickListener(new WarningClickListener(this, urlMode, 0));
        findViewById(R.id.splash_footer).setOnClickListener(new WarningClickListener(this, urlMode, 1));
        findViewById(R.id.gate_terms).setOnClickListener(new ActionClickListener(this, 14));
        findViewById(R.id.gate_policy).setOnClickListener(new ActionClickListener(this, 0));
        findViewById(R.id.fallback_close).setOnClickListener(new ActionClickListener(this, 1));

        // The footer starts hidden and is shown again only when the countdown actually runs and
        // the setting asks for it to be visible.
        footerView.setVisibility(View.GONE);

        if (!Settings2.gateEnabled || urlMode) {
            footerView.setVisibility(Settings2.showCountdown ? View.VISIBLE : View.GONE);
            // The countdown in mode 0 runs when the gate is off or the app is in URL mode, that
            // is, whenever the gate container is not the visible screen.
            new PageCountdownTimer(this, 0).start();
        }
    }

    /**
     * Three tiers by API level: from API 30 all-files access is checked; from 24 through 29 a
     * runtime permission is checked; at 23 and below it counts as granted. Returns false while a
     * dialog is shown, so callers must not treat false as a final denial.
     */
    public final boolean checkStoragePermission() {
        this.permissionGranted = false;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                AppAlertDialog dialog = this.permissionDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    this.permissionDialog = null;
                }
                // The API 30 dialog has cancel (DismissListener 6) and OK (DialogChoiceListener
                // 0); the runtime-permission dialog below offers only OK with code 1, so it can
                // only be left by accepting.
                DialogBuilder builder = new DialogBuilder(this);
                AlertParams params = (AlertParams) builder.params;
                params.title = params.context.getText(R.string.notice_title);
                params.message = params.context.getText(R.string.storage_permission_message);
                DismissListener negativeListener = new DismissListener(6);
                params.negativeButtonText = params.context.getText(R.string.cancel);
                params.negativeButtonListener = negativeListener;
                DialogChoiceListener positiveListener = new DialogChoiceListener(0, this);
                params.positiveButtonText = params.context.getText(R.string.ok);
                params.positiveButtonListener = positiveListener;
                (this.permissionDialog = builder.create()).show();
            } else {
                this.permissionGranted = true;
            }
        } else if (sdkInt > 23) {
            int permissionCheck = PermissionCheck.check(this, StringDecoder.decode(""));
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                AppAlertDialog dialog = this.permissionDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    this.permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(this);
                AlertParams params = (AlertParams) builder.params;
                params.title = params.context.getText(R.string.notice_title);
                params.message = params.context.getText(R.string.storage_permission_message);
                DialogChoiceListener positiveListener = new DialogChoiceListener(1, this);
                params.positiveButtonText = params.context.getText(R.string.ok);
                params.positiveButtonListener = positiveListener;
                (this.permissionDialog = builder.create()).show();
            } else {
                this.permissionGranted = true;
            }
        } else {
            this.permissionGranted = true;
        }
        return this.permissionGranted;
    }

    public final void initProgressBar() {
        // Progress runs from 0 to 100; if the custom drawable fails to load, the default look
        // stays and the bar still works.
        progressBar = findViewById(R.id.page_progress);
        progressBar.setMax(100);
        try {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar));
        } catch (Exception ignored) {
        }
    }

    /**
     * The service name is decoded at runtime and the result may be null. The current clip is
     * written back and then replaced by empty text; failures are ignored, so calling this never
     * throws.
     */
    public final void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(StringDecoder.decode(""));
        if (clipboard != null) {
            try {
                ClipData clip = clipboard.getPrimaryClip();
                clipboard.setPrimaryClip(clip);
                clipboard.setText("");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * True when the URL starts with any of the four decoded prefixes; the activity argument is not
     * read.
     */
    public static boolean isSchemeUrl(BrowserActivity activity, String url) {
        if (url.startsWith(StringDecoder.decode(""))
                || url.startsWith(StringDecoder.decode(""))
                || url.startsWith(StringDecoder.decode(""))
                || url.startsWith(StringDecoder.decode(""))) {
            return true;
        }
        return false;
    }

    public static void openExternalUrl(BrowserActivity activity, String url) {
        try {
            // The URL is parsed as an intent URI and made browsable. Clearing component and
            // selector and removing every URI-grant flag means the intent is resolved only by its
            // action, category and data, and it grants no access to content URIs.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // If no activity can handle the parsed intent, it is replaced by a plain intent with a
            // decoded action and the original URL as data, chosen by whether the URL contains a
            // decoded marker.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                if (url.contains(StringDecoder.decode(""))) {
                    intent = new Intent(StringDecoder.decode(""));
                    intent.setData(Uri.parse(url));
                } else {
                    String action = StringDecoder.decode("");
                    intent = new Intent(action, Uri.parse(url));
                }
            }
            activity.startActivity(intent);
        } catch (Exception ex) {
            // Any failure, including an activity that cannot be found, is only logged; nothing is
            // shown to the user.
            Log.e("", ex.getMessage());
        }
    }

    public static String guessFileName(String downloadUrl) {
        try {
            URL urlObj = new URL(downloadUrl);
            String path = urlObj.getPath();
            if (path.endsWith("")) {
                path = path.substring(0, path.length() - 1);
            }
            // A path with no slash, or one whose last slash is its final character, has no usable
            // name, so the hash-based name is returned.
            int lastSlash = path.lastIndexOf('/');
            if (lastSlash < 0 || lastSlash >= path.length() - 1) {
                // no usable name in the path: build one from the URL hash
                return StringDecoder.decode("") + Math.abs(downloadUrl.hashCode())
                        + StringDecoder.decode("");
            }
            String filename = path.substring(lastSlash + 1);
            // The name is percent-decoded as UTF-8 and then cut at the first occurrence of a
            // marker, if present, keeping only the text before it.
            filename = URLDecoder.decode(filename, StandardCharsets.UTF_8.name());
            if (filename.contains("")) {
                String cleaned = filename.substring(
                        0,
                        filename.indexOf("")
                );
                return cleaned;
            } else {
                return filename;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // The same hash-based name as above, so a URL that cannot be parsed still gets the
            // same stable name each time.
            return StringDecoder.decode("") + Math.abs(downloadUrl.hashCode()) +
                    StringDecoder.decode("");
        }
    }

    public static String parseContentDisposition(String disposition) {
        try {
            // The extended form carries its charset in group 1 and the encoded name in group 2,
            // and it takes priority over the plain filename parameter.
            if (disposition.contains(StringDecoder.decode(""))) {
                Matcher matcher = Pattern.compile(
                        StringDecoder.decode(""),
                        Pattern.CASE_INSENSITIVE
                ).matcher(disposition);

                if (matcher.find()) {
                    String encoding = matcher.group(1);
                    String encodedName = matcher.group(2);

                    try {
                        String decoded = URLDecoder.decode(encodedName, encoding);
                        return decoded;
                    } catch (UnsupportedEncodingException e) {
                        // URLDecoder.decode with a Charset argument exists only from API 33, so on
                        // older devices an unknown charset skips to the plain pattern below.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            String fallback = URLDecoder.decode(encodedName, StandardCharsets.UTF_8);
                            return fallback;
                        }
                    }
                }
            }

            Matcher filenameMatcher = filenamePattern.matcher(disposition);
            if (filenameMatcher.find()) {
                String raw = filenameMatcher.group(1);
                // strip surrounding quotes
                if (raw.startsWith("") && raw.endsWith("")
                        || raw.startsWith("") && raw.endsWith("")) {
                    raw = raw.substring(1, raw.length() - 1);
                }

                String decoded = URLDecoder.decode(raw, StandardCharsets.UTF_8.name());
                return decoded;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null means no name could be found, including after any exception; resolveFileName then
        // falls back to guessFileName.
        return null;
    }

    /**
     * Blocking network call with 5-second connect and read timeouts, so it must run off the main
     * thread, where Android throws NetworkOnMainThreadException. A 301, 302 or 303 response
     * recurses on the redirect header; otherwise the disposition header wins, then the URL-derived
     * name.
     */
    public static String resolveFileName(String downloadUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setRequestMethod(StringDecoder.decode(""));
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            String propertyKey = StringDecoder.decode("");
            connection.setRequestProperty(propertyKey,
                    StringDecoder.decode(""));

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                    responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                    responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                String redirectUrl = connection.getHeaderField(StringDecoder.decode(""));
                // Each level closes its own connection in finally, so the recursion holds no open
                // connections after it returns.
                return resolveFileName(redirectUrl);
            }

            String contentDisposition = connection.getHeaderField(
                    StringDecoder.decode(""));
            if (contentDisposition != null && !contentDisposition.isEmpty()) {
                String fileName = parseContentDisposition(contentDisposition);
                if (fileName != null && !fileName.isEmpty()) {
                    return fileName;
                }
            }

            return guessFileName(downloadUrl);

        } catch (Exception ex) {
            ex.printStackTrace();
            return guessFileName(downloadUrl);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Lists activities matching a decoded action and category, then launches the first one whose
     * lowercased app label contains any of three decoded substrings, explicitly by package and
     * class name.
     */
    public static void openInBrowserApp(Activity activity, String url) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(StringDecoder.decode(""), null);
        intent.addCategory(StringDecoder.decode(""));
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String action = StringDecoder.decode("");
        if (list != null && list.size() > 0) {
            for (ResolveInfo ri : list) {
                String label = pm.getApplicationLabel(ri.activityInfo.applicationInfo).toString().toLowerCase(Locale.ROOT);
                if (label.contains(StringDecoder.decode("")) ||
                        label.contains(StringDecoder.decode("")) ||
                        label.contains(StringDecoder.decode(""))) {
                    Intent urlIntent = new Intent();
                    urlIntent.setAction(action);
                    urlIntent.setData(Uri.parse(url));
                    urlIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
                    activity.startActivity(urlIntent);
                    return;
                }
            }
        }
        // When no label matches, a chooser is shown only if something can handle the URL;
        // otherwise nothing happens and no error is raised.
        Intent fallbackIntent = new Intent();
        fallbackIntent.setAction(action);
        fallbackIntent.setData(Uri.parse(url));
        if (fallbackIntent.resolveActivity(activity.getPackageManager()) != null) {
            fallbackIntent.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(fallbackIntent, activity.getString(R.string.open_with)));
        }
    }

    public static String emptyString() {
        return "";
    }

    public static void ignore(String first, String second) {
    }

    public final void confirmExit() {
        // Without the exit dialog, back must be pressed twice within 2000 ms: the first press
        // shows a toast and records the time, the second finishes and ends the process.
        if (!Settings2.showExitDialog) {
            // press back twice within two seconds to leave
            if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
                Toast.makeText(getApplicationContext(), getString(R.string.press_back_again), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return;
        }
        // The exit dialog confirms with DialogChoiceListener code 3 and stays with DismissListener
        // code 7.
        AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.title = activity.getString(R.string.notice_title);
        dialog.message = getString(R.string.exit_message);
        String confirmText = activity.getString(R.string.ok);
        DialogChoiceListener confirmListener = new DialogChoiceListener(3, this);
        dialog.positiveButton = confirmText;
        dialog.positiveListener = confirmListener;
        String cancelText = getString(R.string.stay);
        DismissListener cancelListener = new DismissListener(7);
        dialog.negativeButton = cancelText;
        dialog.negativeListener = cancelListener;
        dialog.show();
    }

    public final void requestStartupPermissions() {
        // The analytics SDK is initialised only when a key is configured; the permission prompt is
        // separate.
        String umengKey = Settings2.umengKey;
        if (!umengKey.equals("")) {
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        if (Settings2.requestStartupPermissions && Build.VERSION.SDK_INT > 21) {
            // four boolean flags, one per group of permissions
            String[] flags = Settings2.startupPermissions.split("");
            ArrayList<String> permissions = new ArrayList<>();
            boolean missing;
            // Any count other than four leaves missing false, so no permissions are requested. For
            // flags true, false, false, true, the first and fourth groups add two permissions
            // each.
            if (flags.length == 4) {
                boolean firstGroup = Boolean.parseBoolean(flags[0]);
                boolean secondGroup = Boolean.parseBoolean(flags[1]);
                boolean thirdGroup = Boolean.parseBoolean(flags[2]);
                boolean fourthGroup = Boolean.parseBoolean(flags[3]);
                if (firstGroup) {
                    String permissionA = StringDecoder.decode("");
                    int status = PermissionCheck.check(this, permissionA);
                    String permissionB = StringDecoder.decode("");
                    // missing becomes true if any requested permission is not granted, and the
                    // whole list is then requested at once, already granted entries included.
                    missing = status != PackageManager.PERMISSION_GRANTED || PermissionCheck.check(this, permissionB) != PackageManager.PERMISSION_GRANTED;
                    permissions.add(permissionA);
                    permissions.add(permissionB);
                } else {
                    missing = false;
                }
                if (secondGroup) {
                    String permission = StringDecoder.decode("");
                    missing = missing || PermissionCheck.check(this, permission) != PackageManager.PERMISSION_GRANTED;
                    permissions.add(permission);
                }
                if (thirdGroup) {
                    String permission = StringDecoder.decode("");
                    missing = missing || PermissionCheck.check(this, permission) != PackageManager.PERMISSION_GRANTED;
                    permissions.add(permission);
                }
                if (fourthGroup) {
                    String permissionA = StringDecoder.decode("");
                    String permissionB = StringDecoder.decode("");
                    missing = missing || PermissionCheck.check(this, permissionB) != PackageManager.PERMISSION_GRANTED
                            || PermissionCheck.check(this, permissionA) != PackageManager.PERMISSION_GRANTED;
                    permissions.add(permissionB);
                    permissions.add(permissionA);
                }
            } else {
                missing = false;
            }
            if (missing) {
                PermissionRequest.request(this, permissions.toArray(new String[0]));
            }
        }
    }

    public final boolean startDownload(Activity activity, String url) {
        // Returns false when downloads are disabled or when the probe below says the web view
        // should handle the URL itself; true means this method has taken over the URL.
        if (!Settings2.downloadsEnabled) {
            AppUtils.showMessageOnUiThread(activity, activity.getString(R.string.downloads_disabled));
            return false;
        }
        if (url.startsWith(StringDecoder.decode(""))) {
            AppUtils.showMessageOnUiThread(this, activity.getString(R.string.downloading));
            // Only URLs with the nested prefix build a payload that embeds the URL twice; it is
            // posted to currentView as FileOpenRequest code 9, so it runs on the view's thread.
            if (url.startsWith(StringDecoder.decode(""))) {
                String content = new StringBuilder(StringDecoder.decode("")).append(url)
                        .append(StringDecoder.decode("")).append(url)
                        .append(StringDecoder.decode("")).toString();
                String payload = StringDecoder.decode("") + content;
                currentView.post(new FileOpenRequest(this, 9, payload));
            }
            return true;
        }
        boolean isInlineImage = url.startsWith(StringDecoder.decode(""));
        String savedPath = null;
        Object savedTo = null;
        if (isInlineImage) {
            AppUtils.showMessageOnUiThread(this, activity.getString(R.string.downloading));
            Random random = new Random();
            StringBuffer sb = new StringBuffer();
            // nextInt(9) gives indexes 0 to 8, so only the first nine characters of the decoded
            // alphabet appear in the ten-character name.
            for (int i = 0; i < 10; i++) {
                int number = random.nextInt(9);
                sb.append(StringDecoder.decode("").charAt(number));
            }
            String randomFileName = sb.toString();

            // the image is carried base64-encoded in the URL itself
            Bitmap bitmap;
            if (url.isEmpty()) {
                bitmap = null;
            } else {
                // The text after the first marker is decoded as base64, or the whole URL when
                // there is no marker; a decode failure leaves bitmap null, and then a toast is
                // shown.
                byte[] bytes = Base64.decode(url.contains("") ? url.split("")[1] : url, 0);
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            if (bitmap == null) {
                AppUtils.showToast(this, StringDecoder.decode(""));
            } else {
                int androidOSVersion = Build.VERSION.SDK_INT;
                String savedMessage = StringDecoder.decode("");
                String mimeType = StringDecoder.decode("");
                String extension = StringDecoder.decode("");

                // From API 29 the image goes through MediaStore with a relative path under
                // Pictures, which needs no storage permission; older versions write the file
                // directly and then run a media scan so galleries see it.
                if (androidOSVersion >= 29) {
                    ContentValues values = new ContentValues();
                    String name = randomFileName + extension;
                    values.put(StringDecoder.decode(""), name);
                    values.put(StringDecoder.decode(""), mimeType);
                    String relativePath = Environment.DIRECTORY_PICTURES + StringDecoder.decode("");
                    values.put(StringDecoder.decode(""), relativePath);

                    ContentResolver contentResolver = getContentResolver();
                    Uri mediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (mediaUri != null) {
                        try (OutputStream stream = contentResolver.openOutputStream(mediaUri)) {
                            if (stream != null) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                stream.close();
                                savedTo = mediaUri;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The success toast appears only when a stream was opened and written; the
                    // method still returns true when saving failed.
                    if (savedTo != null) {
                        AppUtils.showToast(this, savedMessage);
                    }
                } else {
                    File imageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    String folderName = StringDecoder.decode("");
                    File folderLocation = new File(imageDirectory, folderName);
                    if (!folderLocation.exists()) {
                        folderLocation.mkdirs();
                    }

                    String imageName = randomFileName + extension;
                    File imageLocation = new File(folderLocation, imageName);
                    try (FileOutputStream fout = new FileOutputStream(imageLocation)) {
                        boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        fout.flush();
                        fout.close();
                        if (compressed) {
                            savedPath = imageLocation.getAbsolutePath();
                            savedTo = savedPath;
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (savedTo != null) {
                        MediaScannerConnection.scanFile(this,
                                new String[]{savedPath}, new String[]{mimeType},
                                new MediaScanListener());
                        AppUtils.showToast(this, savedMessage);
                    }
                }
            }
            return true;
        }
        try {
            URL urlObj = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
            HttpURLConnection request;
            if (url.startsWith(StringDecoder.decode(""))) {
                request = (HttpsURLConnection) urlObj.openConnection();
            } else {
                request = (HttpURLConnection) urlObj.openConnection();
            }
            // getHeaderFields sends the request and reads only the headers. A missing content
            // type, or one containing the decoded marker, returns false so the page stays in the
            // web view.
            request.setRequestMethod("GET");
            Map<String, List<String>> header = request.getHeaderFields();
            List<String> typeValues = header.get(StringDecoder.decode(""));
            if (typeValues == null) {
                request.disconnect();
                return false;
            }
            String contentType = typeValues.toString();
            if (contentType.contains(StringDecoder.decode(""))) {
                request.disconnect();
                return false;
            }
            // Response cookies are stored through WebHelper under this URL before the prompt
            // appears, so the following download can send them.
            List<String> cookieValues = header.get(StringDecoder.decode(""));
            if (cookieValues != null) {
                WebHelper.saveCookies(url, cookieValues.toString());
            }
            request.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        DownloadPrompt prompt = new DownloadPrompt(this, activity, url);
        // The prompt creates UI, so it runs directly only on the recorded main thread id; from any
        // other thread it is posted to the main handler.
        if (FullscreenState.mainThreadId == android.os.Process.myTid()) {
            prompt.run();
        } else {
            FullscreenState.mainHandler.post(prompt);
        }
        return true;
    }

    /**
     * Errors are swallowed, so a failed load leaves the current page unchanged; the view is
     * focused afterwards so key events reach it.
     */
    public final void loadUrl(String url) {
        try {
            ViewGroup view = this.currentView;
            if (view == null) {
                return;
            }
            if (view instanceof X5WebView) {
                tencentWebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            this.currentView.requestFocus();
        } catch (Exception ignored) {
        }
    }

    public final void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (currentView instanceof X5WebView) {
            // Only the file-chooser request 10000 is handled, and only while its callback is
            // pending.
            if (requestCode != 10000 || uploadCallbackX5 == null) {
                return;
            }
            Uri[] uris;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple picks arrive as ClipData items. When the intent also carries a data
                // string, the array is replaced by that single Uri.
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    uris = null;
                }
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                uris = null;
            }
            // A cancelled or empty result passes null; the callback is cleared either way, so each
            // chooser request gets exactly one answer.
            uploadCallbackX5.onReceiveValue(uris);
            uploadCallbackX5 = null;
        } else if (requestCode == 10000 && uploadCallbackWebView != null) {
            Uri[] uris;
            if (resultCode == RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    uris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        uris[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    uris = null;
                }
                if (dataString != null) {
                    uris = new Uri[]{Uri.parse(dataString)};
                }
            } else {
                uris = null;
            }
            uploadCallbackWebView.onReceiveValue(uris);
            uploadCallbackWebView = null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        String message = new StringBuilder(StringDecoder.decode("")).append(requestCode)
                .append(StringDecoder.decode("")).append(resultCode)
                .append(StringDecoder.decode("")).append(data).toString();
        Log.e("", message);
        // Request 11 delivers pendingImageUri to whichever callback is pending. Any cancel answers
        // every pending callback with null first, so the request 10000 branch below then finds
        // nothing pending and returns.
        if (resultCode == RESULT_OK) {
            if (currentView instanceof X5WebView) {
                if (requestCode != 0 && requestCode == 11) {
                    ValueCallback callback = this.uploadCallbackX5;
                    if (callback != null) {
                        callback.onReceiveValue(new Uri[]{pendingImageUri});
                        this.uploadCallbackX5 = null;
                    } else {
                        ValueCallback legacyCallback = this.uploadMessage;
                        if (legacyCallback != null) {
                            legacyCallback.onReceiveValue(pendingImageUri);
                            this.uploadMessage = null;
                        }
                    }
                }
            } else if (requestCode != 0 && requestCode == 11) {
                android.webkit.ValueCallback callback = this.uploadCallbackWebView;
                if (callback != null) {
                    callback.onReceiveValue(new Uri[]{pendingImageUri});
                    this.uploadCallbackWebView = null;
                }
            }
        } else if (resultCode == RESULT_CANCELED) {
            cancelFileUploads();
        }
        if (requestCode == 10000) {
            if (currentView instanceof X5WebView) {
                if (this.uploadMessage == null && this.uploadCallbackX5 == null) {
                    return;
                }
                // The legacy single-Uri callback is used only when no array callback is pending;
                // it gets the picked Uri, or null on failure.
                Uri uri = data != null && resultCode == RESULT_OK ? data.getData() : null;
                if (this.uploadCallbackX5 != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else {
                    ValueCallback legacyCallback = this.uploadMessage;
                    if (legacyCallback != null) {
                        legacyCallback.onReceiveValue(uri);
                        this.uploadMessage = null;
                    }
                }
            } else {
                if (this.uploadCallbackWebView == null) {
                    return;
                }
                // For the system web view, handleFileChooserResult reads the intent itself, so
                // getData() here has no effect on the result.
                if (data != null && resultCode == RESULT_OK) {
                    data.getData();
                }
                if (this.uploadCallbackWebView != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        ViewGroup view = this.currentView;
        // Back first moves through page history; only at the first page does confirmExit decide
        // whether to leave.
        if (view instanceof X5WebView) {
            if (view != null && tencentWebView.canGoBack()) {
                tencentWebView.goBack();
            } else {
                confirmExit();
            }
        } else if (view != null && systemWebView.canGoBack()) {
            systemWebView.goBack();
        } else {
            confirmExit();
        }
    }

    @Override
    public final void onDestroy() {
        // Unregister first so no event reaches a dying activity; clearing the handler stops
        // message 1 or posted tasks from running after destroy, and destroying the web view frees
        // its resources.
        EventBus.getDefault().unregister(this);
        Handler handler = delayHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ViewGroup view = this.currentView;
        if (view != null) {
            if (view instanceof X5WebView) {
                tencentWebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // back key while a video is shown full screen: restore the normal layout first
        if (keyCode == KeyEvent.KEYCODE_BACK && FullscreenState.customViewShown) {
            // Orientation and window mode are reset from settings, not from earlier saved values;
            // with backNavigates the same key press also steps back in history and updates the nav
            // buttons.
            FullscreenState.customViewShown = false;
            if (!"".equals(Settings2.orientation)) {
                setRequestedOrientation("".equals(Settings2.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setFullscreen(Settings2.fullscreen);
            if (Settings2.backNavigates) {
                ViewGroup view = this.currentView;
                if (view instanceof X5WebView) {
                    if (view != null && tencentWebView.canGoBack()) {
                        tencentWebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                            updateNavButtons();
                        }
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                }
                if (view != null && systemWebView.canGoBack()) {
                    systemWebView.goBack();
                    if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                        updateNavButtons();
                    }
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // Needs both a live web view and intent data. getIntent is not updated here, so it still
        // returns the launching intent.
        if (intent != null && currentView != null && intent.getData() != null) {
            loadUrl(intent.getData().toString());
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied every time focus returns, for example after a dialog
        // closes, so the bars hide again.
        if (Settings2.fullscreen && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    public final void navigateFromInput(String text) {
        urlInput.setText(text);
        // Checks run in order and the first matching marker wins; text that matches none is only
        // shown in the field and loads nothing.
        if (text.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (text.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (text.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        } else if (text.contains(StringDecoder.decode(""))) {
            loadUrl(StringDecoder.decode(""));
        }
    }

    public final void showFileChooserDialog() {
        AppUtils.hideKeyboard(this);
        // The item index goes to DialogChoiceListener code 2, and CancelListener receives a
        // dismissal by back or an outside tap.
        String[] items = {getString(R.string.take_photo), getString(R.string.choose_image), getString(R.string.choose_file)};
        DialogBuilder builder = new DialogBuilder(this);
        DialogChoiceListener choiceListener = new DialogChoiceListener(2, this);
        AlertParams params = (AlertParams) builder.params;
        params.items = items;
        params.itemClickListener = choiceListener;
        params.onCancelListener = new CancelListener(this);
        builder.create().show();
    }

    public final void cancelFileUploads() {
        // Pending callbacks are answered with null and then cleared, so the web view learns that
        // the pick ended and can open a chooser again.
        if (currentView instanceof X5WebView) {
            ValueCallback callback = this.uploadCallbackX5;
            if (callback != null) {
                callback.onReceiveValue(null);
                this.uploadCallbackX5 = null;
            }
            ValueCallback legacyCallback = this.uploadMessage;
            if (legacyCallback != null) {
                legacyCallback.onReceiveValue(null);
                this.uploadMessage = null;
            }
        } else {
            android.webkit.ValueCallback callback = this.uploadCallbackWebView;
            if (callback != null) {
                callback.onReceiveValue(null);
                this.uploadCallbackWebView = null;
            }
        }
    }

    public final void setFullscreen(boolean fullscreen) {
        // A bar hidden by configuration stays hidden; only enabled bars follow the fullscreen
        // flag, while the progress bar always does.
        if (Settings2.showTopBar) {
            findViewById(R.id.top_bar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        }
        if (Settings2.showBottomBar) {
            findViewById(R.id.bottom_toolbar).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        }
        findViewById(R.id.page_progress).setVisibility(!fullscreen ? View.VISIBLE : View.GONE);
        int flags = fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        // The mask is always FLAG_FULLSCREEN, so passing 0 clears that flag and passing the flag
        // sets it, leaving other window flags unchanged.
        activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
