package app.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;

/**
 * The dialog that {@link app.dialog2.DialogBuilder} creates: what the builder put into its
 * {@link AlertController} is handed to the platform alert dialog when the dialog is created.
 */
public class AppAlertDialog extends AlertDialog {
    public final AlertController controller;

    public AppAlertDialog(Context context, int theme) {
        super(context, resolveTheme(context, theme));
        this.controller = new AlertController(this);
    }

    /** A theme resource as it is, or the context's alert dialog theme for 0 and other attribute values. */
    public static int resolveTheme(Context context, int theme) {
        if (((theme >>> 24) & 0xFF) >= 1) {
            return theme;
        }
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, value, true);
        return value.resourceId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        controller.apply();
        super.onCreate(savedInstanceState);
    }
}
