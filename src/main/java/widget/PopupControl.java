/*
 * Sets out what a spinner needs from its drop-down: showing and dismissing it, its background, its
 * offsets, its prompt and its list adapter. show takes the horizontal and vertical offsets at
 * which the drop-down is placed.
 */
package widget;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

/** A spinner's drop-down as ListPopupDialog shows it. */
public interface PopupControl {
    boolean isShowing();

    void dismiss();

    void setBackground(Drawable drawable);

    Drawable getBackground();

    void setVerticalOffset(int offset);

    void setHorizontalOffset(int offset);

    void setHorizontalOriginalOffset(int offset);

    int getVerticalOffset();

    int getHorizontalOffset();

    void setPrompt(CharSequence prompt);

    CharSequence getPrompt();

    void setAdapter(ListAdapter adapter);

    void show(int horizontalOffset, int verticalOffset);
}
