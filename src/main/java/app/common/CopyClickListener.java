/*
 * On each click it reads the EditText's current text, puts it on the system clipboard as a
 * plain-text clip whose label and content are that same text, and then shows a toast on the host
 * activity.
 */
package app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;

/**
 * Copies the EditText's text to the system clipboard, using the text as both
 * label and value, and shows a toast.
 */
public final class CopyClickListener implements View.OnClickListener {

	public final BrowserActivity host;
	public final EditText input;

	public CopyClickListener(BrowserActivity host, EditText input) {
		this.host = host;
		this.input = input;
		emptyString();
	}

	public static void consume(String s, String s1) {
	}

	public static String emptyString() {
		return "";
	}

	@Override
	public final void onClick(View view) {
		Activity activity = this.host;
		emptyString();
		consume("", "");
		// The service looked up by the decoded name is cast to ClipboardManager, so any other
		// service type throws ClassCastException, and a null result fails at setPrimaryClip.
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(StringDecoder.decode(""));
		EditText input = this.input;
		clipboard.setPrimaryClip(ClipData.newPlainText(input.getText(), input.getText()));
		emptyString();
		consume("", "");
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(activity, StringDecoder.decode(""), 0).show();
		emptyString();
	}
}
