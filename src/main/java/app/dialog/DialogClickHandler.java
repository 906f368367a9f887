/*
 * Each branch casts the untyped payload to the type it needs, so whoever creates the handler must
 * pair kind and payload correctly, or a ClassCastException follows on click. UpdateChecker pairs
 * kind 1 with a String flag. Kind 0 needs a FileOpenRequest whose context is an Activity. Other
 * kinds need a BrowserActivity, which owns a new notice dialog.
 */
package app.dialog;

import app.web.DismissListener;
import app.events.FileOpenRequest;
import app.browser.BrowserActivity;
import app.browser.StringDecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Dialog click listener whose action depends on {@code kind}: 0 opens a
 * downloaded file, 1 exits the app when the payload is empty, any other kind
 * shows a notice dialog.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {

	public final int kind;
	public final Object payload;

	public DialogClickHandler(int kind, Object payload) {
		this.kind = kind;
		this.payload = payload;
		emptyString();
	}

	public static void consume(String s, String s1) {
	}

	public static String emptyString() {
		return "";
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Object payload = this.payload;
		switch (kind) {
		case 0:
			FileOpenRequest open = (FileOpenRequest) payload;
			dialog.dismiss();
			try {
				emptyString();
				consume("", "");
				String action = StringDecoder.decode("");
				Intent intent = new Intent(action);
				if (Build.VERSION.SDK_INT >= 24) {
					Context context = (Context) open.context;
					String packageName = ((Context) open.context).getPackageName();
					emptyString();
					Uri uri = FileProvider.getUriForFile(context,
							packageName + StringDecoder.decode(""),
							(File) open.file);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(uri, MimeTypes.getMimeType((File) open.file));
				} else {
					// Older releases accept a plain file URI.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile((File) open.file),
							MimeTypes.getMimeType((File) open.file));
				}

				((Context) open.context).startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app handles this type, so the exception text is shown as a toast.
				// runOnUiThread needs the request's context to really be an Activity.
				Activity activity = (Activity) (Context) open.context;
				String message = e.toString();
				activity.runOnUiThread(new ShowToastRunnable(activity, message, 0));
			}

			emptyString();
			return;
		case 1:
			String force = (String) payload;
			emptyString();
			// System.exit ends the whole process, not just this activity. Any other flag value
			// returns and lets the dialog close normally.
			if (force.equals("")) {
				System.exit(0);
			}

			emptyString();
			return;
		default:
			// The payload is the activity used to build the notice dialog.
			BrowserActivity browserActivity = (BrowserActivity) payload;
			AlertDialog alertDialog = (new AlertDialog.Builder(browserActivity)).create();
			emptyString();
			consume("", "");
			alertDialog.setMessage(StringDecoder.decode(""));
			emptyString();
			alertDialog.setTitle(StringDecoder.decode(""));
			// With cancel disabled, back presses and outside touches leave the dialog open. The
			// negative button, wired to DismissListener(5), is the way to close it.
			alertDialog.setCancelable(false);
			DismissListener buttonListener = new DismissListener(5);
			emptyString();
			alertDialog.setButton(-2, StringDecoder.decode(""), buttonListener);
			alertDialog.show();
			emptyString();
			return;
		}
	}
}
