/*
 * Lists fixed text items for a spinner's drop-down, and each row uses the platform's standard
 * drop-down item layout.
 */
package widget;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The items of a PopupSpinner's drop-down. */
public class DropDownListAdapter extends ArrayAdapter<CharSequence> {
    public DropDownListAdapter(Context context, CharSequence[] items) {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
    }
}
