package widget;

import android.widget.ListView;

/** Moves a drop-down's list by the spinner's offsets. */
public final class ListViewSupport {
    public static void applyHorizontalOffset(ListView listView, int offset) {
        listView.setTranslationX(offset);
    }

    public static void applyVerticalOffset(ListView listView, int offset) {
        listView.setTranslationY(offset);
    }
}
