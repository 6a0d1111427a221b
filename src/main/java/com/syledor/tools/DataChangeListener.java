package com.syledor.tools;

/**
 * Told by item actions (menus, dialogs, dismissed cards) that the list behind a view changed.
 */
public interface DataChangeListener {

    /** The given item left the list. */
    void removeItem(Object item);

    /** The list's data changed and the view should show it again. */
    void onDataChanged();
}
