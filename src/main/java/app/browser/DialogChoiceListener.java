/*
 * Handles a choice made in a dialog shown by BrowserActivity; the branch is picked by kind and,
 * for kind 2, by the index of the tapped item. Kind 0 dismisses and starts an activity by intent
 * action, and kind 1 dismisses and requests the permissions in BrowserActivity.schemes. Kind 2
 * offers sources for a file upload, and kind 3 finishes the activity. Any other kind starts a
 * download through the bottom bar. The upload branches start activities for a result, which comes
 * back to BrowserActivity under request code 10000 for the choosers and 11 for the photo capture.
 */
package app.browser;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.common.AppUtils;
import app.request.PermissionRequest;

import java.io.File;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    /**
     * owner must be a DownloadPrompt for the download kind and a BrowserActivity for every other
     * kind, because onClick casts it accordingly.
     */
    public final int kind;
    public final Object owner;

    public DialogChoiceListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void sink(String taint, String value) {
        return;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind == 2) {
                    Object owner2 = this.owner;
                    // For kind 2, item 0 captures a photo to a file, item 1 opens a categorised
                    // chooser and item 2 a plain chooser, with both choosers sharing one decoded
                    // title; any other index does nothing.
                    if (i != 0) {
                        emptyString();
                        sink("", "");
                        String title = StringDecoder.decode("");
                        if (i != 1) {
                            if (i == 2) {
                                selectFile(owner2, title);
                            }
                        } else {
                            chooseCategorized(owner2, title);
                        }
                    } else {
                        captureToFile(owner2);
                    }
                } else if (kind != 3) {
                    // The dialog is dismissed only after the download has been started from the
                    // bottom bar.
                    downloadFile((DownloadPrompt) this.owner);
                    dialogInterface.dismiss();
                } else {
                    ((BrowserActivity) this.owner).finish();
                }
            } else {
                dialogInterface.dismiss();
                String[] permissions = BrowserActivity.schemes;
                PermissionRequest.request((BrowserActivity) this.owner, permissions);
            }
        } else {
            dialogInterface.dismiss();
            emptyString();
            sink("", "");
            Intent intent = new Intent(StringDecoder.decode(""));
            ((BrowserActivity) this.owner).startActivity(intent);
        }
        emptyString();
    }

    /**
     * Shows the bottom bar, binds the left button to a download of prompt.url and clicks it
     * straight away, so the download starts with no second tap. The right and middle buttons are
     * then bound to ActionClickListener codes 2 (cancel and hide) and 3 (cancel only).
     */
    private void downloadFile(DownloadPrompt prompt) {
        String url = prompt.url;
        BrowserActivity owner = (BrowserActivity) prompt.activity;
        owner.bottomBar.setVisibility(View.VISIBLE);
        owner.bottomButtonLeft.setOnClickListener(new DownloadClickListener(owner, url));
        owner.bottomButtonLeft.performClick();
        owner.bottomButtonRight.setOnClickListener(new ActionClickListener(owner, 2));
        owner.bottomButtonMiddle.setOnClickListener(new ActionClickListener(owner, 3));
    }

    private void chooseCategorized(Object target, String title) {
        BrowserActivity owner = (BrowserActivity) target;
        emptyString();
        sink("", "");
        String action = StringDecoder.decode("");
        Intent intent = new Intent(action);
        emptyString();
        intent.addCategory(StringDecoder.decode(""));
        emptyString();
        intent.setType(StringDecoder.decode(""));
        Intent chooser = Intent.createChooser(
                intent,
                title
        );
        owner.startActivityForResult(chooser, 10000);
    }

    private void selectFile(Object target, String title) {
        BrowserActivity context2 = (BrowserActivity) target;
        emptyString();
        sink("", "");
        String action = StringDecoder.decode("");
        Intent intent = new Intent(action);
        emptyString();
        intent.setType("");
        Intent chooser = Intent.createChooser(intent, title);
        int requestCode = 10000;
        context2.startActivityForResult(chooser, requestCode);
    }

    /**
     * Names the output file after the current time in milliseconds plus a suffix, inside the app's
     * private files directory, so each capture normally gets a fresh name.
     */
    private void captureToFile(Object target) {
        BrowserActivity activity = (BrowserActivity) target;
        emptyString();
        sink("", "");
        String action = StringDecoder.decode("");
        Intent tempIntent = new Intent(action);
        File filesDir = activity.getFilesDir();

        long timestamp = System.currentTimeMillis();
        emptyString();
        String suffix = StringDecoder.decode("");
        String fileName = timestamp + suffix;
        File outputFile = new File(filesDir, fileName);
        // A new name gets its parent directories created; a name that already exists is deleted,
        // so the capture app writes to an empty path.
        if (!outputFile.exists()) {
            outputFile.getParentFile().mkdirs();
        } else if (outputFile.exists()) {
            outputFile.delete();
        }

        try {
            Intent intent = new Intent(action);
            String packageName = activity.getPackageName();
            emptyString();
            sink("", "");
            String authority = packageName + StringDecoder.decode("");
            // The content URI is stored on activity.pendingImageUri before the capture starts, so
            // it is still available when the result for request code 11 arrives.
            Uri pendingUri = activity.pendingImageUri = FileProvider.getUriForFile(activity, authority, outputFile);
            emptyString();
            sink("", "");
            intent.putExtra(StringDecoder.decode(""), pendingUri);
            activity.startActivityForResult(intent, 11);
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            AppUtils.showToast(activity, errorMessage);
            activity.cancelFileUploads();
        }
    }
}
