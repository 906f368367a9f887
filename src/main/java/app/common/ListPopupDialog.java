/*
 * Plays one of two roles, chosen by the constructor through the final mode field. Built from a
 * PopupSpinner (mode 1), it is the spinner's popup: it lists the adapter's entries as a checkable
 * list in an AppAlertDialog and turns a tap into a selection plus an item click. Built from two
 * text fields, an activity and a salt (mode 0), it handles an activation dialog's button. It
 * checks an optional validity suffix, compares a six-character code with a digest of input and
 * salt, stores results in preferences and reports in an alert. The Object-typed fields change
 * meaning with the mode.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;

import app.alert.AlertController;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import widget.DropDownListAdapter;
import widget.ListViewSupport;
import widget.PopupControl;
import widget.PopupSpinner;

import app.alert.AlertParams;
import app.alert.AppAlertDialog;
import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.dialog2.DialogBuilder;
import app.web.DismissListener;

public final class ListPopupDialog implements DialogInterface.OnClickListener, PopupControl {

    /**
     * Holds the PopupSpinner in mode 1 and the salt string appended to the hashed input in mode 0.
     */
    public final Object owner;

    /**
     * Holds the DropDownListAdapter from setAdapter in mode 1, where null makes show do nothing,
     * and the input EditText whose text is hashed in mode 0.
     */
    public Object adapter;

    /**
     * Holds the prompt used as the dialog message in mode 1 and the BrowserActivity that owns
     * preferences and alerts in mode 0.
     */
    public Object label;

    /**
     * Holds the AppAlertDialog opened by show in mode 1 (null when none is open) and the EditText
     * with the entered code in mode 0.
     */
    public KeyEvent.Callback popup;

    /**
     * Holds 1 for the spinner popup and 0 for the activation handler; onClick switches on it.
     */
    public final int mode;

    public static void noOp(String first, String second) {
    }

    @Override
    public void setHorizontalOriginalOffset(int note) {
        emptyString();
        String tag = StringDecoder.decode("");
        emptyString();
        noOp("", "");
        Log.e(tag, StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public void dismiss() {
        // Clearing the reference makes isShowing report false and lets the next show build a new
        // dialog; calling again with no dialog does nothing.
        AppAlertDialog dialog = (AppAlertDialog) popup;
        if (dialog != null) {
            dialog.dismiss();
            popup = null;
        }
        emptyString();
    }

    @Override
    public int getVerticalOffset() {
        return 0;
    }

    @Override
    public void setVerticalOffset(int h) {
        emptyString();
        noOp("", "");
        String tag = StringDecoder.decode("");
        emptyString();
        noOp("", "");
        Log.e(tag, StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Object obj = owner;
        switch (mode) {
            case 0: {
                // In mode 0 the which argument is ignored and the code is read trimmed from the
                // code field.
                String code = ((EditText) popup).getText().toString().trim();
                int length = code.length();
                Activity activity = (BrowserActivity) label;
                emptyString();
                String failureMessage = StringDecoder.decode("");
                emptyString();
                noOp("", "");
                String buttonText = StringDecoder.decode("");
                emptyString();
                String title = StringDecoder.decode("");
                String successMessage;
                // Only codes longer than six characters carry a validity suffix; shorter ones go
                // straight to the digest check with the plain success message.
                if (length > 6) {
                    // Characters after the six-digit code are a hex number of validity days times 23.
                    String validityHex = code.substring(6);
                    code = code.substring(0, 6);
                    Calendar calendar = Calendar.getInstance();
                    emptyString();
                    String baseDate = StringDecoder.decode("");
                    calendar.setTime(new Date(baseDate));
                    // Suffix "2e" is 46 = 2 × 23, giving 2 days; "2f" (47) or a non-hex suffix
                    // keeps -1, so expiry lands one day before the base date.
                    int days = -1;
                    try {
                        int parsed = Integer.parseInt(validityHex, 16);
                        if (parsed % 23 == 0) {
                            days = parsed / 23;
                        }
                    } catch (NumberFormatException ex) {
                    }
                    // Field 6 is Calendar.DAY_OF_YEAR, so whole days are added with rollover into
                    // later months and years.
                    calendar.add(6, days);
                    Date expiry = calendar.getTime();
                    // An expiry at or before now shows the failure alert and returns before the
                    // digest check, so an expired code is refused even if it would match.
                    if (expiry.compareTo(new Date()) <= 0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.setMessage(failureMessage);
                        alertDialog.setTitle(title);
                        alertDialog.setCancelable(false);
                        alertDialog.setButton(-2, buttonText, new DismissListener(2));
                        alertDialog.show();
                        emptyString();
                        return;
                    }
                    String expiryText = expiry.toString();
                    // This write is committed before the digest comparison, so the stored expiry
                    // stays whichever alert follows.
                    SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                    emptyString();
                    noOp("", "");
                    editor.putString(StringDecoder.decode(""), expiryText);
                    editor.commit();
                    emptyString();
                    String messagePrefix = StringDecoder.decode("");
                    StringBuilder builder = new StringBuilder(messagePrefix);
                    emptyString();
                    noOp("", "");
                    String datePattern = StringDecoder.decode("");
                    // The success message is a decoded prefix, the expiry formatted with a decoded
                    // pattern, then a decoded suffix.
                    StringBuilder dated = builder.append(new SimpleDateFormat(datePattern).format(expiry));
                    emptyString();
                    successMessage = dated.append(StringDecoder.decode("")).toString();
                } else {
                    emptyString();
                    noOp("", "");
                    successMessage = StringDecoder.decode("");
                }
                String inputText = ((EditText) adapter).getText().toString();
                String salt = (String) obj;
                String expectedCode;
                try {
                    // The expected code is the first six hex digits of the digest of the input and the salt.
                    String hashInput = inputText + salt;
                    emptyString();
                    noOp("", "");
                    // The algorithm name comes from this argument; an unknown name is caught
                    // below, printing the trace and setting expectedCode to null.
                    MessageDigest digest = MessageDigest.getInstance("");
                    digest.update(hashInput.getBytes());
                    byte[] hash = digest.digest();
                    StringBuilder builder = new StringBuilder();
                    for (int index = 0; index < hash.length; index++) {
                        // Adding 256 forces three hex digits and substring(1) drops the leading 1,
                        // giving a zero-padded pair: 0x0a gives 266, "10a", "0a"; byte -1 masks to
                        // 255, giving 511, "1ff", "ff".
                        builder.append(Integer.toString((hash[index] & 0xff) + 256, 16).substring(1));
                    }
                    // Six hex digits cover the first three digest bytes; Integer.toString yields
                    // lowercase and equals is exact, so only a lowercase code can match.
                    expectedCode = builder.toString().substring(0, 6);
                } catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                    expectedCode = null;
                }
                if (expectedCode.equals(code)) {
                    // On a match one decoded key is committed as an empty string and another as
                    // the device hash, then the success alert shows.
                    SharedPreferences.Editor editor = activity.getPreferences(0).edit();
                    emptyString();
                    noOp("", "");
                    String key = StringDecoder.decode("");
                    emptyString();
                    editor.putString(key, "");
                    editor.commit();
                    String activationValue = AppUtils.getDeviceHash(activity);
                    SharedPreferences.Editor editor2 = activity.getPreferences(0).edit();
                    emptyString();
                    editor2.putString(StringDecoder.decode(""), activationValue);
                    editor2.commit();
                    // Each outcome's alert is non-cancelable with one negative button whose
                    // DismissListener gets 2 for expired, 3 for success and 4 for mismatch.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setMessage(successMessage);
                    alertDialog.setTitle(title);
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(-2, buttonText, new DismissListener(3));
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setMessage(failureMessage);
                    alertDialog.setTitle(title);
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(-2, buttonText, new DismissListener(4));
                    alertDialog.show();
                }
                emptyString();
                return;
            }
            default: {
                // In mode 1 the owner is the spinner and which is the tapped list position.
                AdapterView spinner = (PopupSpinner) obj;
                spinner.setSelection(which);
                // The selection is set either way; the item click fires only when a listener
                // exists, using the adapter's id for that position, and the popup closes last.
                if (spinner.getOnItemClickListener() != null) {
                    spinner.performItemClick(null, which, ((DropDownListAdapter) adapter).getItemId(which));
                }
                dismiss();
                emptyString();
                return;
            }
        }
    }

    @Override
    public CharSequence getPrompt() {
        // Gives the prompt from setPrompt, or null if none was set.
        CharSequence prompt = (CharSequence) label;
        emptyString();
        return prompt;
    }

    @Override
    public void show(int horizontalOffset, int verticalOffset) {
        // Without an adapter there is nothing to list, so no dialog is created.
        if (adapter == null) {
            emptyString();
            return;
        }
        PopupSpinner spinner = (PopupSpinner) owner;
        DialogBuilder dialogBuilder = new DialogBuilder(spinner.getPopupContext());
        CharSequence prompt = (CharSequence) label;
        AlertParams params = (AlertParams) dialogBuilder.params;
        if (prompt != null) {
            // A null prompt leaves the dialog without a message.
            params.message = prompt;
        }
        DropDownListAdapter listAdapter = (DropDownListAdapter) adapter;
        int selectedItemPosition = spinner.getSelectedItemPosition();
        params.adapter = listAdapter;
        // Registering this as the item listener routes taps to onClick's default branch, with the
        // spinner's current selection shown checked.
        params.itemClickListener = this;
        params.checkedItem = selectedItemPosition;
        params.checkable = true;
        AppAlertDialog dialog = dialogBuilder.create();
        // Stored before showing so dismiss and isShowing can reach the dialog.
        popup = dialog;
        AlertController.RecycleListView listView = dialog.controller.listView;
        // The offsets passed to show are applied to the dialog's list view, unlike those given to
        // the setters.
        ListViewSupport.applyHorizontalOffset(listView, horizontalOffset);
        ListViewSupport.applyVerticalOffset(listView, verticalOffset);
        ((AppAlertDialog) popup).show();
        emptyString();
    }

    @Override
    public Drawable getBackground() {
        emptyString();
        // No background is kept, and setBackground only logs.
        return null;
    }

    @Override
    public void setBackground(Drawable drawable) {
        emptyString();
        noOp("", "");
        String tag = StringDecoder.decode("");
        emptyString();
        noOp("", "");
        Log.e(tag, StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        // The cast accepts only a DropDownListAdapter; any other ListAdapter throws
        // ClassCastException.
        adapter = (DropDownListAdapter) listAdapter;
        emptyString();
    }

    @Override
    public boolean isShowing() {
        Dialog dialog = (AppAlertDialog) popup;
        // Reports false when no dialog was shown or after dismiss cleared it.
        return dialog != null ? dialog.isShowing() : false;
    }

    @Override
    public void setHorizontalOffset(int horizontalOffset) {
        emptyString();
        noOp("", "");
        String tag = StringDecoder.decode("");
        emptyString();
        Log.e(tag, StringDecoder.decode(""));
        emptyString();
    }

    @Override
    public int getHorizontalOffset() {
        return 0;
    }

    /**
     * Adapter, prompt and dialog stay null until setAdapter, setPrompt and show fill them.
     */
    public ListPopupDialog(PopupSpinner spinner) {
        mode = 1;
        this.owner = spinner;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public void setPrompt(CharSequence charSequence) {
        label = charSequence;
        emptyString();
    }

    /**
     * Both text fields are read only in onClick, so their contents at the moment the button is
     * tapped are used.
     */
    public ListPopupDialog(EditText popup, BrowserActivity label, EditText adapter, String owner) {
        mode = 0;
        this.popup = popup;
        this.label = label;
        this.adapter = adapter;
        this.owner = owner;
        emptyString();
    }
}
