package app.alert;

import android.view.View;
import android.widget.AdapterView;

/** Hands a click on a dialog's item to the item click listener; a plain list closes the dialog. */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams params;
    public final AlertController controller;

    public ListItemClickListener(AlertParams params, AlertController controller) {
        this.params = params;
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        params.itemClickListener.onClick(controller.dialog, position);
        if (!params.checkable) {
            controller.dialog.dismiss();
        }
    }
}
