/*
 * Saves the content behind a URL to a file in a download directory and then opens it, with run()
 * doing all the work as a Runnable that is meant to be posted to the UI thread. run() first
 * decodes its paths and messages. It then requests storage permissions and continues only if
 * BrowserActivity reports them granted. When no file name is given, it takes a MIME type out of
 * the URL, maps it to an extension and builds a name from a prefix and four random characters. It
 * trims the URL, creates the target directory, refuses names that resolve outside the download
 * directory, saves through DataSaver, may rename the file by detected type, then shows a toast and
 * opens the file.
 */
package app.web;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringDecoder;
import app.common.AppUtils;
import app.dialog.MimeTypes;
import app.files.FileTypeDetector;
import app.permission.PermissionCheck;
import app.request.PermissionRequest;
import app.storage.DataSaver;

public final class DownloadTask2 implements Runnable {
    /**
     * Only selects a branch of the switch in run(); case 0 and the default branch perform the same
     * steps and differ only in a noop call inside the catch.
     */
    public final int mode;
    public final String fileName;
    public final String url;
    /**
     * Must be a BrowserActivity because run() casts it to call checkStoragePermission; any other
     * Activity raises ClassCastException, which the catch in run() turns into the generic failure
     * toast.
     */
    public final Activity activity;

    public DownloadTask2(Activity activity, String fileName, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noop(String a, String b) {
    }

    /**
     * Resolves both sides with getCanonicalPath, which collapses dot segments and symlinks, and
     * tests whether path lies under the directory named by base. An empty base means the current
     * directory. A base without a trailing separator is treated as a file, so its parent is used:
     * base /sdcard/dl yields root /sdcard/. Throws IOException if canonicalization fails.
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        File baseFile = new File(base.isEmpty() ? "." : base);
        if (!base.isEmpty() && !base.endsWith(File.separator)) {
            baseFile = baseFile.getAbsoluteFile().getParentFile();
        }
        String basePath = baseFile.getCanonicalPath();
        // The trailing separator stops sibling prefixes from matching: with root /sdcard/dl/, the
        // path /sdcard/dlx/a is rejected, which a bare startsWith("/sdcard/dl") would accept.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return new File(path).getCanonicalPath().startsWith(basePath);
    }

    @Override
    public final void run() {
        String fname;
        String extension;
        String webRoot;

        emptyString();
        noop("", "");
        // All paths and messages are decoded before the switch. downloadDir is later joined
        // directly with the file name, and dirPath is the directory created before saving.
        String downloadDir = StringDecoder.decode("");

        emptyString();
        noop("", "");
        String dirPath = StringDecoder.decode("");

        emptyString();
        String outOfMemoryMessage = StringDecoder.decode("");

        emptyString();
        noop("", "");
        String namePrefix = StringDecoder.decode("");

        emptyString();
        noop("", "");
        // Must hold at least 36 characters, because each random index below is in 0..35; a shorter
        // string throws StringIndexOutOfBoundsException and ends in the generic failure toast.
        String nameChars = StringDecoder.decode("");

        emptyString();
        noop("", "");
        emptyString();


        String url = this.url;

        emptyString();
        noop("", "");
        emptyString();
        String invalidNameMessage = StringDecoder.decode("");


        emptyString();
        noop("", "");
        String fileName = this.fileName;

        emptyString();
        noop("", "");
        String requestedPermission = StringDecoder.decode("");

        Activity activity = this.activity;

        emptyString();
        noop("", "");
        String checkedPermission = StringDecoder.decode("");

        emptyString();
        emptyString();
        String suffix = StringDecoder.decode("");

        // The labelled try blocks let "break download" leave the download steps early, after a
        // toast, without reaching the catch.
        switch (mode) {
            case 0:
                download:
                try {
                    // Permissions are requested only above Lollipop and only when
                    // checkedPermission is not granted. The outcome of the request is not read
                    // here; whether to continue is decided solely by checkStoragePermission.
                    boolean mustRequest = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && PermissionCheck.check(activity, checkedPermission)
                            != PackageManager.PERMISSION_GRANTED;
                    if (mustRequest) {
                        PermissionRequest.request(activity, new String[]{requestedPermission, checkedPermission});
                    }
                    // When storage permission is reported missing, nothing further happens and no
                    // toast is shown.
                    if (((BrowserActivity) activity).checkStoragePermission()) {
                        if (fileName
                                .equals("")) {
                            // Slices the URL between two marker positions and treats the slice as
                            // a MIME type. If a marker is absent, indexOf returns -1 and substring
                            // throws, which lands in the generic catch.
                            fname =
                                    url.substring(0,
                                            url.indexOf(""))
                                            .substring(url.indexOf(
                                                    "") + 1);
                            // MimeTypeMap returns null for MIME types Android does not know, and
                            // that stops the download with the invalid-name toast.
                            extension =
                                    MimeTypeMap.getSingleton()
                                            .getExtensionFromMimeType(
                                                    fname);
                            if (extension == null) {
                                AppUtils.showToast(activity,
                                        invalidNameMessage);
                                break download;
                            }

                            // Name the file from the prefix and four random characters
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // Each of the four characters is drawn uniformly from the first 36
                                // characters of nameChars using a new unseeded Random.
                                randomPart.append(nameChars.charAt(random.nextInt(36)));
                            }
                            // The generated name is namePrefix, then the four random characters,
                            // then the extension from MimeTypeMap.
                            fileName =
                                    builder.append(
                                            new StringBuilder(
                                                    namePrefix).append(
                                                    (Object) randomPart).toString())
                                            .append("")
                                            .append(extension)
                                            .toString();
                        }

                        // Both given and generated names must pass this contains check, or the
                        // save is skipped after the invalid-name toast.
                        if (!fileName
                                .contains("")) {
                            AppUtils.showToast(activity,
                                    invalidNameMessage);
                        } else {
                            if (url.contains("")) {
                                try {
                                    // Keeps only the text after the first marker. OutOfMemoryError
                                    // is an Error and not an Exception, so it needs its own catch;
                                    // the outer catch would not receive it.
                                    url = url.substring(url.indexOf("")
                                            + 1);
                                } catch (OutOfMemoryError oom) {
                                    AppUtils.showToast(activity, outOfMemoryMessage);
                                    break download;
                                }
                            }

                            // mkdirs also creates any missing parent directories; its boolean
                            // result is not checked.
                            File dir = new File(dirPath);
                            if (!dir.exists())
                                dir.mkdirs();

                            webRoot = downloadDir + fileName;
                            // If downloadDir ends in a separator, a name such as ../x
                            // canonicalizes to its parent directory and is refused here before
                            // anything is written.
                            if (!isInsideFolder(downloadDir, webRoot)) {
                                AppUtils.showToast(activity,
                                        invalidNameMessage);
                                break download;
                            }
                            DataSaver.save(url, webRoot);
                            // String.replace substitutes every occurrence of suffix in the path
                            // with the type text returned by FileTypeDetector.detect for the saved
                            // file.
                            if (webRoot.endsWith(suffix)) {
                                new FileTypeDetector(activity);
                                String renamed = webRoot.replace(suffix,
                                        new StringBuilder().append(FileTypeDetector.detect(new File(webRoot))).toString());
                                new File(webRoot).renameTo(new File(renamed));
                                // webRoot takes the new name without checking the result of
                                // renameTo, so the toast and openFile both use it.
                                webRoot = renamed;
                            }

                            // The saved_to resource is used as a format string with the final path
                            // as its argument, and the same path is then handed to
                            // MimeTypes.openFile.
                            AppUtils.showToast(activity,
                                    String.format(activity.getString(R.string.saved_to), webRoot));
                            MimeTypes.openFile(activity, new File(webRoot));
                        }
                    }
                } catch (Exception ex) {
                    emptyString();
                    noop("", "");
                    // Any Exception thrown in the labelled block ends here and shows one decoded
                    // message; OutOfMemoryError is caught only around the URL trim.
                    AppUtils.showToast(activity, StringDecoder.decode(""));
                }
                emptyString();
                break;
            // Repeats the case 0 steps exactly, so any change to one branch has to be made in
            // both.
            default:
                download:
                try {
                    boolean mustRequest = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                            && PermissionCheck.check(activity, checkedPermission)
                            != PackageManager.PERMISSION_GRANTED;
                    if (mustRequest) {
                        PermissionRequest.request(activity, new String[]{requestedPermission, checkedPermission});
                    }
                    if (((BrowserActivity) activity).checkStoragePermission()) {
                        // Same MIME-derived naming as case 0: an unknown type stops with the
                        // invalid-name toast.
                        if (fileName
                                .equals("")) {
                            fname =
                                    url.substring(0,
                                            url.indexOf(""))
                                            .substring(url.indexOf(
                                                    "") + 1);
                            extension =
                                    MimeTypeMap.getSingleton()
                                            .getExtensionFromMimeType(
                                                    fname);
                            if (extension == null) {
                                AppUtils.showToast(activity,
                                        invalidNameMessage);
                                break download;
                            }

                            // Name the file from the prefix and four random characters
                            StringBuilder builder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                randomPart.append(nameChars.charAt(random.nextInt(36)));
                            }
                            fileName =
                                    builder.append(
                                            new StringBuilder(
                                                    namePrefix).append(
                                                    (Object) randomPart).toString())
                                            .append("")
                                            .append(extension)
                                            .toString();
                        }

                        if (!fileName
                                .contains("")) {
                            AppUtils.showToast(activity,
                                    invalidNameMessage);
                        } else {
                            if (url.contains("")) {
                                try {
                                    url = url.substring(url.indexOf("")
                                            + 1);
                                } catch (OutOfMemoryError oom) {
                                    AppUtils.showToast(activity, outOfMemoryMessage);
                                    break download;
                                }
                            }

                            File dir = new File(dirPath);
                            if (!dir.exists())
                                dir.mkdirs();

                            webRoot = downloadDir + fileName;
                            // Same containment check as case 0; a name resolving outside
                            // downloadDir is refused before DataSaver.save.
                            if (!isInsideFolder(downloadDir, webRoot)) {
                                AppUtils.showToast(activity,
                                        invalidNameMessage);
                                break download;
                            }
                            DataSaver.save(url, webRoot);
                            if (webRoot.endsWith(suffix)) {
                                new FileTypeDetector(activity);
                                String renamed = webRoot.replace(suffix,
                                        new StringBuilder().append(FileTypeDetector.detect(new File(webRoot))).toString());
                                new File(webRoot).renameTo(new File(renamed));
                                webRoot = renamed;
                            }

                            AppUtils.showToast(activity,
                                    String.format(activity.getString(R.string.saved_to), webRoot));
                            MimeTypes.openFile(activity, new File(webRoot));
                        }
                    }
                } catch (Exception ex) {
                    emptyString();
                    // Unlike case 0, no noop call precedes the toast; otherwise the failure
                    // handling is identical.
                    AppUtils.showToast(activity, StringDecoder.decode(""));
                }
                emptyString();
                break;
        }
    }
}
