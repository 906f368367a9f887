/*
 * Tests the browser's dialogs and permission paths: page alerts and confirms, the geolocation
 * prompt, page permission requests, file choosers and upload results, and the storage and startup
 * permission checks. Most scenarios are private methods run twice, once with the system web view
 * and once after setting BrowserUnit.useX5, which AppTestBase puts back after each test. Dialogs
 * are found as ShadowDialog's latest dialog and answered by clicking their buttons, and the looper
 * is then idled so any posted work runs.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.config.BrowserUnit;
import app.config.Settings2;

public class DialogsTest extends AppTestBase {
    private WebView webView() {
        // In X5 mode the X5 view's getView result is cast to a platform WebView, so the same
        // shadow calls work for both kinds.
        return BrowserUnit.useX5 ? (WebView) activity.tencentWebView.getView() : activity.systemWebView;
    }

    /** The chrome client that the app set (X5 hands it through its own adapter). */
    private WebChromeClient chrome() {
        return shadowOf(webView()).getWebChromeClient();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        // performClick runs the button's listener, and idle(0) then runs whatever that listener
        // posted to the main looper, without advancing time.
        latestDialog().getButton(button).performClick();
        idle(0);
    }

    /** A page's JsResult: confirmations reach the receiver; Robolectric records cancels. */
    private static JsResult result(List<Boolean> confirmed) {
        // The receiver adds one entry for each confirm, so the list's size counts confirmations
        // and cancels leave it unchanged.
        return new JsResult(result -> confirmed.add(true));
    }

    private void alertAndConfirmShowTheMessageAndAnswer() {
        start();
        List<Boolean> confirmed = new ArrayList<>();
        // A true return value means the app shows the dialog itself and will answer the result.
        assertTrue(chrome().onJsAlert(webView(), "http://localhost:8080/", "Hello from the page", result(confirmed)));
        assertEquals("Hello from the page", shadowOf(latestDialog()).getMessage().toString());
        assertEquals(activity.getString(R.string.javascript_alert), shadowOf(latestDialog()).getTitle().toString());
        // The positive button confirms the alert, so the count goes from 0 to 1.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, confirmed.size());

        JsResult confirm = result(confirmed);
        assertTrue(chrome().onJsConfirm(webView(), "http://localhost:8080/", "Sure?", confirm));
        assertEquals("Sure?", shadowOf(latestDialog()).getMessage().toString());
        // The negative button cancels: the dialog closes, the result records a cancel, and the
        // count stays at 1.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertTrue(shadowOf(confirm).wasCancelled());
        assertEquals(1, confirmed.size());

        // A new result on a new confirm: the positive button brings the count to 2.
        assertTrue(chrome().onJsConfirm(webView(), "http://localhost:8080/", "Again?", result(confirmed)));
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, confirmed.size());
    }

    @Test
    public void alertAndConfirmInTheSystemWebView() {
        alertAndConfirmShowTheMessageAndAnswer();
    }

    @Test
    public void alertAndConfirmInX5() {
        BrowserUnit.useX5 = true;
        alertAndConfirmShowTheMessageAndAnswer();
    }

    @Test
    public void geolocationPromptAllowsOrOnlyCloses() {
        // The geolocation prompt is exercised only through the X5 path.
        BrowserUnit.useX5 = true;
        start();
        activity.loadUrl("http://localhost:8080/map.html");
        List<String> calls = new ArrayList<>();
        // Each callback call is recorded as one string of origin, allow and retain, so a single
        // comparison checks all three arguments.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> calls.add(origin + " " + allow + " " + retain);
        chrome().onGeolocationPermissionsShowPrompt("http://localhost:8080", callback);
        assertTrue(latestDialog().isShowing());
        // The list is cleared after the prompt appears, so only what the buttons do is counted.
        calls.clear();
        // The negative button only closes the dialog and never calls the callback, not even with
        // allow set to false.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertTrue(calls.isEmpty());

        chrome().onGeolocationPermissionsShowPrompt("http://localhost:8080", callback);
        calls.clear();
        // The positive button calls the callback once, allowing the origin and retaining the
        // choice.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("http://localhost:8080 true true"), calls);
    }

    private void pagePermissionRequestIsGranted() {
        start();
        List<String[]> granted = new ArrayList<>();
        String[] camera = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        // This request records whatever grant receives; deny does nothing, so a denial would leave
        // the list empty.
        chrome().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("http://localhost:8080");
            }

            public String[] getResources() {
                return camera;
            }

            public void grant(String[] resources) {
                granted.add(resources);
            }

            public void deny() {
            }
        });
        // idle(0) lets a grant that was posted to the main looper run before the count is checked.
        idle(0);
        assertEquals(1, granted.size());
        // The resources are granted exactly as asked: both capture resources, in their order.
        assertArrayEquals(camera, granted.get(0));
    }

    @Test
    public void pagePermissionRequestIsGrantedInTheSystemWebView() {
        pagePermissionRequestIsGranted();
    }

    @Test
    public void pagePermissionRequestIsGrantedInX5() {
        BrowserUnit.useX5 = true;
        pagePermissionRequestIsGranted();
    }

    /** The chooser dialog's items need an inflater, which AlertParams asks for under the hidden "" service name. */
    private static void assertNoInflater(Runnable showChooser) {
        try {
            showChooser.run();
            // Reaching this line means the chooser built its item list, which makes the test fail.
            throw new AssertionError("the item list found an inflater");
        } catch (NullPointerException hiddenInflaterName) {
            // getSystemService("") gives none
        }
    }

    @Test
    public void fileChoosersKeepTheCallbackButTheirDialogNeedsTheHiddenInflaterName() {
        start();
        ValueCallback<Uri[]> callback = value -> { };
        assertNoInflater(() -> chrome().onShowFileChooser(webView(), callback, null));
        // The callback is stored before building the dialog throws, so it is kept even though the
        // chooser never appears.
        assertEquals(callback, activity.uploadCallbackWebView);

        // Setting useX5 and calling start again rebuilds the activity with the X5 view; start
        // unregisters the first activity.
        BrowserUnit.useX5 = true;
        start();
        com.tencent.smtt.sdk.WebChromeClient x5 = activity.tencentWebView.getWebChromeClient();
        com.tencent.smtt.sdk.ValueCallback<Uri[]> x5Callback = value -> { };
        assertNoInflater(() -> x5.onShowFileChooser(activity.tencentWebView, x5Callback, null));
        assertEquals(x5Callback, activity.uploadCallbackX5);
        // The single-Uri chooser keeps its callback in its own field, uploadMessage.
        com.tencent.smtt.sdk.ValueCallback<Uri> legacy = value -> { };
        assertNoInflater(() -> x5.openFileChooser(legacy, "image/*", ""));
        assertEquals(legacy, activity.uploadMessage);
    }

    /**
     * Installs a recording callback for the current view kind and clicks an upload item through
     * DialogChoiceListener kind 2. It then checks the request code of the started activity, passes
     * the given result straight to onActivityResult, and returns what the callback received.
     */
    private List<Object> chooseThenAnswer(int item, int requestCode, int resultCode, Intent data) {
        List<Object> received = new ArrayList<>();
        if (BrowserUnit.useX5) {
            activity.uploadCallbackX5 = value -> received.add(value);
        } else {
            activity.uploadCallbackWebView = value -> received.add(value);
        }
        // This dialog is never shown; it only fills the dialog argument of the click.
        DialogInterface dialog = new AlertDialog.Builder(activity).create();
        new DialogChoiceListener(2, activity).onClick(dialog, item);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        activity.onActivityResult(requestCode, resultCode, data);
        return received;
    }

    private void uploadItemsHandBackWhatWasPicked() {
        start();
        Uri picked = Uri.parse("content://media/picked/1");
        // Item 1 answered with a single data Uri, using request code 10000: the callback gets an
        // array that holds just that Uri.
        List<Object> received = chooseThenAnswer(1, 10000, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, (Uri[]) received.get(0));

        // Item 2 answered with clip data: each clip item becomes one array entry, in order, here a
        // and then b.
        Intent clips = new Intent();
        ClipData clipData = ClipData.newRawUri("", Uri.parse("content://media/a"));
        clipData.addItem(new ClipData.Item(Uri.parse("content://media/b")));
        clips.setClipData(clipData);
        received = chooseThenAnswer(2, 10000, Activity.RESULT_OK, clips);
        assertArrayEquals(new Uri[]{Uri.parse("content://media/a"), Uri.parse("content://media/b")}, (Uri[]) received.get(0));

        // Item 0 uses request code 11 and returns no data; the answer is the pendingImageUri that
        // the app made beforehand, a content Uri whose authority is the package name.
        received = chooseThenAnswer(0, 11, Activity.RESULT_OK, null);
        assertEquals("content", activity.pendingImageUri.getScheme());
        assertEquals(activity.getPackageName(), activity.pendingImageUri.getAuthority());
        assertArrayEquals(new Uri[]{activity.pendingImageUri}, (Uri[]) received.get(0));

        // A cancelled result hands back exactly one null.
        received = chooseThenAnswer(2, 10000, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        assertNull(received.get(0));
    }

    @Test
    public void uploadItemsHandBackWhatWasPickedInTheSystemWebView() {
        uploadItemsHandBackWhatWasPicked();
    }

    @Test
    public void uploadItemsHandBackWhatWasPickedInX5() {
        BrowserUnit.useX5 = true;
        uploadItemsHandBackWhatWasPicked();
    }

    @Test
    public void cancellingTheUploadDialogHandsBackNull() {
        start();
        List<Object> received = new ArrayList<>();
        activity.uploadCallbackWebView = value -> received.add(value);
        // Cancelling the dialog answers the waiting callback with null and then clears the field,
        // so the callback is answered only once.
        new CancelListener(activity).onCancel(new AlertDialog.Builder(activity).create());
        assertEquals(1, received.size());
        assertNull(received.get(0));
        assertNull(activity.uploadCallbackWebView);
    }

    @Test
    public void storageCheckShowsTheSettingsDialogUntilTheAppManagesStorage() {
        start();
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Setting MODE_ERRORED for the manage-storage operation makes the app appear to lack
        // all-files access.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(activity.checkStoragePermission());
        assertEquals(activity.getString(R.string.storage_permission_message), shadowOf(latestDialog()).getMessage().toString());
        // The positive button starts a settings activity rather than requesting a runtime
        // permission.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", shadowOf(activity).getNextStartedActivity().getAction());

        // Once the operation is allowed, the check passes and also sets permissionGranted.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(activity.checkStoragePermission());
        assertTrue(activity.permissionGranted);
    }

    @Test
    public void belowAndroid11TheStorageDialogRequestsThePermission() {
        start();
        // Item 0 of DialogChoiceListener kind 1 requests BrowserActivity.schemes with request code
        // 1, the same code PermissionRequest uses.
        new DialogChoiceListener(1, activity).onClick(new AlertDialog.Builder(activity).create(), 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(BrowserActivity.schemes, request.requestedPermissions);
    }

    @Test
    public void startupPermissionsFollowTheSwitchesAndTheAnswerIsKept() {
        start();
        // the switches' separator is hidden, so the four switches are never found and no group is on
        activity.requestStartupPermissions();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // With request code 1, a grant sets permissionGranted and a denial clears it again, so
        // only the latest answer counts.
        activity.onRequestPermissionsResult(1, new String[]{"a"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.permissionGranted);
        activity.onRequestPermissionsResult(1, new String[]{"a"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.permissionGranted);
    }
}
