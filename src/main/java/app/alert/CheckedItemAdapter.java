package app.alert;

import android.content.Context;
import android.widget.ArrayAdapter;

/** The adapter of a dialog's plain or single-choice item list. */
public final class CheckedItemAdapter extends ArrayAdapter<CharSequence> {
    public CheckedItemAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
