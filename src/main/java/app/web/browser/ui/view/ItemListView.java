package app.web.browser.ui.view;

import java.util.ArrayList;
import java.util.List;

import app.browser.PageCountdownTimer;

/** The items that ListHolder adds; nothing in the app creates it. */
public final class ItemListView {
    public final List<PageCountdownTimer> items = new ArrayList<>();
}
