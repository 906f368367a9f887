/*
 * Wraps one ItemListView, fixed at construction, and appends PageCountdownTimer entries to that
 * view's items collection, so every addItem call targets the same view.
 */
package app.base;

import app.browser.PageCountdownTimer;

import app.web.browser.ui.view.ItemListView;

public final class ListHolder {
    public final ItemListView container;

    public ListHolder(ItemListView container) {
        this.container = container;
        emptyString();
    }

    public static void sink(String taint, String built) {
        return;
    }

    public static String emptyString() {
        return "";
    }

    public final void addItem(PageCountdownTimer r) {
        this.container.items.add(r);
        emptyString();
    }
}
