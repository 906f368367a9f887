/*
 * Holds a browser activity, package name and download URL, and on any click of the dialog it
 * listens to passes all three to AppUtils.showInputDialog, ignoring which button was pressed.
 */
package app.common;

import android.content.DialogInterface;

import app.browser.BrowserActivity;

/**
 * Dialog listener that forwards the click to {@link AppUtils#showInputDialog}.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

	/**
	 * All three fields are set once and handed over unchanged on each click.
	 */
	public final BrowserActivity host;
	public final String packageName;
	public final String downloadUrl;

	public ConfirmClickListener(BrowserActivity host, String packageName, String downloadUrl) {
		this.host = host;
		this.packageName = packageName;
		this.downloadUrl = downloadUrl;
		emptyString();
	}

	public static String emptyString() {
		return "";
	}

	public static void consume(String s, String s1) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppUtils.showInputDialog(this.host, this.packageName, this.downloadUrl);
		emptyString();
	}
}
