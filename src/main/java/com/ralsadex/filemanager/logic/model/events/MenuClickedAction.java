/*
 * Carries the clicked item's position in the overflow menu. It reads 0 until setClickPosition is
 * called; the event says which menu was clicked.
 */
package com.ralsadex.filemanager.logic.model.events;

/**
 * An overflow menu item of the main screen was clicked (action_menu_in_category_clicked / action_menu_in_storage_clicked).
 */
public class MenuClickedAction extends BusAction {

    private int mClickPosition;

    public MenuClickedAction(String event) {
        super(event);
    }

    public int getClickPosition() {
        return mClickPosition;
    }

    public void setClickPosition(int clickPosition) {
        mClickPosition = clickPosition;
    }
}
