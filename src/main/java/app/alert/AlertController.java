/*
 * Holds what a dialog will show and copies it into the platform dialog: DialogBuilder.create fills
 * these fields, and AppAlertDialog.onCreate calls apply() before the platform builds its views. A
 * custom title takes the place of title and icon. An item list, when present, becomes the dialog's
 * content view.
 */
package app.alert;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.browser.R;

/** What an {@link AppAlertDialog} shows: title or custom title, icon, message, buttons and an item list. */
public final class AlertController {
    public final AppAlertDialog dialog;
    public View customTitleView;
    public CharSequence title;
    public TextView titleView;
    public Drawable icon;
    public ImageView iconView;
    public CharSequence message;
    public TextView messageView;
    public ListAdapter adapter;
    /**
     * -1 means no item is checked; apply() checks and scrolls to an index only when it is above
     * -1.
     */
    public int checkedItem = -1;
    public RecycleListView listView;
    /**
     * create() inflates listLayout as the list itself, then picks the single-choice row for a
     * checkable list and the plain row otherwise.
     */
    public final int listLayout = R.layout.alert_list;
    public final int singleChoiceItemLayout = android.R.layout.simple_list_item_single_choice;
    public final int listItemLayout = android.R.layout.simple_list_item_1;

    public AlertController(AppAlertDialog dialog) {
        this.dialog = dialog;
    }

    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(whichButton, text, listener);
    }

    /**
     * Runs from AppAlertDialog.onCreate ahead of super.onCreate, so these values reach the
     * platform dialog before it lays out its content.
     */
    void apply() {
        if (customTitleView != null) {
            dialog.setCustomTitle(customTitleView);
        } else {
            dialog.setTitle(title);
            dialog.setIcon(icon);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (listView != null) {
            listView.setAdapter(adapter);
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
            dialog.setView(listView);
        }
    }

    /** The list of a dialog's items (layout alert_list). */
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}
