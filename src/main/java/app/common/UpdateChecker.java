/*
 * Runs off the main thread. When not forced, a stored preference string is compared with today's
 * date before any network work. The XML body is read fully into memory and parsed with DOM, and
 * four elements supply the version, a force flag, a message and a download URL. A mismatched
 * version opens a non-cancelable dialog whose buttons go to DialogClickListener and
 * DialogClickHandler. The thread then blocks in its own Looper until that dialog is dismissed.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.dialog.DialogClickHandler;
import app.web.DialogClickListener;
import app.browser.BrowserActivity;
import app.browser.R;
import app.browser.StringDecoder;

/**
 * Background update check. Unless forced, it is skipped when the stored date is
 * today. Downloads the update XML and, when its version differs from the
 * installed version code, shows an update dialog on this thread's looper.
 */
public final class UpdateChecker implements Runnable {

	public final boolean forced;
	public final BrowserActivity context;
	public final String url;

	public UpdateChecker(boolean forced, BrowserActivity context, String url) {
		this.forced = forced;
		this.context = context;
		this.url = url;
		emptyString();
	}

	public static void consume(String s, String s1) {
	}

	public static String emptyString() {
		return "";
	}

	@Override
	public final void run() {
		Context context = this.context;
		boolean forced = this.forced;
		emptyString();
		// The date is formatted with DateFormat.getDateInstance() in the default locale, so only a
		// value stored in that same format can match and skip the check.
		if (!forced) {
			emptyString();
			consume("", "");
			SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decode(""), 0);
			emptyString();
			if (preferences.getString(StringDecoder.decode(""), "")
					.equals(DateFormat.getDateInstance().format(new Date()))) {
				emptyString();
				return;
			}
		}

		String url = this.url;
		// Any failure while opening or reading the connection breaks out of the labelled block.
		// The response then keeps its initial value and the prefix strip is skipped.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		String response = "";
		download: {
			try (InputStream inputStream = ((HttpURLConnection) (new URL(url)).openConnection()).getInputStream()) {
				// Reads in 1 KB chunks until read returns -1 at the end of the stream.
				byte[] buffer = new byte[1024];

				int read;
				while ((read = inputStream.read(buffer)) != -1) {
					stream.write(buffer, 0, read);
				}
			} catch (Exception e) {
				break download;
			}

			// ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
			response = stream.toString();
			emptyString();
			// When the body starts with the decoded prefix, exactly one character is removed,
			// whatever the prefix length.
			if (response.startsWith(StringDecoder.decode(""))) {
				response = response.substring(1);
			}
		}

		emptyString();
		String versionTag = StringDecoder.decode("");
		// Parsing is attempted only if the raw text contains the version tag name, which saves
		// building a DOM for unrelated responses.
		if (response.contains(versionTag)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Refuses documents that declare a DOCTYPE. Parsers that lack this feature throw
				// ParserConfigurationException, and parsing goes ahead without it.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// parser does not support this feature
			}

			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(new StringReader(response));
				Document document = builder.parse(inputSource);
				// Each lookup takes the first matching element. A missing tag makes item(0) null,
				// and the resulting NullPointerException is caught below, so no dialog appears.
				String latestVersion = document.getElementsByTagName(versionTag).item(0)
						.getTextContent().trim();
				emptyString();
				String forceFlag = document.getElementsByTagName(StringDecoder.decode("")).item(0)
						.getTextContent().toLowerCase().trim();
				emptyString();
				consume("", "");
				String message = document.getElementsByTagName(StringDecoder.decode("")).item(0)
						.getTextContent().trim();
				emptyString();
				String downloadUrl = document.getElementsByTagName(StringDecoder.decode("")).item(0)
						.getTextContent().trim();
				StringBuilder versionBuilder = new StringBuilder().append("");
				long versionCode = 0L;

				try {
					// If the package lookup throws, versionCode stays 0 and the string "0" is
					// compared.
					versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(
							context.getPackageName(), 0).versionCode;
				} catch (Exception e) {
					// version code stays 0
				}

				// The version code is compared as decimal text with the trimmed XML value. For
				// example, code 42 matches "42" but not "42.0" or "43", and any difference, older
				// or newer, shows the dialog.
				if (!versionBuilder.append(versionCode).toString().equals(latestVersion)) {
					// Gives this worker thread a message queue so the dialog can be created and
					// shown here. A second prepare on the same thread throws, and the outer catch
					// absorbs that.
					Looper.prepare();
					AlertDialog dialog = (new AlertDialog.Builder(context)).create();
					emptyString();
					consume("", "");
					dialog.setTitle(StringDecoder.decode(""));
					emptyString();
					consume("", "");
					dialog.setMessage(StringDecoder.decode("")
							+ message);
					// -1 is BUTTON_POSITIVE, carrying the download URL to DialogClickListener. -2
					// is BUTTON_NEGATIVE, handled by DialogClickHandler kind 1 with the force
					// flag.
					dialog.setButton(-1,
							context.getString(R.string.ok),
							new DialogClickListener(this, downloadUrl, 1));
					dialog.setButton(-2,
							context.getString(R.string.cancel),
							new DialogClickHandler(1, forceFlag));
					// Back presses and outside touches do not cancel the dialog, and key events
					// also go to KeyListener(0).
					dialog.setCancelable(false);
					dialog.setOnKeyListener(new KeyListener(0));
					// Quitting the looper on dismissal lets Looper.loop below return so run() can
					// finish.
					dialog.setOnDismissListener(d -> Looper.myLooper().quitSafely());
					dialog.show();
					// Blocks here, dispatching this thread's messages, until the dismiss listener
					// quits the looper.
					Looper.loop();
				}
			} catch (Exception e) {
				// Parse errors, missing elements and dialog failures are only printed.
				e.printStackTrace();
			}
		}

		emptyString();
	}
}
