package widget;

import android.content.Context;
import android.widget.Spinner;

/** A spinner whose drop-down is a ListPopupDialog; nothing in the app creates it. */
public class PopupSpinner extends Spinner {
    public PopupSpinner(Context context) {
        super(context);
    }
}
