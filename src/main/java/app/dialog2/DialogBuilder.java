/*
 * Builds the app's alert dialogs. A caller fills the AlertParams held in params, and create() then
 * makes an AppAlertDialog. It copies the title or custom title, icon, message, buttons, item list
 * and listeners into the dialog's AlertController, which applies them when the dialog is created.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.alert.AlertController;
import app.alert.AlertParams;
import app.alert.AppAlertDialog;
import app.alert.CheckedItemAdapter;
import app.alert.ListItemClickListener;
import app.common.KeyListener;

public final class DialogBuilder {
    public final int theme;
    public final Object params;

    public DialogBuilder(int theme, Object[] data) {
        this.theme = theme;
        this.params = data;
        emptyString();
    }

    /**
     * The theme is the context's alert dialog theme; resolving it a second time yields the same
     * theme, so the wrapper and the dialog share it.
     */
    public DialogBuilder(Context context) {
        int theme = AppAlertDialog.resolveTheme(context, 0);
        this.params = new AlertParams(new ContextThemeWrapper(context, AppAlertDialog.resolveTheme(context, theme)));
        this.theme = theme;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void sink(String taint, String encodedFormat) {
        return;
    }

    public AppAlertDialog create() {
        AlertParams p = (AlertParams) this.params;
        AppAlertDialog dialog = new AppAlertDialog(p.context, this.theme);
        AlertController controller = dialog.controller;
        // A custom title view wins, and the title and icon are then left out.
        if (p.customTitleView != null) {
            controller.customTitleView = p.customTitleView;
        } else {
            if (p.title != null) {
                controller.title = p.title;
                // A title view that already exists gets the text at once; otherwise apply() sets
                // the title later.
                TextView titleView = controller.titleView;
                if (titleView != null) {
                    titleView.setText(p.title);
                }
            }
            if (p.icon != null) {
                controller.icon = p.icon;
                ImageView icon = controller.iconView;
                if (icon != null) {
                    icon.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(p.icon);
                }
            }
        }
        if (p.message != null) {
            controller.message = p.message;
            TextView textView = controller.messageView;
            if (textView != null) {
                controller.messageView.setText(p.message);
            }
        }
        // A null text leaves its button out, while a null listener still adds the button.
        if (p.positiveButtonText != null) {
            controller.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveButtonText, p.positiveButtonListener);
        }
        if (p.negativeButtonText != null) {
            controller.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeButtonText, p.negativeButtonListener);
        }
        // Either items or an adapter builds the list; the adapter wins when both are set.
        if (p.items != null || p.adapter != null) {
            // This cast holds only if alert_list's root view is a RecycleListView.
            AlertController.RecycleListView view = (AlertController.RecycleListView) p.inflater.inflate(controller.listLayout, null);
            // A checkable list uses single-choice rows and others use plain rows; with a caller's
            // adapter, this choice is not used.
            int itemLayout = p.checkable ? controller.singleChoiceItemLayout : controller.listItemLayout;
            ContextThemeWrapper contextThemeWrapper = p.context;
            Object listAdapter = p.adapter;
            if (listAdapter == null) {
                listAdapter = new CheckedItemAdapter(contextThemeWrapper, itemLayout, android.R.id.text1, p.items);
            }
            controller.adapter = (ListAdapter) listAdapter;
            controller.checkedItem = p.checkedItem;
            // Without an item listener, taps do nothing and a plain list stays open.
            if (p.itemClickListener != null) {
                view.setOnItemClickListener(new ListItemClickListener(p, controller));
            }
            if (p.checkable) {
                view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            controller.listView = view;
        }
        // Every dialog can be cancelled by the back key or an outside tap, unless p.onKeyListener
        // consumes back, as KeyListener does; no dismiss listener is set.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(p.onCancelListener);
        dialog.setOnDismissListener(null);
        KeyListener onKeyListener = p.onKeyListener;
        if (onKeyListener != null) {
            dialog.setOnKeyListener(onKeyListener);
        }
        emptyString();
        return dialog;
    }
}
